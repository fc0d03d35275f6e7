package com.melvezo.darkmaze.controls;

import java.util.EventListener;

/** 
 * Интерфейс к для события клика для разных классов
 */
public interface LevelSelectEventListener 
      extends EventListener {
	/**
	 * Handler receives the event, with its integer payload in e.Value.
	 */
	void Raise(LevelSelectEvent e);
}
