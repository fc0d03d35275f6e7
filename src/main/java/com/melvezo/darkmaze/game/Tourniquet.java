/*
 * Builds and draws a kinematic spinning obstacle whose blades are capsule collision shapes,
 * configured from XML attributes. InitializeShape turns the blade count, radius and thickness into
 * capsules. It then derives the actual shapes, the mass and one shared textured quad from them.
 * Draw reads those actual shapes every frame, and Update pins the spin to the motor value before
 * handing the step to RotatableObject.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.game.physics.CapsuleShape;
import com.melvezo.darkmaze.game.physics.CollisionShape;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.MalevichRenderer;
import com.melvezo.darkmaze.render.Quad;

import javax.microedition.khronos.opengles.GL10;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Tourniquet")
public class Tourniquet extends RotatableObject {
    @Attribute(name = "BladesNumber")
    protected int bladesNumber;
    @Attribute(name = "BladeThickness")
    protected int bladeThickness;
    @Attribute(name = "Radius")
    protected int radius;

    protected Quad RenderQuad = new Quad(true);

    public Tourniquet(@Attribute(name = "UID") int UID,
                      @Element(name = "Position") Vec2 position,
                      @Attribute(name = "Angle") float angle,
                      @Attribute(name = "BladesNumber") int bladesNumber,
                      @Attribute(name = "Radius") int radius,
                      @Attribute(name = "BladeThickness") int bladeThickness,
                      @Attribute(name = "MotorAngularAcceleration") float angularAcceleration,
                      @Attribute(name = "VisualType") int visualType,
                      @Attribute(name = "AttachedTo") int attachedTo) {
        super(UID, position, angle, angularAcceleration, -Float.MAX_VALUE, Float.MAX_VALUE, 0, visualType, attachedTo);

        IsKinematic = true;

        this.bladesNumber = bladesNumber;
        this.bladeThickness = bladeThickness;
        this.radius = radius;
    }

    @Override
    public void InitializeShape() {
        super.InitializeShape();

        // An even count is laid out as capsules through the hub, each standing for two opposite
        // blades: 4 blades become 2 capsules at angles 0 and π/2. The field itself is overwritten
        // with the capsule count, so code after this sees the halved number.
        if (bladesNumber % 2 == 0) {
            bladesNumber = bladesNumber / 2;
            shapes = new CollisionShape[bladesNumber];
            // shapes and actualShapes get separate instances built from the same arguments, so
            // actualShapes can be rewritten without touching the local shapes.
            actualShapes = new CollisionShape[bladesNumber];
            for (int i = 0; i < bladesNumber; i++) {
                shapes[i] = new CapsuleShape(new Vec2(0, 0), radius, bladeThickness, (float) (Math.PI * i / (float) bladesNumber));
                actualShapes[i] = new CapsuleShape(new Vec2(0, 0), radius, bladeThickness, (float) (Math.PI * i / (float) bladesNumber));
            }
        } else {
            // An odd count gets one capsule per blade, spread over the full circle and centred
            // halfway out along its own angle. With 3 blades and radius 100, blade 0 sits at (50,
            // 0) with angle 0 and blade 1 is at angle 2π/3.
            shapes = new CollisionShape[bladesNumber];
            actualShapes = new CollisionShape[bladesNumber];
            for (int i = 0; i < bladesNumber; i++) {
                float angleInRadians = (float) (Math.PI * 2 * i / (float) bladesNumber);
                shapes[i] = new CapsuleShape(new Vec2((float) Math.cos(angleInRadians) * radius / 2f, (float) Math.sin(angleInRadians) * radius / 2f), radius / 2f, bladeThickness, angleInRadians);
                actualShapes[i] = new CapsuleShape(new Vec2((float) Math.cos(angleInRadians) * radius / 2f, (float) Math.sin(angleInRadians) * radius / 2f), radius / 2f, bladeThickness, angleInRadians);
            }
        }

        // Must run before actualShapes[0] is read below, so the quad is sized from computed shapes
        // rather than the local ones.
        CalculateActualShapes();

        UpdateMassFromShapes(1f);

        // Only the first capsule sizes the quad shared by every blade; within either branch all
        // capsules get the same size arguments.
        CapsuleShape shape = (CapsuleShape) actualShapes[0];

        // u repeats the door texture along the blade in proportion to its length-to-width ratio:
        // Extent 40, Radius 10 and aspect 2 give u = 40 / 10 / 2 = 2.
        float u = shape.Extent / shape.Radius / GameResources.Textures.DoorTextureAspect[this.VisualType];
        // A rectangle 2·Extent long and 2·Radius wide, centred on the capsule centre.
        RenderQuad.SetVertCoords(new float[]{-shape.Extent, shape.Radius, -shape.Extent, -shape.Radius, shape.Extent, -shape.Radius, shape.Extent, shape.Radius});
        float[] t = new float[]{0, 0, 0, 1, u, 1, u, 0};
        RenderQuad.SetTexCoords(t);
    }

    @Override
    void Update(World world, float frameTime) {
        // Both values are reset every frame before the superclass step, so the turning rate comes
        // straight from the motor value and changes the step makes do not carry over.
        angularAcceleration = -motorAngularAcceleration;
        angularVelocity = motorAngularAcceleration;

        super.Update(world, frameTime);
    }

    @Override
    public void Draw(GL10 gl) {
        gl.glColor4f(Color.x, Color.y, Color.z, 1.0f);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_BLEND);

        // Each capsule is drawn as two round end caps plus a body quad, each between its own push
        // and pop so transforms do not build up across pieces or blades.
        for (int i = 0; i < actualShapes.length; i++) {
            CapsuleShape shape = ((CapsuleShape) actualShapes[i]);

            gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.RoundTexture[this.VisualType]);

            gl.glPushMatrix();
            gl.glTranslatef(shape.Position.x, shape.Position.y, 0);
            // Angle is in radians; π/2 becomes 90 degrees for glRotatef.
            gl.glRotatef((float) (shape.Angle * 180 / Math.PI), 0, 0, 1);
            // Moves to the +Extent end; the unit quad scaled by 2·Radius gives a cap as wide as
            // the blade.
            gl.glTranslatef(shape.Extent, 0, 0);
            gl.glScalef(shape.Radius * 2, shape.Radius * 2, 1);
            MalevichRenderer.RenderQuad.Draw(gl);
            gl.glPopMatrix();

            gl.glPushMatrix();
            gl.glTranslatef(shape.Position.x, shape.Position.y, 0);
            gl.glRotatef((float) (shape.Angle * 180 / Math.PI), 0, 0, 1);
            // The same cap at the -Extent end.
            gl.glTranslatef(-shape.Extent, 0, 0);
            gl.glScalef(shape.Radius * 2, shape.Radius * 2, 1);
            MalevichRenderer.RenderQuad.Draw(gl);
            gl.glPopMatrix();

            gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.DoorTexture[this.VisualType]);
            gl.glPushMatrix();
            gl.glTranslatef(shape.Position.x, shape.Position.y, 0);
            gl.glRotatef((float) (shape.Angle * 180 / Math.PI), 0, 0, 1);
            // The body uses this object's own quad, already sized in InitializeShape, so no scale
            // is applied.
            RenderQuad.Draw(gl);
            gl.glPopMatrix();
        }

        gl.glDisable(GL10.GL_BLEND);
    }
}
