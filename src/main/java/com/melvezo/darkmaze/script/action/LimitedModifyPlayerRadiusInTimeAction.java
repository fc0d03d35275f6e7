/*
 * Changes the player's radius at a rate of Delta scaled by frame time, clamped between MinLimit
 * and MaxLimit. XML elements named LimitedModifyPlayerRadiusAction map to this class.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.game.DynamicObject;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "LimitedModifyPlayerRadiusAction")
public class LimitedModifyPlayerRadiusInTimeAction extends Action {
	@Attribute(name="Delta")
	protected float delta;
	@Attribute(name="MinLimit")
	protected float minLimit;
	@Attribute(name="MaxLimit")
	protected float maxLimit;

	public LimitedModifyPlayerRadiusInTimeAction( @Attribute(name="Delta") float delta, @Attribute(name="MinLimit") float minLimit, @Attribute(name="MaxLimit") float maxLimit ) {
		this.delta = delta;
		this.minLimit = minLimit;
		this.maxLimit = maxLimit;
	}

	@Override
	public void Do( Script script ) {
		DynamicObject player = this.world.GetPlayer();

		if( player != null ) {
			// Scaling by FrameTime makes the change rate-based when run every frame; e.g. Delta 2
			// with FrameTime 0.016 adds 0.032. FrameTime is read from ServiceLocator.World, not
			// the world field.
			player.Radius += this.delta * ServiceLocator.World.FrameTime;

			if( player.Radius > this.maxLimit ) {
				player.Radius = this.maxLimit;
			}

			if( player.Radius < this.minLimit ) {
				player.Radius = this.minLimit;
			}
		}
	}
}
