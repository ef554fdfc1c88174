/*
 * Wraps one mutable int so a called method can write a result into it.
 */
package com.melvabex.canvisauto;

public class RefInt {

	public int value;

	public RefInt(int initialValue)
	{
		value = initialValue;
	}

}
