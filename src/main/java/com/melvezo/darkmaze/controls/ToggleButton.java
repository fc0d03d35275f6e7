/*
 * A touch control that draws a title and an on/off status string inside a rotated rectangle and
 * flips a boolean when tapped. OnStartTouch arms touch mode if the press lands inside the box.
 * OnMove keeps the hover highlight in step and sums movement. OnEndTouch flips Value and notifies
 * listeners, but only if the release is inside and the summed movement stays under 10. HitTest and
 * GetPoints use the same box, centred on Position and turned by Angle.
 */
package com.melvezo.darkmaze.controls;

import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.math.Vec3;
import com.melvezo.darkmaze.render.GLFont;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.MalevichRenderer;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class ToggleButton extends Control 
{
	/**
	 * Listeners are called in the order they were added.
	 */
	protected Vector<ToggleEventListener> clickListenerList;
	
	public String Title;
	public float FontSize;
	public boolean Value;
	public String StatusOn;
	public String StatusOff;
	public Vec2 TextShadowDir = new Vec2(2,2);
	public Vec3 TextColor = new Vec3(1,1,1);
	public Vec3 ShadowColor = new Vec3(0,0,0);
	public Vec3 EnabledTextColor = new Vec3(1,0.5f,0.1f);
	public GLFont.TextAlign textAlign = GLFont.TextAlign.Left;
	public Vec2 TextShift = new Vec2(0,0);
	
	public float Angle;
	
	protected boolean IsHover = false;
	protected boolean IsInTouchMode = false;
	protected float DistanceMovedInTouchMode = 0;
	
	/**
	 * One scratch vector shared by every button, overwritten on each HitTest call.
	 */
	private static Vec2 localPos = new Vec2();
	
	public GLFont TextFont = GameResources.Fonts.MainFont; 
	
	public ToggleButton( String title, Vec2 pos, float width, float height, boolean value )
	{
		super();
		clickListenerList = new Vector<ToggleEventListener>();
		Title = title;
		Position = pos;
		Width = width;
		Height = height;
		// The font defaults to 40% of the height, so a height of 50 gives 20.
		FontSize = 0.4f * height;
		Value = value;
		// The status strings come from app resources here, so MalevichRenderer.App must be set
		// before any button is built.
		StatusOn = MalevichRenderer.App.getResources().getString(R.string.menu_on);
		StatusOff = MalevichRenderer.App.getResources().getString(R.string.menu_off);
	}
	
	@Override
	public void Update( float FrameTime )
	{
		
	}
	
	@Override
	public void Draw( GL10 gl )
	{
		gl.glEnable( GL10.GL_BLEND );
		
		// Lifts the text by half the font size, capped at half the height. With FontSize 20 and
		// Height 30 the shift is 10; the cap only applies once FontSize exceeds Height.
		float verticalShift = FontSize*0.5f;
		if( verticalShift > Height*0.5f )
			verticalShift  = Height*0.5f;

		// Draw title
		gl.glPushMatrix();
		gl.glTranslatef( Position.x, Position.y, 0f );
		// Angle is in radians and glRotatef takes degrees.
		gl.glRotatef( Angle*180/(float)Math.PI, 0, 0, 1 );
		switch( textAlign )
		{
		case Left:
		case Center:
			// Left and Center both anchor the title at the left edge; the alignment is passed on
			// to Print.
			gl.glTranslatef( -Width*0.5f + TextShift.x, TextShift.y + verticalShift, 0f );
			break;
		case Right:
			gl.glTranslatef( Width*0.5f + TextShift.x, TextShift.y + verticalShift, 0f );
			break;
		}
		// Draw shadow
		gl.glPushMatrix();
		// The shadow gets its own push so that its offset and scale don't carry over to the main
		// text. It is drawn first at half alpha so the text lands on top.
		gl.glTranslatef( TextShadowDir.x, TextShadowDir.y, 0f );
		gl.glScalef( FontSize, FontSize, 1 );
		gl.glColor4f(ShadowColor.x, ShadowColor.y, ShadowColor.z, 0.5f);
		TextFont.Print(gl, Title, textAlign);
		gl.glPopMatrix();
		// Draw text
		gl.glScalef( FontSize, FontSize, 1 );
		if( IsHover )
			gl.glColor4f(EnabledTextColor.x, EnabledTextColor.y, EnabledTextColor.z, 1.0f);
		else
			gl.glColor4f(TextColor.x, TextColor.y, TextColor.z, 1.0f);
		TextFont.Print(gl, Title, textAlign);
		gl.glPopMatrix();
		
		// Draw value
		gl.glPushMatrix();
		gl.glTranslatef( Position.x, Position.y, 0f );
		gl.glRotatef( Angle*180/(float)Math.PI, 0, 0, 1 );
		// The status goes on the edge opposite the title, with mirrored alignment: a left title
		// gets a right-aligned status at the right edge.
		GLFont.TextAlign textValueAlign = GLFont.TextAlign.Right;
		switch( textAlign )
		{
		case Left:
		case Center:
			textValueAlign = GLFont.TextAlign.Right;
			gl.glTranslatef( Width*0.5f + TextShift.x, TextShift.y + verticalShift, 0f );
			break;
		case Right:
			textValueAlign = GLFont.TextAlign.Left;
			gl.glTranslatef( -Width*0.5f + TextShift.x, TextShift.y + verticalShift, 0f );
			break;
		}
		// Draw shadow
		gl.glPushMatrix();
		gl.glTranslatef( TextShadowDir.x, TextShadowDir.y, 0f );
		gl.glScalef( FontSize, FontSize, 1 );
		gl.glColor4f(ShadowColor.x, ShadowColor.y, ShadowColor.z, 0.5f);
		TextFont.Print(gl, Value?StatusOn:StatusOff, textValueAlign );
		gl.glPopMatrix();
		// Draw text
		gl.glScalef( FontSize, FontSize, 1 );
		if( IsHover )
			gl.glColor4f(EnabledTextColor.x, EnabledTextColor.y, EnabledTextColor.z, 1.0f);
		else
			gl.glColor4f(TextColor.x, TextColor.y, TextColor.z, 1.0f);
		TextFont.Print(gl, Value?StatusOn:StatusOff, textValueAlign );
		gl.glPopMatrix();
		
		// Turns blending off and sets colour back to white so later draws don't inherit this
		// control's state.
		gl.glDisable( GL10.GL_BLEND );
		gl.glColor4f(1, 1, 1, 1);
	}
	
	@Override
	public boolean OnEndTouch( Vec2 position, Vec2 screenNormalizedpos )
	{
		// Returns true only if this button owned the touch. A release outside still clears hover
		// and touch mode but doesn't toggle.
		boolean result = true;
		if( IsInTouchMode )
		{
			if( HitTest( position ) )
			{
				if( Math.abs(DistanceMovedInTouchMode) < 10 )
				{
					Value = !Value;
					FireClickEvent();
				}
			}
			IsHover = false;
			IsInTouchMode = false;
		}
		else
			result = false;
		return result;
	}
	
	@Override
	public boolean OnMove( Vec2 position, Vec2 screenNormalizedpos )
	{
		if( IsInTouchMode )
		{
			// Adds the signed x of each move, so opposite moves cancel: +6 then -6 sums to 0 and
			// still counts as a tap. Returns false so other controls still get the move.
			DistanceMovedInTouchMode += screenNormalizedpos.x;
			if( HitTest( position ) )
				IsHover = true;
			else
				IsHover = false;
		}
		return false;
	}
	
	@Override
	public boolean OnStartTouch( Vec2 position )
	{
		boolean result = true;
		// A press inside claims the touch and clears the movement sum; a press outside returns
		// false.
		if( HitTest( position ) )
		{
			IsInTouchMode = true;
			IsHover = true;
			DistanceMovedInTouchMode = 0;
		}
		else
			result = false;
		return result;
	}
	
	
	private boolean HitTest( Vec2 pos )
	{
		// Projects the offset from Position onto the button's rotated axes to get local
		// coordinates, then tests them against the half extents, edges included. With Angle 0,
		// Position (100,100), Width 40 and Height 20, the point (115,108) maps to (15,8) and is
		// inside.
		localPos.x = Vec2.dot( Vec2.sub( pos, Position ), new Vec2( (float)Math.cos(Angle), (float)Math.sin(Angle) ) );
		localPos.y = Vec2.dot( Vec2.sub( pos, Position ), new Vec2((float)Math.cos( Angle + Math.PI*0.5 ), (float)Math.sin( Angle + Math.PI*0.5)));
		return
				localPos.x >= -Width* 0.5f && 
				localPos.x <= Width*0.5f && 
				localPos.y >= -Height*0.5f && 
				localPos.y <= Height*0.5f;
	}
	
	public void addClickEventListener( ToggleEventListener listener )
	{
		clickListenerList.add( listener );
	}
	
	public void removeClickEventListener( ToggleEventListener listener )
	{
		clickListenerList.remove( listener );
	}
	
	private void FireClickEvent()
	{
		// The event carries Value after the flip.
		ToggleEvent evt = new ToggleEvent( this, Value );
		for( int i = 0; i < clickListenerList.size(); i++ )
			clickListenerList.get(i).Raise( evt );
	}
	
	/**
	 * Returns the four corners grown outward by borderThinness, in the order (+x,+y), (-x,+y),
	 * (-x,-y), (+x,-y) in local terms, each rotated by Angle and moved by Position.
	 */
	public Vec2[] GetPoints( float borderThinness )
	{
		Vec2[] result = new Vec2[4];
		Vec2 shoulder = new Vec2();
		for( int i = 0; i < 4; i++ )
		{
			shoulder.x = ((i==0) || (i==3))?(Width*0.5f + borderThinness):-(Width*0.5f + borderThinness);
			shoulder.y = (i<2)?(Height*0.5f + borderThinness):-(Height*0.5f + borderThinness);
			shoulder.Rotate(Angle);
			result[i] = Vec2.add(Position, shoulder);
		}
		return result;
	}
}
