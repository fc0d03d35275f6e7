package com.melvezo.darkmaze.game.physics;

import com.melvezo.darkmaze.game.AABB;
import com.melvezo.darkmaze.math.Vec2;

import javax.microedition.khronos.opengles.GL10;

public abstract class CollisionShape
{
	public Vec2 Position;
	public float Angle;
	public ContactInfo CollisionInfo;	
	public boolean IsSolid = true;	
	
	public abstract float GetMomentOfInertia(float Mass);
	public abstract void DebugDraw(GL10 gl);
	public abstract AABB GetRenderAABB();
	public abstract float GetVolume();

	//Params: позиция круга, вектор перемещения, радиус круга
	//Returns: true, если был обнаружен контакт с объектом, данные контакта в CollisionInfo.
	public abstract boolean CircleSweep(Vec2 Position, Vec2 Velocity, float Radius);
}
