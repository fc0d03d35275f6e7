package com.melvezo.darkmaze.controls;

import java.util.EventObject;

/**
 * Простой класс для события
 */
public class ActionEvent extends EventObject {

	static final long serialVersionUID = 1L;
	/**
	 * Click event that carries only its source, passed to ActionEventListener.Raise.
	 */
	public ActionEvent(Object source) {
	     super(source);
	}

}
