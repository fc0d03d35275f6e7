/*
 * Axis-aligned box in which top is the smaller y and bottom the larger, as the comparisons show.
 * The constructor makes an inverted box that contains no finite point and overlaps no box with
 * finite bounds.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.math.Vec2;

public class AABB 
{
	public float left;
	public float right;
	public float top;
	public float bottom;
	
	public AABB()
	{
		left = Float.MAX_VALUE;
		right = -Float.MAX_VALUE;
		top = Float.MAX_VALUE;
		bottom = -Float.MAX_VALUE;
	}
	
	public boolean intersects( AABB box )
	{
		return
			right >= box.left &&
			left <= box.right &&
			top <= box.bottom &&
			bottom >= box.top;
	}
	
	public boolean inside( Vec2 vec )
	{
		return
			right >= vec.x &&
			left <= vec.x &&
			top <= vec.y &&
			bottom >= vec.y;
	}
}
