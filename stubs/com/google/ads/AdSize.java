/*
 * Stand-in for the banner ad SDK (com.google.ads), which no registry serves: the size of an ad,
 * in dp.
 */
package com.google.ads;

public class AdSize
{
	public static final AdSize BANNER = new AdSize(320, 50);
	
	private final int width;
	private final int height;
	
	public AdSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}
