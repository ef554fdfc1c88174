/*
 * Holds an integer rectangle as a top-left corner plus a size; Texture.draw reads it as
 * destination and source.
 */
package com.melvabex.canvisauto;

public class Rectangle {

	public int X = 0;
	public int Y = 0;
	public int Width = 0;
	public int Height = 0;

	public Rectangle()
	{
	}

	public Rectangle(int x, int y, int width, int height)
	{
		this.X = x;
		this.Y = y;
		this.Width = width;
		this.Height = height;
	}
	
	public void setRect(int x, int y, int width, int height)
	{
		this.X = x;
		this.Y = y;
		this.Width = width;
		this.Height = height;
	}

}
