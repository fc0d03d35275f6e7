/*
 * A breakable wall drawn as a box that, once broken, can put a configured replacement object into
 * the world at its spot. It keeps BreakableWall's collision box, impact handling and break flags,
 * but changes the texture mapping, the drawing and the debris types. On break, the parent marks it
 * dead and notifies scripts first. Then the configured object gets a fresh UID, is positioned and
 * is registered in the world lists that match its runtime class.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.GameResources;

import javax.microedition.khronos.opengles.GL10;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root (name = "BreakableBox")
public class BreakableBox extends BreakableWall
{
    // Read from level XML, but OnBreak picks what to spawn from the runtime class of
    // replacedObjectConfiguration, not from this value.
    public enum ReplacedObjectType { Coin, Nothing, Bomb, Cannon, FloorButton, Tappet }

    @Attribute(name="ReplacedObject")
    public ReplacedObjectType ReplacedObject;

    // Optional; when it is absent, OnBreak stops after the parent's break handling and nothing
    // appears.
    @Element(name="ReplacedObjectConfiguration", required=false)
    private RenderableObject replacedObjectConfiguration;


    public BreakableBox(@Attribute(name="UID") int uid,
                        @Element(name="Position") Vec2 p,
                        @Attribute(name="Angle") float angle,
                        @Attribute(name="HalfWidth") float hw,
                        @Attribute(name="HalfHeight") float hh,
                        @Attribute(name="BreakForce") float breakForce,
                        @Attribute(name="VisualType") int visualType,
                        @Attribute(name="AttachedTo") int attachedTo,
                        @Attribute(name="ReplacedObject") ReplacedObjectType replacedObject,
                        @Element(name="ReplacedObjectConfiguration", required=false) RenderableObject replacedObjectConfig)
    {
        super(uid, p, angle, hw, hh, breakForce, visualType, attachedTo);
        this.ReplacedObject = replacedObject;
        this.replacedObjectConfiguration = replacedObjectConfig;
    }

    public @Override void InitializeShape()
    {
        super.InitializeShape();
        // Replaces the parent's tiled coordinates with one plain 0..1 mapping, so the box texture
        // shows once whatever the box's proportions.
        RenderQuad.SetTexCoords(new float[] {0, 0, 0, 1, 1, 1, 1, 0});
    }

    public @Override void Draw (GL10 gl)
    {
        gl.glColor4f(Color.x, Color.y, Color.z, 1);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.BrokenBoxTexture[VisualType]);

            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);


              gl.glPushMatrix();

              gl.glTranslatef(Position.x, Position.y, 0);
              gl.glRotatef((float)(-Angle*180/Math.PI), 0, 0, 1);
              // The per-visual-type size coefficient draws the texture larger or smaller than the
              // collision box.
              gl.glScalef(halfWidth*2 * GameResources.Textures.BrokenBoxTextureSizeCoef[VisualType],
                          halfHeight*2 * GameResources.Textures.BrokenBoxTextureSizeCoef[VisualType],
                          1f);
              RenderQuad.Draw(gl);
              gl.glPopMatrix();


        gl.glDisable(GL10.GL_BLEND);
    }

    public @Override int GetSpriteType(int seed)
    {
        // Overrides the parent so that visual type 1 also gets debris types 0 to 2; for example,
        // seed 4 gives 1.
        return seed % 3;
    }

    public @Override void OnBreak()
    {
     super.OnBreak();

     World world = ServiceLocator.World;
     DynamicObject player = world.GetPlayer();
     // Without a player nothing is spawned, although the box is already marked broken and dead by
     // this point.
     if (player == null)
        return;

     RenderableObject obj = replacedObjectConfiguration;
     if (obj == null)
        return;

     // New object gets the next UID after the highest one in the level
     int newUID = 0;
     for (int i = 0; i < world.CurrentLevel.GameObjects.size(); i++)
        {
            int cur = world.CurrentLevel.GameObjects.get(i).UID;
            if (cur > newUID)
                newUID = cur;
        }
        // Because the search starts from 0, an empty list yields UID 1; UIDs 3, 9 and 5 yield 10.
        obj.UID = newUID+1;

     if (obj instanceof DynamicObject )
     {
         DynamicObject dobj = (DynamicObject)obj;
         // A fresh Vec2 copies the box's coordinates instead of handing over its Position object.
         dobj.Position = new Vec2(Position.x, Position.y);
         world.DynamicObjects.add(dobj);
     }

     if (obj instanceof SemiDynamicObject )
     {
         SemiDynamicObject sdobj = (SemiDynamicObject) obj;
         sdobj.Position = new Vec2(Position.x, Position.y);
         // Shapes are built only after the position is assigned, and then the object joins Props.
         sdobj.InitializeShape();
         world.Props.add(sdobj);

         if (sdobj instanceof Bomb)
         {
             Bomb b = (Bomb)sdobj;
             // Only visual type 1 bombs are activated on spawn; other bombs are placed without
             // Activate being called.
             if (b.VisualType == 1)
                b.Activate();
         }
     }

     if (obj instanceof FloorButton )
     {
         FloorButton fb = (FloorButton)obj;
         // A new FloorButton is built from the configured one's settings with the same new UID,
         // and this box's Position is passed directly rather than copied. It replaces obj, so the
         // level list receives this new instance.
         obj = new FloorButton(newUID+1, Position, fb.radius, fb.TextureOrigin,
                                fb.TextureScale, fb.InteractionMode);
         world.Floors.add((FloorButton)obj);
         ((FloorButton)obj).Bake();
     }

     // Every spawned object joins the level's object list whatever its class, so its UID counts in
     // later UID searches.
     world.CurrentLevel.GameObjects.add(obj);
     return;
    }

}
