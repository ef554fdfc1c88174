/*
 * Hosts the renderer on a continuously redrawn GLES 2.0 surface with GL error checks and call
 * logging after each GL call. It turns touches into script-space coordinates and sets the shared
 * TouchActive and TouchNew flags.
 */
package com.melvabex.canvisauto;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class MyGLSurfaceView extends GLSurfaceView {

	private final MyGLRenderer renderer;

	public MyGLSurfaceView(Context context)
    {
		super(context);

        setEGLContextClientVersion(2);

        setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR | GLSurfaceView.DEBUG_LOG_GL_CALLS);

        renderer = new MyGLRenderer();

		setRenderer(renderer);

		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }


    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        float x = e.getX();
        float y = e.getY();

        // Scales from view pixels to script display units; for example, x = 400 on a 1600-wide
        // viewport with an 800-wide script display gives 200.
        int nx = (int) (x * Script.ScriptDisplayWidth / Script.ViewportWidth);

        int ny = (int) (y * Script.ScriptDisplayHeight / Script.ViewportHeight);

        switch (e.getAction())
        {
            case MotionEvent.ACTION_MOVE:

                Script.CalTouchX = nx;

                Script.CalTouchY = ny;

                Script.TouchActive = true;

                Script.TouchNew = false;

                break;

            case MotionEvent.ACTION_DOWN:

                Script.CalTouchX = nx;
                Script.CalTouchY = ny;

                Script.TouchActive = true;

                Script.TouchNew = true;

                break;

            case MotionEvent.ACTION_UP:

                // Up keeps the last coordinates; actions not listed here change nothing.
                Script.TouchActive = false;

                Script.TouchNew = false;

                break;

        }

        // Returning true keeps the gesture, so the following move and up events arrive here.
        return true;
    }

}
