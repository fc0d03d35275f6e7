/*
 * Exercises the main menu by tapping surface-pixel points: the level selector (locked levels, drag
 * against tap, pack arrows), the paid Christmas pack, ad banner placement and the ad-removal
 * purchase, options for volume, vibration and tilt calibration, and exit. Private screen state is
 * read by reflection through Device.Read. Persistence is checked by destroying the device and
 * calling Device.Start again. That call clears static state but keeps the app's files, so only
 * what was saved comes back.
 */
package com.melvezo.darkmaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.android.vending.billing.StoreAccount;
import com.melvezo.darkmaze.advertisement.Ads;
import com.melvezo.darkmaze.configuration.LevelRepository;
import com.melvezo.darkmaze.controls.LevelSelector;
import com.melvezo.darkmaze.math.Vec3;
import com.melvezo.darkmaze.purchases.Purchases;
import com.melvezo.darkmaze.render.renderactivities.GameRenderActivity;

import java.io.File;
import java.security.Permission;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	/**
	 * Store id of the Christmas pack, compared with the requests StoreAccount records and set as
	 * owned through it.
	 */
	static final String ChristmasItem = "darkmaze_full_christmaslevel";

	boolean SelectorShown(Device device) throws Exception
	{
		// Each helper reads a private field of the current screen, so it throws
		// NoSuchFieldException if that screen lacks the field.
		return (Boolean) Device.Read(device.Screen(), "LevelSelectorShown");
	}

	LevelSelector Selector(Device device) throws Exception
	{
		return (LevelSelector) Device.Read(device.Screen(), "LevelSelectorControl");
	}

	int SelectedScreen(Device device) throws Exception
	{
		return (Integer) Device.Read(device.Screen(), "selectedScreen");
	}

	void OpenOptions(Device device)
	{
		// The tap at (783, 413) opens the options screen (selectedScreen 1); 150 frames let the
		// change finish.
		device.Tap(783, 413);
		device.Frames(150);
	}

	/**
	 * Drags the open selector's strip right to left until its end is reached.
	 */
	void ScrollSelectorToTheEnd(Device device)
	{
		// Three 600-pixel right-to-left drags, then 60 frames for the strip to come to rest at its
		// end.
		for (int i = 0; i < 3; i++)
			device.Drag(700, 240, 100, 240, 6);
		device.Frames(60);
	}

	@Test
	public void TheSelectorPlaysOpenLevelsOnlyAndBackClosesIt() throws Exception
	{
		Device device = Device.Start();
		device.TapSelectLevel();
		assertTrue(SelectorShown(device));

		// nothing is completed: levels 0 to 2 are open, level 3 is locked
		device.TapLevelBlock(3);
		assertTrue(device.OnMainMenu());

		// Back first closes the selector and leaves the menu in place.
		device.Back();
		assertFalse(SelectorShown(device));
		assertTrue(device.OnMainMenu());

		device.PlayLevel(2);
		assertTrue(device.Screen() instanceof GameRenderActivity);
		assertEquals(2, ServiceLocator.World.CurrentLevel.ID);
	}

	@Test
	public void ADragScrollsTheSelectorAndSelectsNothing() throws Exception
	{
		Device device = Device.Start();
		ServiceLocator.LevelRepository.SetLevelPack(1);
		device.TapSelectLevel();
		float before = Selector(device).Scroll;

		// A 300-pixel drag is 337.5 world units at 1.125 per pixel, so the scroll drops by more
		// than 300 and no level starts.
		device.Drag(600, 240, 300, 240, 6);
		device.Frames(40);

		assertTrue(Selector(device).Scroll < before - 300);
		assertTrue(device.OnMainMenu());

		// a drag past the start that ends over the arrow row springs back, and a tap plays a level
		device.Drag(200, 240, 700, 120, 6);
		device.Frames(60);
		// The strip springs back to its first position within 1 unit.
		assertEquals(before, Selector(device).Scroll, 1f);
		device.TapLevelBlock(0);
		assertTrue(device.Screen() instanceof GameRenderActivity);
	}

	@Test
	public void ArrowsSwitchPacksAndTheChoiceIsKeptAcrossARestart() throws Exception
	{
		Device device = Device.Start();
		device.TapSelectLevel();
		LevelRepository levels = ServiceLocator.LevelRepository;

		device.Tap(600, 120);
		// The right arrow at (600, 120) moves to pack 1. A second right tap leaves it at 1,
		// neither advancing nor wrapping.
		assertEquals(1, levels.GetCurrentLevelPack());
		device.Tap(600, 120);
		assertEquals(1, levels.GetCurrentLevelPack());
		device.Tap(200, 120);
		assertEquals(0, levels.GetCurrentLevelPack());
		// Pack 1 is chosen again before destroying, so the restart must restore 1 from
		// Settings.SelectedLevelPack.
		device.Tap(600, 120);
		device.Destroy();

		Device.Start();
		assertEquals(1, ServiceLocator.LevelRepository.GetCurrentLevelPack());
		assertEquals(1, ServiceLocator.Settings.SelectedLevelPack);
	}

	@Test
	public void TheChristmasPackSellsItsLockedLevelsAndOpensThemOncePaid() throws Exception
	{
		Device device = Device.Start();
		// With levels 0 to 10 of pack 1 completed, block 11 shows a purchase button rather than
		// playing.
		Device.CompleteLevels(1, 11);
		device.TapSelectLevel();
		ScrollSelectorToTheEnd(device);
		assertTrue(Selector(device).IsPurchaseButtonHit(11));

		device.TapLevelBlock(11);
		// Tapping the block sends one purchase request and stays on the menu. The button remains
		// until the store reports the item owned.
		assertEquals(List.of(ChristmasItem), StoreAccount.Requests());
		device.Frames(10);
		assertTrue(device.OnMainMenu());
		assertTrue(Selector(device).IsPurchaseButtonHit(11));

		StoreAccount.SetPaid(ChristmasItem);
		// One frame is enough for the selector to see the new ownership and open level 11.
		device.Frame();
		assertFalse(Selector(device).IsPurchaseButtonHit(11));
		device.TapLevelBlock(11);
		assertTrue(device.Screen() instanceof GameRenderActivity);
		assertEquals(11, ServiceLocator.World.CurrentLevel.ID);
	}

	@Test
	public void TheBannerIsPlacedAndShownWhereTheScreenWantsIt() throws Exception
	{
		Device device = Device.Start();
		// The banner shares the GL view's parent. It sits top-left on the main menu, bottom-centre
		// in the selector, and is hidden once a level is playing.
		assertEquals(device.View.getParent(), Ads.AdView.getParent());
		assertEquals(View.VISIBLE, Ads.AdView.getVisibility());
		assertEquals(Gravity.LEFT | Gravity.TOP, ((FrameLayout.LayoutParams) Ads.AdView.getLayoutParams()).gravity);

		device.TapSelectLevel();
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) Ads.AdView.getLayoutParams()).gravity);

		device.TapLevelBlock(0);
		device.Frame();
		assertEquals(View.INVISIBLE, Ads.AdView.getVisibility());
	}

	@Test
	public void DisableAdsStartsAPurchaseAndABoughtRemovalTurnsAdsOff() throws Exception
	{
		Device device = Device.Start();
		// The corner tap at (17, 465) requests the ad-removal item, but ads stay on until the
		// store owns it.
		device.Tap(17, 465);
		assertEquals(List.of(Purchases.DisableAdsId), StoreAccount.Requests());
		assertTrue(Ads.GetEnabled());

		StoreAccount.SetPaid(Purchases.DisableAdsId);
		device.Destroy();
		// Ownership is read at start, so ads come up disabled after the restart.
		device = Device.Start();

		assertFalse(Ads.GetEnabled());
		assertEquals(View.INVISIBLE, Ads.AdView.getVisibility());
		// The request list still holds only the first request, so this tap asks the store for
		// nothing new.
		device.Tap(17, 465);
		assertEquals(List.of(Purchases.DisableAdsId), StoreAccount.Requests());
	}

	@Test
	public void OptionsSetVolumeAndVibrationAndKeepThemAcrossARestart() throws Exception
	{
		Device device = Device.Start();
		OpenOptions(device);
		assertEquals(1, SelectedScreen(device));

		// the volume knob sits at 533 + 240 * volume; drag it from 0.4 to 0.8
		device.Drag(629.3f, 415.6f, 725.3f, 415.6f, 4);
		// Dragging the knob from 629.3 to 725.3 sets volume to (725.3 - 533) / 240, which is about
		// 0.8.
		assertEquals(0.8f, ServiceLocator.Settings.getSoundVolume(), 0.01f);
		SoundPool pool = (SoundPool) Device.Read(ServiceLocator.SoundManager, "soundPool");
		// The most recent coin-sound playback used 0.8 as its left volume.
		List<ShadowSoundPool.Playback> played = shadowOf(pool).getResourcePlaybacks(R.raw.pickup_coin);
		assertEquals(0.8f, played.get(played.size() - 1).leftVolume, 0.01f);

		// The tap at (676, 458) turns vibration off, and nothing is vibrating.
		device.Tap(676, 458);
		assertFalse(ServiceLocator.Settings.IsVibrationOn());
		Vibrator vibrator = (Vibrator) device.Activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertFalse(shadowOf(vibrator).isVibrating());

		device.Back();
		// Back from options returns to the main screen (0) and does not leave the menu.
		assertEquals(0, SelectedScreen(device));
		device.Destroy();

		Device.Start();
		assertEquals(0.8f, ServiceLocator.Settings.getSoundVolume(), 0.01f);
		assertFalse(ServiceLocator.Settings.IsVibrationOn());
	}

	@Test
	public void CalibrationMakesTheCurrentTiltLevelAndIsKept() throws Exception
	{
		Device device = Device.Start();
		OpenOptions(device);
		device.Tilt(0, 3, 9);

		// The tap at (653, 302) calibrates against the last reading, (0, 3, 9), whose length is
		// sqrt(90), about 9.487.
		device.Tap(653, 302);
		device.Tilt(0, 3, 9);
		Vec3 tilt = ServiceLocator.HAL.Acceleration;
		assertEquals(0f, tilt.x, 0.001f);
		assertEquals(0f, tilt.y, 0.001f);
		// The same reading now comes back along z alone, at full length.
		assertEquals(Math.sqrt(90), tilt.z, 0.001f);

		// tilting back to flat now reads as a tilt the other way
		device.Tilt(0, 0, 9.49f);
		// Holding the device flat now reads as a tilt of more than 2.5 along x.
		assertTrue(ServiceLocator.HAL.Acceleration.x > 2.5f);
		device.Destroy();

		Device.Start();
		Vec3 z = ServiceLocator.HAL.AccelerometerBasis[2];
		// The saved basis's third vector is the calibrated direction, (0, 3, 9) / sqrt(90), in
		// which the device's y of 3 appears as an x of -3.
		assertEquals(-3 / Math.sqrt(90), z.x, 0.001f);
		assertEquals(9 / Math.sqrt(90), z.z, 0.001f);
	}

	/**
	 * Thrown from checkExit so that System.exit unwinds back into the test instead of ending the
	 * JVM.
	 */
	static class ExitCalled extends SecurityException
	{
	}

	void ExpectExit(Device device, Runnable action)
	{
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission permission)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new ExitCalled();
			}
		});
		try
		{
			action.run();
			// Reached only when the action returns without calling exit.
			fail("the game did not exit");
		}
		catch (ExitCalled exit)
		{
		}
		finally
		{
			// The previous manager is restored even when the assertion fails.
			System.setSecurityManager(previous);
		}
	}

	@Test
	public void ExitAndBackOnTheMainMenuSaveEverythingAndEndTheProcess() throws Exception
	{
		Device device = Device.Start();
		device.TapSelectLevel();
		device.Tap(600, 120);
		device.Back();
		// Pack 1 and a volume of 0.9 are set, so the restart can show whether exit saved them.
		ServiceLocator.Settings.setSoundVolume(0.9f);

		// The tap at (783, 458) is the exit item.
		ExpectExit(device, () -> device.Tap(783, 458));

		File files = device.Activity.getFilesDir();
		// These five files are written in the app's files directory by the time exit is called.
		for (String name : new String[] { "Darkmaze.config", "levels.levelstat", "christmas.levelstat", "achievements.dat", "newsupdater.state" })
			assertTrue(name, new File(files, name).exists());

		Device again = Device.Start();
		assertEquals(1, ServiceLocator.LevelRepository.GetCurrentLevelPack());
		assertEquals(0.9f, ServiceLocator.Settings.getSoundVolume(), 0f);

		// Back on the main menu also ends the process.
		ExpectExit(again, () -> again.Back());
	}
}
