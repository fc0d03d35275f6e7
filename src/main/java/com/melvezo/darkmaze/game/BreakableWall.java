/*
 * A static plank that reacts to impacts through ApplyLocalAcceleration, which the physics side
 * feeds the impact's acceleration. Above a third of breakForce it plays a crack sound and scatters
 * debris sprites into the world; above breakForce it also plays a break sound and calls OnBreak.
 * OnBreak marks the wall broken and dead and passes it to the level's script manager.
 * InitializeShape builds the single collision box, the mass and the tiled texture coordinates that
 * Draw uses.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.ServiceLocator;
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

@Root (name = "BreakableWall")
public class BreakableWall extends SemiDynamicObject
{
    // Owned per wall because InitializeShape writes texture coordinates sized to this wall into
    // it.
    protected Quad RenderQuad = new Quad(true);
    public boolean IsBroken = false;

    // Impact acceleration magnitude above which the wall breaks; a third of it already cracks the
    // wall.
    @Attribute (name="BreakForce")
    protected float breakForce;

    @Attribute (name="HalfWidth")
    protected float halfWidth;

    @Attribute (name="HalfHeight")
    protected float halfHeight;

    public BreakableWall(@Attribute (name="UID") int uid,
                @Element (name="Position") Vec2 p,
                @Attribute(name="Angle") float angle,
                @Attribute(name="HalfWidth") float hw,
                @Attribute(name="HalfHeight") float hh,
                @Attribute(name="BreakForce") float breakForce,
                @Attribute(name="VisualType") int visualType,
                @Attribute(name="AttachedTo") int attachedTo)
    {
        super(uid, p, angle, visualType, attachedTo);
        this.breakForce = breakForce;
        this.halfWidth = hw;
        this.halfHeight = hh;

    }

    public @Override void InitializeShape()
    {
        // Separate BoxShape instances are created for shapes and actualShapes, so the two arrays
        // never share an object.
        shapes = new CollisionShape[1];
        actualShapes = new CollisionShape[shapes.length];

        shapes[0] = new BoxShape(new Vec2(0, 0), halfWidth, halfHeight, 0);
        actualShapes[0] = new BoxShape(new Vec2(0, 0), halfWidth, halfHeight, 0);
        CalculateActualShapes();
        UpdateMassFromShapes(1);

        // The texture repeats once per 8 units of length per unit of thickness: heightCoef is the
        // long half-extent over the short one over 8. For example, halfWidth 40 and halfHeight 5
        // give 1 repeat, and halfWidth 80 gives 2. Visual type 1 is always stretched once.
        float aspect = 8;
        if (halfWidth > halfHeight)
        {
            float heightCoef = halfWidth/halfHeight/aspect;
            if (VisualType == 1)
                heightCoef = 1;

            float[] texcoords = new float[] {0, 0, 0, 1, heightCoef, 1, heightCoef, 0};
            RenderQuad.SetTexCoords(texcoords);
        }
        else
        {
            float heightCoef = halfHeight/halfWidth/aspect;
            if (VisualType == 1)
                heightCoef = 1;

            // For upright walls the u coordinate runs along the quad's other axis, so the repeats
            // still follow the long side.
            float[] texcoords = new float[] { 0, 0, heightCoef, 0, heightCoef, 1, 0, 1 };
            RenderQuad.SetTexCoords(texcoords);
        }
    }


    @Override
    void Update(World world, float frameTime)
    {
        super.Update(world, frameTime);
    }


    @Override
    public void SetContact(ContactInfo ci)
    {
        // Contacts see the wall's mass with zero velocity, so it acts as a stationary obstacle.
        ci.ObstacleMass = Mass;
        ci.ObstacleLocalVelocity.x = 0;
        ci.ObstacleLocalVelocity.y = 0;
    }

    public int GetSpriteType(int seed)
    {
        // Visual type 1 always uses debris sprite type 11; the other types cycle 0, 1, 2 with the
        // seed.
        if (VisualType == 1)
            return 11;

        return seed % 3;
    }

    public @Override void ApplyLocalAcceleration(ContactInfo ci, Vec2 acceleration)
    {
        int particlesNum = 0;
        // With breakForce 100, a magnitude of 50 only cracks the wall and makes 5 particles. A
        // magnitude of 120 passes both checks, so both sounds play, 10 particles are made and the
        // wall breaks.
        if (acceleration.Magnitude() > breakForce*0.33f)
        {
            ServiceLocator.SoundManager.PlaySound(R.raw.crack_wooden);
            particlesNum = 5;
        }

        if (acceleration.Magnitude() > breakForce)
        {
            ServiceLocator.SoundManager.PlaySound(R.raw.break_wooden);
            particlesNum = 10;
            // Nothing here checks IsBroken, so each impact above breakForce calls OnBreak, and it
            // does so before any debris is spawned.
            OnBreak();
        }

        if (particlesNum > 1)
        {

            // The flash size grows with the impact ratio and is capped. At a magnitude of half of
            // breakForce the coefficient is 0.1 + 2.5 = 2.6, which is clamped to 1.5.
            float spriteRadiusCoef = 0.1f + 5 * acceleration.Magnitude()/breakForce;
            if (spriteRadiusCoef > 1.5f)
                spriteRadiusCoef = 1.5f;

            // Its radius follows the touching object's radius, and it sits at the contact point
            // with zero velocity.
            Sprite sprite = new Sprite(3, ci.Object.Radius * spriteRadiusCoef, 1.2f, ci.ContactPoint, new Vec2());
            sprite.AngularVelocity = 0.01f;
            sprite.Angle = (float)(Math.random() * Math.PI*2);
            ServiceLocator.World.Sprites.add(sprite);
        }

        for (int i = 0; i < particlesNum; i++)
        {
            // The first burst scatters debris near the contact point, offset by 0 to halfHeight on
            // each axis. The pieces move at twice the acceleration plus up to 30 at random on each
            // axis.
            Vec2 random = new Vec2((float)Math.random()*halfHeight, (float)Math.random()*halfHeight);
            Vec2 random2 = new Vec2((float)Math.random()*30, (float)Math.random()*30);
            int spriteType = GetSpriteType(i);
            Sprite sprite = new Sprite(spriteType, halfHeight*(float)(1.5+Math.random()), 1.2f,
                                       Vec2.add(ci.ContactPoint, random), Vec2.add(random2, Vec2.MultBy(acceleration, 2)));
            sprite.AngularVelocity = Math.random() > 0.5f ? 1 : -1;
            sprite.Angle = (float)(Math.random() * Math.PI*2);
            ServiceLocator.World.Sprites.add(sprite);
        }
        // The fraction i/(n-1) runs from 0 to 1, for example 0, 0.25, 0.5, 0.75 and 1 with 5
        // particles. It maps to -halfWidth..+halfWidth along the wall direction, and the 1f keeps
        // the division in floating point. These pieces get 1.25 times the acceleration.
        for (int i = 0; i < particlesNum; i++)
        {
            // Spread particles evenly along the wall's length
            Vec2 pos = new Vec2(Position.x + (float)Math.cos(-Angle) * (-halfWidth + halfWidth*2*(i/(particlesNum-1f))),
                                Position.y + (float)Math.sin(-Angle) * (-halfWidth + halfWidth*2*(i/(particlesNum-1f))));
            Vec2 random2 = new Vec2((float)Math.random()*30, (float)Math.random()*30);
            int spriteType = GetSpriteType(i);
            Sprite sprite = new Sprite(spriteType, halfHeight*(float)(1.5+Math.random()), 1.2f,
                                       pos, Vec2.add(random2, Vec2.MultBy(acceleration, 1.25f)));
            sprite.AngularVelocity = Math.random() > 0.5f ? 1 : -1;
            sprite.Angle = (float)(Math.random() * Math.PI*2);
            ServiceLocator.World.Sprites.add(sprite);
        }
    }

    public @Override void Draw (GL10 gl)
    {
        // The colour is drawn opaque, and the visible alpha comes from the texture through the
        // blend function.
        gl.glColor4f(Color.x, Color.y, Color.z, 1);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.BrokenPlankTexture[VisualType]);

            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

              gl.glPushMatrix();

              gl.glTranslatef(Position.x, Position.y, 0);
              // Angle is in radians and is negated, the same direction the debris spread uses
              // through cos(-Angle) and sin(-Angle).
              gl.glRotatef((float)(-Angle*180/Math.PI), 0, 0, 1);
              gl.glScalef(halfWidth*2, halfHeight*2, 1f);
              RenderQuad.Draw(gl);
              gl.glPopMatrix();

        gl.glDisable(GL10.GL_BLEND);
    }

    public void OnBreak()
    {
        // IsDead is set together with IsBroken, and the level's script manager receives this wall
        // through Interact; BreakableBox runs this before its own spawning.
        IsBroken = true;
        IsDead = true;
        ServiceLocator.World.CurrentLevel.ScriptManager.Interact(this);
    }
}
