/*
 * Event that carries its source and an int Value for LevelSelectEventListener.Raise.
 */
package com.melvezo.darkmaze.controls;

import java.util.EventObject;

/**
 * Простой класс для события
 */
public class LevelSelectEvent extends EventObject {

	static final long serialVersionUID = 1L;
	
	public int Value;
	
	public LevelSelectEvent(Object source, int value) {
	     super(source);
	     this.Value = value;
	}

}
