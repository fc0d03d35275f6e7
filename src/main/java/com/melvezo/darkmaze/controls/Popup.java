/*
 * Shows a text box with a nine-slice textured frame that grows in and shrinks out, optionally with
 * an arrow, and hides itself when tapped. RecalcSize builds the frame geometry from the wrapped
 * text, Update moves Anim toward shown or hidden, and Draw scales everything by an eased form of
 * Anim. The touch handlers share IsInTouchMode, IsHover and the accumulated drag distance:
 * OnStartTouch must begin a touch before OnMove and OnEndTouch act, and a short tap on the box
 * hides it and notifies the click listeners. The alignment fields shift the box away from Position
 * in the same way in Draw and HitTest.
 */
package com.melvezo.darkmaze.controls;

import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.math.Vec3;
import com.melvezo.darkmaze.render.GLFont;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.Polygon;
import com.melvezo.darkmaze.render.Quad;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

//TODO: move common Button/Popup stuff to parent class
//TODO: should be two types of popups: Help (with arrows, no bgcolor) and Alert (with box)
//TODO: these popups requires enhanced allignment options (see todo in GLFont). Allow to put bottom/4edge point to specific position, not center position
//TODO: align popup depending on specific Position
//TODO: make it general window with header+body, for example, for quest screen
//TODO: make a OnClose event-listener

public class Popup extends Control
{    
    /**
     * Shared by every Popup; each constructor rewrites it with the same arrow shape, whose x runs
     * from 0.3 to 1 so the tip starts away from the origin before Draw scales it by FontSize.
     */
    public static Quad ArrowQuad = new Quad(true);
    
    /**
     * Nine-slice frame rebuilt by RecalcSize, with its vertices centered on the origin.
     */
    public Polygon Body = new Polygon();
    public String Text;
    public Vec2 TextShadowDir = new Vec2(2,2);
    public Vec3 TextColor = new Vec3(1,1,1);
    public Vec3 ShadowColor = new Vec3(0,0,0);
    public float FontSize;
    public boolean IsVisible;
    public GLFont.TextAlign horizontalAlign = GLFont.TextAlign.Center;
    public GLFont.TextVerticalAlign verticalAlign = GLFont.TextVerticalAlign.Center;
    /**
     * Draw reads this for its scale; Update can carry it one frame past 1 or below 0 before
     * clamping it.
     */
    public float Anim; //0-1
    
    protected boolean IsHover = false;
    protected boolean IsInTouchMode = false;
    /**
     * Sum of the signed horizontal movement since OnStartTouch, so opposite drags cancel: +8 then
     * -6 counts as 2 and still allows a click.
     */
    protected float DistanceMovedInTouchMode = 0;
    
    public GLFont TextFont = GameResources.Fonts.MainFont;
    
    protected Vector<ActionEventListener> clickListenerList = new Vector<ActionEventListener>();
    
    
    public Popup(String text, Vec2 position, float width, float height, float fontSize)
    {
        Text = text;
        Position = position;
        Width = width;
        Height = height;
        FontSize = fontSize;
        IsVisible = true;
        // Replaces the height just assigned with one derived from the wrapped text, so the height
        // argument has no lasting effect.
        RecalcSize();
        ArrowQuad.SetVertCoords( new float[]{.3f,0,  .3f,.3f,  1f,0,  .3f,-.3f} );
        Anim = 0;
    }
    public void RecalcSize()
    {
        //calc height
        String[] lines = TextFont.SplitIntoLines(Text, FontSize, Width);
        // Each wrapped line takes one FontSize of height: three lines at font size 20 give a
        // Height of 60.
        Height = lines.length * FontSize;
        
        //recreate polygons
        float b = 10;// 10 pixels border
        // t1 and t2 mark the inner frame lines in texture space, so corners keep a fixed texture
        // area while the edge and center quads stretch with the box.
        float t1 = 40f/1024f, t2 = 944f/1024f + 40f/1024f;

        //recalc size
        Body.PrimitiveType = GL10.GL_TRIANGLES;
        // Nine quads of two triangles each need 54 vertices, matching the 108 values in each
        // coordinate array below.
        Body.CreateBuffers(9*6);

        //calc verticles: 9 quads (4 corners, 4 edges, center), two triangles each
        float[] x = {
                -b,-b, 0,-b, -b,0, 0,0, -b,0, 0,-b,
                -b,Height, 0,Height, -b,Height+b, 0,Height, 0,Height+b, -b,Height+b,
                Width,-b, Width+b,-b, Width,0, Width,0, Width+b,-b, Width+b,0,
                Width,Height, Width+b,Height, Width,Height+b, Width+b,Height, Width+b,Height+b, Width,Height+b,
                -b,0, 0,0, -b,Height, 0,0, 0,Height, -b,Height,
                0,-b, Width,0, 0,0, 0,-b, Width,-b, Width,0,
                Width,0, Width+b,0, Width,Height, Width+b,0, Width+b,Height, Width,Height,
                0,Height, Width,Height+b, 0,Height+b, 0,Height, Width,Height, Width,Height+b,
                0,0, Width,0, 0,Height, Width,0, Width,Height, 0,Height};

        //shift arrays
        for(int i=0;i<x.length;i+=2)
        {
            // Centering on the origin lets Draw scale the box about its own center and lets
            // HitTest compare against plus or minus half the size.
            x[i] -= Width*0.5f;
            x[i+1] -= Height*0.5f;
        }    

        //set arrays
        Body.SetVertCoords(x);
        
        //set texture coordinates
        Body.SetTexCoords( new float[]{
                0,0, t1,0, 0,t1, t1,t1, 0,t1, t1,0,
                0,t2, t1,t2, 0,1, t1,t2, t1,1, 0,1,
                t2,0, 1,0, t2,t1, t2,t1, 1,0, 1,t1,
                t2,t2, 1,t2, t2,1, 1,t2, 1,1, t2,1,
                0,t1, t1,t1, 0,t2, t1,t1, t1,t2, 0,t2,
                t1,0, t2,t1, t1,t1, t1,0, t2,0, t2,t1,
                t2,t1, 1,t1, t2,t2, 1,t1, 1,t2, t2,t2,
                t1,t2, t2,1, t1,1, t1,t2, t2,t2, t2,1,
                t1,t1, t2,t1, t1,t2, t2,t1, t2,t2, t1,t2});

        Body.FillIndices();
    }
    public void Update(float Seconds)
    {
        if (IsVisible)
        {
            // At two units per second a full show or hide takes half a second; the clamp only runs
            // on the frame after Anim has crossed its limit.
            if (Anim < 1) Anim += Seconds * 2;
            else Anim = 1;
        }
        else
        {
            if (Anim > 0) Anim -= Seconds * 2;
            else Anim = 0;
        }
    }
    public void Draw(GL10 gl)
    {
        // Keeps drawing after being hidden until the shrink animation reaches zero.
        if (IsVisible || Anim > 0)
        {
            // Eased scale: sin(2)/0.909 is about 1 at Anim = 1, while near Anim = 0.785 it peaks
            // around 1.1, so the box overshoots slightly before settling.
            float CurrentAnim = (float)Math.sin(Anim * 2) / 0.909f;

            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

            //render arrow
            if(verticalAlign != GLFont.TextVerticalAlign.Center || horizontalAlign != GLFont.TextAlign.Center)
            {
                gl.glPushMatrix(); 
                gl.glDisable(GL10.GL_TEXTURE_2D);
                gl.glColor4f(1,1,1,1);
                gl.glTranslatef(Position.x, Position.y, 0);
                gl.glScalef(CurrentAnim,CurrentAnim, 1);

                // arrowFrom points opposite to the body shift applied further down: Top sets it to
                // +Height/2 while the body moves by -Height/2, so the arrow leaves Position on the
                // side away from the box; Top with Left gives a diagonal.
                Vec2 arrowFrom = new Vec2();
                switch (verticalAlign)
                {
                        case Top: arrowFrom.y = Height * 0.5f; break;
                        case Bottom: arrowFrom.y = -Height * 0.5f; break;
                }
                switch (horizontalAlign)
                {
                        case Left: arrowFrom.x = Width * 0.5f; break;
                        case Right: arrowFrom.x = -Width * 0.5f; break;
                }

                // atan2 gives radians, while glRotatef takes degrees.
                float Angle = (float)Math.atan2(arrowFrom.y, arrowFrom.x) * 180 / 3.1415f;
                gl.glScalef(FontSize, FontSize, 1);
                gl.glRotatef(Angle, 0, 0, 1);
                ArrowQuad.Draw(gl);

                gl.glEnable(GL10.GL_TEXTURE_2D);
                gl.glPopMatrix();
            }

            //render body
            gl.glPushMatrix(); 
            gl.glTranslatef(Position.x, Position.y, 0);
            gl.glScalef(CurrentAnim, CurrentAnim, 1);

            // xoffset stays 0; the horizontal shift is written straight into the translate below.
            float xoffset = 0, yoffset = 0;
            switch (verticalAlign)
            {
                case Top: yoffset -= Height * 0.5f; break;
                case Bottom: yoffset += Height * 0.5f; break;
            }
            switch (horizontalAlign)
            {
                // Left moves the box center Width/2 to the left, so its right edge lies on
                // Position.
                case Left: gl.glTranslatef(-Width*0.5f + xoffset, yoffset, 0); break;
                case Right: gl.glTranslatef(Width*0.5f + xoffset, yoffset, 0); break;
                case Center: gl.glTranslatef(xoffset, yoffset, 0); break;
            }

            gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.UIPopupTexture);
            
            //render text background
            gl.glPushMatrix();
            // Green tint while a touch that started on the box is still over it.
            if (IsHover) gl.glColor4f(0.5f, 1.0f, 0.5f, 1);
            else gl.glColor4f(1, 1, 1, 1);
            Body.Draw(gl);
            gl.glPopMatrix();

            gl.glEnable(GL10.GL_BLEND);


            
            //render text
            gl.glPushMatrix(); 
            gl.glTranslatef(0, FontSize * 0.25f, 0); //correct positioning
            
            //shadow
            gl.glPushMatrix();
            // The shadow offset is applied before scaling by FontSize, so it is in the same units
            // as Position.
            gl.glTranslatef(TextShadowDir.x, TextShadowDir.y, 0);
            gl.glScalef(FontSize, FontSize, 1);
            gl.glColor4f(ShadowColor.x, ShadowColor.y, ShadowColor.z, 0.5f);
            // Both text passes are centered regardless of horizontalAlign and verticalAlign, which
            // only place the box.
            TextFont.PrintInBox(gl, Text, GLFont.TextAlign.Center, FontSize, Width, GLFont.TextVerticalAlign.Center);
            gl.glPopMatrix();
            
            //text itself
            gl.glScalef(FontSize, FontSize, 1);
            gl.glColor4f(TextColor.x, TextColor.y, TextColor.z, 1);
            TextFont.PrintInBox(gl, Text, GLFont.TextAlign.Center, FontSize, Width, GLFont.TextVerticalAlign.Center);
            gl.glPopMatrix();

            gl.glDisable(GL10.GL_BLEND);
            // Resets the color so later drawing is not tinted by the text color.
            gl.glColor4f(1, 1, 1, 1);
            gl.glPopMatrix();
        }
    }

    //mouse event
    public boolean OnEndTouch(Vec2 position, Vec2 movement)
    {
        boolean handled = false;
        //check click
        if (IsInTouchMode) //if touch mode
        {
            // A click needs the touch to begin on the box, end within its padded bounds and have
            // net horizontal movement under 10; vertical movement is not counted.
            if (HitTest(position))
            {
                if (Math.abs(DistanceMovedInTouchMode) < 10)
                {
                    // Hidden before listeners run, so they see IsVisible already false and Draw
                    // starts the shrink animation.
                    IsVisible = false;
                    FireClickEvent();
                }
            }

            IsHover = false;
            IsInTouchMode = false;
            // Touch mode ends and the release counts as handled even when no click happened.
            handled = true;
        }
        return handled;
    }

    //mouse event
    public boolean OnMove(Vec2 position, Vec2 movement)
    {
        boolean handled = false;

        //сheck is mouse over the button
        if (IsInTouchMode)
        {
            DistanceMovedInTouchMode += movement.x;
            if (HitTest(position)) IsHover = true;
            else IsHover = false;
            // Moves are never reported as handled, so other controls still receive them.
            handled = false;
        }
        return handled;
    }

    //mouse event
    public boolean OnStartTouch(Vec2 position)
    {
        boolean handled = false;

        //сheck is mouse over the button
        if (HitTest(position))
        {
            IsInTouchMode = true;
            IsHover = true;
            DistanceMovedInTouchMode = 0;
            handled = true;
        }
        return handled;
    }
    /**
     * Scratch vector shared by all popups and overwritten on every HitTest call.
     */
    private static Vec2 localPos = new Vec2();
    private boolean HitTest(Vec2 position)
    {            
         boolean handled = false;
         if(IsVisible)
         {
                
                //transform coordinates to local
                localPos.x  = position.x - Position.x;
                localPos.y  = position.y - Position.y;
                // Mirrors the body shift in Draw: with Top the box center lies Height/2 below
                // Position, so adding Height/2 measures from that center.
                switch(verticalAlign)
                {
                    case Top: localPos.y += Height * 0.5f; break;
                    case Bottom: localPos.y -= Height * 0.5f; break;
                }
                switch(horizontalAlign)
                {
                     case Left: localPos.x += Width * 0.5f; break;
                     case Right: localPos.x -=  Width * 0.5f; break;
                }
                            
                 //check hit
                 float b = 30;//we add some tolerance since touch screen is not exact
                 // Ignores the animation scale and tests the full-size box plus 30 on each side: a
                 // centered box 200 wide accepts local x from -130 to 130.
                 if(localPos.x < -Width*0.5f-b || localPos.x > Width*0.5f+b || localPos.y < -Height*0.5f-b || localPos.y > Height*0.5f+b) handled=false;
                 else handled=true;
         }
         return handled;
    }

    //events
    public void addClickEventListener(ActionEventListener e)
    {
        clickListenerList.add(e);
    }
    public void removeClickEventListener(ActionEventListener e)
    {
        clickListenerList.remove(e);
    }
    private void FireClickEvent()
    {
        // Listeners are called in the order they were added, each with this popup as the source.
        ActionEvent event = new ActionEvent(this);
        for(int i=0;i<clickListenerList.size();i++)
        {
            clickListenerList.get(i).Raise(event);
        }
    }
    public Vec2[] GetPoints(float border)
    {
        Vec2[] ret = new Vec2[4];
        Vec2 p = new Vec2();
        for(int i=0; i<4;i++)
        {
            // Corners come in the order (+x,+y), (-x,+y), (-x,-y), (+x,-y), each pushed out by
            // border and measured from Position without the alignment shift or animation scale.
            if(i == 0 || i == 3) p.x =  (Width*0.5f + border);
            else p.x = -(Width*0.5f + border);

            if(i < 2) p.y =  (Height*0.5f + border);
            else  p.y = -(Height*0.5f + border);

            ret[i] = Vec2.add(Position, p);

        }   
        return ret;
    }
}
