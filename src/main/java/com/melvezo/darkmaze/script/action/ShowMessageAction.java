/*
 * A script action that shows a localized text on the HUD. Message holds a string resource name
 * that is resolved to its resource ID at run time, and the text is passed to HUD.AddString along
 * with the placement, timing, scale and optional arrow settings read from XML.
 */
package com.melvezo.darkmaze.script.action;

import android.content.res.Resources;

import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.HUD;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ShowMessageAction")
public class ShowMessageAction extends Action {
	/**
	 * A resource name, not text; Do resolves it against the app's "string" resources.
	 */
	@Attribute(name = "Message")
	private String messageID;
	
	@Element(name = "Position")
	private Vec2 position;

	@Attribute(name = "Duration")
	private float duration;
	
	@Attribute(name = "UseGlobalCoordinates")
	private boolean useGlobalCoordinates;
	
	/**
	 * Optional; when absent but ArrowTarget is given, Do derives it from Position.
	 */
	@Element(name = "ArrowDirection", required=false)
	private Vec2 arrowDirection = null;
	
	@Element(name = "ArrowTarget", required=false)
	private Vec2 arrowTarget = null;
	
	/**
	 * The optional attributes keep these defaults when XML omits them.
	 */
	@Attribute(name = "FontScale", required=false)
	private float fontScale = 1.0f;
	
	@Attribute(name = "Delay", required=false)
	private float delay = 0.0f;
	
	
	public ShowMessageAction(@Attribute(name = "Message") String messageID, 
			@Element(name = "Position") Vec2 position,
			@Attribute(name = "Duration") float duration,
			@Attribute(name = "UseGlobalCoordinates") boolean useGlobal) {
		this.messageID = messageID;
		// Copied, so the action keeps its own vector apart from the one passed in.
		this.position = new Vec2(position);
		this.duration = duration;
		this.useGlobalCoordinates = useGlobal;
	}
	
	@Override
	public void Do(Script script) {
		Resources resources = ServiceLocator.Context.getResources();
		
		// The lookup goes through the app's own package name, so the name must match a string
		// resource declared there.
		int messageResourceID = 
				resources.getIdentifier(messageID, "string", ServiceLocator.Context.getPackageName());		
		
		
		
		// The direction runs from the message position to the target: position (1,1) and target
		// (4,5) give (3,4). It is stored in the field, so later runs reuse it instead of
		// recomputing.
		if (arrowTarget != null && arrowDirection == null) {
			arrowDirection = Vec2.sub(arrowTarget, position);
		}
		HUD.AddString(resources.getString(messageResourceID), position, duration, useGlobalCoordinates, 
				arrowDirection, arrowTarget, fontScale, delay);
	}

}
