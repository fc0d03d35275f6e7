/*
 * Implements a square, tappable control for accelerometer calibration. It draws a shadowed title
 * above or below its center, a black square, and a white square shifted by the direction of the
 * current acceleration. Touches follow the order OnStartTouch, then OnMove, then OnEndTouch. A
 * touch that starts inside enters touch mode, moves update the hover state, and a release inside
 * with little horizontal drift raises a click on every registered listener. All instances share
 * one static scratch vector for hit tests.
 */
package com.melvezo.darkmaze.controls;

import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.math.Vec3;
import com.melvezo.darkmaze.render.GLFont;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.MalevichRenderer;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class AccelerometerCalibrator extends Control {

	public float FontSize = 50.0f;
    public float TextBlockWidth = 300.0f;
    
    protected boolean IsHover = false;
    protected boolean IsInTouchMode = false;
    /**
     * Sums only the x component of each move offset while in touch mode, so moves of +6 and -6
     * total 0 and still allow a click.
     */
    protected float DistanceMovedInTouchMode = 0.0f;
    
    protected int NumberOfLines = 1;
    
    protected Vector<ActionEventListener> clickListenerList = new Vector<ActionEventListener>();
    
    public String Title;
    
    public AccelerometerCalibrator(String title, Vec2 pos, float size, float fontSize, float textBlockWidth){
    	this.Title = title;
    	this.Position = pos;
    	this.Width = size;
    	this.Height = size;
    	this.TextBlockWidth = textBlockWidth;
    	this.FontSize = fontSize;
    	// Counted once here, so later changes to Title, FontSize or TextBlockWidth do not update
    	// it.
    	this.NumberOfLines = GameResources.Fonts.MainFont.SplitIntoLines(this.Title, this.FontSize, textBlockWidth).length;
    }
    
	@Override
	public void Draw(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
	    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		//Рисуем надпись
		gl.glPushMatrix(); //{
		gl.glTranslatef(this.Position.x, this.Position.y, 0.0f);
		// Places the text block relative to the center by -Height+FontSize on y, e.g. size 200 and
		// font 50 give -150.
		gl.glTranslatef(0.0f, -this.Height*1.0f + this.FontSize*1.0f, 0.0f);
		// Shadow offset is applied before scaling, so it is 2 world units rather than 2 font
		// units.
		gl.glTranslatef(+2.0f, 2.0f, 0.0f);
		gl.glScalef(this.FontSize, this.FontSize, 1.0f);
		// The half-transparent black shadow is drawn first so the white text of the next block
		// covers it.
		gl.glColor4f(0.0f, 0.0f, 0.0f, 0.5f);
		GameResources.Fonts.MainFont.PrintInBox(gl, this.Title, GLFont.TextAlign.Center, this.FontSize, this.TextBlockWidth, GLFont.TextVerticalAlign.Bottom);
		gl.glPopMatrix(); //}
		gl.glPushMatrix(); //{
		gl.glTranslatef(this.Position.x, this.Position.y, 0.0f);
		gl.glTranslatef(0.0f, -this.Height*1.0f + this.FontSize*1.0f, 0.0f);
		gl.glScalef(this.FontSize, this.FontSize, 1.0f);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		GameResources.Fonts.MainFont.PrintInBox(gl, this.Title, GLFont.TextAlign.Center, this.FontSize, this.TextBlockWidth, GLFont.TextVerticalAlign.Bottom);
		gl.glPopMatrix(); //}
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.UITargetTexture);
		gl.glPushMatrix(); //1 {
		gl.glTranslatef(this.Position.x, this.Position.y, 0.0f);
		gl.glScalef(this.Width, this.Height, 1.0f);
		gl.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);
		MalevichRenderer.RenderQuad.Draw(gl);
		gl.glPopMatrix(); //1 }
		
		Vec3 grav = ServiceLocator.HAL.Acceleration;
		// Uses the x and y of the unit acceleration vector, with x negated, so each component lies
		// in [-1, 1]; gravity (3, 0, 4) has magnitude 5 and gives shift (-0.6, 0).
		Vec2 shift = new Vec2(-grav.x/grav.Magnitude(), grav.y/grav.Magnitude());
		
		gl.glPushMatrix(); //1 {
		// Scaling by half the width keeps the white square's center within half a width of
		// Position; the y offset also uses Width, not Height.
		gl.glTranslatef(this.Position.x + shift.x*this.Width*0.5f, this.Position.y + shift.y*this.Width*0.5f, 0.0f);
		gl.glScalef(this.Width, this.Height, 1.0f);
		if (this.IsHover){
			gl.glColor4f(1.0f, 0.5f, 0.1f, 1.0f);
		} else {
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		}
		MalevichRenderer.RenderQuad.Draw(gl);
		gl.glPopMatrix(); //1 }
		
		// Resets the color so later drawing is not tinted by the hover color.
		gl.glColor4f(1,1,1,1);
		
	}

	@Override
	public void Update(float FrameTime) {
		
	}

	@Override
	public boolean OnEndTouch(Vec2 pos, Vec2 direction) {
		if (this.IsInTouchMode){
    		// A click needs the release inside the square and under 10 units of accumulated
    		// horizontal movement.
    		if (this.HitTest(pos) && Math.abs(this.DistanceMovedInTouchMode) < 10.0f){
    			this.FireClickEvent();
    		}
    		this.IsHover = false;
    		this.IsInTouchMode = false;
    		// Consumes the end of any touch that began here, whether or not a click fired.
    		return true;
    	}
		return false;
	}
	

	@Override
	public boolean OnMove(Vec2 pos, Vec2 direction) {
		if (this.IsInTouchMode){
    		this.DistanceMovedInTouchMode += direction.x;
	    	if (this.HitTest(pos)){
	    		this.IsHover = true;
	    	}
	    	else
	    	{
	    		this.IsHover = false;
	    	}
    	}
		// Never consumes moves, so other controls still receive them.
		return false;
	}

	@Override
	public boolean OnStartTouch(Vec2 pos) {
		if (this.HitTest(pos)){
			this.IsInTouchMode = true;
			this.IsHover = true;
			this.DistanceMovedInTouchMode = 0.0f;
			return true;
		}
		return false;
	}
	
	/**
	 * Scratch vector shared by every instance to avoid allocating on each hit test.
	 */
	private static Vec2 localPos = new Vec2();
	
	private boolean HitTest(Vec2 pos){
    	localPos.x = pos.x - this.Position.x;
    	localPos.y = pos.y - this.Position.y;
    	// Axis-aligned test with Position as the center; points exactly on an edge count as
    	// inside.
    	if (localPos.x >= -this.Width*0.5f && localPos.x <= +this.Width*0.5f &&
    		localPos.y >= -this.Height*0.5f && localPos.y <= +this.Height*0.5f){
    		return true;
    	}
    	return false;
	}
	
	public void addClickEventListener(ActionEventListener listener) {
		// Duplicates are allowed, so a listener added twice is raised twice per click.
		clickListenerList.add(listener);
    }
     
    public void removeClickEventListener(ActionEventListener listener) {
         clickListenerList.remove(listener);
    }
     
    private void FireClickEvent() {
    	ActionEvent event = new ActionEvent(this);
        // One event object goes to all listeners, in the order they were added.
        for(int i = 0; i < clickListenerList.size(); i++) {
        	clickListenerList.get(i).Raise(event);
        }
    }
	

}
