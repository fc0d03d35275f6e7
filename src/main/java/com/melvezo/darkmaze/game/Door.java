/*
 * A rotating door made of capsule-shaped blades around a hub. The constructor hands the rotation
 * limits and motor settings to RotatableObject. InitializeShape then replaces the shape arrays
 * with one capsule per blade pair for even counts, or one per blade for odd counts, and recomputes
 * the placed shapes and the mass. Draw walks the placed capsules and renders each as two round end
 * caps plus a textured body, so it depends on every actual shape being a CapsuleShape.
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

@Root (name = "Door")
public class Door extends RotatableObject
{
    protected Quad RenderQuad = new Quad(true);

    // Blade count from level data; for even counts InitializeShape halves it in place, so
    // afterwards it holds the capsule count.
    @Attribute(name="BladesNumber") protected int bladesNumber;
    @Attribute(name="BladeThickness") protected int bladeThickness;
    // Blade length from the hub, used as the capsule's length argument in the even case and halved
    // in the odd case.
    @Attribute(name="Radius") protected int radius;

    public Door(@Attribute(name="UID") int uid,
                @Element(name="Position") Vec2 p,
                @Attribute(name="Angle") float angle,
                @Attribute(name="BladesNumber") int bladesNum,
                @Attribute(name="Radius") int radius,
                @Attribute(name="BladeThickness") int bladeThickness,
                @Attribute(name="MotorAngularAcceleration") float counteractForce,
                @Attribute(name="MinAngle") float minAngle,
                @Attribute(name="MaxAngle") float maxAngle,
                @Attribute(name="VisualType") int visualType,
                @Attribute(name="AttachedTo") int attachedTo)
    {
        super(uid, p, angle, counteractForce, minAngle, maxAngle, 0.03f, visualType, attachedTo);

        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        this.bladesNumber = bladesNum;
        this.bladeThickness = bladeThickness;
        this.radius = radius;
    }

    public @Override void InitializeShape()
    {
        // The parent runs first, and the arrays built below then replace whatever shapes it
        // created.
        super.InitializeShape();
        if (bladesNumber % 2 == 0)
        {
            // Even blade count: each capsule spans the full diameter, covering two blades
            bladesNumber /= 2;
            shapes = new CollisionShape[bladesNumber];
            actualShapes = new CollisionShape[bladesNumber];

            for (int i = 0; i < bladesNumber; i++)
            {
                shapes[i] = new CapsuleShape(new Vec2(0, 0), radius, bladeThickness, (float)(i*Math.PI/bladesNumber));
                actualShapes[i] = new CapsuleShape(new Vec2(0, 0), radius, bladeThickness, (float)(i*Math.PI/bladesNumber));
            }
        }
        else
        {
            shapes = new CollisionShape[bladesNumber];
            actualShapes = new CollisionShape[bladesNumber];

            for (int i = 0; i < bladesNumber; i++)
            {
                // With 3 blades the angles are 0, 2π/3 and 4π/3. Each capsule is centred at
                // radius/2 along its angle and gets half the even-case length argument, so it
                // reaches outward from the hub instead of spanning the diameter.
                float bladeAngle = (float)(2*Math.PI * i/bladesNumber);
                shapes[i] = new CapsuleShape(new Vec2((float)Math.cos(bladeAngle) * radius/2,
                                                         (float)Math.sin(bladeAngle) * radius/2),
                                                            radius/2f, bladeThickness, bladeAngle);
                actualShapes[i] = new CapsuleShape(new Vec2((float)Math.cos(bladeAngle) * radius/2,
                                                         (float)Math.sin(bladeAngle) * radius/2),
                                                            radius/2f, bladeThickness, bladeAngle);
            }
        }
        // Mass comes from the capsule set just built, so it depends on the blade count, radius and
        // thickness.
        CalculateActualShapes();
        UpdateMassFromShapes(1);
    }

    @Override
    void Update(World world, float frameTime)
    {
        super.Update(world, frameTime);
    }

    public @Override void Draw (GL10 gl)
    {

        gl.glColor4f(Color.x, Color.y, Color.z, 1);
        // No door-level translate or rotate is applied, so each capsule's drawn position and angle
        // come entirely from actualShapes.
        for (int i = 0; i < actualShapes.length; i++)
        {
            CapsuleShape shape = (CapsuleShape)actualShapes[i];
            // The body texture repeats by the capsule's length-to-thickness ratio over the
            // per-type aspect; Extent 40, Radius 5 and aspect 2 give 4 repeats.
            float heightCoef = shape.Extent/shape.Radius/GameResources.Textures.DoorTextureAspect[VisualType];

                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                gl.glEnable(GL10.GL_BLEND);
                // The end caps draw the round texture at +Extent and -Extent along the capsule
                // axis, each scaled to the capsule's diameter, using MalevichRenderer's shared
                // quad, whose texture coordinates this class never changes.
                gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.RoundTexture[VisualType]);

                gl.glPushMatrix();
                gl.glTranslatef(shape.Position.x, shape.Position.y, 0);
                gl.glRotatef((float)(shape.Angle*180/Math.PI), 0, 0, 1);
                gl.glTranslatef(shape.Extent, 0, 0);
                gl.glScalef(shape.Radius*2, shape.Radius*2, 1f);
                MalevichRenderer.RenderQuad.Draw(gl);
                gl.glPopMatrix();
                gl.glPushMatrix();
                gl.glTranslatef(shape.Position.x, shape.Position.y, 0);
                gl.glRotatef((float)(shape.Angle*180/Math.PI), 0, 0, 1);
                gl.glTranslatef(-shape.Extent, 0, 0);
                gl.glScalef(shape.Radius*2, shape.Radius*2, 1f);
                MalevichRenderer.RenderQuad.Draw(gl);
                gl.glPopMatrix();

                gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.DoorTexture[VisualType]);



                gl.glPushMatrix();
                // The body spans the full length 2·Extent between the caps and the full diameter
                // across. It uses this door's own quad because its texture coordinates are
                // rewritten for every capsule.
                gl.glTranslatef(shape.Position.x, shape.Position.y, 0);
                gl.glRotatef((float)(shape.Angle*180/Math.PI), 0, 0, 1);
                gl.glScalef(shape.Extent*2, shape.Radius*2, 1f);

                float[] texcoords = new float[] {0, 0, 0, 1, heightCoef, 1, heightCoef, 0};
                RenderQuad.SetTexCoords(texcoords);
                RenderQuad.Draw(gl);
                gl.glPopMatrix();

                // Blending is switched off after each capsule and switched on again at the start
                // of the next.
                gl.glDisable(GL10.GL_BLEND);
        }
    }
}
