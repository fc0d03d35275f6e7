/*
 * Pairs a Level with a name and ID.
 */
package com.melvezo.darkmaze.game;

public class LevelInfo {
	public Level Level;
	public String Name;
	public int ID;
	
	public LevelInfo(Level level, String name, int id) {
		Level = level;
		Name = name;
		ID = id;
	}
}
