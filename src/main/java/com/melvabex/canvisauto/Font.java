package com.melvabex.canvisauto;

public class Font
{
	//---------------------------------------------------------------------------
	// Public Static constants.
	//---------------------------------------------------------------------------
	public static final int SmallFont = 1;
	public static final int MediumFont = 2;
	public static final int LargeFont = 3;
	public static final int HugeFont = 4;

	//---------------------------------------------------------------------------
	// Internal variables.
	//---------------------------------------------------------------------------
	public static Texture smallFont;
	public static Texture mediumFont;
	public static Texture largeFont;
	public static Texture white;
	private static Rectangle targetRect = new Rectangle();
	private static Rectangle sourceRect = new Rectangle();

	//---------------------------------------------------------------------------
	// Initialize the font data.
	//---------------------------------------------------------------------------
	public static void Init()
	{
		smallFont = new Texture();
		smallFont.SetupImage("drawable/smallfont", Texture.RESOURCE);

		mediumFont = new Texture();
		mediumFont.SetupImage("drawable/mediumfont", Texture.RESOURCE);

		largeFont = new Texture();
		largeFont.SetupImage("drawable/largefont", Texture.RESOURCE);

		white = new Texture();
		white.SetupImage("drawable/white", Texture.RESOURCE);
	}

	//---------------------------------------------------------------------------
	// Get the font that corresponds to the "font size" value.
	//---------------------------------------------------------------------------
	public static Texture getFontTexture(int type)
	{
		switch(type)
		{
			case SmallFont     : return smallFont;
			case MediumFont    : return mediumFont;
			case LargeFont     : return largeFont;
			default            : return largeFont;
		}
	}

	//---------------------------------------------------------------------------
	// Write the following string to the display using the current font.
	//---------------------------------------------------------------------------
	public static void TextOut(int x, int y, String text, Color foreColor, Color backColor, int fontSize)
	{
		int charWidth = getCharacterWidth(fontSize);
		int charHeight = getCharacterHeight(fontSize);
		Texture fontTexture = getFontTexture(fontSize);

		// Setup the source and target rectangles.
		targetRect.setRect(x, y, charWidth, charHeight);
		sourceRect.setRect(0, 0, charWidth, charHeight);

		// And the dimensions of the source rectangle.
		sourceRect.Width = charWidth;
		sourceRect.Height = charHeight;

		// If the background alpha is zero, then don't write the rectangle.
		if(backColor.A != 0 && Script.BackgroundMode != Script.TRANSPARENT)
		{
			targetRect.Width *= text.length();
			white.draw(targetRect, backColor);
			targetRect.Width = charWidth;
		}

		// Next, write the range of specified characters.
		for(int index = 0; index < text.length(); index++)
		{
			char ch = text.charAt(index);

			sourceRect.X = (ch % 16) * charWidth;
			sourceRect.Y = (ch / 16) * charHeight;

			fontTexture.draw(targetRect, sourceRect, foreColor);

			targetRect.X += charWidth;
		}
	}

	//---------------------------------------------------------------------------
	// Write the following string to the display using the current font.
	//---------------------------------------------------------------------------
	public static void TextOut(int x, int y, StringBuilder text, Color foreColor, Color backColor, int fontSize)
	{
		int charWidth = getCharacterWidth(fontSize);
		int charHeight = getCharacterHeight(fontSize);
		Texture fontTexture = getFontTexture(fontSize);

		// Setup the source and target rectangles.
		targetRect.setRect(x, y, charWidth, charHeight);
		sourceRect.setRect(0, 0, charWidth, charHeight);

		// If the background alpha is zero, then don't write the rectangle.
		if(backColor.A != 0 && Script.BackgroundMode != Script.TRANSPARENT)
		{
			targetRect.Width *= text.length();
			white.draw(targetRect, backColor);
			targetRect.Width = charWidth;
		}

		// And the dimensions of the source rectangle.
		sourceRect.Width = charWidth;
		sourceRect.Height = charHeight;

		// Next, write the range of specified characters.
		for(int index = 0; index < text.length(); index++)
		{
			char ch = text.charAt(index);

			sourceRect.X = (ch % 16) * charWidth;
			sourceRect.Y = (ch / 16) * charHeight;

			fontTexture.draw(targetRect, sourceRect, foreColor);

			targetRect.X += charWidth;
		}
	}

	//---------------------------------------------------------------------------
	// Retrieve the character height of the specified font.
	//---------------------------------------------------------------------------
	public static int getCharacterHeight(int fontSize)
	{
		switch(fontSize)
		{
			case SmallFont     : return 8;
			case MediumFont    : return 16;
			case LargeFont     : return 24;
			default            : return 24;
		}
	}

	//---------------------------------------------------------------------------
	// Retrieve the character width of the specified font.
	//---------------------------------------------------------------------------
	public static int getCharacterWidth(int fontSize)
	{
		switch(fontSize)
		{
			case SmallFont     : return 6;
			case MediumFont    : return 8;
			case LargeFont     : return 16;
			default            : return 16;
		}
	}

}
