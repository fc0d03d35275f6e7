/*
 * Plays the game end to end under Robolectric through the Device helper. Each test starts the app
 * and reaches a level, either from the main menu or with PlayLevel. It then feeds tilts, taps, key
 * presses and menu choices, steps frames, and checks the state shared through ServiceLocator
 * (World, LevelRepository, AchievementManager, SoundManager, Settings) and the files saved in the
 * activity's files directory. Win and PlaceAlarmBomb work on the same World to finish a level or
 * to put an armed bomb into play. Private fields are read by name with Device.Read and GetStatic.
 * A Device.Destroy followed by a new Device.Start acts as a restart, so the checks after it see
 * only what was kept.
 */
package com.melvezo.darkmaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;

import com.melvezo.darkmaze.achievements.AchievementManager;
import com.melvezo.darkmaze.controls.Button;
import com.melvezo.darkmaze.controls.Control;
import com.melvezo.darkmaze.controls.LevelSelector;
import com.melvezo.darkmaze.game.Bomb;
import com.melvezo.darkmaze.game.DynamicObject;
import com.melvezo.darkmaze.game.Level.LevelStatuses;
import com.melvezo.darkmaze.game.LevelStatus;
import com.melvezo.darkmaze.game.Message;
import com.melvezo.darkmaze.game.Sprite;
import com.melvezo.darkmaze.game.World;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.Camera;
import com.melvezo.darkmaze.render.HUD;
import com.melvezo.darkmaze.render.renderactivities.GameRenderActivity;
import com.melvezo.darkmaze.render.renderactivities.Menu2RenderActivity;

import gles.StandInGL10;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class PlayTest
{
	/**
	 * The tilt every test passes on the first two axes, always with 9 on the third.
	 */
	static final float Strong = 3f;

	/**
	 * Reads the locator on every call instead of caching, so after a restart or a level change it
	 * returns whichever World the locator holds then.
	 */
	World World()
	{
		return ServiceLocator.World;
	}

	/**
	 * Returns the achievement's CompletenessPercent. For example, one death toward
	 * Die100Achievement reads as 1.
	 */
	float Progress(int achievementUID)
	{
		return ServiceLocator.AchievementManager.GetByUID(achievementUID).CompletenessPercent;
	}

	/**
	 * Picks the main menu's primary button by position: the Button among the screen's Controls
	 * whose y equals 315 (540 − 225). In these tests its title is "New game" or "Continue". It
	 * returns null when no control matches.
	 */
	String MainButtonLabel(Device device) throws Exception
	{
		for (Control control : (Vector<Control>) Device.Read(device.Screen(), "Controls"))
			if (control instanceof Button && ((Button) control).Position.y == 540 - 225)
				return ((Button) control).Title;
		return null;
	}

	/**
	 * Level files: level_1 (index 0 and 2) is won by rolling right; level_2 (index 1 and 3) by
	 * rolling left onto the button, which opens the door, then right to the exit.
	 */
	void Win(Device device)
	{
		// The level's name decides which route is taken. Every other level goes straight to the
		// right-hand tilt.
		if (World().CurrentLevel.Name.equals("leven_name1_2"))
		{
			device.Tilt(0, -Strong, 9);
			// The 110 frames of left tilt have to reach the button before the tilt turns right.
			// TheDoorStaysShut shows the door stays closed without that detour.
			device.Frames(110);
		}
		device.Tilt(0, Strong, 9);
		// The helper fails the test unless Success is reached within PlayUntil's bound of 400.
		assertTrue(device.PlayUntil(LevelStatuses.Success, 400));
	}

	/**
	 * An armed bomb of visual type 1, as a broken box leaves it: it sounds the alarm.
	 */
	Bomb PlaceAlarmBomb(float x, float y, float fuse)
	{
		// The ID is 100 plus the current prop count, so bombs placed one after another get
		// different IDs. With the door as the only prop, they get 101 and then 102.
		Bomb bomb = new Bomb(100 + World().Props.size(), new Vec2(x, y), 0, 1, 0, fuse, 1000, 80, 10, true);
		bomb.InitializeShape();
		World().Props.add(bomb);
		// The bomb gets its shape and joins Props before it is armed. In the bomb test, the alarm
		// entry exists as soon as the bombs are placed.
		bomb.Activate();
		return bomb;
	}

	@Test
	public void NewGameStartsTheFirstLevel() throws Exception
	{
		Device device = Device.Start();
		// With no level completed, the primary button reads "New game".
		assertEquals("New game", MainButtonLabel(device));

		device.TapNewGameOrContinue();

		assertTrue(device.Screen() instanceof GameRenderActivity);
		// The menu activity stays beneath the game screen on the renderer's stack.
		assertTrue(device.Renderer.ActivitiesStack.peek() instanceof Menu2RenderActivity);
		assertEquals(0, World().CurrentLevel.ID);
		assertEquals(LevelStatuses.InProgress, World().CurrentLevel.LevelStatus);
	}

	@Test
	public void ContinueStartsTheFirstUnfinishedLevelAfterARestart() throws Exception
	{
		Device device = Device.Start();
		device.TapNewGameOrContinue();
		Win(device);
		// Destroy and a fresh Start stand for closing and reopening the app. Only the saved level
		// records carry the win across.
		device.Destroy();

		device = Device.Start();
		assertEquals("Continue", MainButtonLabel(device));
		device.TapNewGameOrContinue();

		// Level 0 is recorded as won, so Continue picks ID 1, the first one still unfinished.
		assertEquals(1, World().CurrentLevel.ID);
	}

	@Test
	public void ContinueOpensThePurchasePageWhenTheFreeLevelsAreUsedUp() throws Exception
	{
		Device device = Device.Start();
		// Levels are recorded as completed up to the count given here. ResourcesTest pins pack 1's
		// FreeLevelNum at 11 out of 12 levels.
		Device.CompleteLevels(1, 11);
		device.Destroy();

		device = Device.Start();
		device.TapNewGameOrContinue();

		device.Frames(60);

		assertTrue(device.OnMainMenu());
		assertTrue((Boolean) Device.Read(device.Screen(), "LevelSelectorShown"));
		// the purchase block, index 11, is on screen
		float scroll = ((LevelSelector) Device.Read(device.Screen(), "LevelSelectorControl")).Scroll;
		// Traced: block 11 starts at 112.5 + 187.5 × 11 = 2175 plus the scroll, divided by 1.125.
		// With a scroll of −1800 that gives 375 / 1.125 ≈ 333, which lies within 0..Width.
		float purchaseBlockX = (112.5f + 187.5f * 11 + scroll) / 1.125f;
		assertTrue(purchaseBlockX > 0 && purchaseBlockX < Device.Width);
	}

	@Test
	public void TiltRollsTheBallToTheCoinsAndExitAndTheRecordIsKept() throws Exception
	{
		Device device = Device.Start();
		device.TapNewGameOrContinue();
		DynamicObject player = World().GetPlayer();
		// Taken before Win so the check below can prove the ball moved right, not just that the
		// level ended.
		float startX = player.Position.x;

		Win(device);

		assertTrue(player.Position.x > startX);
		// Winning level 0 along its route picks up both of its coins.
		assertEquals(2, World().CurrentLevel.CoinsCollected);
		LevelStatus record = ServiceLocator.LevelRepository.GetLevelStat(0);
		assertTrue(record.IsCompleted);
		assertEquals(2, record.CoinsCollected);
		// On a first completion, the best time is exactly this run's LevelTime.
		assertEquals(World().LevelTime, record.BestTime, 0f);
		assertTrue(new File(device.Activity.getFilesDir(), "levels.levelstat").exists());

		// a tap goes on to the next level, and after the pack's last level back to the menu
		for (int next = 1; next < 4; next++)
		{
			// A tap at (400, 240) on the finished level starts the next ID. One Frame lets it load
			// before the ID is checked. IDs 1 to 3 alternate level files as Win's comment
			// describes.
			device.Tap(400, 240);
			device.Frame();
			assertEquals(next, World().CurrentLevel.ID);
			Win(device);
		}
		device.Tap(400, 240);
		assertTrue(device.OnMainMenu());
		// Four completions are recorded: level 0 and the three won in the loop.
		assertEquals(4, ServiceLocator.LevelRepository.GetCompletedLevelsCount());
	}

	@Test
	public void TheDoorStaysShutUntilItsButtonIsPressedAndTheHintShows() throws Exception
	{
		Device device = Device.Start();
		// Level 1 is the one with the door.
		device.PlayLevel(1);
		device.Frame();
		// HUD keeps its messages in a private static list. The level's hint must be the first of
		// them.
		List<Message> messages = (List<Message>) Device.GetStatic(HUD.class, "messages");
		assertEquals("Roll onto the button to open the door", messages.get(0).Message);

		device.Tilt(0, Strong, 9);
		// 250 frames of right tilt, far more than the 110 that Win spends going left, still end
		// with the level in progress.
		device.Frames(250);

		assertEquals(LevelStatuses.InProgress, World().CurrentLevel.LevelStatus);
		// The shut door keeps the ball left of x = 240.
		assertTrue(World().GetPlayer().Position.x < 240);
	}

	@Test
	public void SpikesFailTheLevelAndATapRestartsIt() throws Exception
	{
		Device device = Device.Start();
		device.PlayLevel(1);
		// A negative tilt on the first axis drives the ball into the spikes. The opposite tilt
		// below drives it into a hole.
		device.Tilt(-Strong, 0, 9);

		assertTrue(device.PlayUntil(LevelStatuses.Failed, 300));
		LevelStatus record = ServiceLocator.LevelRepository.GetLevelStat(1);
		assertEquals(1, record.Fails);
		assertFalse(record.IsCompleted);
		assertTrue(record.IsDiedFromSpikes);
		// One hit completes HitSpikesAchievement in full. One death is 1 of the 100 that
		// Die100Achievement counts.
		assertEquals(100f, Progress(AchievementManager.AchievementUID.HitSpikesAchievement), 0f);
		assertEquals(1f, Progress(AchievementManager.AchievementUID.Die100Achievement), 0f);

		// The tilt is zeroed first, so the restarted ball stays at its start while its position is
		// checked.
		device.Tilt(0, 0, 9);
		device.Tap(400, 240);
		device.Frame();
		assertEquals(LevelStatuses.InProgress, World().CurrentLevel.LevelStatus);
		// A restart puts the ball back at level 1's start, x = 60.
		assertEquals(60f, World().GetPlayer().Position.x, 0f);
	}

	@Test
	public void FallingIntoAHoleFailsTheLevel() throws Exception
	{
		Device device = Device.Start();
		device.PlayLevel(1);
		device.Tilt(Strong, 0, 9);

		assertTrue(device.PlayUntil(LevelStatuses.Failed, 300));
		assertEquals(1, ServiceLocator.LevelRepository.GetLevelStat(1).Fails);
		assertEquals(100f, Progress(AchievementManager.AchievementUID.Hole1Achievement), 0f);
	}

	@Test
	public void ABombBlowsTheDoorAwayInAPuffAndTheLastAlarmBombStopsTheAlarm() throws Exception
	{
		Device device = Device.Start();
		device.PlayLevel(1);
		// With zero tilt the ball stays put, so only the bombs change the world.
		device.Tilt(0, 0, 9);
		device.Frames(5);
		// This keeps a reference to the door's Vec2, which is still readable after the door leaves
		// Props.
		Vec2 door = World().Props.get(0).Position;
		// The fuses are 0.5 and 1.5. The first bomb sits near the door, the second away from it.
		PlaceAlarmBomb(200, 160, 0.5f);
		PlaceAlarmBomb(400, 60, 1.5f);
		// Both bombs share one entry in the sound manager's attachedSounds map.
		Map<Integer, ?> alarm = (Map<Integer, ?>) Device.Read(ServiceLocator.SoundManager, "attachedSounds");
		assertEquals(1, alarm.size());

		// 40 frames cover the first fuse but not the second. The prop count falls from three (door
		// and two bombs) to two.
		device.Frames(40);
		assertEquals(2, World().Props.size());
		Sprite puff = null;
		// The puff is the sprite centred on the door's position, within 0.01.
		for (Sprite sprite : World().Sprites)
			if (sprite.Position.Distance(door) < 0.01f)
				puff = sprite;
		// as wide as the door is long
		assertTrue(puff.Radius > 80);
		// The second bomb is still armed, so the alarm keeps sounding.
		assertEquals(1, alarm.size());

		device.Frames(70);
		assertEquals(1, World().Props.size());
		// With the last alarm bomb gone, its sound entry is removed and the map is empty.
		assertTrue(alarm.isEmpty());
	}

	@Test
	public void OptionsMenuPausesResumesRestartsAndCloses() throws Exception
	{
		Device device = Device.Start();
		device.TapNewGameOrContinue();
		device.Tilt(0, Strong, 9);
		// 80 frames of tilt mean the ball is moving when the pause comes, so a frozen position
		// proves something.
		device.Frames(80);

		assertTrue(device.ChooseMenuItem(R.id.menu_pause));
		float pausedAt = World().LevelTime;
		float x = World().GetPlayer().Position.x;
		device.Frames(20);
		assertTrue(World().IsPaused);
		assertEquals(pausedAt, World().LevelTime, 0f);
		assertEquals(x, World().GetPlayer().Position.x, 0f);
		// ChooseMenuItem returns false for pause while the game is already paused.
		assertFalse(device.ChooseMenuItem(R.id.menu_pause));

		assertTrue(device.ChooseMenuItem(R.id.menu_resume));
		device.Frames(5);
		assertTrue(World().LevelTime > pausedAt);

		assertTrue(device.ChooseMenuItem(R.id.menu_restart));
		device.Frames(2);
		// A restart puts the ball back at level 0's start, x = 40, and resets LevelTime to near
		// zero.
		assertEquals(40f, World().GetPlayer().Position.x, 0f);
		assertTrue(World().LevelTime < 0.1f);

		// Closing while paused has to leave IsPaused false once the menu is back.
		device.ChooseMenuItem(R.id.menu_pause);
		assertTrue(device.ChooseMenuItem(R.id.menu_close));
		assertTrue(device.OnMainMenu());
		assertFalse(World().IsPaused);
	}

	@Test
	public void BackNeedsASecondPressWithinTheWindowToLeaveTheLevel() throws Exception
	{
		Device device = Device.Start();
		device.TapNewGameOrContinue();
		device.Frames(5);

		// The first Back only shows the toast and stays in the game.
		device.Back();
		assertEquals("Press back again to leave the level", ShadowToast.getTextOfLatestToast());
		assertTrue(device.Screen() instanceof GameRenderActivity);

		// After 150 frames the window has passed, so this Back counts as a first press again and
		// does not leave.
		device.Frames(150);
		device.Back();
		assertTrue(device.Screen() instanceof GameRenderActivity);

		// The second press within the window returns to the main menu.
		device.Back();
		assertTrue(device.OnMainMenu());
	}

	@Test
	public void PinchZoomsInDownToTheLowerBound() throws Exception
	{
		Device device = Device.Start();
		device.TapNewGameOrContinue();
		device.Frames(10);
		// The camera is a private field of the game screen, read by name.
		Camera cam = (Camera) Device.Read(device.Screen(), "cam");
		// the level is narrower than the first view, so the first pinch starts from its width
		device.Pinch(100, 110, 1);
		// The first pinch gives a DesiredFOV of 480.
		assertEquals(480f, cam.DesiredFOV, 0.5f);

		device.Pinch(100, 200, 2);
		assertEquals(380f, cam.DesiredFOV, 0.5f);

		device.Pinch(100, 700, 2);
		// However far the pinch goes, DesiredFOV stops at Camera.MinFOVWidth.
		assertEquals(Camera.MinFOVWidth, cam.DesiredFOV, 0.5f);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ThreeFingersTakeAScreenshotOnTheNextFrame() throws Exception
	{
		Device device = Device.Start();
		device.TapNewGameOrContinue();
		device.Frames(10);

		device.ThreeFingers();
		// The gesture alone writes nothing: the counter is still 0 until the next frame runs.
		assertEquals(0, Device.Read(device.Renderer, "counter"));
		device.Frame();

		// the counter steps as the file is opened, after the frame is read and converted
		assertEquals(1, Device.Read(device.Renderer, "counter"));
	}

	@Test
	public void CoinSoundPlaysAtTheSettingsVolumeAndVibrationFollowsTheSetting() throws Exception
	{
		Device device = Device.Start();
		// The volume is set before the level starts, and the coin sound must use it.
		ServiceLocator.Settings.setSoundVolume(0.7f);
		device.TapNewGameOrContinue();
		device.Tilt(0, Strong, 9);
		device.Frames(120);

		SoundPool pool = (SoundPool) Device.Read(ServiceLocator.SoundManager, "soundPool");
		// Robolectric's ShadowSoundPool records each play of the coin resource with its volumes.
		List<ShadowSoundPool.Playback> coins = shadowOf(pool).getResourcePlaybacks(R.raw.pickup_coin);
		assertFalse(coins.isEmpty());
		assertEquals(0.7f, coins.get(0).leftVolume, 0f);

		// rolling up and right into the wall
		Vibrator vibrator = (Vibrator) device.Activity.getSystemService(Context.VIBRATOR_SERVICE);
		device.ChooseMenuItem(R.id.menu_restart);
		device.Tilt(-Strong, Strong, 9);
		device.Frames(130);
		// Hitting the wall produces a 25 ms vibration.
		assertEquals(25, shadowOf(vibrator).getMilliseconds());

		ServiceLocator.Settings.setIsVibrationOn(false);
		// ShadowVibrator keeps its last duration in a static field. Zeroing it makes the next
		// check see only new vibrations.
		Device.SetStatic(ShadowVibrator.class, "milliseconds", 0L);
		device.ChooseMenuItem(R.id.menu_restart);
		device.Tilt(-Strong, Strong, 9);
		device.Frames(130);
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void AnAlarmRightBesideTheBallSoundsAtFullVolume() throws Exception
	{
		Device device = Device.Start();
		device.TapNewGameOrContinue();
		device.Frames(5);
		Vec2 ball = World().GetPlayer().Position;
		// The bomb is 5 units to the right of the ball, with a fuse of −1.
		PlaceAlarmBomb(ball.x + 5, ball.y, -1);

		SoundPool pool = (SoundPool) Device.Read(ServiceLocator.SoundManager, "soundPool");
		ShadowSoundPool.Playback alarm = shadowOf(pool).getResourcePlaybacks(R.raw.alarm).get(0);
		// Left and right volume add up to 1 (within 1e-4) when the source is this close.
		assertEquals(1f, alarm.leftVolume + alarm.rightVolume, 1e-4f);
	}

	@Test
	public void AchievementProgressFromPlayIsKeptForTheNextStart() throws Exception
	{
		Device device = Device.Start();
		device.TapNewGameOrContinue();
		Win(device);

		AchievementManager.Achievement win = ServiceLocator.AchievementManager.GetByUID(AchievementManager.AchievementUID.Win1Achievement);
		assertEquals(100f, win.CompletenessPercent, 0f);
		// The completed achievement is also queued for the HUD to show.
		assertTrue(HUD.AchievementToDisplay.contains(win));
		// Two coins count as 2 percent of Coins100Achievement.
		assertEquals(2f, Progress(AchievementManager.AchievementUID.Coins100Achievement), 0f);
		float rolled = Progress(AchievementManager.AchievementUID.Marathon10Achievement);
		// The distance rolled adds to Marathon10Achievement. Its exact value is kept to compare
		// after the restart.
		assertTrue(rolled > 0);
		device.Destroy();

		// A fresh Start with no further play must load all three values back unchanged.
		Device.Start();
		assertEquals(100f, Progress(AchievementManager.AchievementUID.Win1Achievement), 0f);
		assertEquals(2f, Progress(AchievementManager.AchievementUID.Coins100Achievement), 0f);
		assertEquals(rolled, Progress(AchievementManager.AchievementUID.Marathon10Achievement), 0f);
	}

	@Test
	public void WithoutAnAccelerometerTouchSteersTheBall() throws Exception
	{
		// Start(false) gives a device without an accelerometer, so the HAL switches to the virtual
		// one.
		Device device = Device.Start(false);
		assertTrue(ServiceLocator.HAL.UseVirtualAccelerometer());
		device.TapNewGameOrContinue();
		device.Frames(70);

		// A touch held and dragged from x 400 to x 100 is enough to carry level 0's ball to the
		// exit.
		device.Touch(android.view.MotionEvent.ACTION_DOWN, 400, 240);
		device.Touch(android.view.MotionEvent.ACTION_MOVE, 100, 240);
		assertTrue(device.PlayUntil(LevelStatuses.Success, 400));
	}

	@Test
	public void PauseSavesAndResumeRebuildsTheFogAndPlayGoesOn() throws Exception
	{
		Device device = Device.Start();
		device.TapNewGameOrContinue();
		device.Tilt(0, Strong, 9);
		device.Frames(70);

		// Pausing the activity must write the config, level stats and achievements files.
		device.Pause();
		File files = device.Activity.getFilesDir();
		for (String name : new String[] { "Darkmaze.config", "levels.levelstat", "achievements.dat" })
			assertTrue(name, new File(files, name).exists());

		device.Resume();
		// StartTest counts 127 textures after start. Resume brings the total to 128.
		assertEquals(128, StandInGL10.Of(device.GL).TexturesGenerated);
		device.Tilt(0, Strong, 9);
		assertTrue(device.PlayUntil(LevelStatuses.Success, 400));
	}
}
