/*
 * Rewards finding a secret by playing the secret-found sound and recording the find-secret
 * achievement through the achievement manager. XML elements named TeleportPlayerAction map to this
 * class, and the script passed in is not used.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.achievements.AchievementManager.AchievementUID;
import com.melvezo.darkmaze.game.DynamicObject;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Root;

@Root(name = "TeleportPlayerAction")
public class SecretFoundAction extends Action {
	@Override
	public void Do( Script script ) {
		DynamicObject obj = this.world.GetPlayer();

		// Sound and FindSecretAchievement at 100 happen only while a player exists.
		if( obj != null ) {
			ServiceLocator.SoundManager.PlaySound( R.raw.secret_found );
			ServiceLocator.AchievementManager.SetAchievementCompleteness(AchievementUID.FindSecretAchievement, 100.0f );
		}
	}
}
