/*
 * Implements a rectangular button that can be rotated around its center. Draw renders an optional
 * textured background, tinted green while hovered, then the title with a half-transparent shadow,
 * aligned by textAlign. Touch handling matches the calibrator control: a touch that starts inside
 * and ends inside with under 10 units of horizontal drift raises a click. HitTest first rotates
 * the touch point into the button's own axes. GetPoints returns the rotated corners pushed outward
 * by a border.
 */
package com.melvezo.darkmaze.controls;

import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.math.Vec3;
import com.melvezo.darkmaze.render.GLFont;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.MalevichRenderer;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class Button extends Control{
	
	/**
	 * In radians; Draw converts it to degrees for glRotatef, and HitTest and GetPoints use it
	 * directly.
	 */
	public float Angle;
	
	public boolean NoTexture = false;
	
	/**
	 * Offset in world units, applied before the text is scaled by FontSize.
	 */
	public Vec2 TextShadowDir = new Vec2(2,2);
	
	public Vec3 TextColor = new Vec3(1,1,1);
	public Vec3 ShadowColor = new Vec3(0,0,0);
	/**
	 * Text color used while hovered.
	 */
	public Vec3 EnabledTextColor = new Vec3(1,0.5f,0.1f);
	
	public GLFont.TextAlign textAlign = GLFont.TextAlign.Center;
	
	public Vec2 TextShift = new Vec2(0, 0);
	
	protected boolean IsHover = false;
	protected boolean IsInTouchMode = false;
	protected float DistanceMovedInTouchMode = 0.0f;
	
	public GLFont TextFont = GameResources.Fonts.MainFont;
	
	protected Vector<ActionEventListener> clickListenerList = new Vector<ActionEventListener>();
	
	public String Title;
	public float FontSize;
	
	public Button(String title, Vec2 pos, float width, float height, boolean noTexture){
		this.Title = title;
		this.Position = pos;
		this.Width = width;
		this.Height = height;
		// Default text height is 40% of the button height.
		this.FontSize = 0.4f*height;
		this.NoTexture = noTexture;
	}
	
	public void RecalcSize(){
		// Text width in world units, because MeasureStringLength is scaled by FontSize.
		float sz = this.TextFont.MeasureStringLength(this.Title)*this.FontSize;
		// Shrinks or grows Width to the text while keeping the aligned edge fixed. With Left,
		// Width 200 and text 120, x moves by -40, so the left edge stays at the old x-100. Center
		// keeps the center, and a second call changes nothing.
		switch(this.textAlign){
			case Left:
				this.Position.x = this.Position.x - (this.Width-sz)*0.5f;
				break;
			case Right:
				this.Position.x = this.Position.x + (this.Width-sz)*0.5f;
				break;
		}
		this.Width = sz;
	}
	
	@Override
	public void Update(float FrameTime) {
		
	}

	@Override
	public void Draw(GL10 gl) {
		if (!this.NoTexture){
			gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.BackgroundTexture[1]); 
			gl.glPushMatrix(); //2 {
			gl.glTranslatef(this.Position.x, this.Position.y, 0.0f);
			gl.glRotatef(this.Angle*180.0f/(float)Math.PI, 0, 0, 1);
			gl.glScalef(this.Width, this.Height, 1.0f);
			if (this.IsHover){
				gl.glColor4f(0.5f, 1.0f, 0.5f, 1.0f);
			} else {
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			}
			MalevichRenderer.RenderQuad.Draw(gl);
			gl.glPopMatrix(); //2 }
		}
		
		
		gl.glEnable(GL10.GL_BLEND);
		
		gl.glPushMatrix(); //2 {
		gl.glTranslatef(this.Position.x, this.Position.y, 0.0f);
		gl.glRotatef(this.Angle*180.0f/(float)Math.PI, 0, 0, 1);
		float verticalShift = this.FontSize*0.5f;
		// Caps the upward text shift at half the button height for fonts taller than the button.
		if (verticalShift > this.Height*0.5f) {verticalShift = this.Height*0.5f;}
		// Left and Right anchor the text at the matching edge; TextShift is added in every case.
		switch(this.textAlign){
			case Left:
				gl.glTranslatef(-this.Width*0.5f + this.TextShift.x, this.TextShift.y + verticalShift, 0.0f);
				break;
			case Center:
				gl.glTranslatef(0.0f + this.TextShift.x, this.TextShift.y + verticalShift, 0.0f);
				break;
			case Right:
				gl.glTranslatef(+this.Width*0.5f + this.TextShift.x, this.TextShift.y + verticalShift, 0.0f);
				break;
		}
		
		
		
		// Nested push, so the shadow offset and scale do not affect the main text.
		gl.glPushMatrix();
		gl.glTranslatef(this.TextShadowDir.x, this.TextShadowDir.y, 0.0f);
		gl.glScalef(this.FontSize, this.FontSize, 1.0f);
		gl.glColor4f(this.ShadowColor.x, this.ShadowColor.y, this.ShadowColor.z, 0.5f);
		this.TextFont.Print(gl, this.Title, this.textAlign);
		gl.glPopMatrix();
		
		gl.glScalef(this.FontSize, this.FontSize, 1.0f);
		if (this.IsHover){
			gl.glColor4f(this.EnabledTextColor.x, this.EnabledTextColor.y, this.EnabledTextColor.z, 1.0f);
		} else {
			gl.glColor4f(this.TextColor.x, this.TextColor.y, this.TextColor.z, 1.0f);
		}
		this.TextFont.Print(gl, this.Title, this.textAlign);
		gl.glPopMatrix(); //2 }
		
		// Leaves blending disabled for later drawing.
		gl.glDisable(GL10.GL_BLEND);

		
		gl.glColor4f(1,1,1,1);
	}

	@Override
	public boolean OnEndTouch(Vec2 pos, Vec2 direction) {
		if (this.IsInTouchMode){
    		if (this.HitTest(pos) && Math.abs(this.DistanceMovedInTouchMode) < 10.0f){
    			this.FireClickEvent();
    		}
    		this.IsHover = false;
    		this.IsInTouchMode = false;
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
	
	private static Vec2 localPos = new Vec2();
	
	private boolean HitTest(Vec2 pos){
    	// Переводим точку в повёрнутую систему координат кнопки
    	localPos.x = Vec2.dot(Vec2.sub(pos, this.Position), new Vec2((float)Math.cos(this.Angle), (float)Math.sin(this.Angle)));
    	// Projects the offset onto the button's rotated x and y axes. For example, with Angle π/2
    	// an offset (0, 10) gives local x 10 and local y close to 0.
    	localPos.y = Vec2.dot(Vec2.sub(pos, this.Position), new Vec2((float)Math.cos(this.Angle + Math.PI*0.5f), (float)Math.sin(this.Angle + Math.PI*0.5f)));
    	
    	if (localPos.x >= -this.Width*0.5f && localPos.x <= +this.Width*0.5f &&
    		localPos.y >= -this.Height*0.5f && localPos.y <= +this.Height*0.5f){
    		// Edges count as inside.
    		return true;
    	}
    	return false;
	}
	
	public void addClickEventListener(ActionEventListener listener) {
		clickListenerList.add(listener);
    }
     
    public void removeClickEventListener(ActionEventListener listener) {
         clickListenerList.remove(listener);
    }
     
    private void FireClickEvent() {
    	ActionEvent event = new ActionEvent(this);
        for(int i = 0; i < clickListenerList.size(); i++) {
        	// Listeners run in the order they were added, and each receives the same event.
        	clickListenerList.get(i).Raise(event);
        }
    }

	/**
	 * Corners in order: (+w, +h), (-w, +h), (-w, -h), (+w, -h) in local axes. Each is extended
	 * outward by borderThinkness, rotated by Angle and moved to Position, so a zero border gives
	 * the exact button outline.
	 */
	public Vec2[] GetPoints(float borderThinkness) {
		Vec2[] result = new Vec2[4];
		Vec2 shoulder = new Vec2();
		for(int i = 0; i < 4; i++){
			shoulder.x = (i == 0 || i == 3) ? (+this.Width*0.5f + borderThinkness) : (-this.Width*0.5f - borderThinkness);
			shoulder.y = (i < 2) ? (+this.Height*0.5f + borderThinkness) : (-this.Height*0.5f - borderThinkness);
			shoulder.Rotate(this.Angle);
			result[i] = Vec2.add(this.Position, shoulder);
		}
		return result;
	}

}
