/*
 * A serializable record of a player's progress on one level: completion, best time, coins, button
 * and death flags, and the fail count.
 */
package com.melvezo.darkmaze.game;

import java.io.Serializable;

public class LevelStatus implements Serializable {
	/**
	 * A fixed serialVersionUID lets records saved earlier still deserialize after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 6381186563476716843L;
	
	public int ID;	
	public boolean IsCompleted = false;
	public float BestTime = -1f;
	public int CoinsCollected = -1;
	public int TotalCoins = -1;
	public boolean AllButtonPressed = false;
	public boolean IsDiedFromSpikes = false;
	public boolean IsDiedFromCannon = false;	
	public int Fails = 0;
	
	public LevelStatus(int id, boolean isCompleted, float bestTime, int coinsCollected, int totalCoins) {
		ID = id;
		IsCompleted = isCompleted;
		BestTime = bestTime;
		CoinsCollected = coinsCollected;
		TotalCoins = totalCoins;
	}
}
