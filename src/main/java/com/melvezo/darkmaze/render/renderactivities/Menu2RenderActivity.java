/*
 * Runs the main menu screen. Each rebuild creates a small physics level, with five bouncing
 * dynamic objects walled into a screen-sized box, and Draw simulates and renders it behind the
 * menu. The menu controls sit on two side-by-side screens: the main one spans x from 0 to the
 * level width, and the options one lies a level width further right. Draw slides between them by
 * springing controlsShift toward 0 or the level width, depending on selectedScreen. An
 * accelerometer-driven pendulum light bulb multiplies the scene with a light spot, and then the
 * level selector overlay and news popup are drawn on top. Touch handlers map points through
 * ToLocal, which adds the same controlsShift that Draw translates by.
 */
package com.melvezo.darkmaze.render.renderactivities;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.advertisement.Ads;
import com.melvezo.darkmaze.controls.AccelerometerCalibrator;
import com.melvezo.darkmaze.controls.ActionEvent;
import com.melvezo.darkmaze.controls.ActionEventListener;
import com.melvezo.darkmaze.controls.Button;
import com.melvezo.darkmaze.controls.Control;
import com.melvezo.darkmaze.controls.LevelSelectEvent;
import com.melvezo.darkmaze.controls.LevelSelectEventListener;
import com.melvezo.darkmaze.controls.LevelSelector;
import com.melvezo.darkmaze.controls.Popup;
import com.melvezo.darkmaze.controls.Slider;
import com.melvezo.darkmaze.controls.ToggleButton;
import com.melvezo.darkmaze.controls.ToggleEvent;
import com.melvezo.darkmaze.controls.ToggleEventListener;
import com.melvezo.darkmaze.controls.ValueChangeEvent;
import com.melvezo.darkmaze.controls.ValueChangeEventListener;
import com.melvezo.darkmaze.game.DynamicObject;
import com.melvezo.darkmaze.game.FloorObject;
import com.melvezo.darkmaze.game.Level;
import com.melvezo.darkmaze.game.PolygonalObject;
import com.melvezo.darkmaze.game.RenderableObject;
import com.melvezo.darkmaze.game.World;
import com.melvezo.darkmaze.hardware.HAL;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.news.NewsUpdater;
import com.melvezo.darkmaze.news.RecieveNewsEvent;
import com.melvezo.darkmaze.news.RecieveNewsEventListener;
import com.melvezo.darkmaze.purchases.Purchases;
import com.melvezo.darkmaze.render.Camera;
import com.melvezo.darkmaze.render.GLFont;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.HUD;
import com.melvezo.darkmaze.render.MalevichRenderer;
import com.melvezo.darkmaze.render.Quad;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class Menu2RenderActivity extends RenderActivity {

	/**
	 * Its vertex and texture coordinates are rewritten on every DrawAndUpdateLightBulb call, so
	 * the light spot follows the bulb.
	 */
	protected Quad lightSpotQuad = new Quad(true);
	
	/**
	 * Holds the controls of both screens. Popups in this list are skipped in the first draw pass
	 * and drawn last, so they appear above the bulb light and the level selector. For input, the
	 * first control that reports the event as handled stops the dispatch loop.
	 */
	private Vector<Control> Controls = new Vector<Control>();
	
	/**
	 * Kept across rebuilds unless CreateWorldAndControls recreates the controls, which resets it
	 * to 30% of the level width and 70% of its height.
	 */
	protected Vec2 LightBulb_Position = new Vec2(240,260);
	protected Vec2 LightBulb_Velocity = new Vec2(0,0);
	/**
	 * Set to 1 when the bulb hits the left or top limit, then decays to 0 by frame time. While it
	 * is above 0 it makes the bulb flicker.
	 */
	protected float LightBulb_BlinkAnim = 0;
	
	/**
	 * Horizontal offset of the control layer in world units. At 0 the main screen is in view, and
	 * at CurrentLevel.Width the options screen is in view. controlsShiftVelocity is added to it
	 * once per frame, not scaled by frame time.
	 */
	protected float controlsShift = 0;
	protected float controlsShiftVelocity = 0;
	
	/**
	 * Only 0 and 1 are handled in Draw: 0 pulls the shift back to the main screen, 1 pushes it to
	 * the options screen.
	 */
	protected int selectedScreen = 0;
	
	/**
	 * While true, every touch handler sends input to the level selector alone and returns, so the
	 * menu controls underneath get nothing.
	 */
	protected boolean LevelSelectorShown = false;
	
	protected LevelSelector LevelSelectorControl;
	/**
	 * Receives only the LevelSelector itself, so it is drawn, updated and hit-tested apart from
	 * Controls.
	 */
	private Vector<Control> LevelSelectorControls = new Vector<Control>();
	
	protected float ScreenWidth;
	protected float ScreenHeight;
	
	/**
	 * Replaced whenever the controls are rebuilt. The news listener writes into whichever popup
	 * the field holds when news arrives.
	 */
	private Popup NewsPopup = null;
	private Button DisableAdsButton = null;
	
	/**
	 * The camera must exist before CreateWorldAndControls, which reads its hardware screen size to
	 * derive the level size.
	 */
	public Menu2RenderActivity(MalevichRenderer parent) {
		super(parent);
		Parent = parent;
	    cam = new Camera();
	    CreateWorldAndControls();
	
	    // The news may arrive at any later time. The callback looks up NewsPopup at that moment
	    // and ignores the news if no popup has been built yet.
	    NewsUpdater.Update(new RecieveNewsEventListener() {				
			public void Raise(RecieveNewsEvent evt) {
				if (NewsPopup != null) {
					NewsPopup.Text = evt.Value;
					NewsPopup.IsVisible = true;
					NewsPopup.RecalcSize();
				}
			}
		});
	    
	    // An ad-disable purchase that is already owned turns ads off at startup. Draw then moves
	    // the disable-ads button out of view.
	    if (ServiceLocator.Purchases.IsSupported) {
		    if (ServiceLocator.Purchases.IsPurchased(Purchases.DisableAdsId))
		    	Ads.SetEnabled(false);
	    }
	    
	}
	
	protected Camera cam;
	protected MalevichRenderer Parent;
	
	/**
	 * Each frame follows this order: camera and world update, the scroll spring, the world layers,
	 * the controls, the bulb and its light, the level selector, and finally the popups.
	 */
	@Override
	public void Draw(GL10 gl, float FrameTime) {
		cam.Update(FrameTime);
		World world = ServiceLocator.World;
		
		//Update level
		world.LevelTime = 666;
		world.Update(FrameTime);
		
		// The continue button raises this flag when free levels are unavailable. It is cleared
		// here so the purchase page is opened only once per request.
		if (ServiceLocator.World.OpenPurchasePage) {
			ServiceLocator.World.OpenPurchasePage = false;
			LevelSelectorControl.DisplayPurchasePage();
			LevelSelectorShown = true;
		}
		
		//Update level scroll
		switch (selectedScreen) {
		// Main screen: the velocity grows by 25 × FrameTime toward negative until the shift
		// reaches 0. The shift is then clamped and the velocity reversed at a quarter strength,
		// giving a small bounce. For example, at FrameTime 0.02 a velocity of -8 becomes +2, and
		// it is zeroed once it falls below 0.5.
		case 0:
			if (controlsShift <= 0) {
				controlsShift = 0;
				controlsShiftVelocity *= -0.25f;
				if (Math.abs(controlsShiftVelocity) < 25*FrameTime)
					controlsShiftVelocity = 0;
			} else {
				controlsShiftVelocity-=25*FrameTime;
			}
			break;
		// Options screen: this mirrors case 0, pushing the shift up to the level width and
		// bouncing back from there with the same quarter-strength reversal.
		case 1:
			if (controlsShift >= world.CurrentLevel.Width) {
				controlsShift = world.CurrentLevel.Width;
				controlsShiftVelocity *= -0.25f;
				if (Math.abs(controlsShiftVelocity) < 25*FrameTime)
					controlsShiftVelocity = 0;
			} else {
				controlsShiftVelocity+=25*FrameTime;
			}
			break;
		
		}
		
		controlsShift += controlsShiftVelocity;
		
		ServiceLocator.SoundManager.UpdateSoundSource();
	
		gl.glClearColor(0, 0, 0, 0);
	    
		// Clears the screen.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
     
		// preparing  to render
		cam.FitBoundaries();
		cam.Apply(gl);
		
     	//draw calls
     	gl.glColor4f(1, 1, 1, 1);
     	
       
     	// Once ads are off, the disable-ads button stays in Controls but is moved far below the
     	// view, so it can be neither seen nor touched.
     	if (!Ads.GetEnabled())
     		if (DisableAdsButton != null) {
     			DisableAdsButton.Position.y = -1e10f;
     		}
     	
    	// Layers are drawn back to front: backgrounds, floors, wall borders, props and wall
    	// bodies, and then the textured dynamic objects above them all.
    	for (int i=0;i<world.Backgrounds.size();i++) {
     		world.Backgrounds.elementAt(i).Draw(gl);
    	}
    	for (int i=0;i<world.Floors.size();i++) {
     		world.Floors.elementAt(i).Draw(gl);
    	}
    	for (int i=0;i<world.Walls.size();i++) {
    		world.Walls.elementAt(i).DrawBorder(gl);
    	}
    	for (int i=0;i<world.Props.size();i++) {
    	 	world.Props.elementAt(i).Draw(gl);	
    	}
    	for (int i=0;i<world.Walls.size();i++) {
    		world.Walls.elementAt(i).Draw(gl);
    	}

    	gl.glEnable(GL10.GL_TEXTURE_2D);
    	for (int i=0;i<world.DynamicObjects.size();i++) {
    		world.DynamicObjects.elementAt(i).Draw(gl);
    	}

    	gl.glEnable(GL10.GL_TEXTURE_2D);
     	
     	gl.glEnable(GL10.GL_BLEND);
     	gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
     	
     	// Every control is updated, including those on the screen that is currently out of view.
     	for (int i=0; i<Controls.size(); i++) {
     		Controls.get(i).Update(FrameTime);
     	}

		// Translating by -controlsShift here matches ToLocal adding controlsShift, so touch points
		// and drawn controls share the same coordinates.
		gl.glPushMatrix();
		gl.glTranslatef(-controlsShift, 0, 0);
     	
     	for (int i=0; i<Controls.size(); i++) {
     		if (! (Controls.elementAt(i) instanceof Popup))
     			Controls.get(i).Draw(gl);
     	}
     	gl.glPopMatrix();
     	
     	// Drawn between the two control passes: the bulb light darkens the scene and the plain
     	// controls, but not the popups drawn afterward.
     	DrawAndUpdateLightBulb(gl, FrameTime);
     	DrawAndUpdateLevelSelector(gl, FrameTime);
     	
     	
     	
     	// Second pass for popups only, using the same shift so they line up with their hit areas.
     	gl.glPushMatrix();
     	
     	
     	gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
     	
		gl.glTranslatef(-controlsShift, 0, 0);
     	
     	for (int i=0; i<Controls.size(); i++) {
     		if (Controls.elementAt(i) instanceof Popup) {
     			Controls.get(i).Draw(gl);
     		}
     	}
     	gl.glPopMatrix();
     	
     	gl.glDisable(GL10.GL_BLEND);
	}

	/**
	 * The selector's x is shift + width/2, and it is drawn under a -shift translation, so it stays
	 * centered on screen whichever menu screen is showing. Ads are repositioned depending on
	 * whether the selector is visible or still fading. The selector is drawn every frame, but
	 * updated only while it is shown or its Alpha is still above 0.
	 */
	protected void DrawAndUpdateLevelSelector(GL10 gl, float frameTime) {
		LevelSelectorControl.IsShown = LevelSelectorShown;
		LevelSelectorControl.Position.x = controlsShift + ServiceLocator.World.CurrentLevel.Width * 0.5f;
		LevelSelectorControl.Position.y = ServiceLocator.World.CurrentLevel.Height * 0.5f;
		
		if (!LevelSelectorShown && !(LevelSelectorControl.Alpha>0))
			Ads.SetPosition(3, 48);
		else
			Ads.SetPosition(1, 80);
		
		gl.glPushMatrix();
		gl.glTranslatef(-controlsShift, 0, 0);
		for (int i=0; i<LevelSelectorControls.size(); i++) {
	     	LevelSelectorControls.get(i).Draw(gl);
	    }
		gl.glPopMatrix();
     	
     	if (!LevelSelectorShown && !(LevelSelectorControl.Alpha>0))
     		return;
     	
		for (int i=0; i<LevelSelectorControls.size(); i++) {
	     	LevelSelectorControls.get(i).Update(frameTime);
	     }
	}

	/**
	 * Moves the bulb as a mass on an elastic string hung from bulbPivotPoint, with all sizes taken
	 * from the level dimensions. The acceleration sums a fixed (0, -100) term, the accelerometer x
	 * scaled by 3.5, and a spring term of 0.04 times the string's stretch beyond StringLength
	 * along the bulb-to-pivot direction. Position is then stepped by subtracting velocity ×
	 * FrameTime.
	 */
	public void DrawAndUpdateLightBulb(GL10 gl, float FrameTime) {
		World world = ServiceLocator.World;
		HAL hal = ServiceLocator.HAL;
		Vec2 bulbPivotPoint = new Vec2(world.CurrentLevel.Height * 0.4f, 0);
		float StringLength = world.CurrentLevel.Height*0.3f;
		float Radius = world.CurrentLevel.Width * 1.25f;
		float BasicRadius = world.CurrentLevel.Height * 0.30f;
		float BulbSize = BasicRadius;
		
		LightBulb_BlinkAnim -= FrameTime;
		if (LightBulb_BlinkAnim < 0) LightBulb_BlinkAnim = 0;
		
		
		
		Vec2 LightBulb_Acceleration = new Vec2(0,-100);
		LightBulb_Acceleration.x += hal.Acceleration.x * 3.5f;
		
		// Only the x velocity is damped, by 20% per second.
		LightBulb_Velocity.x *= 1-0.2f*FrameTime;
		
		Vec2 stringForce = Vec2.sub(bulbPivotPoint, LightBulb_Position);
		Vec2 stringForceDirection = new Vec2(stringForce);
		stringForceDirection.Normalize();
		float stringForceMagnitude = stringForce.Magnitude();
		
		LightBulb_Acceleration.x += stringForceDirection.x * (stringForceMagnitude - StringLength) * 0.04f;
		LightBulb_Acceleration.y += stringForceDirection.y * (stringForceMagnitude - StringLength) * 0.04f;
		
		LightBulb_Velocity.x += LightBulb_Acceleration.x * FrameTime;
		LightBulb_Velocity.y += LightBulb_Acceleration.y * FrameTime;
		
		LightBulb_Position.x-=LightBulb_Velocity.x*FrameTime;
		LightBulb_Position.y-=LightBulb_Velocity.y*FrameTime;
		
		// Hard limit at 1.25 × StringLength, measured from the distance before this frame's move.
		// With a level height of 320 the limit is 0.3 × 320 × 1.25 = 120. At a distance of 130,
		// the bulb is shifted 10 units along the pivot direction. The velocity component along
		// that direction is then reversed at 20%.
		if (stringForceMagnitude > StringLength * 1.25) {
			LightBulb_Position.x += stringForceDirection.x*(stringForceMagnitude - StringLength*1.25);
			LightBulb_Position.y += stringForceDirection.y*(stringForceMagnitude - StringLength*1.25);
			
			float dotprod = Vec2.dot(LightBulb_Velocity, stringForceDirection);
			
			LightBulb_Velocity.x -= stringForceDirection.x*dotprod*1.2f;
			LightBulb_Velocity.y -= stringForceDirection.y*dotprod*1.2f;
		}
		
		// Left and top limits keep the whole bulb inside the level. Hitting the left limit
		// reverses the x velocity fully, while hitting the top limit reverses the y velocity at
		// 75%. Either hit restarts the blink.
		if (LightBulb_Position.x<0.5f*BulbSize) {
			LightBulb_Position.x = 0.5f*BulbSize+1;
			LightBulb_Velocity.x *= -1;
			LightBulb_BlinkAnim = 1;
		}
		if (LightBulb_Position.y<0.5f*BulbSize) {
			LightBulb_Position.y = 0.5f*BulbSize+1;
			LightBulb_Velocity.y *= -0.75f;
			LightBulb_BlinkAnim = 1;
		}
		
		// The angle of the pivot-to-bulb vector. The -90 in the rotations below turns the quad's
		// vertical axis onto that line.
		float AngleDeg = (float)(Math.atan2(LightBulb_Position.y - bulbPivotPoint.y, LightBulb_Position.x - bulbPivotPoint.x) * 180 / Math.PI);
		
		// At a blink value of 1, brightness is 1 - |sin(10)| ≈ 0.46. As the value decays, both the
		// flicker rate and its depth fall, and at 0 brightness is exactly 1.
		float brightness = 1 - (float)Math.abs(Math.sin(LightBulb_BlinkAnim*LightBulb_BlinkAnim*10)*LightBulb_BlinkAnim);
		
		
		//Draw rope...
		gl.glPushMatrix();
	    // The rope is drawn untextured and opaque black, as a quad scaled to StringLength/20 wide
	    // and twice StringLength long. Texturing and blending are switched back on afterward for
	    // the bulb.
	    gl.glDisable(GL10.GL_TEXTURE_2D);
	    gl.glDisable(GL10.GL_BLEND);
	    
		 cam.Apply(gl);
		 gl.glTranslatef(LightBulb_Position.x, LightBulb_Position.y, 0);
		 gl.glRotatef(AngleDeg-90, 0, 0, 1);
		 gl.glScalef(StringLength/20.0f, StringLength*2f, 1);
		 gl.glTranslatef(0, -0.6f, 0);
		 
		 gl.glColor4f(0, 0, 0, 1);
		 MalevichRenderer.RenderQuad.Draw(gl);
		 
		 gl.glColor4f(1, 1, 1, 1);
		 
		 
		 gl.glEnable(GL10.GL_BLEND);
		 gl.glEnable(GL10.GL_TEXTURE_2D);
		 gl.glPopMatrix();   
		 
		 //Draw light bulb body
		 gl.glEnable(GL10.GL_BLEND);
		 gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.LightBulbBodyTexture);
		 gl.glPushMatrix();
	     cam.Apply(gl);
		 gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
	     gl.glTranslatef(LightBulb_Position.x, LightBulb_Position.y,0);
	     gl.glRotatef(AngleDeg-90, 0, 0, 1);
	     gl.glScalef(BasicRadius*0.75f, BasicRadius, 1);
	     MalevichRenderer.RenderQuad.Draw(gl);
	          
	     //Draw light bulb blinking cap
	     gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE);
	     gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.LightBulbLightTexture);
	     gl.glColor4f(brightness, brightness, brightness, 1);
	     MalevichRenderer.RenderQuad.Draw(gl);
	     gl.glPopMatrix();
	          
	     //Draw light
		 gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.LightSpotInverseTexture);
		 // With DST_COLOR and SRC_COLOR the result is 2 × source × destination. Scene pixels are
		 // therefore darkened where the texture is below half intensity and brightened where it is
		 // above.
		 gl.glBlendFunc(GL10.GL_DST_COLOR,GL10.GL_SRC_COLOR);


		 gl.glEnable(GL10.GL_BLEND);

		 float CurDiameter = Radius * 2;
		 Vec2[] verts = new Vec2[4];
         // The quad spans one level width and one level height on each side of the bulb, so it
         // covers the whole view wherever the bulb hangs.
         verts[0] = new Vec2(LightBulb_Position.x - world.CurrentLevel.Width,LightBulb_Position.y - world.CurrentLevel.Height);
         verts[1] = new Vec2(LightBulb_Position.x - world.CurrentLevel.Width,LightBulb_Position.y + world.CurrentLevel.Height);
         verts[2] = new Vec2(LightBulb_Position.x + world.CurrentLevel.Width,LightBulb_Position.y + world.CurrentLevel.Height);
         verts[3] = new Vec2(LightBulb_Position.x + world.CurrentLevel.Width,LightBulb_Position.y - world.CurrentLevel.Height);
         
         Vec2[] texcoords = new Vec2[4];
				
         // The texture spans a diameter of 2.5 level widths centered on the bulb. With a 480 × 320
         // level, u runs from 0.1 to 0.9 and v from about 0.233 to 0.767.
         texcoords[0] = new Vec2(0.5f - world.CurrentLevel.Width / CurDiameter,0.5f - world.CurrentLevel.Height / CurDiameter);
         texcoords[1] = new Vec2(0.5f - world.CurrentLevel.Width / CurDiameter,0.5f + world.CurrentLevel.Height / CurDiameter);
         texcoords[2] = new Vec2(0.5f + world.CurrentLevel.Width / CurDiameter,0.5f + world.CurrentLevel.Height / CurDiameter);
         texcoords[3] = new Vec2(0.5f + world.CurrentLevel.Width / CurDiameter,0.5f - world.CurrentLevel.Height / CurDiameter);
         
         lightSpotQuad.SetTexCoords(texcoords);
         lightSpotQuad.SetVertCoords(verts);
         gl.glColor4f(brightness, brightness, brightness, 1);
         lightSpotQuad.Draw(gl);
         gl.glColor4f(1, 1, 1, 1);
	}
	
	@Override
	public boolean OnBackPressed(boolean btnBackPreesed) {
		boolean handled = false;
		if (! btnBackPreesed) {
		    if (LevelSelectorShown) {
				LevelSelectorShown = false;
				handled =  true;
			} else
				if (selectedScreen == 1) {
					selectedScreen = 0;
					handled =  true;
				}
		    	
		}
		
		return handled;
	}

	@Override
	public boolean OnCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		return false;
	}

	@Override
	public void OnExitActivity() {
		// Sounds are stopped and ads hidden when the menu is left. OnOverlapped does the same.
		ServiceLocator.SoundManager.StopAll();
		Ads.SetVisibility(false);
	}

	@Override
	public void OnMove(Vec2 pos, Vec2 movement) {
		// The position gets the scroll offset from ToLocal, but the movement is only scaled,
		// because a delta must not be shifted.
		pos = ToLocal(pos);
		Vec2 movementCached = ToLocalMovement(movement);
		boolean eventHandled = false;
		if (LevelSelectorShown) {
			for (int i=0; i<LevelSelectorControls.size() && !eventHandled; i++)
				eventHandled |= LevelSelectorControls.get(i).OnMove(pos, movementCached);
			return;
		}
		
		for (int i=0; i<Controls.size() && !eventHandled; i++)
			eventHandled |= Controls.get(i).OnMove(pos, movementCached);
	}

	@Override
	public boolean OnOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void OnOverlapped() {
		ServiceLocator.SoundManager.StopAll();
		Ads.SetVisibility(false);
	}

	@Override
	public void OnPinchToZoom(float DistanceDelta) {

	}

	@Override
	public void OnResume() {
		CreateWorldAndControls();
		LevelSelectorShown = false;
		Ads.SetVisibility(true);
	}

	@Override
	public void OnScreenSizeChanged(int width, int height) {
		// The camera receives the new screen size before CreateWorldAndControls, which derives the
		// level size from it. A changed size therefore also rebuilds the controls.
		ScreenWidth = width;	
		ScreenHeight = height;	
		HUD.SetSize(width, height);
		cam.SetScreenSize(width, height);
		CreateWorldAndControls();
	}


	@Override
	public void OnTap(Vec2 touchPoint) {		
	}
	

	@Override
	public void OnStartTouch(Vec2 pos) {
		pos = ToLocal(pos);
		boolean eventHandled = false;
		if (LevelSelectorShown) {
			for (int i=0; i<LevelSelectorControls.size() && !eventHandled; i++)
				eventHandled |= LevelSelectorControls.get(i).OnStartTouch(pos);
			return;
		}

		for (int i=0; i<Controls.size() && !eventHandled; i++)
			eventHandled |= Controls.get(i).OnStartTouch(pos);
	}

	@Override
	public void OnEndTouch(Vec2 pos, Vec2 velocity) {
		pos = ToLocal(pos);
		boolean eventHandled = false;
		if (LevelSelectorShown) {
			for (int i=0; i<LevelSelectorControls.size() && !eventHandled; i++)
				eventHandled |= LevelSelectorControls.get(i).OnEndTouch(pos, velocity);
			return;
		}
		
		for (int i=0; i<Controls.size() && !eventHandled; i++)
			eventHandled |= Controls.get(i).OnEndTouch(pos, velocity);
	}

	@Override
	public void OnProcessResume(GL10 gl) {
	}		

	/**
	 * ZoomCoef is world units per hardware pixel. For example, FOVWidth 480 on a 960-pixel screen
	 * gives 0.5, so a touch at (400, 100) with the options screen shown (shift 480) maps to (680,
	 * 50).
	 */
	protected Vec2 ToLocal(Vec2 p) {
		float ZoomCoef =  cam.FOVWidth / cam.HardwareScreenWidth;
		
		return new Vec2(p.x * ZoomCoef + controlsShift,
						p.y * ZoomCoef);
	}
	
	protected Vec2 ToLocalMovement(Vec2 p) {		
		float ZoomCoef =  cam.FOVWidth / cam.HardwareScreenWidth;
		
		return new Vec2(p.x * ZoomCoef,
						p.y * ZoomCoef);
	}
	
	/**
	 * Set when the disable-ads button starts a purchase. The next CreateWorldAndControls call
	 * clears it and shows a processing message.
	 */
	public boolean IsPurchaseStarted = false;
	
	/**
	 * The world, with its five balls, walls and floor, is rebuilt on every call. The controls,
	 * level selector and bulb state are rebuilt only when no level exists yet or the new size
	 * differs from the current level's.
	 */
	protected void CreateWorldAndControls() {
		
		if (IsPurchaseStarted) {
			IsPurchaseStarted = false;
			
			// The Toast is posted with runOnUiThread, because Android toasts must be created on a
			// thread with a Looper.
			MalevichRenderer.App.runOnUiThread(new Runnable() {				
				public void run() {
					Toast messageToast = Toast.makeText(MalevichRenderer.App, MalevichRenderer.App.getResources().getString(R.string.purchase_processing), Toast.LENGTH_LONG);
					messageToast.show();
				}
			});
		}
		
		
		// Old sounds are stopped and detached before the new dynamic objects bind their listeners
		// below.
		ServiceLocator.SoundManager.StopAll();
		ServiceLocator.SoundManager.CleanAttachedSounds();
		
		// Level size is the screen size in inches × 180, with width taken from ydpi and height
		// from xdpi. A level narrower than 480 is widened to 480 and its height scaled by the same
		// ratio. For example, 243 × 480/432 gives about 270.
		int WorldWidth = (int)(cam.HardwareScreenWidth * 180 / ServiceLocator.HAL.DisplayMetrics.ydpi);
		int WorldHeight = (int)(cam.HardwareScreenHeight * 180 / ServiceLocator.HAL.DisplayMetrics.xdpi);
		
		if (WorldWidth<480) {
			WorldHeight *= 480.0f / WorldWidth;
			WorldWidth = 480;
		}
		
		boolean controlsCreated = false;
		
		// The name notwithstanding, this becomes true when the existing level already has exactly
		// the new size. In that case the existing controls, selector, camera settings and bulb are
		// kept.
		if (ServiceLocator.World.CurrentLevel != null) {
			if (ServiceLocator.World.CurrentLevel.Width == WorldWidth && ServiceLocator.World.CurrentLevel.Height == WorldHeight) {
				controlsCreated = true;
			}
		}
		
		//Create world!
		Vector<RenderableObject> GameObjects = new Vector<RenderableObject>();
		
		//Lets enjoy collision physics...
		for (int i=0;i<5;i++) {
			// Five balls with ids 1 to 5 start around the level center. They are spaced 54 units
			// apart from 100 left of center, each with up to ±10 random jitter on both axes.
			DynamicObject go = new DynamicObject(i+1, DynamicObject.DynamicObjectTypes.Normal, i+0x0F, 
					new Vec2(WorldWidth / 2.0f - 100 + i*54 + (float)(Math.random()-0.5)*20, WorldHeight / 2.0f + (float)(Math.random()-0.5)*20), 5, false); 
			go.Velocity = new Vec2(0,0);
			go.AffectedByGravity = true;
			GameObjects.add(go);
			go.Restitution = 0.8f;
			go.DynamicFrictionCoef = 0;
			go.UpdateMass();
			ServiceLocator.SoundManager.BindListener(go);
		}
		
		// The scale is 200 divided by the level height, capped at 0.40. A height of 320 gives
		// 0.625, capped to 0.40, while a height of 600 gives about 0.333.
		float TextureScale = 200.0f / WorldHeight;
		if (TextureScale > 0.40f)
			TextureScale = 0.40f;
		
		//Side walls
		GameObjects.add( new PolygonalObject(100, new Vec2[] { new Vec2( 15, WorldHeight - WorldHeight*0.50f)
																  ,new Vec2(  5, WorldHeight - 0f)
																  ,new Vec2(  0, WorldHeight + 0f)
																  ,new Vec2(  0, WorldHeight - WorldHeight)
																  ,new Vec2( 5, WorldHeight - WorldHeight)
																  ,new Vec2( 30, WorldHeight - WorldHeight*0.60f)}
										, PolygonalObject.PolygonalObjectTypes.Wall
										, 15
										, 3
										, new Vec2(0,0)
										, TextureScale
										)
			);
		// Right wall, a 5-unit strip along x = WorldWidth.
		GameObjects.add( new PolygonalObject(101, new Vec2[] { new Vec2( WorldWidth, WorldHeight - 0f)
																  ,new Vec2( WorldWidth - 5, WorldHeight - 0f)
																  ,new Vec2( WorldWidth - 5, WorldHeight - WorldHeight)
																  ,new Vec2( WorldWidth, WorldHeight - WorldHeight)}
										, PolygonalObject.PolygonalObjectTypes.Wall
										, 15
										, 3
										, new Vec2(0,0)
										, TextureScale
										)
			);
		
		//Lower wall
		GameObjects.add( new PolygonalObject(102, new Vec2[] { new Vec2( WorldWidth - 5, WorldHeight - 0f)
																  ,new Vec2(  5, WorldHeight - 0f)
																  ,new Vec2(  5, WorldHeight - 5)
																  ,new Vec2( WorldWidth - 5, WorldHeight - 5)}
										, PolygonalObject.PolygonalObjectTypes.Wall
										, 15
										, 3
										, new Vec2(0,0)
										, TextureScale
										)
			);
		
		//Upper wall
		GameObjects.add( new PolygonalObject(103, new Vec2[] { new Vec2( WorldWidth*0.35f, 5f)
																  ,new Vec2(  5, 5f)
																  ,new Vec2(  5, 0f)
																  ,new Vec2( WorldWidth - 5, 0 )
																  ,new Vec2( WorldWidth - 5, 5)
																  ,new Vec2( WorldWidth * 0.5f, 10 )
																  ,new Vec2( WorldWidth * 0.4f, 45 )}
										, PolygonalObject.PolygonalObjectTypes.Wall
										, 15
										, 3
										, new Vec2(0,0)
										, TextureScale
										)
			);
		
		// The floor covers the whole level rectangle and is tinted to 75% gray.
		FloorObject backgroundFloor = new FloorObject(99, new Vec2[] { new Vec2(0, 0)
						 , new Vec2(WorldWidth, 0)
						 , new Vec2(WorldWidth, WorldHeight)
						 , new Vec2(0, WorldHeight)}
			 , PolygonalObject.PolygonalObjectTypes.Background,16,0,0,0
			 , new Vec2(0, 0), TextureScale
			 , FloorObject.InteractionModes.Player);
		
		backgroundFloor.Color.x = 0.75f;
		backgroundFloor.Color.y = 0.75f;
		backgroundFloor.Color.z = 0.75f;

		GameObjects.add(backgroundFloor);
		
		// The old level is cleared before the new one is set and started. Its status is set to
		// Success after Start.
		ServiceLocator.World.Clear();
		Level level = new Level(-1,WorldWidth, WorldHeight,"Menu level", GameObjects, new Vector<>(), 0);
		ServiceLocator.World.SetLevel(level);
		ServiceLocator.World.CurrentLevel.Start();
		level.LevelStatus = Level.LevelStatuses.Success;
		
		if (!controlsCreated) {
			
			// The camera is re-centered only together with the controls, so a rebuild at the same
			// size leaves the camera as it was.
			cam.Position.x = WorldWidth*0.5f;
			cam.Position.y = WorldHeight*0.5f;
			cam.DesiredFOV = WorldWidth;
			cam.FOVWidth = 10;
		
			// Both lists are emptied so that a rebuild does not duplicate controls.
			Controls.clear();
			LevelSelectorControls.clear();
			
			// News that arrived before this rebuild is carried into the new popup.
			Popup receivedNews = NewsPopup;
			NewsPopup = new Popup(
					receivedNews == null ? "" : receivedNews.Text,
					 new Vec2(WorldWidth*0.5f, WorldHeight-25),
					 WorldWidth*0.8f,
					 50,
					 20
			);
			NewsPopup.horizontalAlign = GLFont.TextAlign.Center;
			NewsPopup.verticalAlign = GLFont.TextVerticalAlign.Top;
			// Visibility is carried over too, so news already showing stays visible after the
			// rebuild.
			NewsPopup.IsVisible = receivedNews != null && receivedNews.IsVisible;
			Controls.add(NewsPopup);
			
			
			// Created only while purchases are supported and the ad-disable item is not owned.
			// Otherwise the field keeps any earlier button, which is no longer in Controls after
			// the clear above.
			if (ServiceLocator.Purchases.IsSupported)
				if (!ServiceLocator.Purchases.IsPurchased(Purchases.DisableAdsId)) {
					DisableAdsButton = new Button(MalevichRenderer.App.getResources().getString(R.string.menu_disable_ads),
							   new Vec2(75,
							   WorldHeight-10),
							   120,
							   50,
							   true);
					
					 	DisableAdsButton.FontSize = DisableAdsButton.Height * 0.45f; 
						DisableAdsButton.textAlign =  GLFont.TextAlign.Left;
						DisableAdsButton.TextFont = GameResources.Fonts.BoldFont;
						DisableAdsButton.TextShift.y = -DisableAdsButton.Height * 0.40f;
						DisableAdsButton.RecalcSize();
						DisableAdsButton.addClickEventListener(new ActionEventListener() {							
							public void Raise(ActionEvent evt) {
								if (ServiceLocator.Purchases.IsSupported) {
									ServiceLocator.Purchases.Purchase(Purchases.DisableAdsId);
									IsPurchaseStarted = true;
								}
							}
						});
					Controls.add(DisableAdsButton);
				}
			
			Button btn;
			// With no completed levels, the button reads as a new game and starts level 0.
			// Otherwise it continues from the first unfinished level.
			if (ServiceLocator.LevelRepository.GetCompletedLevelsCount() == 0) {
			 btn = new Button(MalevichRenderer.App.getResources().getString(R.string.menu_new_game),
		     				   new Vec2(WorldWidth-165,
		     							WorldHeight-225),
		     				   300,
		     				   50,
		     				   true);
			} else {
			 btn = new Button(MalevichRenderer.App.getResources().getString(R.string.menu_continue_game),
	     				   new Vec2(WorldWidth-165,
	     							WorldHeight-225),
	     				   300,
	     				   50,
	     				   true);
			}
	
			btn.FontSize = btn.Height * 0.9f; 
			btn.textAlign = GLFont.TextAlign.Right;
			btn.TextFont = GameResources.Fonts.BoldFont;
			btn.TextShift.y = -btn.Height * 0.20f;
			btn.RecalcSize();
			if (ServiceLocator.LevelRepository.GetCompletedLevelsCount() == 0) {
				btn.addClickEventListener(new ActionEventListener() {				
					public void Raise(ActionEvent evt) {
						Parent.SetRenderActivity(new GameRenderActivity(Parent, 0));			
					}
				});
			} else {
				btn.addClickEventListener(new ActionEventListener() {				
					public void Raise(ActionEvent evt) {
						// When free levels are unavailable, the button only raises the world flag,
						// and Draw opens the selector's purchase page on its next frame.
						if (ServiceLocator.LevelRepository.IsFreeLevelsUnavailable()) {
							ServiceLocator.World.OpenPurchasePage = true;
						} else 
							Parent.SetRenderActivity(new GameRenderActivity(Parent, ServiceLocator.LevelRepository.GetFirstUnfinishedLevel()));
						
					}
				});
			}
			Controls.add(btn);
			
			// The main-screen buttons form a right-aligned column at x = width - 165, 50 units
			// apart, from height - 225 down to height - 25.
			Button selectLevelBtn = new Button(MalevichRenderer.App.getResources().getString(R.string.menu_select_level),
					new Vec2(WorldWidth-165,
							WorldHeight-175),
					300,
					50,
					true);

			selectLevelBtn.FontSize = selectLevelBtn.Height * 0.9f; 
			selectLevelBtn.textAlign = GLFont.TextAlign.Right;
			selectLevelBtn.TextFont = GameResources.Fonts.BoldFont;
			selectLevelBtn.TextShift.y = -selectLevelBtn.Height * 0.20f;
			selectLevelBtn.RecalcSize();
			selectLevelBtn.addClickEventListener(new ActionEventListener() {				
				public void Raise(ActionEvent evt) {
					// Only the flag is set here. Draw and the touch handlers read it to show the
					// selector and route input to it.
					LevelSelectorShown = true;					
				}
			});
			Controls.add(selectLevelBtn);
			
			
			Button achievementsBtn = new Button(MalevichRenderer.App.getResources().getString(R.string.menu_achievements),
					new Vec2(WorldWidth-165,
							WorldHeight-125),
							300,
							50,
							true);

			achievementsBtn.FontSize = achievementsBtn.Height * 0.9f; 
			achievementsBtn.textAlign = GLFont.TextAlign.Right;
			achievementsBtn.TextFont = GameResources.Fonts.BoldFont;
			achievementsBtn.TextShift.y = -achievementsBtn.Height * 0.20f;
			achievementsBtn.RecalcSize();
			achievementsBtn.addClickEventListener(new ActionEventListener() {				
				public void Raise(ActionEvent evt) {
					Parent.SetRenderActivity(new AchievementViewRenderActivity(Parent));
				}
			});
			Controls.add(achievementsBtn);

			Button optionsBtn = new Button(MalevichRenderer.App.getResources().getString(R.string.menu_options),
					new Vec2(WorldWidth-165,
							WorldHeight-75),
					300,
					50,
					true);		
			optionsBtn.FontSize = optionsBtn.Height * 0.9f; 
			optionsBtn.textAlign = GLFont.TextAlign.Right;
			optionsBtn.TextFont = GameResources.Fonts.BoldFont;
			optionsBtn.TextShift.y = -optionsBtn.Height * 0.20f;
			optionsBtn.RecalcSize();
			optionsBtn.addClickEventListener(new ActionEventListener() {				
				public void Raise(ActionEvent evt) {
					selectedScreen = 1;
				}
			});
			Controls.add(optionsBtn);

			Button exitBtn = new Button(MalevichRenderer.App.getResources().getString(R.string.menu_exit),
					new Vec2(WorldWidth-165,
							WorldHeight-25),
					300,
					50,
					true);
			exitBtn.FontSize = exitBtn.Height * 0.9f; 
			exitBtn.textAlign = GLFont.TextAlign.Right;
			exitBtn.TextFont = GameResources.Fonts.BoldFont;
			exitBtn.TextShift.y = -exitBtn.Height * 0.20f;
			exitBtn.RecalcSize();
			exitBtn.addClickEventListener(new ActionEventListener() {				
				public void Raise(ActionEvent evt) {
					SwitchBack();
				}
			});
			Controls.add(exitBtn);
			
			
			// Options-screen controls add one level width to x, so they appear only when
			// controlsShift reaches the level width.
			Button backBtn = new Button(MalevichRenderer.App.getResources().getString(R.string.menu_back),
					new Vec2(WorldWidth+75,
							WorldHeight-25),
					120,
					50,
					true);
			backBtn.FontSize = backBtn.Height * 0.9f; 
			backBtn.textAlign = GLFont.TextAlign.Left;
			backBtn.TextFont = GameResources.Fonts.BoldFont;
			backBtn.TextShift.y = -backBtn.Height * 0.20f;
			backBtn.RecalcSize();
			backBtn.addClickEventListener(new ActionEventListener() {				
				public void Raise(ActionEvent evt) {
					selectedScreen = 0;
				}
			});
			Controls.add(backBtn);

			Slider volSlider = new Slider(MalevichRenderer.App.getResources().getString(R.string.menu_soundvol),
					new Vec2(WorldWidth-165 + WorldWidth,
							WorldHeight-85),
							300,
							50);
			volSlider.FontSize = volSlider.Height * 0.7f;
			volSlider.Value = ServiceLocator.Settings.getSoundVolume();
			// Each change is saved immediately, and a sample sound is played at the new volume as
			// feedback.
			volSlider.addValueChangeEventListener(new ValueChangeEventListener() {				
				public void Raise(ValueChangeEvent evt) {
					ServiceLocator.Settings.setSoundVolume(evt.Value);
					ServiceLocator.SoundManager.PlaySound(R.raw.pickup_coin);
				}
			});
			Controls.add(volSlider);
			
			
			
			
			
			
			ToggleButton vibrationBtn = new ToggleButton(MalevichRenderer.App.getResources().getString(R.string.menu_vibration),
					new Vec2(WorldWidth-140 + WorldWidth,
							WorldHeight-25),
					250,
					50,
					true);
			vibrationBtn.FontSize = vibrationBtn.Height * 0.7f; 
			vibrationBtn.textAlign = GLFont.TextAlign.Left;
			vibrationBtn.TextFont = GameResources.Fonts.BoldFont;
			vibrationBtn.TextShift.y = -vibrationBtn.Height * 0.10f;
			vibrationBtn.Value = ServiceLocator.Settings.IsVibrationOn();
			vibrationBtn.addClickEventListener(new ToggleEventListener() {				
				public void Raise(ToggleEvent evt) {
					ServiceLocator.Settings.setIsVibrationOn(evt.Value);
					// Each toggle saves the setting and triggers a short vibration.
					ServiceLocator.HAL.Vibrate(75);
				}
			});
			Controls.add(vibrationBtn);
			
			AccelerometerCalibrator calibrator = new AccelerometerCalibrator(MalevichRenderer.App.getResources().getString(R.string.menu_click_to_calibrate),
					new Vec2(WorldWidth-165 + WorldWidth,
							WorldHeight-200),
					75,
					35,
					300
					);
			
			calibrator.addClickEventListener(new ActionEventListener() {				
				public void Raise(ActionEvent evt) {
					// The current raw accelerometer reading becomes the calibration reference.
					ServiceLocator.HAL.SetAccelerometerCalibration(ServiceLocator.HAL.PureAcceleration);
				}
			});
			Controls.add(calibrator);
			
	
			
			// -1 means there is no previous selector to take the scroll from
			float prevScroll = -1;
			if (LevelSelectorControl != null) {
				prevScroll = LevelSelectorControl.Scroll;
			}
			
			// The height is 60% of the level height, capped at 300. A level 320 high gives 192,
			// and one 600 high gives 300.
			float LevelSelectorHeight = WorldHeight * 0.6f; 
			if (LevelSelectorHeight>300)
				LevelSelectorHeight = 300;
			LevelSelectorControl = new LevelSelector(new Vec2(WorldWidth*0.5f, WorldHeight*0.5f), WorldWidth * 1.0f, LevelSelectorHeight);
			// The new selector keeps the scroll of the one it replaces, so a rebuild does not jump
			// the list back to the start.
			if (prevScroll != -1) {
				LevelSelectorControl.Scroll = prevScroll;
			}
			LevelSelectorControl.addLevelSelectEventListener(new LevelSelectEventListener() {				
				public void Raise(LevelSelectEvent evt) {
					Parent.SetRenderActivity(new GameRenderActivity(Parent, evt.Value));				
				}
			});
			LevelSelectorControls.add(LevelSelectorControl);
			
			
			// The bulb restarts at rest, below and left of the pivot, and the string physics then
			// swings it from there.
			LightBulb_Position = new Vec2(WorldWidth*0.3f,WorldHeight*0.7f);
			LightBulb_Velocity = new Vec2(0,0);
			
			
		}
	}
}
