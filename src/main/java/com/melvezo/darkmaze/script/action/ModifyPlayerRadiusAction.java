/*
 * Multiplies the player's radius by Ratio in one step and plays the size-change sound; without a
 * player nothing happens.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.game.DynamicObject;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "ModifyPlayerRadiusAction")
public class ModifyPlayerRadiusAction extends Action {
	@Attribute(name="Ratio")
	protected float ratio;

	public ModifyPlayerRadiusAction( @Attribute(name="Ratio") float ratio ) {
		this.ratio = ratio;
	}

	@Override
	public void Do( Script script ) {
		DynamicObject player = this.world.GetPlayer();
		if( player != null ) {
			// No clamping is done: e.g. Ratio 0.5 run twice takes radius 2 to 0.5, and Ratio 0
			// leaves it at 0.
			player.Radius *= this.ratio;
			ServiceLocator.SoundManager.PlaySound( R.raw.player_change_size );
		}
	}
}
