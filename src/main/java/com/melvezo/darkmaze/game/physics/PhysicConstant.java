package com.melvezo.darkmaze.game.physics;

/**
 * Global tuning values read by every object alike, none of them per object. Changing one alters
 * the behaviour of all bodies at once, including the limits on collision retry loops.
 */
public class PhysicConstant
{
	public static final float PerspectiveCoef=60;
	public static final float GravityAccelerationCoef=200.0f; //Коэффициент ускорения свободного падения
	public static final float VibrationThreshold=100.0f; //Порог импульса для вибрации
	public static final float SleepVelocityThreshold=5.0f; //Скорость ниже которой обьект засыпает
	public static final float StaticFrictionValue=15.0f; //Статическое трение
	public static final float DynamicFrictionCoef=0.85f; //Коэффициент трения объекта об препятствие
		
	public static final float WorldBordersRestitution=0.2f; //Коэффициент ослабления скорости объекта при столкновении со стенами, в случае круга это всего лишь отскок
	public static final float MaximumVelocity=600.0f; //Предельная скорость объектов
	public static final int CCD_MoveMaxIterations=4; //Максимально допустимое количество итераций алгоритма CD, чтобы избежать зацикливания
	public static final int CCD_NudgeMaxIterations=3; //Максимально допустимое количество итераций Nudge алгоритма	

	public static final float FreezeTime=1.0f;
	public static final float FreezeFrictionCoef=50.0f;
}
