/*
 * Adds a fixed Delta to the player's radius on each run, then clamps it between MinLimit and
 * MaxLimit. XML elements named LimitedModifyPlayerRadiusInTimeAction map to this class.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.game.DynamicObject;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "LimitedModifyPlayerRadiusInTimeAction")
public class LimitedModifyPlayerRadiusAction extends Action {
	@Attribute(name="Delta")
	protected float delta;
	@Attribute(name="MinLimit")
	protected float minLimit;
	@Attribute(name="MaxLimit")
	protected float maxLimit;

	public LimitedModifyPlayerRadiusAction( @Attribute(name="Delta") float delta, @Attribute(name="MinLimit") float minLimit, @Attribute(name="MaxLimit") float maxLimit ) {
		this.delta = delta;
		this.minLimit = minLimit;
		this.maxLimit = maxLimit;
	}

	@Override
	public void Do( Script script ) {
		DynamicObject player = this.world.GetPlayer();

		if( player != null ) {
			player.Radius += this.delta;

			// Max is clamped before min, so if MinLimit exceeds MaxLimit the radius ends at
			// MinLimit. E.g. radius 1, Delta 0.5, limits 0.2 to 1.2: 1.5 becomes 1.2.
			if( player.Radius > this.maxLimit ) {
				player.Radius = this.maxLimit;
			}

			if( player.Radius < this.minLimit ) {
				player.Radius = this.minLimit;
			}
		}
	}
}
