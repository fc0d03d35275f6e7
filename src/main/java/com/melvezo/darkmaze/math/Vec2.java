/*
 * Mutable 2D float vector, read and written by Simple XML as a Point element with X and Y
 * attributes.
 */
package com.melvezo.darkmaze.math;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="Point")
public class Vec2 
{
	@Attribute(name = "X")
	public float x;
	@Attribute(name = "Y")
	public float y;
	
	/**
	 * The parameter annotations let the XML deserializer call this constructor.
	 */
	public Vec2(@Attribute(name = "X") float x, @Attribute(name = "Y") float y) 
	{
		this.x = x;
		this.y = y;
	}
	
	public Vec2()
	{
		this.x = 0;
		this.y = 0;
	}
	
	/**
	 * A null source yields the zero vector.
	 */
	public Vec2(Vec2 other)
	{
		if (other == null)
		{
			this.x = 0;
			this.y = 0;
			return;
		}			
		this.x = other.x;
		this.y = other.y;
	}
	
	public static Vec2 add(Vec2 a, Vec2 b)
	{
		return new Vec2(a.x+b.x, a.y+b.y);
	}
	
	public static Vec2 sub(Vec2 a, Vec2 b)
	{
		return new Vec2(a.x-b.x, a.y-b.y);
	}
	
	public static float dot(Vec2 a, Vec2 b)
	{
		return a.x*b.x+a.y*b.y;
	}
	
	/**
	 * The z component of the 3D cross product, positive when b lies counterclockwise of a; for
	 * example, (1,0) and (0,1) give 1.
	 */
	public static float crossZ(Vec2 a, Vec2 b)
	{
		return a.x*b.y - b.x*a.y;
	}

	public void add(Vec2 b) 
	{
		this.x += b.x;
		this.y += b.y;		
	}
	
	public static Vec2 MultBy(Vec2 vec, float f)
	{
		return new Vec2(vec.x*f,vec.y*f);
	}
	
	/**
	 * A vector of near-zero length becomes (1,0) instead of being divided by almost nothing.
	 */
	public void Normalize()
	{
		float m = this.Magnitude();
		if(m <= 0.0001f) 
		{
			x = 1f;
			y = 0f;
		}
		else
		{
			x/=m;
			y/=m;
		}
	}
	
	/**
	 * A vector of near-zero length becomes the unit (1,0), not a vector of length len.
	 */
	public void SetLength(float len)
	{
		float m = this.Magnitude();
		if(m <= 0.0001f) 
		{
			x = 1f;
			y = 0f;
		}
		else
		{
			x *= len/m;
			y *= len/m;
		}
	}
	
	public float Distance(Vec2 b)
	{
		return (float)Math.sqrt((x-b.x)*(x-b.x)+(y-b.y)*(y-b.y));
	}
	
	public float Magnitude()
	{
		return (float)Math.sqrt(x*x+y*y);
	}
	
	/**
	 * Rotates counterclockwise in place by Angle radians; Rotated returns a rotated copy instead.
	 */
	public void Rotate(float Angle)
	{
		float _x = x*(float)Math.cos(Angle) - y*(float)Math.sin(Angle);
		float _y = x*(float)Math.sin(Angle) + y*(float)Math.cos(Angle);
		x = _x;
		y = _y;
	}
	
	public Vec2 Rotated(float Angle)
	{
		float _x = x*(float)Math.cos(Angle) - y*(float)Math.sin(Angle);
		float _y = x*(float)Math.sin(Angle) + y*(float)Math.cos(Angle);
		return new Vec2(_x,_y);
	}
}
