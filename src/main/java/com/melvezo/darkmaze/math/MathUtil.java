/*
 * Rounds an int up to the smallest power of two not below it; for example, 100 gives 128, and any
 * value up to 1 gives 1.
 */
package com.melvezo.darkmaze.math;

public class MathUtil 
{
	public static int GetNearestPowerOfTwo(int x)
	{
		int power = 1;
		while(power<x)
		{
			power *= 2;
		}
		return power;
	}
}
