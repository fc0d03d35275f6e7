/*
 * Draws a scrolling list of achievements in screen-pixel space, under a header bar that shows the
 * OpenFeint login state and an unlocked-count progress bar. Each Draw call recounts unlocks every
 * few frames, paints a tiled background, applies inertial scrolling, draws only the rows on
 * screen, and then draws the header on top. The touch callbacks feed Scroll and ScrollVel, and
 * OnTap sends header taps to OpenFeint initialization or its dashboard. Quad geometry and row
 * heights depend on screen size and dpi, so CreateShapes must run again after every size change.
 */
package com.melvezo.darkmaze.render.renderactivities;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.achievements.AchievementManager;
import com.melvezo.darkmaze.achievements.OpenFeintWrapper;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.GLFont;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.HUD;
import com.melvezo.darkmaze.render.MalevichRenderer;
import com.melvezo.darkmaze.render.Quad;

import javax.microedition.khronos.opengles.GL10;

public class AchievementViewRenderActivity extends RenderActivity {
	/**
	 * CreateShapes sets the geometry of the background, block and topBlock quads.
	 * UpdateAchievementsUnlocked reshapes progressBar.
	 */
	Quad background=new Quad(false);
	Quad block=new Quad(false);
	Quad topBlock=new Quad(false);
	Quad progressBar=new Quad(false);
	
	/**
	 * Row height in pixels. CreateShapes replaces this starting value using the display dpi.
	 */
	float BlockHeight=96;
	/**
	 * Scroll is the pixel offset of the content from the top, clamped in Draw. ScrollVel is in
	 * pixels per second and is applied only while IsScrolling is false.
	 */
	float Scroll=0;
	float ScrollVel=0;
	/**
	 * True while a finger is down. Because it starts true, no inertia is applied until the first
	 * touch ends.
	 */
	boolean IsScrolling=true;
	float TopBlockHeight=0;
	int AchievementsUnlocked=0;
	protected MalevichRenderer Parent;
	
	int ScreenWidth;
	int ScreenHeight ;
	
		public AchievementViewRenderActivity(MalevichRenderer parent)
		 {
			super(parent);
			Parent=parent;
			// Default size until OnScreenSizeChanged supplies the real one.
			ScreenWidth=320;
			ScreenHeight=480;
			CreateShapes();
			UpdateAchievementsUnlocked();
		 }

	 /**
	  * Counts achievements at 100 percent or more and crops progressBar to that fraction. For
	  * example, 3 of 12 unlocked gives 0.25, and the bar spans x from -0.5 to -0.25.
	  */
	 void UpdateAchievementsUnlocked()
	{
		AchievementsUnlocked=0;
		for (int i=0;i<ServiceLocator.AchievementManager.Achievements.size();++i)
		{
			AchievementManager.Achievement ach=ServiceLocator.AchievementManager.Achievements.elementAt(i);
			if (ach.CompletenessPercent>=100.0f) AchievementsUnlocked++;
		}
		
		float percent=(float)AchievementsUnlocked/ServiceLocator.AchievementManager.Achievements.size();
		if (percent<0) percent=0;
		if (percent>1) percent=1;
		
		// Texture u is scaled by the same fraction, so the bar texture is cropped rather than
		// squeezed.
		progressBar.SetTexCoords(new float[] {
				0, 0,
				percent*1, 0,
				percent*1, 1,
				0, 1
			});
			
			// The left edge stays at -0.5 of a unit quad centered on the origin, so after
			// DrawTopBar scales it by mw the bar grows rightward from the track's left end.
			progressBar.SetVertCoords(new float[]{
				-0.5f, -0.5f,
				-0.5f+percent*1, -0.5f,
				-0.5f+percent*1, 0.5f,
				-0.5f, 0.5f
			});
	}
	 
	/**
	 * Counts down once per frame. When it reaches zero the unlock count is refreshed and the
	 * counter resets, so recounting happens every fifth frame instead of every frame.
	 */
	int updateCounter=5;
	 @Override
	 public void Draw(GL10 gl,float FrameTime) {
		 ServiceLocator.SoundManager.UpdateSoundSource();
		 if (updateCounter<=0) {
			 UpdateAchievementsUnlocked();
			 updateCounter=5;
		 }
		 updateCounter--;
		 
				gl.glClearColor(0, 0, 0, 0);
		        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		        gl.glColor4f(1,1,1,1);
		        gl.glEnable(GL10.GL_TEXTURE_2D);
			
			gl.glEnable(GL10.GL_BLEND);
			
			
		    gl.glMatrixMode(GL10.GL_PROJECTION);
		    gl.glLoadIdentity();
		    
		    // Top is 0 and bottom is ScreenHeight, so y grows downward in pixels, matching the
		    // touch coordinates used by OnTap.
		    gl.glOrthof(0 , ScreenWidth  , ScreenHeight  , 0, -1, 1);
		    
		    
		    gl.glMatrixMode(GL10.GL_MODELVIEW);
		    gl.glLoadIdentity();

			gl.glBindTexture(GL10.GL_TEXTURE_2D,GameResources.Textures.BackgroundTexture[7]);
			gl.glColor4f(0.15f,0.15f,0.15f,1);
			background.Draw(gl);
			
			
			// Inertia moves the list only after the finger has lifted.
			if (!this.IsScrolling)
				this.Scroll+=this.ScrollVel*FrameTime;
			
			// Damp the scroll velocity over time
			if (1-3.f*FrameTime>0) ScrollVel*=1-3.f*FrameTime;
			else ScrollVel=0;
			
			// Clamps to the bottom of the content, which is all rows plus the header. With 10 rows
			// of 128, a 96 header and a 480 screen, the maximum Scroll is 1376 - 480 = 896. The
			// zero clamp runs after this one, so content shorter than the screen ends at Scroll 0.
			if (Scroll+ScreenHeight>ServiceLocator.AchievementManager.Achievements.size()*BlockHeight+TopBlockHeight)
				Scroll=ServiceLocator.AchievementManager.Achievements.size()*BlockHeight+TopBlockHeight-ScreenHeight;
			if (Scroll<0) Scroll=0;
			
			// First row that is not fully above the screen. With Scroll 400, header 96 and
			// BlockHeight 128, (400 - 96) / 128 gives 2, and row 2 sits at y = -48, partly
			// visible. While the header is still visible the value is negative and is clamped to
			// 0.
			int startIdx=(int)((Scroll-TopBlockHeight)/BlockHeight);
			if (startIdx<0) startIdx=0;
			for (int i=startIdx;i<ServiceLocator.AchievementManager.Achievements.size();++i)
			{
				// Stop once the rows go below the bottom of the screen
				if (TopBlockHeight+(-Scroll+i*BlockHeight)>ScreenHeight) break;
				gl.glPushMatrix();
				// Row top equals the header height, minus the scroll, plus i rows.
				gl.glTranslatef(0, TopBlockHeight+(-Scroll+i*BlockHeight), 0);
				
				gl.glBindTexture(GL10.GL_TEXTURE_2D,GameResources.Textures.BackgroundTexture[7]);
				// Alternating shades: even rows use 0.15 gray and odd rows use 0.30.
				gl.glColor4f(0.15f+0.15f*(i%2),0.15f+0.15f*(i%2),0.15f+0.15f*(i%2),1);
				block.Draw(gl);
				
				gl.glPushMatrix();
				// Squashes the row quad to 2 pixels tall and draws it black and untextured, giving
				// a divider line at the row's top.
				gl.glScalef(1, 2.0f/BlockHeight, 1);
				gl.glColor4f(0,0,0,1);
				gl.glDisable(GL10.GL_TEXTURE_2D);
				block.Draw(gl);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glPopMatrix();
				gl.glColor4f(1,1,1,1);
				
				
				AchievementManager.Achievement ach=ServiceLocator.AchievementManager.Achievements.elementAt(i);
				// The box is drawn in the row's translated frame, using the full screen width and
				// the row height.
				ServiceLocator.AchievementManager.DrawAchievementBox(gl, ach,ScreenWidth,BlockHeight);
				
				gl.glPopMatrix();
			}					
			
			// The header is drawn last so it covers any rows scrolled beneath it.
			DrawTopBar(gl);
			
	}
	 
	 
	 
	 void DrawTopBar(GL10 gl)
	 { gl.glPushMatrix();
		// The header moves with Scroll, so it scrolls off the top together with the list.
		gl.glTranslatef(0, -Scroll, 0);
		gl.glColor4f(1,1,1,1);
		gl.glBindTexture(GL10.GL_TEXTURE_2D,  GameResources.Textures.UIAchievementTopTexture);
		topBlock.Draw(gl);
		// Shows the login prompt when OpenFeint is disabled or when the header has fully scrolled
		// away. Otherwise it shows the connection or user status.
		if (!ServiceLocator.AchievementManager.IsOpenfeintEnabled|| Scroll>=TopBlockHeight)
		{
			String text=MalevichRenderer.App.getResources().getString(R.string.TapToLogIntoOpenFeint);
			{	
				gl.glPushMatrix();
				gl.glTranslatef(TopBlockHeight*0.5f, TopBlockHeight*.5f, 0);
				gl.glScalef(TopBlockHeight*0.9f, TopBlockHeight*0.9f, 1);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.UIOpenFeintIconTexture);
				MalevichRenderer.RenderQuad.Draw(gl);
				gl.glPopMatrix();
				float textSize=TopBlockHeight*0.28f;
				gl.glPushMatrix();
				{					
					// Each string is printed twice: first black, offset 2 pixels right and down as
					// a shadow, then white at the base position.
					gl.glTranslatef(TopBlockHeight+2, TopBlockHeight*.5f+0.4f*textSize+2, 0);
					gl.glScalef(textSize, textSize, 1);
					gl.glColor4f(0,0,0,1);
					GameResources.Fonts.BoldFont.PrintInBox(gl, text, GLFont.TextAlign.Left,textSize,4+(ScreenWidth-TopBlockHeight),GLFont.TextVerticalAlign.Center);
				}
				gl.glPopMatrix();
				gl.glPushMatrix();
				{					
					gl.glTranslatef(TopBlockHeight, TopBlockHeight*.5f+0.4f*textSize, 0);
					gl.glScalef(textSize, textSize, 1);
					gl.glColor4f(1,1,1,1);
					GameResources.Fonts.BoldFont.PrintInBox(gl, text, GLFont.TextAlign.Left,textSize,4+(ScreenWidth-TopBlockHeight),GLFont.TextVerticalAlign.Center);
				}
				gl.glPopMatrix();
			}
		} else
		{
			// While loading is not ready, the text reads Connecting, or UnableToConnect once an
			// error is reported.
			if (!OpenFeintWrapper.IsLoadingReady())
			{
				String text=MalevichRenderer.App.getResources().getString(R.string.Connecting);
				if (OpenFeintWrapper.IsError()) text=MalevichRenderer.App.getResources().getString(R.string.UnableToConnect);
				gl.glPushMatrix();
				gl.glTranslatef(TopBlockHeight*0.5f, TopBlockHeight*.5f, 0);
				gl.glScalef(TopBlockHeight*0.9f, TopBlockHeight*0.9f, 1);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.UIOpenFeintIconTexture);
				MalevichRenderer.RenderQuad.Draw(gl);
				gl.glPopMatrix();
				
				float textSize1=TopBlockHeight*0.28f;
				gl.glPushMatrix();
				{					
					
					gl.glTranslatef(TopBlockHeight+2, TopBlockHeight*.5f+0.4f*textSize1+2, 0);
					gl.glScalef(textSize1, textSize1, 1);
					gl.glColor4f(0,0,0,1);
					GameResources.Fonts.BoldFont.Print(gl, text, GLFont.TextAlign.Left);
				}
				gl.glPopMatrix();
				gl.glPushMatrix();
				{					
					
					gl.glTranslatef(TopBlockHeight, TopBlockHeight*.5f+0.4f*textSize1, 0);
					gl.glScalef(textSize1, textSize1, 1);
					gl.glColor4f(1,1,1,1);
					GameResources.Fonts.BoldFont.Print(gl, text, GLFont.TextAlign.Left);
				}
				gl.glPopMatrix();
				
			}
			else
			{
			
				gl.glPushMatrix();
				// The small OpenFeint icon sits near the right edge, where OnTap's right-side hit
				// zone expects it.
				gl.glTranslatef(ScreenWidth-TopBlockHeight*.3f, TopBlockHeight*.5f, 0);
				gl.glScalef(TopBlockHeight*0.6f, TopBlockHeight*0.6f, 1);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.UIOpenFeintIconTexture);
				MalevichRenderer.RenderQuad.Draw(gl);
				gl.glPopMatrix();
				
				// Becomes nonzero only when a user icon is drawn, pushing the name and progress
				// bar to the right.
				float uiShift=0;
				float textSize1 = TopBlockHeight * 0.28f;
				if (OpenFeintWrapper.IsNotLoggedIn())
				{
					String text=MalevichRenderer.App.getResources().getString(R.string.TapToLogIntoOpenFeint);
					gl.glPushMatrix();
					{					
						gl.glTranslatef(7+uiShift, 1.1f*textSize1+2, 0);
						gl.glScalef(textSize1, textSize1, 1);
						gl.glColor4f(0,0,0,1);
						GameResources.Fonts.BoldFont.Print(gl, text, GLFont.TextAlign.Left);
					}
					gl.glPopMatrix();
					gl.glPushMatrix();
					{					
						gl.glTranslatef(5+uiShift, 1.1f*textSize1, 0);
						gl.glScalef(textSize1, textSize1, 1);
						gl.glColor4f(1,1,1,1);
						GameResources.Fonts.BoldFont.Print(gl, text, GLFont.TextAlign.Left);
					}
					gl.glPopMatrix();
				}
				else
				{
					{
						int texture=OpenFeintWrapper.GetUserIconTexture(gl);
						// A value of -1 means no user icon, so the text keeps the plain left
						// margin.
						if (texture!=-1) {
							gl.glPushMatrix();
							gl.glTranslatef(TopBlockHeight*.5f, TopBlockHeight*.5f, 0);
							gl.glScalef(TopBlockHeight*0.9f, TopBlockHeight*0.9f, 1);
							
							gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.UIFrameTexture);
							MalevichRenderer.RenderQuad.Draw(gl);
							// The frame is drawn first, then the user icon at 92 percent of the
							// frame size on top of it.
							gl.glScalef(0.92f, 0.92f, 1);
							gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
							MalevichRenderer.RenderQuad.Draw(gl);
							gl.glPopMatrix();
							
							uiShift=TopBlockHeight*0.95f;
						}
						
					}
					gl.glPushMatrix();
					{					
						
						gl.glTranslatef(7+uiShift, 1.1f*textSize1+2, 0);
						gl.glScalef(textSize1, textSize1, 1);
						gl.glColor4f(0,0,0,1);
						GameResources.Fonts.BoldFont.Print(gl, OpenFeintWrapper.OFCurrentUser.name, GLFont.TextAlign.Left);
					}
					gl.glPopMatrix();
					gl.glPushMatrix();
					{					
						gl.glTranslatef(5+uiShift, 1.1f*textSize1, 0);
						gl.glScalef(textSize1, textSize1, 1);
						gl.glColor4f(1,1,1,1);
						GameResources.Fonts.BoldFont.Print(gl, OpenFeintWrapper.OFCurrentUser.name, GLFont.TextAlign.Left);
					}
					gl.glPopMatrix();
					
				}
					
					{
							// The bar runs from the left margin after uiShift to short of the
							// right icon, and mx is its center because the quads are centered.
							// With width 320, header 96 and uiShift 0, mw is 320 - 67.2 - 10 =
							// 242.8 and mx is 126.4.
							float mw=ScreenWidth-TopBlockHeight*.7f-uiShift-10;
							float mh=TopBlockHeight*0.1f;
							float mx=5+uiShift+0.5f*mw;
							gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.SliderTexture);
							gl.glPushMatrix();
							gl.glTranslatef(mx, TopBlockHeight*0.8f, 0);
							gl.glScalef(mw, mh, 1);
							gl.glColor4f(0,0,0,1);
							// A black track is drawn at full width, then the orange progressBar
							// over its left fraction.
							MalevichRenderer.RenderQuad.Draw(gl);
							gl.glColor4f(1,0.5f,0.1f,1);
							progressBar.Draw(gl);
							gl.glColor4f(1,1,1,1);
							gl.glPopMatrix();
							
						
						
						gl.glPushMatrix();
						gl.glTranslatef(mx, TopBlockHeight*0.72f, 0);
						gl.glScalef(TopBlockHeight*0.15f, TopBlockHeight*0.15f, 1);
						gl.glColor4f(1,1,1,1);
						// Shows unlocked over total, centered just above the bar.
						GameResources.Fonts.BoldFont.Print(gl, "" + Integer.toString(AchievementsUnlocked) + "/" + Integer.toString(ServiceLocator.AchievementManager.Achievements.size()), GLFont.TextAlign.Center);
						gl.glPopMatrix();
					}
					
				}
			}
		
		gl.glPopMatrix();
	
	 }
	
	 @Override
	public void OnPinchToZoom(float DistanceDelta) {
		 
	}


	@Override
	public void OnResume() {
		
	}


	@Override
	public void OnScreenSizeChanged(int newScreenWidth, int newScreenHeight) {
		// A size change also resizes the HUD and rebuilds every quad, because their vertices are
		// in pixels.
		HUD.SetSize(newScreenWidth, newScreenHeight);
		ScreenWidth=newScreenWidth;
		ScreenHeight=newScreenHeight;
		CreateShapes();
	}


	@Override
	public void OnStartTouch(Vec2 pos) {
		// Touching down stops inertia. Draw ignores ScrollVel until the touch ends.
		ScrollVel=0;
		IsScrolling=true;
	}
	
	@Override
	public void OnTap(Vec2 touchPoint) {
		if (!ServiceLocator.AchievementManager.IsOpenfeintEnabled)
		{
			{
			// Touch y is in screen space, so adding Scroll converts it to content space, where the
			// header occupies 0 to TopBlockHeight.
			if (touchPoint.y+Scroll<TopBlockHeight) {
				// Initialization is posted through runOnUiThread. The flag is set right away, so
				// the next tap follows the enabled branch.
				MalevichRenderer.App.runOnUiThread( new Runnable() {
					public void run(){
						OpenFeintWrapper.Initialize(ServiceLocator.Context);
					}
				});
				ServiceLocator.AchievementManager.IsOpenfeintEnabled=true;
				}
			}
		}
		else
		{
			if (OpenFeintWrapper.IsLoadingReady())
			{
				if (OpenFeintWrapper.IsNotLoggedIn())
				{
					if (touchPoint.y+Scroll<TopBlockHeight)
						MalevichRenderer.App.runOnUiThread( new Runnable() {
							public void run(){
								OpenFeintWrapper.OpenDashboard();
							}
						});
				}
				else
				{
					if (touchPoint.y+Scroll<TopBlockHeight)
					{
						// Once logged in, only taps over the right icon area or the left avatar
						// area open the dashboard.
						if (touchPoint.x>ScreenWidth-TopBlockHeight*0.66f|| touchPoint.x<TopBlockHeight)
							MalevichRenderer.App.runOnUiThread( new Runnable() {
								public void run(){
									OpenFeintWrapper.OpenDashboard();
								}
							});
					}
				}
			
			}
		}
		
	}
	@Override
	public void OnMove(Vec2 pos, Vec2 movement) {
		// The content follows the drag. Velocity keeps half its old value and adds ten times the
		// movement. For example, with movement.y of -5 and a velocity of 0, Scroll rises by 5 and
		// ScrollVel becomes 50.
		Scroll-=movement.y;
		ScrollVel*=0.5f;
		ScrollVel-=movement.y*10;
		
	}

	@Override
	public void OnEndTouch(Vec2 pos, Vec2 movement) {
		// Lifting the finger lets Draw apply the accumulated ScrollVel with damping.
		IsScrolling=false;
	}
	@Override
	public void OnProcessResume(GL10 gl) {
	}

	public void CreateShapes()
	{
		// Heights scale with horizontal dpi. At 180 dpi a row is 128 pixels and the header 96; at
		// 240 dpi they are about 170.7 and 128.
		BlockHeight=128*ServiceLocator.HAL.DisplayMetrics.xdpi/180;
		TopBlockHeight=96*ServiceLocator.HAL.DisplayMetrics.xdpi/180;
		
				background.SetVertCoords(new float[] {
		                0.0f, 0.0f,
		                ScreenWidth, 0.0f,
		                ScreenWidth, ScreenHeight,
		                0.0f, ScreenHeight
		              });
		            // One texture unit covers 256 pixels, so the texture keeps a fixed pixel scale
		            // instead of stretching to the screen.
		            background.SetTexCoords(new float[] {
		                0.0f, 0.0f,
		                ScreenWidth/256.0f, 0.0f ,
		                ScreenWidth/256.0f , ScreenHeight/256.0f,
		                0.0f , ScreenHeight/256.0f
		              });
		            
		            block.SetVertCoords(new float[] {
			                0.0f, 0.0f,
			                ScreenWidth, 0.0f,
			                ScreenWidth, BlockHeight,
			                0.0f, BlockHeight
			              });
			            block.SetTexCoords(new float[] {
			                0.0f, 0.0f,
			                ScreenWidth/256.0f, 0.0f ,
			                ScreenWidth/256.0f , BlockHeight/256.0f,
			                0.0f , BlockHeight/256.0f
			              });
			            
			            topBlock.SetVertCoords(new float[] {
				                0.0f, 0.0f,
				                ScreenWidth, 0.0f,
				                ScreenWidth, TopBlockHeight,
				                0.0f, TopBlockHeight
				              });
			            // The texture's v range fits the header height, and u spans width / height
			            // / 2. For example, 320 / 96 / 2 is about 1.67.
			            topBlock.SetTexCoords(new float[] {
								0.0f, 0.0f,
								ScreenWidth/TopBlockHeight/2, 0.0f ,
								ScreenWidth/TopBlockHeight/2 , 1.0f,
								0.0f , 1.0f
			              });
	}

	@Override
	public boolean OnBackPressed(boolean forced) {
		return false;
	}

	@Override
	public void OnExitActivity() {
		// Sounds are stopped both when leaving and when another activity overlaps this one.
		ServiceLocator.SoundManager.StopAll();
	}

	@Override
	public void OnOverlapped() {
		ServiceLocator.SoundManager.StopAll();	 
	}

	@Override
	public boolean OnCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		return false;
	}

	@Override
	public boolean OnOptionsItemSelected(MenuItem item) {
		return false;
	}

}
