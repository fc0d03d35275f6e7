/*
 * Models a button on a wall that slides along an axis, with a single box collision shape. Reaching
 * the minimum position fires the level script and a click sound once per press, and reaching the
 * maximum position re-arms it. Draw stretches a shared unit quad to the button's length and push
 * depth.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.game.physics.BoxShape;
import com.melvezo.darkmaze.game.physics.CollisionShape;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.MalevichRenderer;

import javax.microedition.khronos.opengles.GL10;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "WallButton")
public class WallButton extends MoveableObject {
    public boolean IsPushed;
    @Attribute(name = "PushDelta")
    protected float pushDelta;
    @Attribute(name = "Length")
    protected float length;

    public WallButton(@Attribute(name = "UID") int UID,
                      @Element(name = "Position") Vec2 pivot,
                      @Attribute(name = "Angle") float angle,
                      @Element(name = "Axis") Vec2 axis,
                      @Attribute(name = "PushDelta") float pushDelta,
                      @Attribute(name = "Length") float length,
                      @Attribute(name = "VisualType") int visualType,
                      @Attribute(name = "AttachedTo") int attachedTo) {
        super(UID, pivot, angle, axis, 0, pushDelta, 0f, 0.1f, visualType, attachedTo);

        this.pushDelta = pushDelta;
        this.length = length;
    }

    @Override
    public void InitializeShape() {
        super.InitializeShape();

        shapes = new CollisionShape[1];
        actualShapes = new CollisionShape[shapes.length];

        shapes[0] = new BoxShape(new Vec2(0, 0), length / 2f, pushDelta, 0);
        actualShapes[0] = new BoxShape(new Vec2(0, 0), length / 2f, pushDelta, 0);

        // Places the button at offset pushDelta before the actual shapes and mass are computed
        // from it.
        SetPosition(pushDelta);

        CalculateActualShapes();

        UpdateMassFromShapes(1f);
    }

    @Override
    public void Update(World world, float frameTime) {
        super.Update(world, frameTime);
    }

    @Override
    protected void OnMaximumPositionReached() {
        IsPushed = false;
    }

    @Override
    protected void OnMinimumPositionReached() {
        // The flag makes this fire only on the first arrival: staying at the minimum across frames
        // does not re-trigger the script or sound until the maximum is reached again.
        if (!IsPushed) {
            ServiceLocator.World.CurrentLevel.ScriptManager.Interact(this);
            ServiceLocator.SoundManager.PlaySound(R.raw.button_click);
        }
        IsPushed = true;
    }

    @Override
    public void Draw(GL10 gl) {
        gl.glColor4f(Color.x, Color.y, Color.z, 1.0f);
        gl.glPushMatrix();

        gl.glEnable(GL10.GL_BLEND);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.ButtonTexture[this.VisualType]);
        gl.glTranslatef(Position.x, Position.y, 0);
        // Angle is negated here, and the unit quad is then stretched to length by 2·pushDelta.
        gl.glRotatef(-(float) (Angle * 180 / Math.PI), 0, 0, 1);
        gl.glScalef(length, 2 * pushDelta, 1);
        MalevichRenderer.RenderQuad.Draw(gl);
        gl.glDisable(GL10.GL_BLEND);

        gl.glPopMatrix();
    }

    public void Reset() {
        IsPushed = false;
        // Gives the button a velocity of pushDelta along its axis, e.g. axis (0, 1) and pushDelta
        // 0.5 give (0, 0.5).
        Velocity = Vec2.MultBy(axis, pushDelta);
    }

}
