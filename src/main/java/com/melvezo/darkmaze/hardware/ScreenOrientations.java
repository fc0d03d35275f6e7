/*
 * Four device orientations that HAL picks from accelerometer tilt.
 */
package com.melvezo.darkmaze.hardware;

public enum ScreenOrientations
{
	Portrait_Normal,
	Landscape_Normal,
	Portrait_Reverse,
	Landscape_Reverse
}
