/*
 * Holds one maze as read by Simple XML: its size, light radius, game objects and optional scripts.
 * Start readies it for play. A level taller than wide is first turned a quarter turn by Rotate90.
 * Each object's shape is then initialized and the object is sorted into the shared World lists,
 * coins are counted, and scripts are registered in this level's ScriptManager. Rotate90 must run
 * before the shapes are built, because it moves the positions and points those shapes are made
 * from.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.InteractionScript;
import com.melvezo.darkmaze.script.Script;
import com.melvezo.darkmaze.script.ScriptManager;
import com.melvezo.darkmaze.script.TimeScript;
import com.melvezo.darkmaze.script.action.TeleportPlayerAction;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Level")
public class Level {
	@Attribute(name = "ID")
	public int ID;
	@Attribute(name = "Name")
	public String Name;
	@Attribute(name = "Width")
	public int Width;
	@Attribute(name = "Height")
	public int Height;
	@Attribute(name = "LightRadius")
	public float LightRadius;
	@Attribute(name = "ZoomLevel", required = false)
	public float ZoomLevel;
	@Attribute(name = "IsTutorial", required = false)
	public boolean IsTutorial;
	
	@ElementList(name = "GameObjects")
	public List<RenderableObject> GameObjects;
	@ElementList(name = "Scripts", required = false)
	public List<Script> Scripts;
		
	public int CoinsCollected;
	public int CoinsTotal;
	public LevelStatuses LevelStatus;
	public ScriptManager ScriptManager;
	
	public enum LevelStatuses {
		InProgress,
		Success,
		Failed
	}
	
	/**
	 * ZoomLevel and IsTutorial are not constructor parameters, so the constructor leaves them at
	 * these defaults. The LightRadius default is replaced by the lightRadius argument further
	 * down.
	 */
	public Level(@Attribute(name = "ID") int id, @Attribute(name = "Width") int width, @Attribute(name = "Height") int height, 
			@Attribute(name = "Name") String name, @ElementList(name = "GameObjects") List<RenderableObject> gameObjects, 
			@ElementList(name = "Scripts", required = false) List<Script> scripts, @Attribute(name = "LightRadius") float lightRadius) {
		LightRadius = 105f;
		ZoomLevel = 320f;
		IsTutorial = false;
		CoinsCollected = 0;
		CoinsTotal = 0;	
		ID = id;
		Name = name;
		Width = width;
		Height = height;
		GameObjects = gameObjects;
		Scripts = scripts;
		LightRadius = lightRadius;		
		// Each level gets its own ScriptManager. It stays empty until Start fills it.
		ScriptManager = new ScriptManager();
	}	
	
	/**
	 * Width and Height are swapped first, so every later "+= Width" uses the new width. Each point
	 * is rotated by π/2 and then shifted along x by that width, and each angle is reduced by π/2.
	 */
	public void Rotate90() {
		int temp = Width;
		Width = Height;
		Height = temp;
		
		// The first three checks are exclusive. The FloorButton, RotatableObject and
		// MoveableObject checks run on their own, so a subclass gets its base-type update plus
		// these extra fields.
		for (int i = 0; i < GameObjects.size(); i++) {
			RenderableObject obj = GameObjects.get(i);
			if (obj instanceof DynamicObject) {
				DynamicObject dyn = (DynamicObject)obj;
				dyn.Position.Rotate((float)Math.PI / 2f);
				dyn.Position.x += Width;
			} else if (obj instanceof SemiDynamicObject) {
				SemiDynamicObject semi = (SemiDynamicObject)obj;
				semi.Angle -= (float)Math.PI / 2f;
				semi.Position.Rotate((float)Math.PI / 2f);
				semi.Position.x += Width;
				semi.AttachPosition.Rotate((float)Math.PI / 2f);
				semi.AttachPosition.x += Width;
				semi.AttachAngle -= (float)Math.PI / 2f;
			} else if (obj instanceof PolygonalObject) {
				PolygonalObject poly = (PolygonalObject)obj;
				for (int j = 0; j < poly.Points.length; j++) {
					poly.Points[j].Rotate((float)Math.PI / 2f);
					poly.Points[j].x += Width;
				}
			}
			if (obj instanceof FloorButton) {				
				((FloorButton)obj).position.Rotate((float)Math.PI / 2f);
				((FloorButton)obj).position.x += Width;
			} 
			// The swing limits move by the same π/2 as the object's angle, so the range stays in
			// line with the object.
			if (obj instanceof RotatableObject) {				
				((RotatableObject)obj).minAngle -= (float)Math.PI / 2f;
				((RotatableObject)obj).maxAngle -= (float)Math.PI / 2f;
			} 
			// The axis is a direction, so it is only rotated. The pivot is a point, so it is also
			// shifted by Width.
			if (obj instanceof MoveableObject) {				
				((MoveableObject)obj).axis.Rotate((float)Math.PI / 2f);
				((MoveableObject)obj).pivot.Rotate((float)Math.PI / 2f);
				((MoveableObject)obj).pivot.x += Width;
			} 
		}
		
		//Fix story script (teleport destination for player)
		if (Scripts != null) {
			// A teleport target maps (x, y) to (Width − y, x) using the new Width. For an 800-wide
			// result, (100, 300) becomes (500, 100).
			for (int i = 0; i < Scripts.size(); i++) {
				Script script = Scripts.get(i);
				for (int j = 0; j < script.Actions.size(); j++) {
					Action action = script.Actions.elementAt(j);
					if (action instanceof TeleportPlayerAction) {
						TeleportPlayerAction tp = (TeleportPlayerAction)action;
						float temp2 = tp.x;
						tp.x = (Width - tp.y);
						tp.y = temp2;					
					}
				}
			}
		}
	}
	
	/**
	 * A level is rotated only when Height > Width, and afterwards Width ≥ Height. Calling Start
	 * again on the same Level therefore does not rotate it a second time.
	 */
	public void Start() {	
		if (Height > Width) {
			Rotate90();
		}
		
		// The coin total is rebuilt from the objects below. Coins come from Coin dynamic objects
		// and from breakable boxes that hide a coin.
		CoinsTotal = 0;
		
		//deploy objects after level is initialized
		World world = ServiceLocator.World;
		// The World lists are shared between levels, so they are emptied before this level's
		// objects are added.
		world.Walls.clear();
		world.Floors.clear();
		world.Backgrounds.clear();
		world.Foregrounds.clear();
		world.Props.clear();
		world.DynamicObjects.clear();
		for (int i = 0; i < GameObjects.size(); i++) {
			RenderableObject obj = GameObjects.get(i);
			
			// Shapes are built here, after any rotation, so they use the final coordinates.
			obj.InitializeShape();
			
			if (obj instanceof DynamicObject) {				
				world.DynamicObjects.add((DynamicObject)obj);
				if (((DynamicObject)obj).Type == DynamicObject.DynamicObjectTypes.Coin) {
					CoinsTotal++;
				}
			} else if (obj instanceof SemiDynamicObject) {
				ServiceLocator.World.Props.add((SemiDynamicObject)obj);
				if (obj instanceof BreakableBox) {
					BreakableBox box = (BreakableBox)obj;
					if (box.ReplacedObject == BreakableBox.ReplacedObjectType.Coin) {
						CoinsTotal++;
					}
				}
			} else if (obj instanceof FloorObject) {
				FloorObject floorObj = (FloorObject)obj;		
				floorObj.Bake();
				ServiceLocator.World.Floors.add(floorObj);
			} else if (obj instanceof PolygonalObject) {	
				PolygonalObject polygon = (PolygonalObject)obj;
				polygon.Bake();
				// A polygon whose type is none of these three is baked but added to no list.
				if (polygon.Type == PolygonalObject.PolygonalObjectTypes.Background) {
					ServiceLocator.World.Backgrounds.add(polygon);
				} else if (polygon.Type == PolygonalObject.PolygonalObjectTypes.Foreground) {
					ServiceLocator.World.Foregrounds.add(polygon);
				} else if (polygon.Type == PolygonalObject.PolygonalObjectTypes.Wall) {
					ServiceLocator.World.Walls.add(polygon);
				}
			}
		}
		// Interaction scripts are stored with put, keyed by SourceID. A later script with the same
		// SourceID replaces the earlier one.
		ScriptManager.InteractionScripts.clear();
		ScriptManager.TimeScripts.clear();
		if (Scripts != null) {
			for (int i = 0; i < Scripts.size(); i++) {
				Script script = Scripts.get(i);
				if (script instanceof InteractionScript) {
					InteractionScript interactionScript = (InteractionScript)script;
					ScriptManager.InteractionScripts.put(interactionScript.SourceID, interactionScript);
				}
				// This check does not depend on the one above, so a script of both kinds would be
				// registered in both collections.
				if (script instanceof TimeScript) {
					ScriptManager.TimeScripts.add((TimeScript)script);
				}
			}
		}
		LevelStatus = LevelStatuses.InProgress;
	}
}
