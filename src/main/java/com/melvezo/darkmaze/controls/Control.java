package com.melvezo.darkmaze.controls;

import com.melvezo.darkmaze.math.Vec2;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base for touch controls. Subclasses here treat Position as the center, with Width and Height as
 * full extents. Update does nothing unless overridden.
 */
public abstract class Control {
	public Vec2 Position;
	public float Width;
	public float Height;
	
	public abstract void Draw(GL10 gl);
	public void Update(float FrameTime){}
	
	/**
	 * Обрабатываем нажатие
	 * @param pos - позиция в системе координат мира
	 * @return если принимали событие
	 */
	public abstract boolean OnStartTouch(Vec2 pos);
	/**
	 * Обрабатываем перемещение
	 * @param pos - позиция в системе координат мира
	 * @param direction - смещение
	 * @return если принимали событие
	 */
	public abstract boolean OnMove(Vec2 pos, Vec2 direction);
	/**
	 * Обрабатываем отпускание
	 * @param pos - позиция в системе координат мира
	 * @param direction - смещение
	 * @return если принимали событие
	 */
	public abstract boolean OnEndTouch(Vec2 pos, Vec2 direction);
}
