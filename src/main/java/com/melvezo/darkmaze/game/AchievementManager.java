/*
 * Holds the game's fixed list of achievements with a completion percentage for each, and stores
 * those percentages in a private app file. Game code raises progress through
 * SetAchievementCompleteness or AddAchievementCompleteness. Both find an entry by UID and, the
 * first time its value crosses 100, queue it on the HUD to be announced. DrawAchievementBox
 * renders one entry with OpenGL ES 1.x as an icon, a progress overlay, a frame, an optional lock
 * and wrapped text. The constructor loads saved progress right after building the list, and
 * nothing is written back until Save is called.
 */
package com.melvezo.darkmaze.game;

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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class AchievementManager {
	public final String AchievementFileName = "achievements.dat";
	
	/**
	 * Save keys each stored percentage by these numbers, so changing an existing value would
	 * attach saved progress to a different achievement.
	 */
	public class AchievementUID {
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
	}
	
	public class Achievement {
		public int UID;
		public String Name;
		public String Description;
		/**
		 * Selects how the icon shows progress: true draws a shrinking dark pie sector, false
		 * darkens the whole icon until the value reaches 100.
		 */
		public boolean IsContinous;
		/**
		 * Treated as complete at 100 or above; AddAchievementCompleteness caps it at 100, but
		 * SetAchievementCompleteness stores whatever it is given.
		 */
		public float CompletenessPercent;
		/**
		 * Index into GameResources.Textures.AchievementTextures; the constructor assigns 0 to 23
		 * in list order.
		 */
		public int IconId;
		
		public Achievement(int uid, String name, String description, boolean iscontinous, float completenesspercent, int iconid) {
			UID = uid;
			Name = name;
			Description = description;
			IsContinous = iscontinous;
			CompletenessPercent = completenesspercent;
			IconId = iconid;
		}
	}
	
	public Vector<Achievement> Achievements;
	private Context context = null;
	
	/**
	 * Every entry starts at 0 percent, and Load then overwrites the entries found in the file, so
	 * the list must be complete before Load runs.
	 */
	public AchievementManager(Context app) {
		super();
		context = app;
		Resources res = app.getResources();
		Achievements = new Vector<Achievement>();
		Achievements.add(new Achievement(AchievementUID.ButtonsAchievement, res.getString(R.string.ButtonsAchievementName), res.getString(R.string.ButtonsAchievementDescription), true, 0f, 0));
		Achievements.add(new Achievement(AchievementUID.Coins100Achievement, res.getString(R.string.Coins100AchievementName), res.getString(R.string.Coins100AchievementDescription), true, 0f, 1));
		Achievements.add(new Achievement(AchievementUID.Coins1000Achievement, res.getString(R.string.Coins1000AchievementName), res.getString(R.string.Coins1000AchievementDescription), true, 0f, 2));
		Achievements.add(new Achievement(AchievementUID.Die100Achievement, res.getString(R.string.Die100AchievementName), res.getString(R.string.Die100AchievementDescription), true, 0f, 3));
		Achievements.add(new Achievement(AchievementUID.Die500Achievement, res.getString(R.string.Die500AchievementName), res.getString(R.string.Die500AchievementDescription), true, 0f, 4));
		Achievements.add(new Achievement(AchievementUID.DoNotHitSpikesAchievement, res.getString(R.string.DoNotHitSpikesAchievementName), res.getString(R.string.DoNotHitSpikesAchievementDescription), false, 0f, 5));
		Achievements.add(new Achievement(AchievementUID.DoNotGetShotAchievement, res.getString(R.string.DoNotGetShotAchievementName), res.getString(R.string.DoNotGetShotAchievementDescription), false, 0f, 6));
		Achievements.add(new Achievement(AchievementUID.HitSpikesAchievement, res.getString(R.string.HitSpikesAchievementName), res.getString(R.string.HitSpikesAchievementDescription), false, 0f, 7));
		Achievements.add(new Achievement(AchievementUID.HitSpikes100Achievement, res.getString(R.string.HitSpikes100AchievementName), res.getString(R.string.HitSpikes100AchievementDescription), true, 0f, 8));
		Achievements.add(new Achievement(AchievementUID.Hole1Achievement, res.getString(R.string.Hole1AchievementName), res.getString(R.string.Hole1AchievementDescription), false, 0f, 9));
		Achievements.add(new Achievement(AchievementUID.Hole100Achievement, res.getString(R.string.Hole100AchievementName), res.getString(R.string.Hole100AchievementDescription), true, 0f, 10));
		Achievements.add(new Achievement(AchievementUID.Marathon10Achievement, res.getString(R.string.Marathon10AchievementName), res.getString(R.string.Marathon10AchievementDescription), true, 0f, 11));
		Achievements.add(new Achievement(AchievementUID.Marathon100Achievement, res.getString(R.string.Marathon100AchievementName), res.getString(R.string.Marathon100AchievementDescription), true, 0f, 12));
		Achievements.add(new Achievement(AchievementUID.MedalCoinsAchievement, res.getString(R.string.MedalCoinsAchievementName), res.getString(R.string.MedalCoinsAchievementDescription), false, 0f, 13));
		Achievements.add(new Achievement(AchievementUID.MedalPerfectAchievement, res.getString(R.string.MedalPerfectAchievementName), res.getString(R.string.MedalPerfectAchievementDescription), false, 0f, 14));
		Achievements.add(new Achievement(AchievementUID.MedalTimeAchievement, res.getString(R.string.MedalTimeAchievementName), res.getString(R.string.MedalTimeAchievementDescription), false, 0f, 15));
		Achievements.add(new Achievement(AchievementUID.Medal10Achievement, res.getString(R.string.Medal10AchievementName), res.getString(R.string.Medal10AchievementDescription), true, 0f, 16));
		Achievements.add(new Achievement(AchievementUID.Medal50Achievement, res.getString(R.string.Medal50AchievementName), res.getString(R.string.Medal50AchievementDescription), true, 0f, 17));
		Achievements.add(new Achievement(AchievementUID.TeleportAchievement, res.getString(R.string.TeleportAchievementName), res.getString(R.string.TeleportAchievementDescription), false, 0f, 18));
		Achievements.add(new Achievement(AchievementUID.Teleport100Achievement, res.getString(R.string.Teleport100AchievementName), res.getString(R.string.Teleport100AchievementDescription), true, 0f, 19));
		Achievements.add(new Achievement(AchievementUID.WallphobiaAchievement, res.getString(R.string.WallphobiaAchievementName), res.getString(R.string.WallphobiaAchievementDescription), false, 0f, 20));
		Achievements.add(new Achievement(AchievementUID.Win1Achievement, res.getString(R.string.Win1AchievementName), res.getString(R.string.Win1AchievementDescription), false, 0f, 21));
		Achievements.add(new Achievement(AchievementUID.Win10Achievement, res.getString(R.string.Win10AchievementName), res.getString(R.string.Win10AchievementDescription), true, 0f, 22));
		Achievements.add(new Achievement(AchievementUID.Win50Achievement, res.getString(R.string.Win50AchievementName), res.getString(R.string.Win50AchievementDescription), true, 0f, 23));
		Load();
	}
	
	/**
	 * Linear scan in list order; returns null for an unknown UID, which both progress setters and
	 * Load quietly ignore.
	 */
	public Achievement GetByUID(int uid) {
		for (int i=0;i<Achievements.size();i++) {
			if (Achievements.elementAt(i).UID==uid) return Achievements.elementAt(i);
		}
		return null;
	}
	
	public void SetAchievementCompleteness(int uid, float percent) {
		// Progress made during a tutorial level is dropped entirely; this assumes
		// World.CurrentLevel is already set.
		if (ServiceLocator.World.CurrentLevel.IsTutorial) return;
		Achievement ach = GetByUID(uid);
		if (ach!=null) {
			// Announces only on the transition from below 100 to 100 or more, so setting 100 again
			// on a finished entry queues nothing.
			if (ach.CompletenessPercent<100&&percent>=100) OnCompleteAchievement(ach);
			ach.CompletenessPercent=percent;
		}
	}
	
	public void AddAchievementCompleteness(int uid, float toadd) {
		if (ServiceLocator.World.CurrentLevel.IsTutorial) return;
		Achievement ach = GetByUID(uid);
		if (ach!=null) {
			// Example: at 95, adding 10 crosses 100 and queues the announcement; the sum 105 is
			// then capped to 100 below.
			if (ach.CompletenessPercent<100&&ach.CompletenessPercent+toadd>=100) OnCompleteAchievement(ach);
			ach.CompletenessPercent+=toadd;
			if (ach.CompletenessPercent>100) ach.CompletenessPercent=100;
		}
	}
	
	/**
	 * One triangle reused for every progress slice; its vertex coordinates are overwritten just
	 * before each Draw.
	 */
	Polygon ProgressPoly = new Polygon(3, new float [] {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f}, new float [] {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f}, 4);
	
	/**
	 * Lays out everything relative to the current matrix, with the icon on the left and the text
	 * to its right. Example: height 100 gives an 80 icon with a 10 border, a 20 title font and an
	 * 18 description font.
	 */
	public void DrawAchievementBox(GL10 gl, Achievement ach, float width, float height) {
		float icon_size = height*0.8f;
		float icon_spaceing = (height - icon_size)/2.0f;	//give a  0.1*height border around icon
		float title_font_size = height*0.2f;
		float description_font_size = height*0.18f;
		float text_left = 0.1f*height;
		// Blending stays on after this method returns, and the translucent overlays and the lock
		// rely on it.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		//draw icon, darkened by the missing progress if not completed
		gl.glPushMatrix();
			gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.AchievementTextures[ach.IconId]);
			// Moves to the icon's centre, e.g. (50,50) for height 100, so the later 0.5 scale maps
			// the poly's -1..1 square onto the icon.
			gl.glTranslatef(icon_size*0.5f+icon_spaceing,icon_size*0.5f+icon_spaceing,0.0f);
			gl.glScalef(icon_size,icon_size,1.0f);
			MalevichRenderer.RenderQuad.Draw(gl);
			if (ach.IsContinous) {
				gl.glPushMatrix();
					gl.glScalef(0.5f,0.5f,1.0f);
					
					gl.glDisable(GL10.GL_TEXTURE_2D);
					gl.glColor4f(0,0,0,0.7f);
					float rad;
					
					// The dark area is split at 12.5 percent steps into up to five triangles
					// around the square's edge. Each block draws its triangle whole while progress
					// is before its sector and shrinks it with rad while inside it. Example at 50:
					// rad is pi, so the block below gives (0,0),(-1,-1),(0,-1), the next gives
					// (0,0),(-1,1),(-1,-1), and the third gives (0,0),(0,1),(-1,1), darkening
					// exactly the x<0 half.
					if (ach.CompletenessPercent<100) {
						// Maps 100 percent onto a full turn, 2*pi; the side's edge point comes
						// from tan or cot of this angle.
						rad = (float)ach.CompletenessPercent*(float)Math.PI/50.0f;
						if (ach.CompletenessPercent<87.5f) rad = (float)Math.PI*1.75f;
						ProgressPoly.SetVertCoords(new float[] {0,0, (float)Math.sin(rad)/(float)Math.cos(rad),-1, 0,-1});
						ProgressPoly.Draw(gl);
					}
					if (ach.CompletenessPercent<87.5f) {
						rad = (float)ach.CompletenessPercent*(float)Math.PI/50.0f;
						if (ach.CompletenessPercent<62.5f) rad =  5.0f*(float)Math.PI/4.0f;
						ProgressPoly.SetVertCoords(new float[] {0,0, -1,(float)Math.cos(rad)/(float)Math.sin(rad), -1,-1});
						ProgressPoly.Draw(gl);
					}
					if (ach.CompletenessPercent<62.5f) {
						rad = (float)ach.CompletenessPercent*(float)Math.PI/50.0f;
						if (ach.CompletenessPercent<37.5f) rad =  3.0f*(float)Math.PI/4.0f;
						ProgressPoly.SetVertCoords(new float[] {0,0, -(float)Math.sin(rad)/(float)Math.cos(rad),1, -1,1});
						ProgressPoly.Draw(gl);
					}
					if (ach.CompletenessPercent<37.5f) {
						rad = (float)ach.CompletenessPercent*(float)Math.PI/50.0f;
						if (ach.CompletenessPercent<12.5f) rad =  (float)Math.PI/4.0f;
						ProgressPoly.SetVertCoords(new float[] {0,0, 1,1, 1,-(float)Math.cos(rad)/(float)Math.sin(rad)});
						ProgressPoly.Draw(gl);
					}
					if (ach.CompletenessPercent<12.5f) {
						rad = (float)ach.CompletenessPercent*(float)Math.PI/50.0f;
						// At 0 percent rad is 0 and tan is 0, so the last triangle reaches (0,-1)
						// and the five slices together cover the whole square.
						if (ach.CompletenessPercent<0) rad =  0*(float)Math.PI/4.0f;
						ProgressPoly.SetVertCoords(new float[] {0,0, 1,-1, (float)Math.sin(rad)/(float)Math.cos(rad),-1});
						ProgressPoly.Draw(gl);
					}
					gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glPopMatrix();
				gl.glColor4f(1,1,1,1);
			} else {
				// Non-continuous entries get the same 0.7 dark tint over the full icon while
				// incomplete.
				if (ach.CompletenessPercent<100.0d-1E-10) {
					gl.glColor4f(0,0,0,0.7f);
					gl.glDisable(GL10.GL_TEXTURE_2D);
					MalevichRenderer.RenderQuad.Draw(gl);
					gl.glEnable(GL10.GL_TEXTURE_2D);
					gl.glColor4f(1,1,1,1);
				}
			}
			// The frame is drawn inside the same matrix, so it sits over both the icon and its
			// overlay.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.AchievementFrame);
			MalevichRenderer.RenderQuad.Draw(gl);
			gl.glPopMatrix();
		// Lock badge at 0.3 of the icon size, centred at 0.85 of it, near the icon's far corner.
		if (ach.CompletenessPercent<100) {
			gl.glPushMatrix();
				gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.UILockTexture);
				gl.glTranslatef(icon_size*0.85f+icon_spaceing,icon_size*0.85f+icon_spaceing,0.0f);
				gl.glScalef(icon_size*0.3f,icon_size*0.3f,1.0f);
				MalevichRenderer.RenderQuad.Draw(gl);
				gl.glPopMatrix();
		}
		//draw name
		gl.glPushMatrix();
			gl.glTranslatef(2.0f*icon_spaceing+icon_size,text_left,0.0f);
			gl.glScalef(title_font_size, title_font_size, 1.0f);
			gl.glColor4f(1,1,1,1);
			// Unfinished names are greyed, while completed ones keep the white set just above.
			if (ach.CompletenessPercent<100) {
				gl.glColor4f(0.75f,0.75f,0.75f,1.0f);
			}
			int lines;
			// The returned line count places the description below a name that wraps. The text
			// width is width minus icon, border and margin, e.g. 400-80-20-10 = 290.
			lines = GameResources.Fonts.BoldFont.PrintInBox(gl, ach.Name, GLFont.TextAlign.Left, title_font_size, width-icon_size-2f*icon_spaceing-text_left);
		gl.glPopMatrix();
		//draw description
		gl.glPushMatrix();
			// Example: a name wrapped onto 2 lines at height 100 starts the description at y =
			// 2*20+10 = 50.
			gl.glTranslatef(2.0f*icon_spaceing+icon_size,lines*title_font_size+text_left,0.0f);
			gl.glScalef(description_font_size, description_font_size, 1.0f);
			gl.glColor4f(0.75f,0.75f,0.75f,1.0f);
			GameResources.Fonts.MainFont.PrintInBox(gl, ach.Description, GLFont.TextAlign.Left, description_font_size, width-icon_size-2f*icon_spaceing-text_left);
		gl.glPopMatrix();
		// Leaves the colour at opaque white so that later drawing is not tinted.
		gl.glColor4f(1,1,1,1);
	}
	
	protected void OnCompleteAchievement(Achievement ach) {
		// Restarts the fade-in only when the queue was empty; otherwise the entry waits behind the
		// one already being shown.
		if (HUD.AchievementToDisplay.size()==0) {
			HUD.AchievementAnimMode = HUD.AnimModes.FadingIn;
			HUD.AchievementAnim = 0.0f;
		}
		HUD.AchievementToDisplay.add(ach);
	}
	
	/**
	 * Reads (int UID, float percent) pairs in the layout Save writes; a missing file throws
	 * IOException and leaves every value as it was.
	 */
	public void Load() {
		try {
			FileInputStream in = context.openFileInput(AchievementFileName);
			ObjectInputStream oin = new ObjectInputStream(in);
			
			
			try {
			// The loop ends only through an exception, normally end of file, so the streams are
			// closed in the catch block.
			while (true) {
				int id = oin.readInt();
				float percent = oin.readFloat();
				Achievement ach = GetByUID(id);
				if (ach!=null) {
					ach.CompletenessPercent = percent;
				}
			}
			} catch (Exception e) {
				oin.close();
				in.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Rewrites the whole file with one UID and percent pair per list entry; mode 0 is
	 * Context.MODE_PRIVATE, and write errors are swallowed.
	 */
	public void Save() {
		try {
			FileOutputStream out = context.openFileOutput(AchievementFileName, 0);
			ObjectOutputStream oout = new ObjectOutputStream(out);
			
			for (int i=0;i<Achievements.size();i++) {
				oout.writeInt(Achievements.elementAt(i).UID);
				oout.writeFloat(Achievements.elementAt(i).CompletenessPercent);
			}
			
			oout.close();
			out.close();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Clears progress in memory only; nothing reaches the file until Save is called, and entries
	 * already queued on the HUD stay queued.
	 */
	public void ResetProgress() {
		for (int i=0;i<Achievements.size();i++) {
			Achievements.elementAt(i).CompletenessPercent = 0.0f;
		}
	}
}
