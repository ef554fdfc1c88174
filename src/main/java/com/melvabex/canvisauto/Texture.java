/*
 * Draws one bitmap as a textured, colour-tinted quad. The constructor uploads a unit square
 * centred on the origin plus two-triangle indices and links a shader program, so it needs a
 * current GL context. SetupImage decodes the bitmap from a resource, the storage directory or the
 * assets and uploads it to a new GL texture. draw maps a source rectangle of the bitmap onto a
 * destination rectangle in the renderer's pixel projection, refilling the texture coordinates that
 * all instances share.
 */
package com.melvabex.canvisauto;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Texture {

	private static final String TAG = "CANvis.Texture";

	/**
	 * Values for SetupImage's type; any value other than RESOURCE or USER loads from assets.
	 */
	public static final int RESOURCE = 1;

	public static final int ASSET = 2;

	public static final int USER = 3;

	/**
	 * Shared by all instances: each SetupImage allocates a fresh array and buffer, and each draw
	 * overwrites the four u,v pairs before drawing.
	 */
	private static float uvs[];

	private static FloatBuffer uvBuffer;

    /**
     * Multiplies the sampled texel by v_color, so the colour tints the image and, with the
     * renderer's blending on, scales its opacity.
     */
    public static final String fragmentShaderCode =
    		"precision mediump float;" +
            "varying vec2 v_texCoord;" +
            "uniform vec4 v_color;" +
            "uniform sampler2D s_texture;" +
            "void main() {" +
            "  gl_FragColor = texture2D( s_texture, v_texCoord ) * v_color;" +
            "}";

    public static final String vertexShaderCode =
            "uniform mat4 uMVPMatrix;" +
            "attribute vec4 vPosition;" +
            "attribute vec2 a_texCoord;" +
            "varying vec2 v_texCoord;" +
            "void main() {" +
            "  gl_Position = uMVPMatrix * vPosition;" +
            "  v_texCoord = a_texCoord;" +
            "}";
   
    // number of coordinates per vertex in this array
    static final int COORDS_PER_VERTEX = 3;

    /**
     * A unit square centred on the origin; under the renderer's y-down projection the corners land
     * top-left, bottom-left, bottom-right, top-right on screen, matching the u,v order written in
     * draw.
     */
    static float squareCoords[] = { -0.5f,  -0.5f, 0.0f,
                                    -0.5f,   0.5f, 0.0f,
                                     0.5f,   0.5f, 0.0f,
                                     0.5f,  -0.5f, 0.0f };
   
    private final FloatBuffer vertexBuffer;
    private final ShortBuffer drawListBuffer;
    private final int mProgram;
    private int mPositionHandle;
    private int mSamplerHandle;
    private int mTexCoordHandle;
    private int mMVPMatrixHandle;

    private static float scratchM[] = new float[16];  // Scratch matrix
    private static float resultM[] = new float[16];

    public String mName;
    public int mWidth;
    public int mHeight;
    
    private static float colorBuffer[] = new float[4];

    /**
     * Two triangles, 0-1-2 and 0-2-3, cover the square and share the 0-2 diagonal.
     */
    private final short drawOrder[] = { 0, 1, 2, 0, 2, 3 };

    private final int vertexStride = COORDS_PER_VERTEX * 4; // bytes per vertex

    private int glTextureIndex = 0;

    //-----------------------------------------------------------------------
    
    public Texture()
    {
    	super();

        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(squareCoords.length * 4);

        bb.order(ByteOrder.nativeOrder());

        vertexBuffer = bb.asFloatBuffer();

        vertexBuffer.put(squareCoords);

        // Rewinds so GL reads from the first coordinate; put leaves the position at the end.
        vertexBuffer.position(0);

        // initialize byte buffer for the draw list
        ByteBuffer dlb = ByteBuffer.allocateDirect(drawOrder.length * 2);

        dlb.order(ByteOrder.nativeOrder());

        drawListBuffer = dlb.asShortBuffer();

        drawListBuffer.put(drawOrder);

        drawListBuffer.position(0);

        // prepare shaders and OpenGL program
        int vertexShader = MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader = MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

        mProgram = GLES20.glCreateProgram();             // create empty OpenGL Program

        GLES20.glAttachShader(mProgram, vertexShader);   // add the vertex shader to program
        GLES20.glAttachShader(mProgram, fragmentShader); // add the fragment shader to program

        GLES20.glLinkProgram(mProgram);                  // creates OpenGL program executables

    }

    //-----------------------------------------------------------------------

    public void SetupImage(String filename, int type)
    {
        uvs = new float[]
        { 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f };

        // initialize byte buffer for the texture coordinates
        ByteBuffer ub = ByteBuffer.allocateDirect(uvs.length * 4);

        ub.order(ByteOrder.nativeOrder());
        
        uvBuffer = ub.asFloatBuffer();
        
        uvBuffer.put(uvs);
        
        uvBuffer.position(0);

        //----------------------------------------

        int[] textures = new int[1];

        GLES20.glGenTextures(1, textures, 0);

        glTextureIndex = textures[0];

        Bitmap bmp = null;

        if (type==RESOURCE)
        {
        	// With a null type, the name must carry its own type, such as drawable/white.
        	int resource_id = Support.context.getResources().getIdentifier(filename, null, Support.context.getPackageName());
	        
	        BitmapFactory.Options opt = new BitmapFactory.Options();
	        
	        // Keeps the bitmap at its stored pixel size instead of scaling it for screen density,
	        // so mWidth and mHeight match the image file.
	        opt.inScaled = false;
	        
	        bmp = BitmapFactory.decodeResource(Support.context.getResources(), resource_id, opt);
        }
        else if (type==USER)
        {
            try {
            	File filePath = Storage.GetFilePath(filename);

            	FileInputStream fileInputStream = new FileInputStream(filePath);

            	bmp = BitmapFactory.decodeStream(fileInputStream);

            	fileInputStream.close();
            }
            catch (IOException e) {
		        Log.v(TAG, String.format("Unable to open user image: %s\n%s", filename, e.toString()));
            	bmp = null;
            }
        }
        else
        {
        	AssetManager mgr = Support.context.getAssets();
			InputStream inputStream = null;
			
			try {
				inputStream = mgr.open(filename);

	        	bmp = BitmapFactory.decodeStream(inputStream);

	        	inputStream.close();
			}
			catch (IOException e) {
		        Log.v(TAG, String.format("Unable to open asset image: %s\n%s", filename, e.toString()));
				bmp = null;
			}
        }

        // On a failed decode the method returns without uploading, leaving mName, mWidth and
        // mHeight as they were and the generated texture name with no image.
        if (bmp == null)
        	return;

        this.mName = filename;
        
        this.mWidth = bmp.getWidth();
        
        this.mHeight = bmp.getHeight();

        // Unit 0 is the unit that the s_texture sampler is set to read in draw.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTextureIndex);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);

        // The pixels are on the GPU after texImage2D, so the bitmap's memory can be freed.
        bmp.recycle();
    }
    
    //-----------------------------------------------------------------------

    public void release()
    {
    }
    
    //-----------------------------------------------------------------------

    public void draw(Rectangle ScreenRect, Color color)
    {
    	draw(ScreenRect, null, color);
    }
    
    //-----------------------------------------------------------------------

    public void draw(Rectangle destRect, Rectangle sourceRect, Color color)
    {
    	// A null source means the whole image, that is (0, 0, mWidth, mHeight).
    	if (sourceRect==null)
    		sourceRect = new Rectangle(0, 0, mWidth, mHeight);
    	
    	// Pixel edges become 0..1 coordinates in vertex order top-left, bottom-left, bottom-right,
    	// top-right; for example, source (64, 0, 64, 32) in a 256x128 image gives u from 0.25 to
    	// 0.5 and v from 0 to 0.25.
    	uvs[0] = (float)sourceRect.X / (float)mWidth;
    	uvs[1] = (float)sourceRect.Y / (float)mHeight;
    	uvs[2] = uvs[0];
    	uvs[3] = (float)(sourceRect.Y + sourceRect.Height) / (float)mHeight;
    	uvs[4] = (float)(sourceRect.X + sourceRect.Width) / (float)mWidth;
    	uvs[5] = uvs[3];
    	uvs[6] = uvs[4];
    	uvs[7] = uvs[1];
    	
        uvBuffer.put(uvs);
        
        uvBuffer.position(0);

    	//----------------------------------------
        
    	Matrix.setIdentityM(scratchM, 0);

    	// Moves the unit square to the destination centre and stretches it to the destination
    	// size; for example, dest (100, 50, 40, 20) gives centre (120, 60) and corners at x
    	// 100..140, y 50..70. Width / 2 is integer division, so an odd width puts the centre half
    	// a pixel left.
    	Matrix.translateM(scratchM, 0, destRect.X + destRect.Width / 2 , destRect.Y + destRect.Height / 2, 0.0f);

    	Matrix.scaleM(scratchM, 0, destRect.Width, destRect.Height, 1.0f);

    	// The model matrix applies first, then the renderer's projection and view.
    	Matrix.multiplyMM(resultM, 0, MyGLRenderer.mvpMatrix, 0, scratchM, 0);

    	GLES20.glUseProgram(mProgram);

        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");

        GLES20.glEnableVertexAttribArray(mPositionHandle);

        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX,
                                     GLES20.GL_FLOAT, false,
                                     vertexStride, vertexBuffer);

        mTexCoordHandle = GLES20.glGetAttribLocation( mProgram, "a_texCoord");

        GLES20.glEnableVertexAttribArray( mTexCoordHandle );

        GLES20.glVertexAttribPointer ( mTexCoordHandle, 2, GLES20.GL_FLOAT, false,
        		0,  uvBuffer);

        int mColorHandle = GLES20.glGetUniformLocation(mProgram, "v_color");

		// The Color fills the shared four-float array, which is then uploaded as v_color.
		color.setFloatBuffer(colorBuffer);

        GLES20.glUniform4fv (mColorHandle, 1, colorBuffer, 0);

        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");

        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, resultM, 0);

        // The sampler reads unit 0, so this bind relies on unit 0 being the active unit, as
        // SetupImage leaves it.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTextureIndex);

        mSamplerHandle  = GLES20.glGetUniformLocation(mProgram, "s_texture");
        
        GLES20.glUniform1i ( mSamplerHandle, 0 );
        
        GLES20.glDrawElements( GLES20.GL_TRIANGLES, drawOrder.length,
                              GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

        // Disabling both arrays afterwards keeps them from staying enabled for later draws that
        // use other buffers.
        GLES20.glDisableVertexAttribArray(mTexCoordHandle);

        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }
    
    //-----------------------------------------------------------------------
    
}
