/*
 * A script action, built from XML with X and Y attributes, that moves the world's player to that
 * point. It also starts a teleport animation, freezes the player briefly, plays a sound and
 * updates two achievements.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.achievements.AchievementManager.AchievementUID;
import com.melvezo.darkmaze.game.DynamicObject;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "TeleportPlayerAction")
public class TeleportPlayerAction extends Action {
	@Attribute(name = "X")
	public float x;
	
	@Attribute(name = "Y")
	public float y;
	
	public TeleportPlayerAction(@Attribute(name = "X") float x,
			@Attribute(name = "Y") float y) {
		this.x = x;
		this.y = y;
	}
	
	@Override
	public void Do(Script script) {
		// With no player in the world the action does nothing, not even the sound or achievements.
		DynamicObject obj = world.GetPlayer();
		if (obj != null) {
			obj.TeleportAnim = 1;
			// The position is overwritten in place, one axis at a time.
			obj.Position.x = x;
			obj.Position.y = y;
			obj.FreezeTime = 0.3f;
			ServiceLocator.SoundManager.PlaySound(R.raw.player_change_size);
			ServiceLocator.AchievementManager.SetAchievementCompleteness(AchievementUID.TeleportAchievement, 100.0f);
			// TeleportAchievement is set to full on any teleport, while Teleport100 gains 1 each time, so it
			// counts teleports.
			ServiceLocator.AchievementManager.AddAchievementCompleteness(AchievementUID.Teleport100Achievement, 1.0f);
		}
	}
}
