/*
 * Keeps the game's fixed list of achievements with their progress percentages, stores that
 * progress in app-private storage, exchanges it with OpenFeint achievements, and draws one
 * achievement as an icon box with a progress shade and wrapped text. The constructor builds the
 * list from string resources and then loads saved progress and the OpenFeint flag, so saved values
 * replace the zero starting progress. Game code changes progress through
 * SetAchievementCompleteness or AddAchievementCompleteness. Both look the entry up by UID, queue
 * it on the HUD when it first reaches 100, and sync non-continuous entries at once. Save writes
 * each UID/progress pair and then the flag file, and Load reads pairs back until the stream ends.
 */
package com.melvezo.darkmaze.achievements;

import android.content.Context;
import android.content.res.Resources;

import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.render.GLFont;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.HUD;
import com.melvezo.darkmaze.render.MalevichRenderer;
import com.melvezo.darkmaze.render.Polygon;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class AchievementManager 
{
	/**
	 * Filled once in the constructor, and walked in this order by lookups, saving, syncing and
	 * reset. Load matches saved pairs by UID, not by position, so reordering entries keeps saved
	 * progress.
	 */
	public Vector<Achievement> Achievements;
	public final String AchievementFileName = "achievements.dat";
	public final String OpenFeintFlagFileName = "openfeintenabled.flag";
	/**
	 * Supplies the string resources and the openFileInput/openFileOutput/deleteFile calls, which
	 * put both files in the app's private storage.
	 */
	private Context context = null;
	
	/**
	 * Mirrored on disk by whether the flag file exists. LoadOpenfeintFlag reads it, and
	 * SaveOpenfeintFlag creates or deletes the file.
	 */
	public boolean IsOpenfeintEnabled = false;
	
	public AchievementManager(Context context)
	{
		this.context = context;
		
		Resources resources = context.getResources();
		
		Achievements = new Vector<Achievement>();
		// Arguments are the UID, the localized name and description, whether progress is shown as
		// a percentage (continuous) or as all-or-nothing, starting progress 0, an index into
		// AchievementTextures, and the id passed to OpenFeintWrapper.GetAchievement.
		Achievements.add(new Achievement(AchievementUID.ButtonsAchievement, resources.getString(R.string.ButtonsAchievementName), resources.getString(R.string.ButtonsAchievementDescription), true, 0, 0, 1239132));
		Achievements.add(new Achievement(AchievementUID.Coins100Achievement, resources.getString(R.string.Coins100AchievementName), resources.getString(R.string.Coins100AchievementDescription), true, 0, 1, 1239272));
		Achievements.add(new Achievement(AchievementUID.Coins1000Achievement, resources.getString(R.string.Coins1000AchievementName), resources.getString(R.string.Coins1000AchievementDescription), true, 0, 2, 1239302));
		Achievements.add(new Achievement(AchievementUID.Die100Achievement, resources.getString(R.string.Die100AchievementName), resources.getString(R.string.Die100AchievementDescription), true, 0, 3, 1239312));
		Achievements.add(new Achievement(AchievementUID.Die500Achievement, resources.getString(R.string.Die500AchievementName), resources.getString(R.string.Die500AchievementDescription), true, 0, 4, 1239332));
		Achievements.add(new Achievement(AchievementUID.DoNotHitSpikesAchievement, resources.getString(R.string.DoNotHitSpikesAchievementName), resources.getString(R.string.DoNotHitSpikesAchievementDescription), false, 0, 5, 1239352));
		Achievements.add(new Achievement(AchievementUID.DoNotGetShotAchievement, resources.getString(R.string.DoNotGetShotAchievementName), resources.getString(R.string.DoNotGetShotAchievementDescription), false, 0, 6, 1239362));
		Achievements.add(new Achievement(AchievementUID.HitSpikesAchievement, resources.getString(R.string.HitSpikesAchievementName), resources.getString(R.string.HitSpikesAchievementDescription), false, 0, 7, 1239382));
		Achievements.add(new Achievement(AchievementUID.HitSpikes100Achievement, resources.getString(R.string.HitSpikes100AchievementName), resources.getString(R.string.HitSpikes100AchievementDescription), true, 0, 8, 1239392));
		Achievements.add(new Achievement(AchievementUID.Hole1Achievement, resources.getString(R.string.Hole1AchievementName), resources.getString(R.string.Hole1AchievementDescription), false, 0, 9, 1239402));
		Achievements.add(new Achievement(AchievementUID.Hole100Achievement, resources.getString(R.string.Hole100AchievementName), resources.getString(R.string.Hole100AchievementDescription), true, 0, 10, 1239412));
		Achievements.add(new Achievement(AchievementUID.Marathon10Achievement, resources.getString(R.string.Marathon10AchievementName), resources.getString(R.string.Marathon10AchievementDescription), true, 0, 11, 1239422));
		Achievements.add(new Achievement(AchievementUID.Marathon100Achievement, resources.getString(R.string.Marathon100AchievementName), resources.getString(R.string.Marathon100AchievementDescription), true, 0, 12, 1238942));
		Achievements.add(new Achievement(AchievementUID.MedalCoinsAchievement, resources.getString(R.string.MedalCoinsAchievementName), resources.getString(R.string.MedalCoinsAchievementDescription), false, 0, 13, 1239442));
		Achievements.add(new Achievement(AchievementUID.MedalPerfectAchievement, resources.getString(R.string.MedalPerfectAchievementName), resources.getString(R.string.MedalPerfectAchievementDescription), false, 0, 14, 1239472));
		Achievements.add(new Achievement(AchievementUID.MedalTimeAchievement, resources.getString(R.string.MedalTimeAchievementName), resources.getString(R.string.MedalTimeAchievementDescription), false, 0, 15, 1239492));
		Achievements.add(new Achievement(AchievementUID.Medal10Achievement, resources.getString(R.string.Medal10AchievementName), resources.getString(R.string.Medal10AchievementDescription), true, 0, 16, 1239512));
		Achievements.add(new Achievement(AchievementUID.Medal50Achievement, resources.getString(R.string.Medal50AchievementName), resources.getString(R.string.Medal50AchievementDescription), true, 0, 17, 1239522));
		Achievements.add(new Achievement(AchievementUID.TeleportAchievement, resources.getString(R.string.TeleportAchievementName), resources.getString(R.string.TeleportAchievementDescription), false, 0, 18, 1239532));
		Achievements.add(new Achievement(AchievementUID.Teleport100Achievement, resources.getString(R.string.Teleport100AchievementName), resources.getString(R.string.Teleport100AchievementDescription), true, 0, 19, 1239552));
		Achievements.add(new Achievement(AchievementUID.WallphobiaAchievement, resources.getString(R.string.WallphobiaAchievementName), resources.getString(R.string.WallphobiaAchievementDescription), false, 0, 20, 1239562));
		Achievements.add(new Achievement(AchievementUID.Win1Achievement, resources.getString(R.string.Win1AchievementName), resources.getString(R.string.Win1AchievementDescription), false, 0, 21, 1239582));
		Achievements.add(new Achievement(AchievementUID.Win10Achievement, resources.getString(R.string.Win10AchievementName), resources.getString(R.string.Win10AchievementDescription), true, 0, 22, 1239612));
		Achievements.add(new Achievement(AchievementUID.Win50Achievement, resources.getString(R.string.Win50AchievementName), resources.getString(R.string.Win50AchievementDescription), true, 0, 23, 1239632));
		
		Achievements.add(new Achievement(AchievementUID.NucklearBombAchievement, resources.getString(R.string.NucklearBombAchievementName), resources.getString(R.string.NucklearBombAchievementDescription), false, 0, 24, 1261642));
		Achievements.add(new Achievement(AchievementUID.DrabblePoolAchievement, resources.getString(R.string.DrabblePoolAchievementName), resources.getString(R.string.DrabblePoolAchievementDescription), false, 0, 25, 1261622));
		Achievements.add(new Achievement(AchievementUID.DirtyMarathonAchievement, resources.getString(R.string.DirtyMarathonAchievementName), resources.getString(R.string.DirtyMarathonAchievementDescription), true, 0, 26, 1261632));
		Achievements.add(new Achievement(AchievementUID.Bomb1Achievement, resources.getString(R.string.Bomb1AchievementName), resources.getString(R.string.Bomb1AchievementDescription), false, 0, 27, 1261602));
		Achievements.add(new Achievement(AchievementUID.Bomb100Achievement, resources.getString(R.string.Bomb100AchievementName), resources.getString(R.string.Bomb100AchievementDescription), true, 0, 28, 1261612));
		
		Achievements.add(new Achievement(AchievementUID.FindSecretAchievement, resources.getString(R.string.FindSecretAchievementName), resources.getString(R.string.FindSecretAchievementDescription), false, 0, 29, 1328152));
		
		// Must run after the list is built, because Load only assigns progress to entries that
		// GetByUID finds. UIDs in the file with no matching entry are skipped.
		Load();
		LoadOpenfeintFlag();
	}
	
	/**
	 * Plain data holder. As a non-static inner class, each instance is tied to an
	 * AchievementManager. The six-argument constructor sets OpenFeintID to -1.
	 */
	public class Achievement
	{
		public Achievement(int UID, String Name, String Description, boolean IsContinous, float CompletenessPercent, int IconId)
		{
			this.UID = UID;
			this.Name = Name;
			this.Description = Description;
			this.IsContinous = IsContinous;
			this.CompletenessPercent = CompletenessPercent;
			this.IconId = IconId;
			this.OpenFeintID = -1;
		}
		public Achievement(int UID, String Name, String Description, boolean IsContinous, float CompletenessPercent, int IconId, int OpenFeintId)
		{
			this.UID = UID;
			this.Name = Name;
			this.Description = Description;
			this.IsContinous = IsContinous;
			this.CompletenessPercent = CompletenessPercent;
			this.IconId = IconId;
			this.OpenFeintID = OpenFeintId;
		}
		/**
		 * Matches a constant in AchievementUID and is the key for lookups and for the saved file.
		 */
		public int UID;
		public String Name;
		public String Description;
		public boolean IsContinous;
		/**
		 * Uses a 0..100 scale, where 100 or more counts as done. AddAchievementCompleteness caps
		 * it at 100, while SetAchievementCompleteness stores the value as passed.
		 */
		public float CompletenessPercent;
		public int IconId;
		public int OpenFeintID;
	}
	
	/**
	 * These numbers are written to achievements.dat, so changing one stops saved progress from
	 * matching its entry.
	 */
	public class AchievementUID
	{
		public static final int ButtonsAchievement = 1;
		public static final int Coins100Achievement = 2;
		public static final int Coins1000Achievement = 3;
		public static final int Die100Achievement = 4;
		public static final int Die500Achievement = 5;
		public static final int DoNotHitSpikesAchievement = 6;
		public static final int DoNotGetShotAchievement = 7;
		public static final int HitSpikesAchievement = 8;
		public static final int HitSpikes100Achievement = 9;
		public static final int Hole1Achievement = 10;
		public static final int Hole100Achievement = 11;
		public static final int Marathon10Achievement = 12;
		public static final int Marathon100Achievement = 13;
		public static final int MedalCoinsAchievement = 14;
		public static final int MedalPerfectAchievement = 15;
		public static final int MedalTimeAchievement = 16;
		public static final int Medal10Achievement = 17;
		public static final int Medal50Achievement = 18;
		public static final int TeleportAchievement = 19;
		public static final int Teleport100Achievement = 20;
		public static final int WallphobiaAchievement = 21;
		public static final int Win1Achievement = 22;
		public static final int Win10Achievement = 23;
		public static final int Win50Achievement = 24;
		
		public static final int NucklearBombAchievement = 25;
		public static final int DrabblePoolAchievement = 26;
		public static final int DirtyMarathonAchievement = 27;
		public static final int Bomb1Achievement = 28;
		public static final int Bomb100Achievement = 29;
		
		public static final int FindSecretAchievement = 30;
	}
	
	/**
	 * Reconciles every entry with OpenFeint in both directions. The remote side is raised to the
	 * local percentage and unlocked at 100, then the local percentage is raised to the remote one,
	 * and a remote unlock forces it to 100. When New_Thread is false, run() executes on the
	 * caller's thread and blocks until every lookup finishes. Entries whose remote achievement is
	 * null are left unchanged.
	 */
	public void SyncEverythingWithOpenFeint(boolean New_Thread)
	{
		Thread Sync = new Thread(new Runnable()
        {
                @Override
                public void run()
                {
                	for (int i = 0; i < Achievements.size(); i++)
            		{
            			Achievement ach = Achievements.elementAt(i);
            			com.openfeint.api.resource.Achievement OFach = OpenFeintWrapper.GetAchievement(ach.OpenFeintID);
            			if (OFach != null)
            			{
            				// Example: with local 40 and remote 25, 40 is pushed. With local 100
            				// and a remote achievement still locked, progress is pushed and the
            				// achievement unlocked.
            				if ((OFach.percentComplete < ach.CompletenessPercent) || (((OFach.isUnlocked == false) && (ach.CompletenessPercent >= 100))))
	            			{
            					OFach.updateProgression(ach.CompletenessPercent, null);
	            				if (ach.CompletenessPercent >= 100.0f)
	            				{
	            					OFach.unlock(null);
	            				}
	            			}
            				
            				// Example: with remote 60 and local 40, local becomes 60. Both lines
            				// can only raise the local value.
            				if (OFach.percentComplete > ach.CompletenessPercent) ach.CompletenessPercent = OFach.percentComplete;
            				if ((OFach.isUnlocked == true) && (ach.CompletenessPercent < 100)) ach.CompletenessPercent = 100;
            			}
            		}
                }
        });
		if (New_Thread) Sync.start();
        else Sync.run();
	}
	
	/**
	 * Pushes one entry. A continuous entry is updated when remote minus local is under 5 or local
	 * has reached 100: remote 30 with local 40 gives -10 and is pushed, while remote 60 with local
	 * 40 gives 20 and is not. A non-continuous entry is only unlocked, and only when it is still
	 * locked remotely and local progress has reached 100.
	 */
	public void SyncWithOpenFeint(Achievement ach)
	{
		com.openfeint.api.resource.Achievement OFach = OpenFeintWrapper.GetAchievement(ach.OpenFeintID);
		if (OFach != null)
		{
			if (ach.IsContinous == true)
			{
				if ((OFach.percentComplete - ach.CompletenessPercent < 5.0f) || (ach.CompletenessPercent >= 100.0f))
				{
					OFach.updateProgression(ach.CompletenessPercent, null);
					if (ach.CompletenessPercent >= 100.0f)
					{
						OFach.unlock(null);
					}
				}
			}
			else
			{
				if ((OFach.isUnlocked == false) && (ach.CompletenessPercent >= 100.0f))
				{
					OFach.unlock(null);
				}
			}
		}
	}
	
	/**
	 * Linear search that returns the first entry with this UID, or null for an unknown one, so
	 * callers check for null.
	 */
	public Achievement GetByUID(int UID)
	{
		for (int i = 0; i < Achievements.size(); i++)
		{
			if (Achievements.elementAt(i).UID == UID) return Achievements.elementAt(i);
		}
		return null;
	}
	
	/**
	 * Overwrites progress. Nothing is recorded while the current level is a tutorial, so
	 * ServiceLocator.World.CurrentLevel must be set. The HUD notice fires only on the step from
	 * below 100 to 100 or more, so repeated calls do not queue it twice. This method does not sync
	 * continuous entries.
	 */
	public void SetAchievementCompleteness(int AchievementUID, float Completeness)
	{
		if (ServiceLocator.World.CurrentLevel.IsTutorial == true) return;
		Achievement ach = GetByUID(AchievementUID);
		if (ach != null)
		{
			if (ach.CompletenessPercent < 100.0f)
			{
				if (Completeness >= 100.0f) OnCompleteAchievement(ach);
			}
			ach.CompletenessPercent = Completeness;
			if (ach.IsContinous == false)
			{
				SyncWithOpenFeint(ach);
			}
		}
	}
	
	/**
	 * Adds to progress, with the same tutorial skip, and checks the sum for completion before
	 * storing it. Example: at 95, adding 10 gives 105, which fires the notice, and the stored
	 * value is capped to 100. A later add at 100 does not fire again.
	 */
	public void AddAchievementCompleteness (int AchievementUID, float value)
	{
		if (ServiceLocator.World.CurrentLevel.IsTutorial == true) return;
		Achievement ach = GetByUID(AchievementUID);
		if (ach != null)
		{
			if (ach.CompletenessPercent < 100)
			{
				if ((ach.CompletenessPercent + value) >= 100) OnCompleteAchievement(ach);
			}
			
			ach.CompletenessPercent += value;
			if (ach.CompletenessPercent > 100) ach.CompletenessPercent = 100;
			if (ach.IsContinous == false)
			{
				SyncWithOpenFeint(ach);
			}
		}
	}
	
	/**
	 * One shape reused for every shade triangle. SetVertCoords replaces its coordinates before
	 * each draw.
	 */
	Polygon ProgressPoly = new Polygon(3,
	new float[]{
		0, 0, 0,
		0, 0, 0},
	new float[]{
		0, 0, 0,
		0, 0, 0},
	4);
	/**
	 * Draws in the current modelview. It draws the icon square on the left, a lock badge while the
	 * achievement is unfinished, then the bold name and the description wrapped into the width to
	 * the right of the icon. Example with Height 100: icon 80, margin 10, title 20, description
	 * 18, padding 10. It ends with the colour reset to white and blending left enabled.
	 */
	public void DrawAchievementBox(GL10 gl, Achievement ach, float Width, float Height)
	{
		float IconSize = Height * 0.8f;
		float IconSpaceing = (Height - IconSize) / 2;
		float TextHeight = Height * 0.2f;
		float DescrHeight = Height * 0.18f;
		float TextPadding = Height * 0.1f;
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glPushMatrix();
			gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.AchievementTextures[ach.IconId]);
			// Moves to the icon's centre and scales by its side, so the quad draws below are sized
			// in icon units.
			gl.glTranslatef(IconSpaceing + 0.5f * IconSize, IconSpaceing + 0.5f * IconSize, 0.0f);
			gl.glScalef(IconSize, IconSize, 1.0f);
			MalevichRenderer.RenderQuad.Draw(gl);
			
			// Continuous achievements get a black shade at 0.7 alpha, made of up to five triangles
			// from the centre, with progress mapped to angle = percent·π/50 (100% is a full turn).
			// Each block is drawn while progress is below its threshold (100, 87.5, 62.5, 37.5 or
			// 12.5), and its inner check clamps the angle to the block's boundary. Example: at
			// 50%, the blocks for 100, 87.5 and 62.5 are drawn.
			if (ach.IsContinous == true)
			{
				float angle;
				gl.glPushMatrix();
					// The triangle coordinates below run from -1 to 1, and this 0.5 scale halves
					// them in icon units.
					gl.glScalef(0.5f, 0.5f, 1.0f);
					gl.glDisable(GL10.GL_TEXTURE_2D);
						gl.glColor4f(0.0f, 0.0f, 0.0f, 0.7f);
						if (ach.CompletenessPercent < 100)
						{
							angle = (float) (ach.CompletenessPercent * Math.PI / 50.0f);
							if (ach.CompletenessPercent < 87.5) angle = (float) (0.875f * Math.PI * 2.0f);
							ProgressPoly.SetVertCoords(new float[]{
									0, 0, (float) Math.sin(angle) / (float) Math.cos(angle),
									-1, 0, -1,});
							ProgressPoly.Draw(gl);
						}
						if (ach.CompletenessPercent < 87.5)
						{
							angle = (float) (ach.CompletenessPercent * Math.PI / 50.0f);
							if (ach.CompletenessPercent < 62.5) angle = (float) (0.625f * Math.PI * 2.0f);
							ProgressPoly.SetVertCoords(new float[]{
									0, 0, -1, (float) Math.cos(angle) / (float) Math.sin(angle),
									-1, -1,});
							ProgressPoly.Draw(gl);
						}
						if (ach.CompletenessPercent < 62.5)
						{
							angle = (float) (ach.CompletenessPercent * Math.PI / 50.0f);
							if (ach.CompletenessPercent < 37.5) angle = (float) (0.375f * Math.PI * 2.0f);
							ProgressPoly.SetVertCoords(new float[]{
									0, 0, -(float) Math.sin(angle) / (float) Math.cos(angle), 1,
									-1, 1,});
							ProgressPoly.Draw(gl);
						}
						if (ach.CompletenessPercent < 37.5)
						{
							angle = (float) (ach.CompletenessPercent * Math.PI / 50.0f);
							if (ach.CompletenessPercent < 12.5) angle = (float) (0.125f * Math.PI * 2.0f);
							ProgressPoly.SetVertCoords(new float[]{
									0, 0, 1, 1,
									1, -(float) Math.cos(angle) / (float) Math.sin(angle),});
							ProgressPoly.Draw(gl);
						}
						if (ach.CompletenessPercent < 12.5)
						{
							angle = (float) (ach.CompletenessPercent * Math.PI / 50.0f);
							if (ach.CompletenessPercent < 0) angle = (float) (0.000f * Math.PI * 2.0f);
							ProgressPoly.SetVertCoords(new float[]{
									0, 0, 1, -1,
									(float) Math.sin(angle) / (float) Math.cos(angle), -1,});
							ProgressPoly.Draw(gl);
						}				
					gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glPopMatrix();
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			}
			else if (ach.CompletenessPercent < 99.9999999999)
			{
				gl.glColor4f(0.0f, 0.0f, 0.0f, 0.7f);
				gl.glDisable(GL10.GL_TEXTURE_2D);
					MalevichRenderer.RenderQuad.Draw(gl);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			}
			
			// The frame is drawn last so that it sits over both the icon and the shade.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.AchievementFrame);
			MalevichRenderer.RenderQuad.Draw(gl);
			
		gl.glPopMatrix();
		
		// The lock badge is 0.3 of the icon's size, centred at 0.85 of the icon from the origin
		// corner. With Height 100 its centre is at 10+68=78 and its side is 24.
		if (ach.CompletenessPercent < 100)
		{
			gl.glPushMatrix();
				gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.UILockTexture);
				gl.glTranslatef(IconSpaceing + 0.85f * IconSize, IconSpaceing + 0.85f * IconSize, 0.0f);
				gl.glScalef(0.3f * IconSize, 0.3f * IconSize, 1.0f);
				MalevichRenderer.RenderQuad.Draw(gl);
			gl.glPopMatrix();
		}
		
		
		int LinesNum;
		
		gl.glPushMatrix();
			// The text starts to the right of the icon, after a second margin.
			gl.glTranslatef((2.0f * IconSpaceing) + IconSize, TextPadding + TextHeight, 0.0f);
			gl.glScalef(TextHeight, TextHeight, 1.0f);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			if (ach.CompletenessPercent < 100)
			{
				gl.glColor4f(0.75f, 0.75f, 0.75f, 1.0f);
			}
			// PrintInBox returns how many lines the name used, and that count pushes the
			// description down. The wrap width is Width minus the icon, two margins and the
			// padding.
			LinesNum = GameResources.Fonts.BoldFont.PrintInBox(gl, ach.Name, GLFont.TextAlign.Left, TextHeight, Width - IconSize - 2.0f * IconSpaceing - TextPadding, GLFont.TextVerticalAlign.Top);
		gl.glPopMatrix();
		gl.glPushMatrix();
			// Example: a name wrapped to 2 lines at Height 100 puts the description at
			// 2·20+10+18=68.
			gl.glTranslatef((2.0f * IconSpaceing) + IconSize, ((float)LinesNum * TextHeight) + TextPadding + DescrHeight, 0.0f);
			gl.glScalef(DescrHeight, DescrHeight, 1.0f);
			gl.glColor4f(0.75f, 0.75f, 0.75f, 1.0f);
			GameResources.Fonts.MainFont.PrintInBox(gl, ach.Description, GLFont.TextAlign.Left, DescrHeight, Width - IconSize - 2.0f * IconSpaceing - TextPadding, GLFont.TextVerticalAlign.Top);
		gl.glPopMatrix();
		
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}
	
	/**
	 * Appends to the HUD queue. The fade-in animation restarts only when the queue was empty, so a
	 * notice already on screen is not restarted.
	 */
	protected void OnCompleteAchievement(Achievement ach)
	{
		if (HUD.AchievementToDisplay.size() == 0)
		{
			HUD.AchievementAnimMode = HUD.AnimModes.FadingIn;
			HUD.AchievementAnim = 0;
		}
		HUD.AchievementToDisplay.add(ach);
	}
	
	/**
	 * The file holds a stream of (int UID, float progress) pairs written by Save, and any
	 * exception while reading is taken as the end of data. A missing file raises
	 * FileNotFoundException, which is an IOException, so all progress keeps its current values.
	 */
	public void Load()
	{
		FileInputStream in;
		try
		{
			in = context.openFileInput(AchievementFileName);
			ObjectInputStream oin = new ObjectInputStream(in);
			while (true)
			{
				try
				{
					int UID = oin.readInt();
					float Progress = oin.readFloat();
					Achievement ach = GetByUID(UID);
					if (ach != null) ach.CompletenessPercent = Progress;
				}
				catch (Exception e)
				{
					break;
				}
			}
			oin.close();
			in.close();
		}
		catch (IOException e)
		{
			return;
		}
	}
	
	/**
	 * Overwrites the file with every entry's UID and progress, in list order. I/O errors are
	 * caught. SaveOpenfeintFlag runs afterwards whether or not the write succeeded.
	 */
	public void Save()
	{
		FileOutputStream out;
		int tmp = 1;
		try
		{
			out = context.openFileOutput(AchievementFileName, Context.MODE_PRIVATE);
			
			ObjectOutputStream oout = new ObjectOutputStream(out);
			for (int i = 0; i < Achievements.size(); i++)
			{
				oout.writeInt(Achievements.elementAt(i).UID);
				oout.writeFloat(Achievements.elementAt(i).CompletenessPercent);
			}
			oout.close();
			out.close();
			
		}
		catch (IOException e)
		{
			tmp++;
		}
		SaveOpenfeintFlag();
	}
	
	/**
	 * Only the file's existence matters, not its content. A successful open sets the flag to true,
	 * and a missing file sets it to false.
	 */
	public void LoadOpenfeintFlag()
	{
		FileInputStream ofFlagTest = null;
		try 
		{
			ofFlagTest = context.openFileInput(OpenFeintFlagFileName);
		}
		catch (FileNotFoundException e)
		{
			IsOpenfeintEnabled = false;
		}
		if (ofFlagTest != null)
		{
			IsOpenfeintEnabled = true;
			try
			{
				ofFlagTest.close();
			}
			catch (IOException e)
			{
				
			}
		}
	}
	
	/**
	 * When disabled, the file is deleted. When enabled, one zero byte is written so that the file
	 * exists. Write errors are caught.
	 */
	public void SaveOpenfeintFlag()
	{
		if (IsOpenfeintEnabled == false)
		{
			context.deleteFile(OpenFeintFlagFileName);
		}
		else
		{
			try 
			{
				FileOutputStream out = context.openFileOutput(OpenFeintFlagFileName, Context.MODE_PRIVATE);
				out.write(0);
				out.close();
			}
			catch (IOException e)
			{
				
			}
		}
	}
	
	/**
	 * Sets every entry to 0 in memory only. Save must be called to store the reset, and nothing is
	 * pushed to OpenFeint. A later SyncEverythingWithOpenFeint raises local values back to the
	 * remote ones.
	 */
	public void ResetProgress()
	{
		for (int i = 0; i < Achievements.size(); i++)
		{
			Achievements.elementAt(i).CompletenessPercent = 0;
		}
	}
}
