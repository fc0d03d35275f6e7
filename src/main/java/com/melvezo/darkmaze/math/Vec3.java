package com.melvezo.darkmaze.math;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;

/**
 * Three-component vector, used for tilt and colours. Simple XML maps it, like Vec2, to an element
 * with X, Y and Z attributes, e.g. a Color element. It is kept in the serialized settings.
 */
public class Vec3 implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	@Attribute(name = "X")
	public float x;
	@Attribute(name = "Y")
	public float y;
	@Attribute(name = "Z")
	public float z;
	
	public Vec3(@Attribute(name = "X") float x, @Attribute(name = "Y") float y, @Attribute(name = "Z") float z) 
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public Vec3()
	{
		this.x = 0;
		this.y = 0;
		this.z = 0;
	}
	
	/**
	 * A null source yields the zero vector.
	 */
	public Vec3(Vec3 other)
	{
		if (other == null)
		{
			this.x = 0;
			this.y = 0;
			this.z = 0;
			return;
		}
		this.x = other.x;
		this.y = other.y;
		this.z = other.z;
	}
	
	public static Vec3 add(Vec3 a, Vec3 b)
	{
		return new Vec3(a.x+b.x, a.y+b.y, a.z+b.z);
	}
	
	public static float dot(Vec3 a, Vec3 b)
	{
		return a.x*b.x+a.y*b.y+a.z*b.z;
	}
	
	public static Vec3 Cross(Vec3 a, Vec3 b)
	{
		return new Vec3(a.y*b.z - a.z*b.y, a.z*b.x - a.x*b.z, a.x*b.y - a.y*b.x);
	}
	
	public static Vec3 Multiply(Vec3 vec, float f)
	{
		return new Vec3(vec.x*f, vec.y*f, vec.z*f);
	}
	
	/**
	 * A near-zero vector (length <= 0.0001) becomes (0, 0, 1) instead of being divided.
	 */
	public void Normalize()
	{
		float m = this.Magnitude();
		if(m <= 0.0001f) 
		{
			x = 0f;
			y = 0f;
			z = 1f;
		}
		else
		{
			x/=m;
			y/=m;
			z/=m;
		}
	}
	
	public float Distance(Vec3 b)
	{
		return (float)Math.sqrt((x-b.x)*(x-b.x)+(y-b.y)*(y-b.y)+(z-b.z)*(z-b.z));
	}
	
	public float Magnitude()
	{
		return (float)Math.sqrt(x*x+y*y+z*z);
	}
}
