package com.melvezo.darkmaze.game.physics;

import com.melvezo.darkmaze.game.DynamicObject;
import com.melvezo.darkmaze.math.Vec2;

/**
 * One contact result. TOI is a fraction of the move and is negative for an overlap. ContactPoint
 * is CollisionPoint moved back along CollisionNormal by the radius.
 */
public class ContactInfo
{
	public enum ObjectTypes{Walls, SemiDynamic, Dynamic };
	public Vec2 CollisionPoint=new Vec2();
	public Vec2 ContactPoint=new Vec2();
	public Vec2 CollisionNormal=new Vec2();
	
	public DynamicObject Object; //наш объект
	public float ObstacleMass=0.0f; //масса препятствия
	public Vec2 ObstacleLocalVelocity=new Vec2(); //скорость препятствия в точке контакта с нашим объектом
	public ObjectTypes ObjectType;
	public int CollisionObjectIndex=-1; //индекс препятствия в списке объектов его типа
	public float TOI=0.0f; //время двигаемого объекта до удара
	
	//объект уже пересекается с препятствием
	public boolean IsPenetration=false;
}
