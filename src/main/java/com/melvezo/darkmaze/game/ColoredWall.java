/*
 * A coloured barrier whose non-solid box reacts only to the player. OnTouch reports a hit while
 * the wall is enabled, unless the player is smeared in a near-matching colour. Impacts leave it
 * unchanged. While enabled, it is drawn as a translucent strip that pulses with the frame time
 * accumulated in Update. SetEnabled turns off both the touch test and the drawing.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.game.physics.BoxShape;
import com.melvezo.darkmaze.game.physics.CollisionShape;
import com.melvezo.darkmaze.game.physics.ContactInfo;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.Quad;

import javax.microedition.khronos.opengles.GL10;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root (name = "ColoredWall")
public class ColoredWall extends SemiDynamicObject
{
    protected Quad RenderQuad = new Quad(true);

    public boolean IsEnabled = true;

    // Accumulated frame time that drives the sine pulse in Draw.
    private float animCounter = 0;
    private final float animSpeed = 1.0f;
    private int streamID = -1;

    @Attribute (name="HalfWidth")
    protected float halfWidth;

    @Attribute (name="HalfHeight")
    protected float halfHeight;

    public ColoredWall(@Attribute (name="UID") int uid,
                       @Element (name="Position") Vec2 p,
                       @Attribute(name="Angle") float angle,
                       @Attribute(name="HalfWidth") float hw,
                       @Attribute(name="HalfHeight") float hh,
                       @Attribute(name="VisualType") int visualType,
                       @Attribute(name="AttachedTo") int attachedTo)
    {
        super(uid, p, angle, visualType, attachedTo);
        this.halfWidth = hw;
        this.halfHeight = hh;

    }

    public @Override void InitializeShape()
    {
        shapes = new CollisionShape[1];
        actualShapes = new CollisionShape[1];

        shapes[0] = new BoxShape(new Vec2(0, 0), halfWidth, halfHeight, 0);
        actualShapes[0] = new BoxShape(new Vec2(0, 0), halfWidth, halfHeight, 0);
        // Both copies are marked non-solid; whether the player is affected is decided in OnTouch.
        shapes[0].IsSolid = false;
        actualShapes[0].IsSolid = false;
        CalculateActualShapes();
        UpdateMassFromShapes(1);
    }

    public void SetEnabled(boolean value)
    {
        IsEnabled = value;
    }


    @Override
    void Update(World world, float frameTime)
    {
        super.Update(world, frameTime);
        animCounter += frameTime;
    }


    // Left empty, so impacts never move, crack or otherwise change this wall.
    public @Override void ApplyLocalAcceleration(ContactInfo ci, Vec2 acceleration)
    {
    }

    public @Override boolean OnTouch(ContactInfo ci)
    {
        // Returns true only when the wall is enabled, the toucher is the player, and the player
        // either has no smear animation running or carries a smear colour more than 0.1 from this
        // wall's colour. A player smeared in a near-identical colour gives false.
        return IsEnabled && ci.Object.IsPlayer && (ci.Object.SmearAnim <= 0 || ci.Object.SmearColor.Distance(Color) > 0.1f);
    }


    public @Override void Draw (GL10 gl)
    {
        if (IsEnabled)
        {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.LazerTexture[VisualType]);

            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glColor4f(Color.x, Color.y, Color.z, 0.75f);

            // The height pulses between 0.8 and 1.2 times the wall's thickness; with animSpeed 1,
            // one cycle takes 2π of accumulated frame time.
            float scale = 1+(float)Math.sin(animCounter*animSpeed)*0.2f;
            gl.glPushMatrix();
            gl.glTranslatef(Position.x, Position.y, 0);
            gl.glRotatef((float)(-Angle*180/Math.PI), 0, 0, 1);
            gl.glScalef(halfWidth*2, halfHeight*2*scale, 1f);

            float aspect = 1.25f;
            // The texture repeats along the length. For example, halfWidth 50 and halfHeight 4
            // give 50/4/1.25 = 10 repeats. The coordinates are rebuilt every frame in this wall's
            // own quad.
            float heightCoef = halfWidth/halfHeight/aspect;
            float[] texcoords = new float[] {0, 0, 0, 1, heightCoef, 1, heightCoef, 0};
            RenderQuad.SetTexCoords(texcoords);
            RenderQuad.Draw(gl);

            gl.glPopMatrix();
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

            gl.glDisable(GL10.GL_BLEND);
        }
    }
}
