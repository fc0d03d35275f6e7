/*
 * Scales the player's radius on each run by a factor derived from Ratio and frame time, playing
 * the size-change sound.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.game.DynamicObject;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "ModifyPlayerRadiusInTimeAction")
public class ModifyPlayerRadiusInTimeAction extends Action {
	@Attribute(name="Ratio")
	protected float ratio;

	public ModifyPlayerRadiusInTimeAction( @Attribute(name="Ratio") float ratio ) {
		this.ratio = ratio;
	}

	@Override
	public void Do( Script script ) {
		DynamicObject player = this.world.GetPlayer();
		if( player != null ) {
			// The factor moves from 1 toward Ratio in proportion to FrameTime, then is held
			// between 0.1 and 2. E.g. Ratio 0.5, FrameTime 0.1: 1 - 0.5 * 0.1 = 0.95.
			float adjRatio = 1.0f - (1.0f - this.ratio) * ServiceLocator.World.FrameTime;
			if( adjRatio < 0.1f ) {
				adjRatio = 0.1f;
			}
			if( adjRatio > 2.0f ) {
				adjRatio = 2.0f;
			}
			player.Radius *= adjRatio;
			ServiceLocator.SoundManager.PlaySound( R.raw.player_change_size );
		}
	}
}
