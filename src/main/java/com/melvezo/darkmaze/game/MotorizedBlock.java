/*
 * A MoveableObject with a single box collision shape of halfWidth by halfHeight. It always uses
 * restitution 0.075 and damping 0.05. InitializeShape builds the box, sets the mass and works out
 * texture coordinates so the door texture tiles along the block's longer side. Draw renders one
 * textured quad for each actual shape at the block's position and angle.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.game.physics.BoxShape;
import com.melvezo.darkmaze.game.physics.CollisionShape;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.Quad;

import javax.microedition.khronos.opengles.GL10;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "MotorizedBlock")
public class MotorizedBlock extends MoveableObject {
	protected Quad RenderQuad;
	@Attribute(name = "HalfWidth")
	protected float halfWidth;
	@Attribute(name = "HalfHeight")
	protected float halfHeight;
		
	public MotorizedBlock(@Attribute(name = "UID") int uid, @Element(name = "Position") Vec2 pivot, @Attribute(name = "Angle") float angle, 
			@Element(name = "Axis") Vec2 axis, @Attribute(name = "MinPosition") float minPosition, @Attribute(name = "MaxPosition") float maxPosition,  
			@Attribute(name = "HalfWidth") float halfWidth, @Attribute(name = "HalfHeight") float halfHeight, @Attribute(name = "VisualType") int visualType, 
			@Attribute(name = "AttachedTo") int attachedTo) {
		// Fixed restitution and damping are passed here instead of values from the XML.
		super(uid, pivot, angle, axis, minPosition, maxPosition, 0.075f, 0.05f, visualType, attachedTo);
		RenderQuad = new Quad(true);
		this.halfHeight = halfHeight;
		this.halfWidth = halfWidth;
	}		
		
	@Override
	public void InitializeShape() {		
		super.InitializeShape();			
		
		// Both arrays must be filled before CalculateActualShapes and UpdateMassFromShapes run on
		// them.
		shapes = new CollisionShape[1];
		actualShapes = new CollisionShape[shapes.length];
		shapes[0] = new BoxShape(new Vec2(0,0), halfWidth, halfHeight, 0);			
		actualShapes[0] = new BoxShape(new Vec2(0,0), halfWidth, halfHeight, 0);
		CalculateActualShapes();
		UpdateMassFromShapes(1);
		
		// The repeat count is the long-to-short side ratio divided by the texture aspect. With
		// halfWidth 60, halfHeight 10 and an aspect of 2, heightCoef is 3, so u runs from 0 to 3
		// along the width. A zero half size makes the ratio infinite.
		if (halfWidth > halfHeight) {
			float heightCoef = (halfWidth / halfHeight) / GameResources.Textures.DoorTextureAspect[VisualType];
			float[] texcoords = new float[] { 0, 0, 0, 1 , heightCoef, 1, heightCoef, 0 };
			RenderQuad.SetTexCoords(texcoords);
		} else {			
			// Here the coordinates are rotated so the texture runs along the taller side.
			float heightCoef = (halfHeight / halfWidth) / GameResources.Textures.DoorTextureAspect[VisualType];
			float[] texcoords = new float[] { 0, 0, heightCoef, 0, heightCoef, 1, 0, 1 };
			RenderQuad.SetTexCoords(texcoords);
		}
	}
	
	@Override
	void Update(World world, float frameTime) {			
		super.Update(world, frameTime);
	}

	@Override
	public void Draw(GL10 gl) {	
		gl.glColor4f(Color.x, Color.y, Color.z, 1f);		
		
		gl.glEnable(GL10.GL_BLEND);	
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// The cast holds because InitializeShape fills actualShapes only with BoxShape.
		for (int i = 0; i < actualShapes.length; i++) {
			BoxShape shape = (BoxShape)actualShapes[i];	
				
			gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.DoorTexture[VisualType]);
														
			gl.glPushMatrix();						
			gl.glTranslatef(Position.x, Position.y, 0);
			// Angle is in radians, but glRotatef takes degrees, with the sign flipped.
			gl.glRotatef(-(float)(Angle * 180 / Math.PI), 0, 0, 1);
			// The quad is scaled by the full width and height, which are twice the half sizes.
			gl.glScalef(shape.HalfWidth * 2f, shape.HalfHeight * 2f, 1);						
			RenderQuad.Draw(gl);			        
		    gl.glPopMatrix();
		}
		gl.glDisable(GL10.GL_BLEND);
	}
}
