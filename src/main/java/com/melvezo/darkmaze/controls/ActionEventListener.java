package com.melvezo.darkmaze.controls;

import java.util.EventListener;

/** 
 * Интерфейс к для события клика для разных классов
 */
public interface ActionEventListener 
      extends EventListener {
	/**
	 * Called once per click, in registration order, with the control as source.
	 */
	void Raise(ActionEvent e);
}
