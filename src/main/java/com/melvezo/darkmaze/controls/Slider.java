/*
 * Draws a rotatable track, a draggable handle whose place along the track encodes Value from 0 to
 * 1, and a shadowed title beneath. ToLocal converts touches into the slider's rotated frame.
 * OnStartTouch begins a drag only when it lands on the handle, OnMove then sets Value from the
 * touch position, and OnEndTouch reports the final Value to listeners once. IsInTouchMode links
 * the three handlers, so moves and releases without a prior handle hit change nothing.
 */
package com.melvezo.darkmaze.controls;

import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.GLFont;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.MalevichRenderer;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

//TODO: removed Anchoring (use Position only)
//TODO: add GUI-factory to have easier hierarchical clear
//TODO: procedurally render button background
//TODO: move common Button/Popup stuff to parent class
//TODO: make border auto-scaled (calc texcoord from vertecoord)

public class Slider extends Control
{
    public String Title;
    public float FontSize;
    /**
     * Rotation in radians; Draw converts it to degrees and ToLocal uses it directly.
     */
    public float Angle;
    /**
     * Kept in 0..1 by OnMove; 0 puts the handle at -0.45*Width and 1 at +0.45*Width.
     */
    public float Value = .5f;
    
    protected boolean IsHover = false;
    protected boolean IsInTouchMode = false;
    protected float DistanceMovedInTouchMode = 0f;
    
    protected Vector<ValueChangeEventListener> eventListenerList = new Vector<ValueChangeEventListener>();
    
	public Slider(String title, Vec2 position, float width, float height)
    {
    	Title = title;
    	Position = position;
        Width = width;
        Height = height;
        // The title height follows the slider height.
        FontSize = height * 0.7f;
    }
    public void Draw(GL10 gl)
    {
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);

        //draw slider background
        gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.SliderTexture);
        gl.glPushMatrix();
        gl.glTranslatef(Position.x, Position.y, 0);
        gl.glRotatef(Angle * 180 / (float)Math.PI, 0, 0, 1);
        // Track and handle sit Height/4 above Position along the rotated y axis.
        gl.glTranslatef(0, Height*0.25f, 0);
        gl.glScalef(Width,Width*0.050980393f, 1);
        if(IsHover) gl.glColor4f(1,0.5f,0.1f,1);
        else gl.glColor4f(1,1,1,1);
        MalevichRenderer.RenderQuad.Draw(gl);
        gl.glPopMatrix();

        //draw slider
        gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.SliderTexture);
        gl.glPushMatrix();
        gl.glTranslatef(Position.x, Position.y, 0);
        gl.glRotatef(Angle * 180 / (float)Math.PI, 0, 0, 1);
        // Handle center from Value: with Width 200, Value 0.5 puts it at 0 and Value 1 at 90.
        gl.glTranslatef(-Width * 0.45f + Value*Width * 0.9f, Height * 0.25f, 0);
        // The quarter turn comes before scaling, so the 0.12*Width extent runs across the track.
        gl.glRotatef(90, 0, 0, 1);
        gl.glScalef(Width*0.12f, Width*0.05f, 1);
        MalevichRenderer.RenderQuad.Draw(gl);
        gl.glPopMatrix();

        //draw font background
        gl.glPushMatrix();
        gl.glTranslatef(Position.x, Position.y, 0);
        gl.glRotatef(Angle * 180 / (float)Math.PI, 0, 0, 1);
        // With the default FontSize of 0.7*Height this places the title at -0.3*Height.
        gl.glTranslatef(0, -Height * 1 + FontSize, 0);
        gl.glTranslatef(2, 2, 0); //correct positioning
        gl.glScalef(FontSize, FontSize, 1);
        gl.glColor4f(0, 0, 0, 0.5f);
        GameResources.Fonts.MainFont.Print(gl, Title, GLFont.TextAlign.Center);
        gl.glPopMatrix();

        //draw font
        gl.glPushMatrix();
        gl.glTranslatef(Position.x, Position.y, 0);
        gl.glRotatef(Angle * 180 / (float)Math.PI, 0, 0, 1);
        gl.glTranslatef(0, -Height * 1 + FontSize, 0);
        gl.glScalef(FontSize, FontSize, 1);
        gl.glColor4f(1, 1, 1, 1);
        GameResources.Fonts.MainFont.Print(gl, Title, GLFont.TextAlign.Center);
        gl.glPopMatrix();
    }

    //mouse event
    public boolean OnEndTouch(Vec2 position, Vec2 movement)
    {
        boolean handled = false;
        if (IsInTouchMode) //if touch mode
        {
            // Listeners get Value only on release, not on each move.
            FireValueChangeEvent(Value);
            IsHover = false;
            IsInTouchMode = false;
            handled = true;
        }
        return handled;
    }

    //mouse event
    public boolean OnMove(Vec2 position, Vec2 movement)
    {
        boolean handled = false;

        // Computed on every move, but Value changes only during a drag.
        Vec2 localPos = ToLocal(position);
        //сheck is mouse over the button
        if (IsInTouchMode)
        {
            // Inverse of the handle placement in Draw: with Width 200, local x 45 gives (45 + 90)
            // / 180 = 0.75; positions past either end clamp to 0 or 1.
            Value = (localPos.x - (-Width * 0.45f)) / (Width * 0.9f);
            if (Value < 0) Value = 0;
            if (Value > 1) Value = 1;
            handled = true;
        }
        return handled;
    }

    //mouse event
    public boolean OnStartTouch(Vec2 position)
    {
        boolean handled = false;

        //сheck is mouse over the button
        if (ButtonHitTest(position))
        {
        	IsInTouchMode = true;
        	IsHover = true;
            ServiceLocator.HAL.Vibrate(25);
            handled = true;
        }
        return handled;
    }
    private boolean ButtonHitTest(Vec2 position)
    {
        Vec2 localPos = ToLocal(position);
        // Square area centered on the handle, 0.1*Width each way on both axes, so its vertical
        // reach follows Width rather than Height.
        if (localPos.x >= -Width * 0.45f + Value*Width * 0.9f - Width * 0.1f &&
        	localPos.x <= -Width * 0.45f + Value*Width * 0.9f + Width * 0.1f &&
        	localPos.y >= Height * 0.25f - Width * 0.1f &&
        	localPos.y <= Height * 0.25f + Width * 0.1f) return true;
        else return false;
    }
    //events
    public void addValueChangeEventListener(ValueChangeEventListener e)
    {
        eventListenerList.add(e);
    }
    public void removeValueChangeEventListener(ValueChangeEventListener e)
    {
        eventListenerList.remove(e);
    }
    private void FireValueChangeEvent(float value)
    {
        ValueChangeEvent event = new ValueChangeEvent(this, value);
        for(int i=0;i<eventListenerList.size();i++)
        {
            eventListenerList.get(i).Raise(event);
        }
    }
    
    /**
     * Shared scratch result: ToLocal returns this same object, so a caller's value is overwritten
     * by the next ToLocal call on any slider.
     */
    private static Vec2 localPos = new Vec2();
	private Vec2 ToLocal(Vec2 position)
	{
        // Projects the offset onto the rotated x axis (cos, sin) and the next line onto the
        // perpendicular axis; with Angle 0 the result is just position minus Position.
        localPos.x = Vec2.dot( Vec2.sub(position, Position), new Vec2((float)Math.cos(Angle),(float)Math.sin(Angle)));
        localPos.y = Vec2.dot( Vec2.sub(position, Position), new Vec2((float)Math.cos(Angle + Math.PI * 0.5),(float)Math.sin(Angle + Math.PI * 0.5) ));
        return localPos;
	}
}
