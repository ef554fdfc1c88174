/*
 * Holds an RGBA colour as four signed bytes that are changed in place. The colour can be set from
 * bytes, ints, floats in the 0..1 range, or packed 16-bit and 32-bit values, and read back as four
 * normalized floats.
 */
package com.melvabex.canvisauto;

public class Color
{
	//----------------------------------------------------------------------
	// PUBLIC STATIC variables
	//----------------------------------------------------------------------
	public static final Color White = new Color(255, 255, 255, 255);

	//----------------------------------------------------------------------
	// Instance variables.
	//----------------------------------------------------------------------
	public byte R;
	public byte G;
	public byte B;
	public byte A;

	//----------------------------------------------------------------------
	// Constructors.
	//----------------------------------------------------------------------
	public Color(byte r, byte g, byte b)
	{
		R = r;
		G = g;
		B = b;
		A = (byte)255;
	}

	public Color(int r, int g, int b)
	{
		// Casting keeps only the low 8 bits, so 256 becomes 0 and 255 is stored as -1.
		R = (byte)r;
		G = (byte)g;
		B = (byte)b;
		A = (byte)255;
	}

	public Color(byte r, byte g, byte b, byte a)
	{
		R = r;
		G = g;
		B = b;
		A = a;
	}

	public Color(int r, int g, int b, int a)
	{
		R = (byte)r;
		G = (byte)g;
		B = (byte)b;
		A = (byte)a;
	}

	//----------------------------------------------------------------------
	// Instance methods.
	//----------------------------------------------------------------------
	public void setColor(byte r, byte g, byte b)
	{
		R = r;
		G = g;
		B = b;
		A = (byte)255;
	}

	public void setColor(int r, int g, int b)
	{
		R = (byte)r;
		G = (byte)g;
		B = (byte)b;
		A = (byte)255;
	}

	public void setColor(byte r, byte g, byte b, byte a)
	{
		R = r;
		G = g;
		B = b;
		A = a;
	}

	public void setColor(float r, float g, float b)
	{
		// Scaling truncates toward zero: 0.5 gives 127, and 1.0 gives 255, which is stored as -1.
		R = (byte)(r * 255);
		G = (byte)(g * 255);
		B = (byte)(b * 255);
		A = (byte)255;
	}

	public void setColor(float r, float g, float b, float a)
	{
		R = (byte)(r * 255);
		G = (byte)(g * 255);
		B = (byte)(b * 255);
		A = (byte)(a * 255);
	}

	public void setFloatBuffer(float[] fc)
	{
		// Masking with 0xff undoes sign extension, so a stored -1 gives 1.0f; fc needs at least
		// four elements.
		fc[0] = (R & 0xff) / 255.0f;
		fc[1] = (G & 0xff) / 255.0f;
		fc[2] = (B & 0xff) / 255.0f;
		fc[3] = (A & 0xff) / 255.0f;
	}

	public void setInt16(int newColor)
	{
		// Unpacks 5-6-5 bits into 0..255, so 0xF800 gives red 31*255/31 = 255 and green and blue
		// 0.
		R = (byte)(((newColor >> 11) & 0x1F) * 255 / 31);
		G = (byte)(((newColor >> 5) & 0x3F) * 255 / 63);
		B = (byte)((newColor & 0x1F) * 255 / 31);
		A = (byte)255;
	}

	public void setInt32(int newColor)
	{
		// Red comes from the lowest byte and blue from the third; the top byte is ignored and
		// alpha is forced opaque.
		R = (byte)(newColor);
		G = (byte)(newColor >> 8);
		B = (byte)(newColor >> 16);
		A = (byte)255;
	}

	public boolean compare(Color src)
	{
		// All four channels, alpha included, must match exactly.
		if(R != src.R)
		{
			return false;
		}

		if(G != src.G)
		{
			return false;
		}

		if(B != src.B)
		{
			return false;
		}

		if(A != src.A)
		{
			return false;
		}

		return true;
	}

	public void setTransparent()
	{
		R = 0;
		G = 0;
		B = 0;
		A = 0;
	}

	public void setWhite()
	{
		R = (byte)255;
		G = (byte)255;
		B = (byte)255;
		A = (byte)255;
	}

	public void setBlack()
	{
		R = 0;
		G = 0;
		B = 0;
		A = (byte)255;
	}

}
