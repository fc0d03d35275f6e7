/*
 * Plain data for an on-screen text message: where it appears, its text, timing, an optional arrow,
 * font scale and start delay.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.math.Vec2;

public class Message {
	public Vec2 Position;
	public String Message;
	public float DisplayTime;
	public float TotalDisplayTime;
	public boolean UseGlobalCoordinates;
	public Vec2 ArrowDirection;
	public Vec2 ArrowTarget;
	public float FontScale = 1f;
	public float Delay = 0f;
	
	public Message(Vec2 position, String message, float displayTime, boolean useGlobalCoordinates, Vec2 arrowDirection, Vec2 arrowTarget, float fontScale, float delay) {
		// The position is copied, so later changes to the caller's vector do not move the message.
		// The arrow vectors are kept by reference.
		Position = new Vec2(position);
		Message = message;
		DisplayTime = displayTime;
		// TotalDisplayTime keeps the full duration, while DisplayTime starts at the same value.
		TotalDisplayTime = displayTime;
		UseGlobalCoordinates = useGlobalCoordinates;
		ArrowDirection = arrowDirection;
		ArrowTarget = arrowTarget;
		FontScale = fontScale;
		Delay = delay;
				
	}
}
