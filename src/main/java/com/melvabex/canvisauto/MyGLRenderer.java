/*
 * Runs the GL side of the app: the first surface creation initialises storage, loads the START.CSC
 * script and initialises CAN. Each frame clears the screen, rebuilds the shared mvpMatrix, enables
 * alpha blending and hands Script.UpdateScript the milliseconds since the last frame. Texture.draw
 * reads mvpMatrix, so the matrix is built before the script draws.
 */
package com.melvabex.canvisauto;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyGLRenderer implements GLSurfaceView.Renderer {

	private static final String TAG = "CANvis.MyGLRenderer";

	public static int elapsedTimeMS = 0;

	/**
	 * Static so it outlives any one renderer. onSurfaceCreated runs again whenever the GL context
	 * is recreated, but the setup guarded here must run once per process, while Font.Init reruns
	 * for each new context.
	 */
	private static boolean firstCreation = true;
	public static final float[] mvpMatrix = new float[16];
	private final float[] projectionMatrix = new float[16];
	private final float[] viewMatrix = new float[16];

	private long previousTime = 0;

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {

		if (firstCreation)
		{
			firstCreation = false;

			Log.v(TAG, "-----------------------[ Init ]-----------------------");

			Storage.Init();

			Script.LoadScript("START.CSC");

			CAN.Init();

		}

		Font.Init();

		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
	}

	@Override
	public void onDrawFrame(GL10 unused) {

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// Set the camera position (View matrix)
		Matrix.setLookAtM(viewMatrix, 0, 0, 0, 1, 0f, 0f, 0f, 0f, 1f, 0.0f);

		// Calculate the projection and view transformation
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);


		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnable(GLES20.GL_BLEND);


		long currentTime = SystemClock.uptimeMillis();

		// A zero previous time marks the first frame, which gets 0 ms; for example, frames at 1000
		// and 1016 ms give 16.
		if (previousTime == 0)
			elapsedTimeMS = 0;
		else
			elapsedTimeMS = (int) (currentTime - previousTime);
		
		previousTime = currentTime;



		Script.UpdateScript(elapsedTimeMS);

    }

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		GLES20.glViewport(0, 0, width, height);

		Script.ViewportWidth = width;
		Script.ViewportHeight = height;

		if (Script.ScriptOpened)
			Matrix.orthoM(projectionMatrix, 0, 0, Script.ScriptDisplayWidth - 1, Script.ScriptDisplayHeight - 1, 0, -10, 10);
		else
			Matrix.orthoM(projectionMatrix, 0, 0, width - 1, height - 1, 0, -10, 10);

		Script.ReleaseTextures();
	}

	public static int loadShader(int type, String shaderCode) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, shaderCode);
		GLES20.glCompileShader(shader);
		return shader;
	}
	
	public static void checkGlError(String glOperation) {
	    int error;
	    while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
	        Log.e(TAG, glOperation + ": glError " + error);
	        throw new RuntimeException(glOperation + ": glError " + error);
	    }
	}
	
}
