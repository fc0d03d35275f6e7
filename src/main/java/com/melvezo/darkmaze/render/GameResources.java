/*
 * Decodes the game's image resources into shared static bitmap holders, turns them into OpenGL
 * texture names, and registers the game's sounds, reporting progress to a loader view along the
 * way. Load walks the array built by getTexturesList and decodes each drawable into the
 * ReferencedBitmap that the entry points at. It then hands the rest of the progress range to
 * LoadSounds. InitializeTextures later reads those same Bitmaps fields and stores the names
 * returned by BuildTexture in the Textures fields and slots, so it must run after Load and while a
 * GL context is current. All state is static and shared through the nested holder classes.
 */
package com.melvezo.darkmaze.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.melvezo.darkmaze.MainActivity;
import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.loader.LoaderView;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds no instance state: every method and nested class is static, so callers use it through the
 * class name and share one set of bitmaps and texture names.
 */
public class GameResources {
	public static class Fonts {
		/**
		 * Static font slots. Neither Load nor InitializeTextures assigns them, so they hold null
		 * until some other code stores a font here.
		 */
		public static GLFont MainFont;
		public static GLFont BoldFont;
	}
	
	/**
	 * Mutable wrapper around one Bitmap. Java cannot hand out a reference to a static field, so
	 * getTexturesList stores these wrapper objects, and Load writes each decoded image into bmp.
	 * The image then shows up through the matching Bitmaps field without a second assignment.
	 */
	public static class ReferencedBitmap {
		/**
		 * Null until Load decodes into it. It also stays null if the resource cannot be decoded,
		 * because BitmapFactory.decodeResource returns null in that case.
		 */
		public Bitmap bmp = null;
	}
	
	/**
	 * Pairs a drawable resource id with the wrapper that Load must fill. Instances exist only
	 * inside the array that getTexturesList returns.
	 */
	private static class ImgResourceDefinition {
		public int ResId;
		public ReferencedBitmap Destination;
		public ImgResourceDefinition(ReferencedBitmap destination, int resId) {
			ResId = resId;
			Destination = destination;
		}
	}
	
	/**
	 * One wrapper per image, created when the class initializes. The references in getTexturesList
	 * and the reads in InitializeTextures therefore see the same objects. A new image needs three
	 * things: a field here, an entry in getTexturesList, and a BuildTexture call in
	 * InitializeTextures. Without the entry its bmp stays null, and without the call its texture
	 * is never built.
	 */
	public static class Bitmaps {
		public static ReferencedBitmap Dynamic0Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Dynamic1Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Dynamic2Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Dynamic3Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Dynamic4Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Dynamic5Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Coin0Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Coin1Bmp = new ReferencedBitmap();
		public static ReferencedBitmap FilletBmp = new ReferencedBitmap();
		public static ReferencedBitmap InverseFilletBmp = new ReferencedBitmap();
		public static ReferencedBitmap BorderSnowBmp = new ReferencedBitmap();
		public static ReferencedBitmap BorderIce1Bmp = new ReferencedBitmap();
		public static ReferencedBitmap EdgeLightingBmp = new ReferencedBitmap();
		public static ReferencedBitmap EdgeLightingHighlightBmp = new ReferencedBitmap();
		public static ReferencedBitmap EdgeLightingShadowBmp = new ReferencedBitmap();
		public static ReferencedBitmap CavityBmp = new ReferencedBitmap();
		public static ReferencedBitmap LightSpotBmp = new ReferencedBitmap();
		public static ReferencedBitmap LightSpotInverseBmp = new ReferencedBitmap();
		public static ReferencedBitmap Background0Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Background1Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Background2Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Background3Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Background4Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Background5Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Background6Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Background7Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Background8Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Background9Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Background10Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Background11Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Background12Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Background13Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Background14Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Background15Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Background16Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Background17Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Button0Bmp = new ReferencedBitmap();
		public static ReferencedBitmap FloorButton0Bmp = new ReferencedBitmap();
		public static ReferencedBitmap FloorButton1Bmp = new ReferencedBitmap();
		public static ReferencedBitmap FloorButton2Bmp = new ReferencedBitmap();
		public static ReferencedBitmap FloorButton2AnimBmp = new ReferencedBitmap();
		public static ReferencedBitmap FloorButton3Bmp = new ReferencedBitmap();
		public static ReferencedBitmap FloorButton4Bmp = new ReferencedBitmap();
		public static ReferencedBitmap FloorButtonPressed0Bmp = new ReferencedBitmap();
		public static ReferencedBitmap FloorButtonPressed1Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Door0Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Door1Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Door2Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Round0Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Round1Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Round2Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Sprite_WoodDebris1Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Sprite_WoodDebris2Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Sprite_WoodDebris3Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Sprite_BoneBmp = new ReferencedBitmap();
		public static ReferencedBitmap Sprite_Smoke1Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Sprite_SmokeToonBmp = new ReferencedBitmap();
		public static ReferencedBitmap Sprite_MetalPiece1Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Sprite_MetalPiece2Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Sprite_CircleBmp = new ReferencedBitmap();
		public static ReferencedBitmap Sprite_SparkBmp = new ReferencedBitmap();
		public static ReferencedBitmap Sprite_Smear1Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Cannon0Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Cannon1Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Cannon2Bmp = new ReferencedBitmap();
		public static ReferencedBitmap CannonBase0Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Lazer0Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Lazer1Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Lazer2Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Pool0Bmp = new ReferencedBitmap();
		public static ReferencedBitmap BrokenPlank0Bmp = new ReferencedBitmap();
		public static ReferencedBitmap BrokenPlank1Bmp = new ReferencedBitmap();
		public static ReferencedBitmap BrokenBox1Bmp = new ReferencedBitmap();
		public static ReferencedBitmap BrokenBox2Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Bomb0Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Bomb1Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Bomb2Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Bomb3Bmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementButtonsBmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementCoins100Bmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementCoins1000Bmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementDie100Bmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementDie500Bmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementDoNotHitSpikesBmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementDoNotGetShotBmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementHitSpikesBmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementHitSpikes100Bmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementHole1Bmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementHole100Bmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementMarathon10Bmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementMarathon100Bmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementMedalCoinsBmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementMedalPerfectBmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementMedalTimeBmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementMedal10Bmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementMedal50Bmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementTeleportBmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementTeleport100Bmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementWallphobiaBmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementWin1Bmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementWin10Bmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementWin50Bmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementPool1Bmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementMoveColoredBmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementBomb1Bmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementBomb100Bmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementNuclearBmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementFindSecretBmp = new ReferencedBitmap();
		public static ReferencedBitmap AchievementFrameBmp = new ReferencedBitmap();
		public static ReferencedBitmap SpringBmp = new ReferencedBitmap();
		public static ReferencedBitmap Spikes0Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Spikes1Bmp = new ReferencedBitmap();
		public static ReferencedBitmap Spikes2Bmp = new ReferencedBitmap();
		public static ReferencedBitmap ArrowBmp = new ReferencedBitmap();
		public static ReferencedBitmap LightBulbBodyBmp = new ReferencedBitmap();
		public static ReferencedBitmap LightBulbLightBmp = new ReferencedBitmap();
		public static ReferencedBitmap SliderBodyBmp = new ReferencedBitmap();
		public static ReferencedBitmap UITargetBmp = new ReferencedBitmap();
		public static ReferencedBitmap UIFrameBmp = new ReferencedBitmap();
		public static ReferencedBitmap UIShadowBmp = new ReferencedBitmap();
		public static ReferencedBitmap UILockBmp = new ReferencedBitmap();
		public static ReferencedBitmap UIArrowBmp = new ReferencedBitmap();
		public static ReferencedBitmap UIAchievementTopBmp = new ReferencedBitmap();
		public static ReferencedBitmap UIOpenFeintIconBmp = new ReferencedBitmap();
		public static ReferencedBitmap UIPopupBmp = new ReferencedBitmap();
		public static ReferencedBitmap DynamicShadowBmp = new ReferencedBitmap();
	}
	
	/**
	 * OpenGL texture names written by InitializeTextures. Until it runs, every int field and int
	 * slot here holds 0, the value Java gives unset fields and array elements. Some slots are
	 * copies of other names rather than separate textures; the copies are made in
	 * InitializeTextures.
	 */
	public static class Textures {
		/**
		 * Array sizes must cover the highest index InitializeTextures writes. Here slots 0 to 5
		 * take Dynamic0Bmp to Dynamic5Bmp, and writing index 6 would throw
		 * ArrayIndexOutOfBoundsException.
		 */
		public static int[] DynamicObjectTexture = new int[6];
		public static int[] CoinTexture = new int[2];
		/**
		 * Eighteen slots, one for each of Background0Bmp to Background17Bmp.
		 */
		public static int[] BackgroundTexture = new int[18];
		/**
		 * Slots 0 to 4 receive the fillet, inverse fillet, edge lighting, snow border and ice
		 * border images, in that order.
		 */
		public static int[] EdgeTexture = new int[5];
		public static int[] EdgeLightingTexture = new int[2];
		public static int CavityTexture;
		public static int LightSpotTexture;
		public static int LightSpotInverseTexture;
		public static int[] DoorTexture = new int[3];
		public static int[] RoundTexture = new int[3];
		public static int[] ButtonTexture = new int[1];
		public static int[] FloorButtonTexture = new int[5];
		public static int[] FloorButtonPressedTexture = new int[3];
		public static int FloorButton2AnimTexture;
		public static int[] CannonTexture = new int[3];
		public static int[] CannonBaseTexture = new int[3];
		/**
		 * Mixes dedicated sprite textures with shared names. Slots 7 and 10 hold the coin
		 * textures, and slot 13 holds DynamicObjectTexture[5], so deleting one of those GL
		 * textures would affect both uses.
		 */
		public static int[] SpriteTexture = new int[14];
		public static int[] LazerTexture = new int[3];
		public static int[] PoolTexture = new int[1];
		public static int[] BrokenPlankTexture = new int[2];
		public static int[] BrokenBoxTexture = new int[2];
		public static float[] BrokenBoxTextureSizeCoef = new float[] { 1.0f, 1.5625f };
		public static int[] BombTexture = new int[4];
		/**
		 * Thirty slots, filled from AchievementButtonsBmp at index 0 to AchievementFindSecretBmp
		 * at index 29. The frame image is kept apart in AchievementFrame. The assignments in
		 * InitializeTextures fix the index order, not the order of getTexturesList.
		 */
		public static int[] AchievementTextures = new int[30];
		public static int AchievementFrame;
		/**
		 * Filled from the Spikes0Bmp to Spikes2Bmp images.
		 */
		public static int[] NailTexture = new int[3];
		public static int ArrowTexture;
		/**
		 * Same length as DoorTexture. The values are constants and are not measured from the
		 * loaded door bitmaps.
		 */
		public static float[] DoorTextureAspect = new float[] { 8.0f, 4.861702f, 4.000000f };
		

		public static int SpringTexture;

		public static int LightBulbBodyTexture;
		public static int LightBulbLightTexture;
		public static int SliderTexture;

		public static int UITargetTexture;
		public static int UIFrameTexture;
		public static int UIShadowTexture;
		public static int UILockTexture;
		public static int UIArrowTexture;
		public static int UIAchievementTopTexture;
		public static int UIOpenFeintIconTexture;
		public static int UIPopupTexture;
		
		public static int DynamicShadowTexture;
	}
	
	/**
	 * Decodes every image listed by getTexturesList, then registers sounds, advancing the loader's
	 * progress bar as it goes. Decoding covers the range from index to index + 0.8, and sounds
	 * cover the next 0.2. The list has 125 entries, so with index 0 each decoded image adds 0.8 /
	 * 125 = 0.0064. After the first image the bar shows 0.0064, and after the last it shows 0.8.
	 */
	public static void Load(LoaderView loaderView, MainActivity activity, float index, float maxValue) {
		// Shares of the progress range: textures get 0.8 and sounds get 0.2.
		float TexturesMax = 0.8f;
		float SoundsMax = 0.2f;
		
		// Resets the bar to 0 whatever index is passed.
		loaderView.DrawProgress(0);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Keeps the pixel size stored in the resource. By default BitmapFactory scales drawables
		// to the screen density, which would change texture dimensions from one device to another.
		opts.inScaled = false;
		// Lets the platform reclaim these bitmaps' pixel memory under memory pressure and decode
		// again when the pixels are needed, as BitmapFactory.Options describes.
		opts.inPurgeable = true;
		// A new array on each call. Its order decides only the decode order and which image each
		// progress step follows.
		ImgResourceDefinition[] resourcesToLoad = getTexturesList();
		for (int i = 0; i < resourcesToLoad.length; i++) {
			// Writes through the shared wrapper, so the matching Bitmaps field sees the result
			// directly.
			resourcesToLoad[i].Destination.bmp =
					BitmapFactory.decodeResource(activity.getResources(), resourcesToLoad[i].ResId, opts);
			// Using (i + 1) makes the last step land on index + 0.8. For example, i = 0 with 125
			// entries gives index + 0.0064.
			loaderView.DrawProgress(index + ((i+1) * TexturesMax / resourcesToLoad.length));
		}
		// Sounds start where the textures ended and get the 0.2 share.
		LoadSounds(loaderView, index + TexturesMax, SoundsMax);
	}
	
	/**
	 * Uploads each decoded bitmap as a GL texture and records its name in Textures. It reads the
	 * bitmaps that Load decoded, so it must run after Load, on the thread where the GL context is
	 * current. The two flags passed to BuildTexture choose clamping per axis. With true, true both
	 * axes clamp. With false, true the texture repeats along S and clamps along T. With false,
	 * false both axes keep the GL default of repeating. Several assignments copy a name built
	 * earlier instead of building a new one, so the order of the statements matters.
	 */
	public static void InitializeTextures(GL10 gl) {
		// Dynamic object images clamp on both axes, so sampling at an edge does not wrap to the
		// opposite side.
		Textures.DynamicObjectTexture[0] = 
				BuildTexture(gl, Bitmaps.Dynamic0Bmp.bmp, true, true);
		Textures.DynamicObjectTexture[1] = 
				BuildTexture(gl, Bitmaps.Dynamic1Bmp.bmp, true, true);
		Textures.DynamicObjectTexture[2] = 
				BuildTexture(gl, Bitmaps.Dynamic2Bmp.bmp, true, true);
		Textures.DynamicObjectTexture[3] = 
				BuildTexture(gl, Bitmaps.Dynamic3Bmp.bmp, true, true);
		Textures.DynamicObjectTexture[4] = 
				BuildTexture(gl, Bitmaps.Dynamic4Bmp.bmp, true, true);
		Textures.DynamicObjectTexture[5] = 
				BuildTexture(gl, Bitmaps.Dynamic5Bmp.bmp, true, true);
		// The coin textures are built here, before SpriteTexture copies their names into slots 7
		// and 10.
		Textures.CoinTexture[0] = 
				BuildTexture(gl, Bitmaps.Coin0Bmp.bmp, true, true);
		Textures.CoinTexture[1] = 
				BuildTexture(gl, Bitmaps.Coin1Bmp.bmp, true, true);
		// Edge images repeat along S, so texture coordinates beyond 1 tile them along that axis,
		// while T is clamped.
		Textures.EdgeTexture[0] =
				BuildTexture(gl, Bitmaps.FilletBmp.bmp, false, true);
		Textures.EdgeTexture[1] =
				BuildTexture(gl, Bitmaps.InverseFilletBmp.bmp, false, true);
		Textures.EdgeTexture[2] =
				BuildTexture(gl, Bitmaps.EdgeLightingBmp.bmp, false, true);
		Textures.EdgeTexture[3] =
				BuildTexture(gl, Bitmaps.BorderSnowBmp.bmp, false, true);
		Textures.EdgeTexture[4] =
				BuildTexture(gl, Bitmaps.BorderIce1Bmp.bmp, false, true);
		// Highlight and shadow variants, set up with the same wrapping as EdgeTexture.
		Textures.EdgeLightingTexture[0] =
				BuildTexture(gl, Bitmaps.EdgeLightingHighlightBmp.bmp, false, true);
		Textures.EdgeLightingTexture[1] =
				BuildTexture(gl, Bitmaps.EdgeLightingShadowBmp.bmp, false, true);
		// Both light spot images clamp on both axes.
		Textures.LightSpotTexture =
				BuildTexture(gl, Bitmaps.LightSpotBmp.bmp, true, true);
		Textures.LightSpotInverseTexture =
				BuildTexture(gl, Bitmaps.LightSpotInverseBmp.bmp, true, true);
		// Backgrounds keep the default repeat on both axes, so texture coordinates past 1 tile the
		// image in either direction.
		Textures.BackgroundTexture[0] = 
				BuildTexture(gl, Bitmaps.Background0Bmp.bmp, false, false);
		Textures.BackgroundTexture[1] = 
				BuildTexture(gl, Bitmaps.Background1Bmp.bmp, false, false);
		Textures.BackgroundTexture[2] = 
				BuildTexture(gl, Bitmaps.Background2Bmp.bmp, false, false);
		Textures.BackgroundTexture[3] = 
				BuildTexture(gl, Bitmaps.Background3Bmp.bmp, false, false);
		Textures.BackgroundTexture[4] = 
				BuildTexture(gl, Bitmaps.Background4Bmp.bmp, false, false);
		Textures.BackgroundTexture[5] = 
				BuildTexture(gl, Bitmaps.Background5Bmp.bmp, false, false);
		Textures.BackgroundTexture[6] = 
				BuildTexture(gl, Bitmaps.Background6Bmp.bmp, false, false);
		Textures.BackgroundTexture[7] = 
				BuildTexture(gl, Bitmaps.Background7Bmp.bmp, false, false);
		Textures.BackgroundTexture[8] = 
				BuildTexture(gl, Bitmaps.Background8Bmp.bmp, false, false);
		Textures.BackgroundTexture[9] = 
				BuildTexture(gl, Bitmaps.Background9Bmp.bmp, false, false);
		Textures.BackgroundTexture[10] = 
				BuildTexture(gl, Bitmaps.Background10Bmp.bmp, false, false);
		Textures.BackgroundTexture[11] = 
				BuildTexture(gl, Bitmaps.Background11Bmp.bmp, false, false);
		Textures.BackgroundTexture[12] = 
				BuildTexture(gl, Bitmaps.Background12Bmp.bmp, false, false);
		Textures.BackgroundTexture[13] = 
				BuildTexture(gl, Bitmaps.Background13Bmp.bmp, false, false);
		Textures.BackgroundTexture[14] = 
				BuildTexture(gl, Bitmaps.Background14Bmp.bmp, false, false);
		Textures.BackgroundTexture[15] = 
				BuildTexture(gl, Bitmaps.Background15Bmp.bmp, false, false);
		Textures.BackgroundTexture[16] = 
				BuildTexture(gl, Bitmaps.Background16Bmp.bmp, false, false);
		Textures.BackgroundTexture[17] = 
				BuildTexture(gl, Bitmaps.Background17Bmp.bmp, false, false);
		Textures.ButtonTexture[0] =
				BuildTexture(gl, Bitmaps.Button0Bmp.bmp, false, false);
		Textures.FloorButtonTexture[0] =
				BuildTexture(gl, Bitmaps.FloorButton0Bmp.bmp, false, false);
		Textures.FloorButtonTexture[1] =
				BuildTexture(gl, Bitmaps.FloorButton1Bmp.bmp, false, false);
		Textures.FloorButtonTexture[2] =
				BuildTexture(gl, Bitmaps.FloorButton2Bmp.bmp, false, false);
		Textures.FloorButtonTexture[3] =
				BuildTexture(gl, Bitmaps.FloorButton3Bmp.bmp, false, false);
		Textures.FloorButtonTexture[4] =
				BuildTexture(gl, Bitmaps.FloorButton4Bmp.bmp, false, false);
		// Kept in its own field rather than in FloorButtonTexture, whose five slots hold
		// FloorButton0Bmp to FloorButton4Bmp.
		Textures.FloorButton2AnimTexture =
				BuildTexture(gl, Bitmaps.FloorButton2AnimBmp.bmp, false, false);
		Textures.FloorButtonPressedTexture[0] =
				BuildTexture(gl, Bitmaps.FloorButtonPressed0Bmp.bmp, false, false);
		Textures.FloorButtonPressedTexture[1] =
				BuildTexture(gl, Bitmaps.FloorButtonPressed1Bmp.bmp, false, false);
		// Pressed slot 2 reuses the unpressed FloorButton2 texture. This line must stay after
		// FloorButtonTexture[2] is built, or it copies 0.
		Textures.FloorButtonPressedTexture[2] = Textures.FloorButtonTexture[2];
				
		Textures.DoorTexture[0] =
				BuildTexture(gl, Bitmaps.Door0Bmp.bmp, false, false);
		Textures.DoorTexture[1] =
				BuildTexture(gl, Bitmaps.Door1Bmp.bmp, false, false);
		Textures.DoorTexture[2] =
				BuildTexture(gl, Bitmaps.Door2Bmp.bmp, false, false);
		
		Textures.RoundTexture[0] =
				BuildTexture(gl, Bitmaps.Round0Bmp.bmp, false, false);
		Textures.RoundTexture[1] =
				BuildTexture(gl, Bitmaps.Round1Bmp.bmp, false, false);
		Textures.RoundTexture[2] =
				BuildTexture(gl, Bitmaps.Round2Bmp.bmp, false, false);
		
		// SpriteTexture indices do not follow the order of getTexturesList; each index is fixed by
		// the assignments below.
		Textures.SpriteTexture[0] =
				BuildTexture(gl, Bitmaps.Sprite_WoodDebris1Bmp.bmp, false, false);
		Textures.SpriteTexture[1] =
				BuildTexture(gl, Bitmaps.Sprite_WoodDebris2Bmp.bmp, false, false);
		Textures.SpriteTexture[2] =
				BuildTexture(gl, Bitmaps.Sprite_WoodDebris3Bmp.bmp, false, false);
		Textures.SpriteTexture[3] =
				BuildTexture(gl, Bitmaps.Sprite_Smoke1Bmp.bmp, false, false);
		Textures.SpriteTexture[4] =
				BuildTexture(gl, Bitmaps.Sprite_MetalPiece1Bmp.bmp, false, false);
		Textures.SpriteTexture[5] =
				BuildTexture(gl, Bitmaps.Sprite_MetalPiece2Bmp.bmp, false, false);
		Textures.SpriteTexture[6] =
				BuildTexture(gl, Bitmaps.Sprite_CircleBmp.bmp, false, false);
		// Copies CoinTexture[0]. This works only because the coin textures are built earlier in
		// this method.
		Textures.SpriteTexture[7] = Textures.CoinTexture[0];
		Textures.SpriteTexture[8] = BuildTexture(gl, Bitmaps.Sprite_SparkBmp.bmp, false, false);
		// The smear, bone and toon smoke sprites clamp both axes, while sprites 0 to 6 and 8 keep
		// the repeat default.
		Textures.SpriteTexture[9] = BuildTexture(gl, Bitmaps.Sprite_Smear1Bmp.bmp, true, true);
		Textures.SpriteTexture[10] = Textures.CoinTexture[1];
		Textures.SpriteTexture[11] = BuildTexture(gl, Bitmaps.Sprite_BoneBmp.bmp, true, true);
		Textures.SpriteTexture[12] = BuildTexture(gl, Bitmaps.Sprite_SmokeToonBmp.bmp, true, true);
		// Shares the name built for Dynamic5Bmp at the top of this method.
		Textures.SpriteTexture[13] = Textures.DynamicObjectTexture[5];
		
		Textures.CannonTexture[0] =
				BuildTexture(gl, Bitmaps.Cannon0Bmp.bmp, false, false);
		Textures.CannonTexture[1] =
				BuildTexture(gl, Bitmaps.Cannon1Bmp.bmp, false, false);
		Textures.CannonTexture[2] =
				BuildTexture(gl, Bitmaps.Cannon2Bmp.bmp, false, false);
		
		Textures.CannonBaseTexture[0] =
				BuildTexture(gl, Bitmaps.CannonBase0Bmp.bmp, false, false);
		// All three cannon base slots name the same GL texture, built once from CannonBase0Bmp.
		Textures.CannonBaseTexture[1] = Textures.CannonBaseTexture[0];
		Textures.CannonBaseTexture[2] = Textures.CannonBaseTexture[0];
		
		Textures.LazerTexture[0] =
				BuildTexture(gl, Bitmaps.Lazer0Bmp.bmp, false, false);
		Textures.LazerTexture[1] =
				BuildTexture(gl, Bitmaps.Lazer1Bmp.bmp, false, false);
		Textures.LazerTexture[2] =
				BuildTexture(gl, Bitmaps.Lazer2Bmp.bmp, false, false);
		
		// Pool, broken plank and broken box images clamp both axes.
		Textures.PoolTexture[0] =
				BuildTexture(gl, Bitmaps.Pool0Bmp.bmp, true, true);
		
		Textures.BrokenPlankTexture[0] =
				BuildTexture(gl, Bitmaps.BrokenPlank0Bmp.bmp, true, true);
		Textures.BrokenPlankTexture[1] =
				BuildTexture(gl, Bitmaps.BrokenPlank1Bmp.bmp, true, true);
		
		// Bomb frames keep the repeat default on both axes, unlike the clamped plank and box
		// images around them.
		Textures.BombTexture[0] =
				BuildTexture(gl, Bitmaps.Bomb0Bmp.bmp, false, false);
		Textures.BombTexture[1] =
				BuildTexture(gl, Bitmaps.Bomb1Bmp.bmp, false, false);
		Textures.BombTexture[2] =
				BuildTexture(gl, Bitmaps.Bomb2Bmp.bmp, false, false);
		Textures.BombTexture[3] =
				BuildTexture(gl, Bitmaps.Bomb3Bmp.bmp, false, false);
		
		Textures.BrokenBoxTexture[0] =
				BuildTexture(gl, Bitmaps.BrokenBox1Bmp.bmp, true, true);
		Textures.BrokenBoxTexture[1] =
				BuildTexture(gl, Bitmaps.BrokenBox2Bmp.bmp, true, true);
		
		// Achievement images clamp both axes. Their index is set here one by one.
		Textures.AchievementTextures[0] =
				BuildTexture(gl, Bitmaps.AchievementButtonsBmp.bmp, true, true);
		Textures.AchievementTextures[1] =
				BuildTexture(gl, Bitmaps.AchievementCoins100Bmp.bmp, true, true);
		Textures.AchievementTextures[2] =
				BuildTexture(gl, Bitmaps.AchievementCoins1000Bmp.bmp, true, true);
		Textures.AchievementTextures[3] =
				BuildTexture(gl, Bitmaps.AchievementDie100Bmp.bmp, true, true);
		Textures.AchievementTextures[4] =
				BuildTexture(gl, Bitmaps.AchievementDie500Bmp.bmp, true, true);
		Textures.AchievementTextures[5] =
				BuildTexture(gl, Bitmaps.AchievementDoNotHitSpikesBmp.bmp, true, true);
		Textures.AchievementTextures[6] =
				BuildTexture(gl, Bitmaps.AchievementDoNotGetShotBmp.bmp, true, true);
		
		Textures.AchievementTextures[7] =
				BuildTexture(gl, Bitmaps.AchievementHitSpikesBmp.bmp, true, true);
		Textures.AchievementTextures[8] =
				BuildTexture(gl, Bitmaps.AchievementHitSpikes100Bmp.bmp, true, true);
		Textures.AchievementTextures[9] =
				BuildTexture(gl, Bitmaps.AchievementHole1Bmp.bmp, true, true);
		Textures.AchievementTextures[10] =
				BuildTexture(gl, Bitmaps.AchievementHole100Bmp.bmp, true, true);
		Textures.AchievementTextures[11] =
				BuildTexture(gl, Bitmaps.AchievementMarathon10Bmp.bmp, true, true);
		Textures.AchievementTextures[12] =
				BuildTexture(gl, Bitmaps.AchievementMarathon100Bmp.bmp, true, true);
		Textures.AchievementTextures[13] =
				BuildTexture(gl, Bitmaps.AchievementMedalCoinsBmp.bmp, true, true);
		Textures.AchievementTextures[14] =
				BuildTexture(gl, Bitmaps.AchievementMedalPerfectBmp.bmp, true, true);
		Textures.AchievementTextures[15] =
				BuildTexture(gl, Bitmaps.AchievementMedalTimeBmp.bmp, true, true);
		Textures.AchievementTextures[16] =
				BuildTexture(gl, Bitmaps.AchievementMedal10Bmp.bmp, true, true);
		Textures.AchievementTextures[17] =
				BuildTexture(gl, Bitmaps.AchievementMedal50Bmp.bmp, true, true);
		Textures.AchievementTextures[18] =
				BuildTexture(gl, Bitmaps.AchievementTeleportBmp.bmp, true, true);
		Textures.AchievementTextures[19] =
				BuildTexture(gl, Bitmaps.AchievementTeleport100Bmp.bmp, true, true);
		Textures.AchievementTextures[20] =
				BuildTexture(gl, Bitmaps.AchievementWallphobiaBmp.bmp, true, true);
		Textures.AchievementTextures[21] =
				BuildTexture(gl, Bitmaps.AchievementWin1Bmp.bmp, true, true);
		Textures.AchievementTextures[22] =
				BuildTexture(gl, Bitmaps.AchievementWin10Bmp.bmp, true, true);
		Textures.AchievementTextures[23] =
				BuildTexture(gl, Bitmaps.AchievementWin50Bmp.bmp, true, true);
		// Nuclear takes index 24, which moves the pool, colored move and bomb images to 25 to 28,
		// unlike their order in getTexturesList.
		Textures.AchievementTextures[24] =
				BuildTexture(gl, Bitmaps.AchievementNuclearBmp.bmp, true, true);
		Textures.AchievementTextures[25] =
				BuildTexture(gl, Bitmaps.AchievementPool1Bmp.bmp, true, true);
		Textures.AchievementTextures[26] =
				BuildTexture(gl, Bitmaps.AchievementMoveColoredBmp.bmp, true, true);
		Textures.AchievementTextures[27] =
				BuildTexture(gl, Bitmaps.AchievementBomb1Bmp.bmp, true, true);
		Textures.AchievementTextures[28] =
				BuildTexture(gl, Bitmaps.AchievementBomb100Bmp.bmp, true, true);
		Textures.AchievementTextures[29] =
				BuildTexture(gl, Bitmaps.AchievementFindSecretBmp.bmp, true, true);
		// Built like the achievements but stored outside AchievementTextures, so it does not take
		// one of the thirty slots.
		Textures.AchievementFrame = BuildTexture(gl, Bitmaps.AchievementFrameBmp.bmp, true, true);
		
		Textures.SpringTexture = BuildTexture(gl, Bitmaps.SpringBmp.bmp, true, true);
		
		// The spike images are stored in NailTexture. Like the edge textures, they repeat along S
		// and clamp along T.
		Textures.NailTexture[0] = BuildTexture(gl, Bitmaps.Spikes0Bmp.bmp, false, true);
		Textures.NailTexture[1] = BuildTexture(gl, Bitmaps.Spikes1Bmp.bmp, false, true);
		Textures.NailTexture[2] = BuildTexture(gl, Bitmaps.Spikes2Bmp.bmp, false, true);
		
		Textures.ArrowTexture = BuildTexture(gl, Bitmaps.ArrowBmp.bmp, false, true);
		
		// The bulb body and light are separate textures, both clamped on both axes.
		Textures.LightBulbBodyTexture = BuildTexture(gl, Bitmaps.LightBulbBodyBmp.bmp, true, true);
		Textures.LightBulbLightTexture = BuildTexture(gl, Bitmaps.LightBulbLightBmp.bmp, true, true);
		
		Textures.SliderTexture = BuildTexture(gl, Bitmaps.SliderBodyBmp.bmp, true, true);
		
		Textures.UITargetTexture = BuildTexture(gl, Bitmaps.UITargetBmp.bmp, true, true);
		Textures.UIFrameTexture = BuildTexture(gl, Bitmaps.UIFrameBmp.bmp, true, true);
		// The shadow, lock, arrow and achievement-top UI images repeat along S and clamp T. The
		// target, frame, OpenFeint icon and popup images clamp both axes.
		Textures.UIShadowTexture = BuildTexture(gl, Bitmaps.UIShadowBmp.bmp, false, true);
		Textures.UILockTexture = BuildTexture(gl, Bitmaps.UILockBmp.bmp, false, true);
		Textures.UIArrowTexture = BuildTexture(gl, Bitmaps.UIArrowBmp.bmp, false, true);
		Textures.UIAchievementTopTexture = BuildTexture(gl, Bitmaps.UIAchievementTopBmp.bmp, false, true);
		Textures.UIOpenFeintIconTexture = BuildTexture(gl, Bitmaps.UIOpenFeintIconBmp.bmp, true, true);
		Textures.UIPopupTexture = BuildTexture(gl, Bitmaps.UIPopupBmp.bmp, true, true);
		
		// Last upload. Like every call in this method, it reads a bitmap that Load must already
		// have decoded.
		Textures.DynamicShadowTexture = BuildTexture(gl, Bitmaps.DynamicShadowBmp.bmp, false, true);
	}
	
	/**
	 * Lists each Bitmaps wrapper with the drawable id to decode into it, 125 entries in all. Load
	 * reads this array once per call, and the entry count sets the size of each progress step. The
	 * order here does not need to match InitializeTextures, because both reach the bitmaps through
	 * the named Bitmaps fields.
	 */
	protected static ImgResourceDefinition[] getTexturesList() {
		ImgResourceDefinition[] resourcesToLoad = { 
				new ImgResourceDefinition(Bitmaps.Dynamic0Bmp, R.drawable.dynamic_0),
				new ImgResourceDefinition(Bitmaps.Dynamic1Bmp, R.drawable.dynamic_1),
				new ImgResourceDefinition(Bitmaps.Dynamic2Bmp, R.drawable.dynamic_2),
				new ImgResourceDefinition(Bitmaps.Dynamic3Bmp, R.drawable.dynamic_3),
				new ImgResourceDefinition(Bitmaps.Dynamic4Bmp, R.drawable.dynamic_4),
				new ImgResourceDefinition(Bitmaps.Dynamic5Bmp, R.drawable.dynamic_5),
				new ImgResourceDefinition(Bitmaps.Coin0Bmp, R.drawable.coin_0),
				new ImgResourceDefinition(Bitmaps.Coin1Bmp, R.drawable.coin_1),
				new ImgResourceDefinition(Bitmaps.FilletBmp, R.drawable.fillet),
				new ImgResourceDefinition(Bitmaps.InverseFilletBmp, R.drawable.inverse_fillet),
				new ImgResourceDefinition(Bitmaps.BorderSnowBmp, R.drawable.border_snow),
				new ImgResourceDefinition(Bitmaps.BorderIce1Bmp, R.drawable.border_ice1),
				new ImgResourceDefinition(Bitmaps.EdgeLightingBmp, R.drawable.edge_lighting),
				new ImgResourceDefinition(Bitmaps.EdgeLightingHighlightBmp, R.drawable.edge_lighting_highlight),
				new ImgResourceDefinition(Bitmaps.EdgeLightingShadowBmp, R.drawable.edge_lighting_shadow),
				new ImgResourceDefinition(Bitmaps.LightSpotBmp, R.drawable.light_spot),
				new ImgResourceDefinition(Bitmaps.LightSpotInverseBmp, R.drawable.light_spot_inverse),
				new ImgResourceDefinition(Bitmaps.Background0Bmp, R.drawable.background_0),
				new ImgResourceDefinition(Bitmaps.Background1Bmp, R.drawable.background_1),
				new ImgResourceDefinition(Bitmaps.Background2Bmp, R.drawable.background_2),
				new ImgResourceDefinition(Bitmaps.Background3Bmp, R.drawable.background_3),
				new ImgResourceDefinition(Bitmaps.Background4Bmp, R.drawable.background_4),
				new ImgResourceDefinition(Bitmaps.Background5Bmp, R.drawable.background_5),
				new ImgResourceDefinition(Bitmaps.Background6Bmp, R.drawable.background_6),
				new ImgResourceDefinition(Bitmaps.Background7Bmp, R.drawable.background_7),
				new ImgResourceDefinition(Bitmaps.Background8Bmp, R.drawable.background_8),
				new ImgResourceDefinition(Bitmaps.Background9Bmp, R.drawable.background_9),
				new ImgResourceDefinition(Bitmaps.Background10Bmp, R.drawable.background_10),
				new ImgResourceDefinition(Bitmaps.Background11Bmp, R.drawable.background_11),
				new ImgResourceDefinition(Bitmaps.Background12Bmp, R.drawable.background_12),
				new ImgResourceDefinition(Bitmaps.Background13Bmp, R.drawable.background_13),
				new ImgResourceDefinition(Bitmaps.Background14Bmp, R.drawable.background_14),
				new ImgResourceDefinition(Bitmaps.Background15Bmp, R.drawable.background_15),
				new ImgResourceDefinition(Bitmaps.Background16Bmp, R.drawable.background_16),
				new ImgResourceDefinition(Bitmaps.Background17Bmp, R.drawable.background_17),
				new ImgResourceDefinition(Bitmaps.Button0Bmp, R.drawable.button_0),
				new ImgResourceDefinition(Bitmaps.FloorButton0Bmp, R.drawable.floorbutton_0),
				new ImgResourceDefinition(Bitmaps.FloorButton1Bmp, R.drawable.floorbutton_1),
				new ImgResourceDefinition(Bitmaps.FloorButton2Bmp, R.drawable.floorbutton_2),
				new ImgResourceDefinition(Bitmaps.FloorButton2AnimBmp, R.drawable.floorbutton_2_anim),
				new ImgResourceDefinition(Bitmaps.FloorButton3Bmp, R.drawable.floorbutton_3),
				new ImgResourceDefinition(Bitmaps.FloorButton4Bmp, R.drawable.floorbutton_4),
				new ImgResourceDefinition(Bitmaps.FloorButtonPressed0Bmp, R.drawable.floorbutton_pressed_0),
				new ImgResourceDefinition(Bitmaps.FloorButtonPressed1Bmp, R.drawable.floorbutton_pressed_1),
				new ImgResourceDefinition(Bitmaps.Door0Bmp, R.drawable.door_0),
				new ImgResourceDefinition(Bitmaps.Round0Bmp, R.drawable.round_0),
				new ImgResourceDefinition(Bitmaps.Door1Bmp, R.drawable.door_1),
				new ImgResourceDefinition(Bitmaps.Round1Bmp, R.drawable.round_1),
				new ImgResourceDefinition(Bitmaps.Door2Bmp, R.drawable.door_2),
				new ImgResourceDefinition(Bitmaps.Round2Bmp, R.drawable.round_2),
				new ImgResourceDefinition(Bitmaps.Sprite_WoodDebris1Bmp, R.drawable.sprite_wood_debris_1),
				new ImgResourceDefinition(Bitmaps.Sprite_WoodDebris2Bmp, R.drawable.sprite_wood_debris_2),
				new ImgResourceDefinition(Bitmaps.Sprite_WoodDebris3Bmp, R.drawable.sprite_wood_debris_3),
				new ImgResourceDefinition(Bitmaps.Sprite_Smoke1Bmp, R.drawable.sprite_smoke_1),
				new ImgResourceDefinition(Bitmaps.Sprite_SmokeToonBmp, R.drawable.sprite_smoke_toon),
				new ImgResourceDefinition(Bitmaps.Sprite_BoneBmp, R.drawable.sprite_bone),
				new ImgResourceDefinition(Bitmaps.Sprite_MetalPiece1Bmp, R.drawable.sprite_metal_piece_1),
				new ImgResourceDefinition(Bitmaps.Sprite_MetalPiece2Bmp, R.drawable.sprite_metal_piece_2),
				new ImgResourceDefinition(Bitmaps.Sprite_CircleBmp, R.drawable.sprite_circle),
				new ImgResourceDefinition(Bitmaps.Sprite_SparkBmp, R.drawable.sprite_spark),
				new ImgResourceDefinition(Bitmaps.Sprite_Smear1Bmp, R.drawable.sprite_smear_1),
				new ImgResourceDefinition(Bitmaps.Cannon0Bmp, R.drawable.cannon_0),
				new ImgResourceDefinition(Bitmaps.Cannon1Bmp, R.drawable.cannon_1),
				new ImgResourceDefinition(Bitmaps.Cannon2Bmp, R.drawable.cannon_2),
				new ImgResourceDefinition(Bitmaps.CannonBase0Bmp, R.drawable.cannon_base_0),
				new ImgResourceDefinition(Bitmaps.Lazer0Bmp, R.drawable.laser_0),
				new ImgResourceDefinition(Bitmaps.Lazer1Bmp, R.drawable.laser_1),
				new ImgResourceDefinition(Bitmaps.Lazer2Bmp, R.drawable.laser_2),
				new ImgResourceDefinition(Bitmaps.Pool0Bmp, R.drawable.pool_0),
				new ImgResourceDefinition(Bitmaps.BrokenPlank0Bmp, R.drawable.broken_plank_0),
				new ImgResourceDefinition(Bitmaps.BrokenPlank1Bmp, R.drawable.broken_plank_1),
				new ImgResourceDefinition(Bitmaps.BrokenBox1Bmp, R.drawable.breakablebox_0),
				new ImgResourceDefinition(Bitmaps.BrokenBox2Bmp, R.drawable.breakablebox_1),
				new ImgResourceDefinition(Bitmaps.Bomb0Bmp, R.drawable.bomb_0),
				new ImgResourceDefinition(Bitmaps.Bomb1Bmp, R.drawable.bomb_1),
				new ImgResourceDefinition(Bitmaps.Bomb2Bmp, R.drawable.bomb_2),
				new ImgResourceDefinition(Bitmaps.Bomb3Bmp, R.drawable.bomb_3),
				new ImgResourceDefinition(Bitmaps.AchievementButtonsBmp,R.drawable.achievement_buttons),
				new ImgResourceDefinition(Bitmaps.AchievementCoins100Bmp,R.drawable.achievement_coins100),
				new ImgResourceDefinition(Bitmaps.AchievementCoins1000Bmp,R.drawable.achievement_coins1000),
				new ImgResourceDefinition(Bitmaps.AchievementDie100Bmp,R.drawable.achievement_die100),
				new ImgResourceDefinition(Bitmaps.AchievementDie500Bmp,R.drawable.achievement_die500),
				new ImgResourceDefinition(Bitmaps.AchievementDoNotHitSpikesBmp,R.drawable.achievement_do_not_hit_spikes),
				new ImgResourceDefinition(Bitmaps.AchievementDoNotGetShotBmp,R.drawable.achievement_do_not_get_shot),
				new ImgResourceDefinition(Bitmaps.AchievementHitSpikesBmp,R.drawable.achievement_hit_spikes),
				new ImgResourceDefinition(Bitmaps.AchievementHitSpikes100Bmp,R.drawable.achievement_hit_spikes100),
				new ImgResourceDefinition(Bitmaps.AchievementHole1Bmp,R.drawable.achievement_hole1),
				new ImgResourceDefinition(Bitmaps.AchievementHole100Bmp,R.drawable.achievement_hole100),
				new ImgResourceDefinition(Bitmaps.AchievementMarathon10Bmp,R.drawable.achievement_marathon10),
				new ImgResourceDefinition(Bitmaps.AchievementMarathon100Bmp,R.drawable.achievement_marathon100),
				new ImgResourceDefinition(Bitmaps.AchievementMedalCoinsBmp,R.drawable.achievement_medal_coins),
				new ImgResourceDefinition(Bitmaps.AchievementMedalPerfectBmp,R.drawable.achievement_medal_perfect),
				new ImgResourceDefinition(Bitmaps.AchievementMedalTimeBmp,R.drawable.achievement_medal_time),
				new ImgResourceDefinition(Bitmaps.AchievementMedal10Bmp,R.drawable.achievement_medal10),
				new ImgResourceDefinition(Bitmaps.AchievementMedal50Bmp,R.drawable.achievement_medal50),
				new ImgResourceDefinition(Bitmaps.AchievementTeleportBmp,R.drawable.achievement_teleport),
				new ImgResourceDefinition(Bitmaps.AchievementTeleport100Bmp,R.drawable.achievement_teleport100),
				new ImgResourceDefinition(Bitmaps.AchievementWallphobiaBmp,R.drawable.achievement_wallphobia),
				new ImgResourceDefinition(Bitmaps.AchievementWin1Bmp,R.drawable.achievement_win1),
				new ImgResourceDefinition(Bitmaps.AchievementWin10Bmp,R.drawable.achievement_win10),
				new ImgResourceDefinition(Bitmaps.AchievementWin50Bmp,R.drawable.achievement_win50),
				new ImgResourceDefinition(Bitmaps.AchievementPool1Bmp,R.drawable.achievement_pool1),
				new ImgResourceDefinition(Bitmaps.AchievementMoveColoredBmp,R.drawable.achievement_movecolored),
				new ImgResourceDefinition(Bitmaps.AchievementBomb1Bmp,R.drawable.achievement_bomb1),
				new ImgResourceDefinition(Bitmaps.AchievementBomb100Bmp,R.drawable.achievement_bomb100),
				new ImgResourceDefinition(Bitmaps.AchievementNuclearBmp,R.drawable.achievement_nuclear),
				new ImgResourceDefinition(Bitmaps.AchievementFindSecretBmp,R.drawable.achievement_secret),
				new ImgResourceDefinition(Bitmaps.AchievementFrameBmp,R.drawable.achievement_frame),
				new ImgResourceDefinition(Bitmaps.SpringBmp, R.drawable.spring),
				new ImgResourceDefinition(Bitmaps.Spikes0Bmp, R.drawable.spikes_0),
				new ImgResourceDefinition(Bitmaps.Spikes1Bmp, R.drawable.spikes_1),
				new ImgResourceDefinition(Bitmaps.Spikes2Bmp, R.drawable.spikes_2),
				new ImgResourceDefinition(Bitmaps.ArrowBmp, R.drawable.arrow),
				new ImgResourceDefinition(Bitmaps.LightBulbBodyBmp, R.drawable.light_bulb_body),
				new ImgResourceDefinition(Bitmaps.LightBulbLightBmp, R.drawable.light_bulb_light),
				new ImgResourceDefinition(Bitmaps.SliderBodyBmp, R.drawable.slider_body),
				new ImgResourceDefinition(Bitmaps.UITargetBmp, R.drawable.ui_target),
				new ImgResourceDefinition(Bitmaps.UIFrameBmp, R.drawable.ui_frame),
				new ImgResourceDefinition(Bitmaps.UIShadowBmp, R.drawable.ui_shadow),
				new ImgResourceDefinition(Bitmaps.UILockBmp, R.drawable.ui_lock),
				new ImgResourceDefinition(Bitmaps.UIArrowBmp, R.drawable.ui_arrow),
				new ImgResourceDefinition(Bitmaps.UIAchievementTopBmp, R.drawable.ui_achievementtop),
				new ImgResourceDefinition(Bitmaps.UIOpenFeintIconBmp, R.drawable.ui_openfeinticon),
				new ImgResourceDefinition(Bitmaps.UIPopupBmp, R.drawable.ui_popup),
				new ImgResourceDefinition(Bitmaps.DynamicShadowBmp, R.drawable.dynamic_shadow)
			};
		return resourcesToLoad;
	}
	

	/**
	 * Registers each sound resource with ServiceLocator.SoundManager in turn and moves the
	 * progress bar after each one. index is where the bar stands on entry, and maxValue is the
	 * share of the bar given to sounds. Each step adds maxValue / 14, a divisor written into every
	 * line rather than derived from the number of AddSound calls. From Load, maxValue is 0.2 and,
	 * with Load's index at 0, index is 0.8, so the first step moves the bar from 0.8 to about
	 * 0.8143.
	 */
	public static void LoadSounds(LoaderView loaderView, float index, float maxValue) {
		// Running total. Each += both advances it and passes the new value to DrawProgress.
		float value = index;
		// Whatever AddSound does with the id finishes before the progress step that follows.
		ServiceLocator.SoundManager.AddSound(R.raw.button_click);
		loaderView.DrawProgress(value += (maxValue / 14));
		ServiceLocator.SoundManager.AddSound(R.raw.slide_wooden1);
		loaderView.DrawProgress(value += (maxValue / 14));
		ServiceLocator.SoundManager.AddSound(R.raw.slide_hit_wooden);
		loaderView.DrawProgress(value += (maxValue / 14));
		ServiceLocator.SoundManager.AddSound(R.raw.cannon_shoot);
		loaderView.DrawProgress(value += (maxValue / 14));
		ServiceLocator.SoundManager.AddSound(R.raw.pickup_coin);
		loaderView.DrawProgress(value += (maxValue / 14));
		ServiceLocator.SoundManager.AddSound(R.raw.laser_loop);
		loaderView.DrawProgress(value += (maxValue / 14));
		ServiceLocator.SoundManager.AddSound(R.raw.crack_wooden);
		loaderView.DrawProgress(value += (maxValue / 14));
		ServiceLocator.SoundManager.AddSound(R.raw.break_wooden);
		loaderView.DrawProgress(value += (maxValue / 14));
		ServiceLocator.SoundManager.AddSound(R.raw.tappet_bounce);
		loaderView.DrawProgress(value += (maxValue / 14));
		ServiceLocator.SoundManager.AddSound(R.raw.giggle);
		loaderView.DrawProgress(value += (maxValue / 14));
		ServiceLocator.SoundManager.AddSound(R.raw.player_change_size);
		loaderView.DrawProgress(value += (maxValue / 14));
		ServiceLocator.SoundManager.AddSound(R.raw.bomb_explode);
		loaderView.DrawProgress(value += (maxValue / 14));
		ServiceLocator.SoundManager.AddSound(R.raw.alarm);
		loaderView.DrawProgress(value += (maxValue / 14));
		ServiceLocator.SoundManager.AddSound(R.raw.pickup_candy);
		loaderView.DrawProgress(value += (maxValue / 14));
		ServiceLocator.SoundManager.AddSound(R.raw.secret_found);
		loaderView.DrawProgress(value += (maxValue / 14));		
	}
		
	/**
	 * Creates one GL texture from bmp and returns its name. The texture is still bound to
	 * GL_TEXTURE_2D on return, so the caller's next texture calls apply to it until something else
	 * is bound. Each call allocates a new name, so calling it twice for one bitmap uploads two
	 * separate copies.
	 */
	public static int BuildTexture(GL10 gl, Bitmap bmp, boolean clampx, boolean clampy) {
		// glGenTextures writes into an array, so a one-element array receives the single name.
		int[] textureHandler = new int[1];
		gl.glGenTextures(1, textureHandler, 0);

		int texture = textureHandler[0];
		// Binding first makes the upload and parameter calls below apply to this texture.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		
		// Uploads mip level 0 with the bitmap's own size and format and no border.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		
		// Linear filtering for both minifying and magnifying. The min filter must be a non-mipmap
		// mode because only level 0 is uploaded. With the GL default mipmap min filter, the
		// texture would be incomplete and would not sample as intended.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
		// Without this call, S keeps the GL default of GL_REPEAT, so coordinates outside 0 to 1
		// wrap around.
		if (clampx) {
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
		}
		// The same choice for the T axis.
		if (clampy) {
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
		}
		
		// The name the caller stores. InitializeTextures keeps it in a Textures field or slot.
		return texture;
	}
}
