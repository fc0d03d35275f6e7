/*
 * Draws the 2D overlay over the 3D game world: timed text messages, pause and level-result
 * banners, the level title, queued achievement popups, a pulsing red alarm tint and a separate
 * loading screen. All state is static and shared. SetSize must run first because Draw and
 * DrawLoadingScreen build a pixel-space projection from width and height. Update advances message
 * timers and the title, fade, achievement and alarm animations once per frame, and Draw only reads
 * that state. Messages come in through AddString and are dropped by Update when their time runs
 * out; achievements are shown one at a time from the head of AchievementToDisplay.
 */
package com.melvezo.darkmaze.render;

import android.content.res.Resources;

import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.achievements.AchievementManager.Achievement;
import com.melvezo.darkmaze.game.Level.LevelStatuses;
import com.melvezo.darkmaze.game.Message;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.GLFont.TextAlign;
import com.melvezo.darkmaze.render.GLFont.TextVerticalAlign;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for HUD. Managed globally (every method is static)
 * Draw everything except 3d gameworld.
 * SetSize should be called when HUD size changes.
 *
 */
public class HUD {

	protected static Quad RenderQuad = new Quad(true);
 	/* dimensions of rendering surface */
	private static int width;
	/**
	 * Both stay zero until SetSize is called; every screen position and font size in Draw is a
	 * fraction of these.
	 */
	private static int height;
	/* messages to be displayed */
	private static Vector<Message> messages = new Vector<Message>();
 	/* if debug hud should be rendered */
	private static boolean debug;

	/**
	 * Shared by the screen fade and the achievement popup. For achievements, Normal holds the
	 * popup open, FadingOut shrinks it away and FadingIn brings the next one in.
	 */
	public enum AnimModes {
		Normal, FadingOut, FadingIn
	};

	/* mode of screen fading in or out*/
	public static AnimModes FadeoutMode = AnimModes.Normal;
	/* progress of screen fading */
	public static float FadeoutAnim = 0.0f;
	/**
	 * AlarmAnimation is the alpha of the red overlay. AnimationDelta is its rate of change per
	 * second, and its sign flips at the bounds below.
	 */
	private static boolean AlarmMode = false;
	private static float AlarmAnimation = 0.0f, AnimationDelta = 0.0f, AlarmTime = 0.0f;

	/**
	 * Starting at 1.0 and falling at 2 per second, the alpha passes below 0.1 after about 0.45 s,
	 * then rises past 0.65 after about 0.28 s more. It keeps bouncing in that band, overshooting
	 * by at most one frame's step.
	 */
	private static final float MaxAlarmValue = 0.65f;
	private static final float MinAlarmValue = 0.1f;
	private static final float AlarmSpeed = 2.0f;
	
	/*achievement animation info*/
	public static float AchievementAnim = 0.0f;
	public static AnimModes AchievementAnimMode = AnimModes.Normal;
	/**
	 * Popup queue: element 0 is the achievement currently animated, and Update removes it when its
	 * fade-out ends.
	 */
	public static Vector<Achievement> AchievementToDisplay = new Vector<Achievement>();

	/*level title animation*/
	public static float TitleAnim = 0.0f;	

	/**
	 * Set size of HUD.
	 * @param width	Width in pixels
	 * @param height Height in pixels
	 */
	public static void SetSize(int width, int height) {
		HUD.width = width;
		HUD.height = height;
	}

	/**
	 * Set HUD debug mode
	 * @param value If debug mode should be enabled
	 */
	public static void SetDebugMode(boolean value) {
		HUD.debug = value;
	}

	/**
	 * Adds message to displayed messages list. Message will be automatically removed from list after it's displayed
	 * @param message	Message text
	 * @param position	Position in world coordinates, or as a fraction of screen size
	 * @param duration	Duration in seconds. 
	 * @param useTarget	If position is given in world coordinates
	 * @param arrowDir	Arrow direction
	 * @param arrowPos	Position of arrow. If null no arrow will be displayed
	 * @param fontScale	Scaling factor
	 * @param delay		Delay in seconds before message will be displayed	
	 */
	public static void AddString(String message, Vec2 position,
			float duration, boolean useTarget, Vec2 arrowDir, Vec2 arrowPos, float fontScale, float delay) {
		// Draw uses the message's UseGlobalCoordinates flag to choose the pass: unset means
		// Position is a screen fraction, set means world coordinates drawn with the caller's
		// matrices.
		messages.add(new Message(position, message, duration, useTarget, arrowDir, arrowPos, fontScale, delay));
	}

	/**
	 * Clear all messages in list
	 */
	public static void ClearMessages() {
		messages.clear();
	}
	
	/**
	 * Turning the alarm on or off restarts the pulse at full alpha, heading down.
	 */
	public static void SetAlarmMode(boolean value)
	{
		AlarmMode = value;
		AlarmAnimation = 1.0f;
		AlarmTime = 0.0f;
		AnimationDelta = -AlarmSpeed;
	}

	/**
	 * Update HUD. Updates messages list and removes old messages if necessary. Updates any animations
	 * @param seconds Frame time in seconds
	 */
	public static void Update(float seconds) {
		// Delay counts down first, and the frame where it reaches zero does not also consume
		// display time. Any negative leftover delay is discarded.
		for (int i = 0; i < messages.size(); i++) {
			Message p = messages.elementAt(i);
			if (p.Delay > 0) {
				p.Delay -= seconds;
				continue;
			}
			p.DisplayTime = p.DisplayTime - seconds;
			if (p.DisplayTime < 0) {
				// i is decremented so that the element shifted into slot i is not skipped on the
				// next iteration.
				messages.remove(i);
				i--;
			}
		}
		// TitleAnim can dip slightly below zero for one frame. It is clamped on the next call, and
		// Draw only checks for a value above zero.
		if(TitleAnim > 0.0f)
		{
			TitleAnim -= seconds;
		} else
		{
			TitleAnim = 0.0f;
		}			
		
		// Both fades advance at 0.75 per second, so a full fade takes about 1.33 s. FadingOut
		// holds at 1.0 afterwards, while FadingIn switches back to Normal and resets to 0 once it
		// passes 1.0.
		if(FadeoutMode != AnimModes.Normal)
		{
			if(FadeoutMode == AnimModes.FadingOut)
				FadeoutAnim += seconds*0.75f;
			if(FadeoutMode == AnimModes.FadingIn)
			{
				FadeoutAnim += seconds*0.75f;
				if(FadeoutAnim > 1.0f)
				{
					FadeoutMode = AnimModes.Normal;
					FadeoutAnim = 0.0f;
				}
			}
			if(FadeoutAnim < 0.0f)
				FadeoutAnim = 0.0f;
			if(FadeoutAnim > 1.0f)
				FadeoutAnim = 1.0f;
		}
		
		// Each popup phase lasts one second of AchievementAnim: Normal leads to FadingOut, and
		// FadingOut removes the head. If another achievement is still queued, it starts in
		// FadingIn and then goes to Normal.
		if(AchievementToDisplay.size() > 0)
		{
			AchievementAnim += seconds;
			if(AchievementAnim > 1.0f)
			{
				switch(AchievementAnimMode)
				{
				case Normal:
					AchievementAnim -= seconds*0.5f;
					AchievementAnimMode = AnimModes.FadingOut;
					AchievementAnim = 0.0f;
				break;
				case FadingIn:
					AchievementAnimMode = AnimModes.Normal;
					AchievementAnim = 0.0f;
				break;
				case FadingOut:
					AchievementToDisplay.remove(0);
					if(AchievementToDisplay.size() > 0)
					{
						AchievementAnimMode = AnimModes.FadingIn;
						AchievementAnim = 0.0f;
					}
				break;
				}
				
			}
			if(AchievementAnim < 0.0f)
				AchievementAnim = 0.0f;
		}
		
		// Ping-pongs AlarmAnimation between MinAlarmValue and MaxAlarmValue while the alarm is on.
		// The value freezes when it is off.
		if(AlarmMode)
		{
			AlarmAnimation += AnimationDelta*seconds;
			if(AlarmAnimation < MinAlarmValue)
			{
				AnimationDelta = AlarmSpeed;
			} else
			if(AlarmAnimation > MaxAlarmValue)
			{
				AnimationDelta = -AlarmSpeed;
			}
		}
	}

	/**
	 * Starts intro title animation
	 */
	public static void StartTitleAnimation() {
		TitleAnim = 3.0f;
	}
	
	/**
	 * Draw everything. Takes care of OpenGL states
	 * @param gl GL instance
	 * @param renderer Renderer
	 * @param cam	Current camera
	 */
	public static void Draw(GL10 gl, MalevichRenderer renderer, Camera cam) {
		// Sizes scale with screen height; for example, at 480 px they are 72, 43.2 and 28.8 px.
		final float BigFontSize = (height*0.15f);
		final float FontSize = (height * 0.09f);
		final float SmallFontSize = (height * 0.06f);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		// Bottom and top are swapped, so the origin is top-left with y pointing down and
		// translations are in pixels. The pushed projection is popped again before the world-space
		// messages are drawn.
		gl.glOrthof(0, width, height, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		if (debug)
			ShowDebugHUD(gl, renderer);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		/* render all messages except reverse ones*/
		for (int i = 0; i < messages.size(); i++) {
		    Message p = messages.elementAt(i);
		    if(p.UseGlobalCoordinates == true)
		    	continue;
	    	gl.glPushMatrix();
	    	gl.glLoadIdentity();
	    	gl.glTranslatef(p.Position.x * width, p.Position.y * height, 0); 
	    	gl.glScalef(p.FontScale * SmallFontSize, p.FontScale * SmallFontSize, 1);
	    	float alpha = 1.0f;
	    	if(p.DisplayTime < 0.5)
	    		alpha = p.DisplayTime*2.0f;
	    	if(p.DisplayTime > p.TotalDisplayTime - 0.5)
	    		alpha = (p.TotalDisplayTime - p.DisplayTime)*2.0f;
	    	gl.glColor4f(1,1,1,alpha);
	    	GameResources.Fonts.MainFont.Print(gl, p.Message, TextAlign.Center);
	    	gl.glPopMatrix();
		}

		// Shows the paused text at the centre, with the continue hint one big-font height below
		// it.
		if (ServiceLocator.World.IsPaused) {
			gl.glLoadIdentity();
			gl.glTranslatef(width * 0.5f, height * 0.5f, 0);
			gl.glScalef(BigFontSize, BigFontSize, 1);			
			gl.glColor4f(1, 1, 1, 1);
			GameResources.Fonts.MainFont.Print(gl, MalevichRenderer.App.getResources()
					.getString(R.string.paused), TextAlign.Center);
			gl.glLoadIdentity();
			gl.glTranslatef(width * 0.5f, height * 0.5f + BigFontSize, 0);
			gl.glScalef(FontSize, FontSize, 1);
			gl.glColor4f(1, 1, 1, 1);
			GameResources.Fonts.MainFont.Print(gl, MalevichRenderer.App.getResources()
					.getString(R.string.tap_to_continue), TextAlign.Center);
		}
		if (TitleAnim > 0.0f) {
			gl.glLoadIdentity();
			gl.glTranslatef(width * 0.5f, height * 0.5f, 0);
			// During the first second (TitleAnim 3 to 2), scale and alpha grow from 0 to 1; for
			// example, 2.5 gives half size at half opacity. After that the scale shrinks from 1.0
			// to 0.8 and alpha equals TitleAnim, which fixed-function GL clamps to 1, so the
			// visible fade happens in the last second.
			if (TitleAnim > 2.0f) {
				float alpha = (3.0f - TitleAnim) / 1.0f;
				gl.glScalef(BigFontSize*alpha, BigFontSize*alpha, 1);
				gl.glColor4f(1, 1, 1, alpha);
			} else {
				float scale = 0.8f+0.2f*(TitleAnim / 2.0f);
				gl.glScalef(BigFontSize*scale, BigFontSize*scale, 1);
				gl.glColor4f(1, 1, 1, TitleAnim);
			}
			Resources res = ServiceLocator.Context.getResources();
			// The level's Name must match a string resource name in the app package. getIdentifier
			// returns 0 when none exists.
			int resourceId = res.getIdentifier(ServiceLocator.World.CurrentLevel.Name,
					"string", ServiceLocator.Context.getPackageName());
			GameResources.Fonts.MainFont.Print(gl, res.getString(resourceId), TextAlign.Center);
		}
		// Result banners wait until the achievement queue is empty so the two do not overlap.
		if (AchievementToDisplay.size() == 0) {
			if (ServiceLocator.World.CurrentLevel.LevelStatus == LevelStatuses.Success) {
				// Reaching the last level ID (LevelCount minus 1 or higher) shows the
				// pack-completed text instead of the per-level one.
				if(ServiceLocator.World.CurrentLevel.ID >= ServiceLocator.LevelRepository.LevelCount() - 1)
				{
					gl.glLoadIdentity();
					gl.glTranslatef(width * 0.5f,  height * 0.5f, 0);
					gl.glScalef(BigFontSize, BigFontSize, 1);
					gl.glColor4f(1, 1, 1, 1);
					GameResources.Fonts.MainFont.Print(gl, MalevichRenderer.App.getResources()
							.getString(R.string.levelpack_completed), TextAlign.Center);
					
				} else
				{
					gl.glLoadIdentity();
					gl.glTranslatef(width * 0.5f,  height * 0.5f, 0);
					gl.glScalef(BigFontSize, BigFontSize, 1);
					gl.glColor4f(1, 1, 1, 1);
					GameResources.Fonts.MainFont.Print(gl, MalevichRenderer.App.getResources()
							.getString(R.string.level_completed), TextAlign.Center);
				}
				gl.glLoadIdentity();
				gl.glTranslatef(width * 0.5f,  height * 0.5f + BigFontSize, 0);
				gl.glScalef(FontSize, FontSize, 1);
				gl.glColor4f(1, 1, 1, 1);
				GameResources.Fonts.MainFont.Print(gl, MalevichRenderer.App.getResources()
						.getString(R.string.tap_to_continue), TextAlign.Center);
				// For example, a LevelTime of 125.7 gives minutes 2 and seconds 5, which is padded
				// to "2 : 05".
				int minutes = (int) (ServiceLocator.World.LevelTime / 60.0f);
				int seconds= ((int) ServiceLocator.World.LevelTime) % 60;
				String sec = Integer.toString(seconds);
				if (sec.length() == 1)
					sec = "0" + sec;
				gl.glLoadIdentity();
				gl.glTranslatef(width * 0.05f,  height * 0.95f, 0);
				gl.glScalef(FontSize, FontSize, 1);
				gl.glColor4f(1, 1, 1, 1);
				GameResources.Fonts.MainFont.Print(gl, MalevichRenderer.App.getResources()
						.getString(R.string.your_time)
						+ "  "
						+ Integer.toString(minutes)
						+ " : "
						+ sec, TextAlign.Left);
				gl.glBindTexture(GL10.GL_TEXTURE_2D,
						GameResources.Textures.CoinTexture[0]);
				gl.glColor4f(1, 1, 1, 1);
				// The coin row is right-anchored at 95% of the width with a 5% step. Above 8 coins
				// the step shrinks so the row spans the same width as 8 coins; 16 coins gives a
				// step of 0.025, leftmost at 0.575.
				float coinStep = 0.05f;
				if (ServiceLocator.World.CurrentLevel.CoinsTotal > 8)
					coinStep = 0.05f * (8.0f / ServiceLocator.World.CurrentLevel.CoinsTotal);
				// Index 0 sits rightmost, and drawing runs from left to right. Coins with index
				// below CoinsCollected are drawn white, the rest grey.
				for (int i = ServiceLocator.World.CurrentLevel.CoinsTotal - 1; i >= 0; i--) {
					gl.glLoadIdentity();
					gl.glTranslatef(width * (0.95f - i * coinStep),  height * 0.91f, 0);
					gl.glScalef(0.09f * height, 0.09f * height, 1);
					if (i < ServiceLocator.World.CurrentLevel.CoinsCollected)
						gl.glColor4f(1, 1, 1, 1);
					else
						gl.glColor4f(0.5f, 0.5f, 0.5f, 1);
					MalevichRenderer.RenderQuad.Draw(gl);
				}
			}
		}

		if (AchievementToDisplay.size() == 0) {
			// The failed banner uses the same layout as the success banner: a title at the centre
			// and a restart hint one line below.
			if (ServiceLocator.World.CurrentLevel.LevelStatus == LevelStatuses.Failed) {
				gl.glLoadIdentity();
				gl.glTranslatef(width * 0.5f,  height * 0.5f, 0);
				gl.glScalef(BigFontSize, BigFontSize, 1);
				gl.glColor4f(1, 1, 1, 1);
				GameResources.Fonts.MainFont.Print(gl, MalevichRenderer.App.getResources()
						.getString(R.string.level_failed), TextAlign.Center);
				gl.glLoadIdentity();
				gl.glTranslatef(width * 0.5f,  height * 0.5f + BigFontSize, 0);
				gl.glScalef(FontSize, FontSize, 1);
				gl.glColor4f(1, 1, 1, 1);
				GameResources.Fonts.MainFont.Print(gl, MalevichRenderer.App.getResources()
						.getString(R.string.tap_to_restart), TextAlign.Center);
			}
		}
	// In Normal the icon sits 0.35 of the height left of centre and the name 0.125 of the height
	// right of it, at full alpha. FadingOut first slides both back to the centre while fading the
	// text, then shrinks the icon. FadingIn plays the reverse.
	if(AchievementToDisplay.size() != 0)
		{
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		float IconPos = 0.0f, IconSize = height*0.25f, TextPos = 0.0f;
		float TextAlpha = 0.0f;
		switch(AchievementAnimMode)
		{
			case Normal:
				IconPos = -height*0.35f;
				TextAlpha = 1.0f;
				TextPos = height*0.125f;
				break;
				
			case FadingOut:
				if(AchievementAnim < 0.5f)
				{
					TextPos = ((0.5f - AchievementAnim)/0.5f)*height*0.125f;
					TextAlpha = ((0.5f - AchievementAnim)/0.5f);
					IconPos = -((0.5f - AchievementAnim)/0.5f)*height*0.35f;
				} else
				{
					TextAlpha = 0.0f;
					IconPos = 0.0f;
					// The sine curve maps a progress of 0.5 to size 1 and 1.0 to size 0. Because
					// its argument passes 0.5π at around 0.42, the icon briefly grows about 5%
					// larger (1 / sin 0.6π ≈ 1.05), giving a pop effect.
					IconSize = (float) (IconSize*(Math.sin((0.5 - (AchievementAnim - 0.5))*Math.PI*0.6/0.5)
							/Math.sin(Math.PI*0.6)));
				}
				break;
			case FadingIn:
				if(AchievementAnim < 0.5f)
				{
					IconPos = 0.0f;
					IconSize = (float) (IconSize*(Math.sin(AchievementAnim*Math.PI*0.6/0.5)
							/Math.sin(Math.PI*0.6)));
					TextAlpha = 0.0f;
				} else
				{
					IconPos = -((AchievementAnim - 0.5f)/0.5f)*height*0.35f;
					TextPos = ((AchievementAnim - 0.5f)/0.5f)*height*0.125f;
					TextAlpha = ((AchievementAnim - 0.5f)/0.5f);
				}
				break;				
		}		

		gl.glPushMatrix();
    	gl.glLoadIdentity();
    	gl.glColor4f(1, 1, 1, TextAlpha);
		// The heading sits one icon size above the centre and scales with IconSize, so it tracks
		// the icon's size changes.
		gl.glTranslatef(width*0.5f, height*0.5f - 1.0f*IconSize, 0);
		gl.glScalef(0.33f*IconSize, 0.33f*IconSize, 1);
		GameResources.Fonts.BoldFont.Print(gl, 
				MalevichRenderer.App.getResources().getString(R.string.achievement_unlocked), TextAlign.Center);
		gl.glPopMatrix();
		
		gl.glPushMatrix();
    	gl.glLoadIdentity();
    	gl.glColor4f(1, 1, 1, TextAlpha);
		gl.glTranslatef(width*0.5f + TextPos, height*0.5f, 0);
		gl.glScalef(0.33f*IconSize, 0.33f*IconSize, 1);
		GameResources.Fonts.BoldFont.PrintInBox(gl,
				AchievementToDisplay.elementAt(0).Name, TextAlign.Center, 0.33f*IconSize, 0.5f*height, TextVerticalAlign.Top);
		gl.glPopMatrix();
		
		gl.glPushMatrix();
    	gl.glLoadIdentity();
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glTranslatef(width*0.5f + IconPos, height*0.5f, 0);
		gl.glScalef(IconSize, IconSize, 1);
		// IconId indexes AchievementTextures. The frame texture is then drawn on the same quad,
		// over the icon.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.AchievementTextures
				[AchievementToDisplay.elementAt(0).IconId]);
		MalevichRenderer.RenderQuad.Draw(gl);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.AchievementFrame);
		MalevichRenderer.RenderQuad.Draw(gl);
		gl.glPopMatrix();
		}
		
		// Texture 0 is bound so the quad draws as plain red at the pulsing alpha, stretched to the
		// screen size.
		if(AlarmMode)
		{
			gl.glPushMatrix();
	    	gl.glLoadIdentity();
	    	gl.glColor4f(1, 0, 0, AlarmAnimation);
			gl.glTranslatef((float)width/2.0f, (float)height/2.0f, 0);
			gl.glScalef((float)width, (float)height, 1);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
			MalevichRenderer.RenderQuad.Draw(gl);
			gl.glPopMatrix();
		}
    
		/*restore matrix*/
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		/*render all reverse messages*/
		for (int i = 0; i < messages.size(); i++) {
		    Message p = messages.elementAt(i);
		    if(p.UseGlobalCoordinates == false)
		    	continue;
	    	gl.glPushMatrix();
	    	gl.glTranslatef(p.Position.x, p.Position.y, 0); 
	    	gl.glScalef(24*p.FontScale, 24*p.FontScale, 1);
	    	float alpha = 1.0f;
	    	if(p.DisplayTime < 0.5)
	    		alpha = p.DisplayTime*2.0f;
	    	if(p.DisplayTime > p.TotalDisplayTime - 0.5)
	    		alpha = (p.TotalDisplayTime - p.DisplayTime)*2.0f;
	    	gl.glColor4f(1,1,1,alpha);
	    	GameResources.Fonts.MainFont.Print(gl, p.Message, TextAlign.Center);
	    	gl.glPopMatrix();
	    	if(p.ArrowTarget != null)
	    	{
	    		gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.ArrowTexture);
	    		// The arrow angle is ArrowDirection converted to degrees; for example, (0, 1)
	    		// gives 90. After rotating, the quad is shifted back half its 48-unit size along
	    		// that direction.
	    		float angle = (float) (180.0*Math.atan2(p.ArrowDirection.y, p.ArrowDirection.x) / Math.PI);
	    		gl.glPushMatrix();
	    		gl.glTranslatef(p.ArrowTarget.x*p.FontScale, p.ArrowTarget.y*p.FontScale, 0);
	    		gl.glScalef(48.0f, 48.0f, 1.0f);
	    		gl.glRotatef(angle, 0.0f, 0.0f, 1.0f);
	    		gl.glTranslatef(-0.5f, 0, 0);
	    		MalevichRenderer.RenderQuad.Draw(gl);
	    		gl.glPopMatrix();
	    	}
	    	
	    }
		// Restores white colour and turns blending off for whatever is drawn next. Texturing is
		// left enabled.
		gl.glColor4f(1, 1, 1, 1);
		gl.glDisable(GL10.GL_BLEND);
	}
	


	/**
	 * Renders debug hud
	 * @param gl GL instance
	 * @param renderer Current renderer
	 */
	private static void ShowDebugHUD(GL10 gl, MalevichRenderer renderer) {
		// Draw re-enables blending right after this call, so the states toggled here do not carry
		// over.
		gl.glPushMatrix();
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL10.GL_BLEND);
		gl.glPopMatrix();
	}

	/**
	 * Draws loading screen
	 * @param level Zero-based level index
	 * @param gl GL instance
	 * @param renderer Current renderer
	 */
	public static void DrawLoadingScreen(int level, GL10 gl,
			MalevichRenderer renderer) {
		// Clears to transparent black and draws only text, with no game world. The font is 10% of
		// the height capped at 80 px: 600 px gives 60, and 1080 px gives 80.
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT); // clear color buffer
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrthof(0, width, height, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		float BigFontSize = (height*0.1f);
		if(BigFontSize > 80.0f)
			BigFontSize = 80.0f;
		gl.glLoadIdentity();
		gl.glTranslatef(width * 0.5f, height * 0.5f - BigFontSize*0.6f, 0);
		gl.glScalef(BigFontSize, BigFontSize, 1);
		gl.glColor4f(1, 1, 1, 1);
		// The two lines straddle the centre at plus and minus 0.6 of the font size. The level
		// index is zero-based, so 1 is added for display.
		GameResources.Fonts.MainFont.Print(gl, MalevichRenderer.App.getResources()
				.getString(R.string.level) + " " + Integer.toString(level+1), TextAlign.Center);
		
		gl.glLoadIdentity();
		gl.glTranslatef(width * 0.5f, height * 0.5f + BigFontSize*0.6f, 0);
		gl.glScalef(BigFontSize, BigFontSize, 1);
		gl.glColor4f(1, 1, 1, 1);
		GameResources.Fonts.MainFont.Print(gl, MalevichRenderer.App.getResources()
				.getString(R.string.loading), TextAlign.Center);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}


}
