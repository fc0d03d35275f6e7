/*
 * Drives the achievements screen, reached by a main-menu tap at (783, 369), and checks the
 * AchievementManager that ServiceLocator holds. The tests cover the list's unlocked count and
 * scroll limit, turning OpenFeint on from the top bar and keeping it on across starts, signing in
 * from the dashboard, and syncing progress both ways. OpenFeintServer.Hold puts achievement
 * records on the server before the test syncs, and the test reads those same objects back
 * afterwards.
 */
package com.melvezo.darkmaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvezo.darkmaze.achievements.AchievementManager;
import com.melvezo.darkmaze.achievements.AchievementManager.AchievementUID;
import com.melvezo.darkmaze.achievements.OpenFeintWrapper;
import com.melvezo.darkmaze.render.renderactivities.AchievementViewRenderActivity;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.OpenFeintServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest
{
	/**
	 * Read on every call rather than kept, so after a second Device.Start the test sees the
	 * manager that start installed.
	 */
	AchievementManager Manager()
	{
		return ServiceLocator.AchievementManager;
	}

	Device OpenAchievements() throws Exception
	{
		Device device = Device.Start();
		device.Tap(783, 369);
		// Ten frames let the screen change finish before the test checks the screen's type.
		device.Frames(10);
		assertTrue(device.Screen() instanceof AchievementViewRenderActivity);
		return device;
	}

	/**
	 * A tap on the screen's top bar, which is 96 * 160 / 180 pixels high.
	 */
	void TapTopBar(Device device)
	{
		// The bar is about 85.3 pixels high (96 * 160 / 180), so y = 40 lands well inside it; two
		// frames let the tap be handled.
		device.Tap(400, 40);
		device.Frames(2);
	}

	@Test
	public void TheScreenListsAllAchievementsCountsTheUnlockedAndScrolls() throws Exception
	{
		Device device = Device.Start();
		// Two achievements reach 100 and one only reaches 40, so the unlocked count of 2 shows
		// that partial progress does not count.
		Manager().SetAchievementCompleteness(AchievementUID.Win1Achievement, 100);
		Manager().AddAchievementCompleteness(AchievementUID.Coins100Achievement, 100);
		Manager().AddAchievementCompleteness(AchievementUID.Die100Achievement, 40);
		device.Tap(783, 369);
		device.Frames(10);
		Object screen = device.Screen();
		assertEquals(30, Manager().Achievements.size());
		assertEquals(2, Device.Read(screen, "AchievementsUnlocked"));

		// Eight upward drags of 400 pixels each are more than the list can scroll, so the scroll
		// must stop at its end.
		for (int i = 0; i < 8; i++)
			device.Drag(400, 450, 400, 50, 8);
		device.Frames(30);
		// The end is the scroll that brings the bottom of the last of the 30 blocks to the bottom
		// of the 480-pixel screen.
		float end = 30 * (Float) Device.Read(screen, "BlockHeight") + (Float) Device.Read(screen, "TopBlockHeight") - Device.Height;
		assertEquals(end, (Float) Device.Read(screen, "Scroll"), 0.5f);

		device.Back();
		assertTrue(device.OnMainMenu());
	}

	@Test
	public void TappingTheTopBarEnablesOpenFeintForThisAndLaterStarts() throws Exception
	{
		Device device = OpenAchievements();
		assertFalse(Manager().IsOpenfeintEnabled);

		TapTopBar(device);
		assertTrue(Manager().IsOpenfeintEnabled);
		assertTrue(OpenFeintWrapper.IsLoadingReady());
		assertTrue(OpenFeintWrapper.IsNotLoggedIn());
		// The flag file is written by the time the activity is destroyed, and the next start reads
		// it.
		device.Destroy();
		assertTrue(new File(device.Activity.getFilesDir(), "openfeintenabled.flag").exists());

		Device.Start();
		// The new start connects on its own, without a top-bar tap.
		assertTrue(Manager().IsOpenfeintEnabled);
		assertEquals(OpenFeintWrapper.OFStatus.Success, OpenFeintWrapper.Status);
	}

	@Test
	public void TheDashboardSignsAUserInAndTheBarShowsTheirNameAndPicture() throws Exception
	{
		Device device = OpenAchievements();
		TapTopBar(device);

		// With OpenFeint already on, a second tap opens the dashboard, which signs in "Player" and
		// loads the user's picture into a GL texture (ResetProgramState sets the texture to -1).
		TapTopBar(device);
		assertTrue(OpenFeint.isUserLoggedIn());
		assertEquals("Player", OpenFeintWrapper.OFCurrentUser.name);
		assertFalse(OpenFeintWrapper.IsNotLoggedIn());
		assertTrue(OpenFeintWrapper.CurrentUserTexture > 0);
	}

	@Test
	public void SyncPushesProgressOnlyWhereTheServerIsBehindAndNeverLowersLocalProgress() throws Exception
	{
		Device device = OpenAchievements();
		Manager().AddAchievementCompleteness(AchievementUID.Coins100Achievement, 40);
		Manager().AddAchievementCompleteness(AchievementUID.Die100Achievement, 5);
		// Server against local progress: coins 10 against 40, deaths 50 against 5, and an unlocked
		// hole against 0.
		Achievement coins = OpenFeintServer.Hold("1239272", 10, false);
		Achievement deaths = OpenFeintServer.Hold("1239312", 50, false);
		Achievement hole = OpenFeintServer.Hold("1239402", 100, true);

		TapTopBar(device);

		// Coins is raised to the local 40. Deaths stays at 50, and local deaths is raised to 50.
		// The server's unlock brings the local hole to 100.
		assertEquals(40f, coins.percentComplete, 0f);
		assertEquals(50f, deaths.percentComplete, 0f);
		assertEquals(50f, Manager().GetByUID(AchievementUID.Die100Achievement).CompletenessPercent, 0f);
		assertEquals(100f, Manager().GetByUID(AchievementUID.Hole1Achievement).CompletenessPercent, 0f);
		assertTrue(hole.isUnlocked);
	}

	@Test
	public void ProgressReachesTheServerAsItIsEarned() throws Exception
	{
		Device device = OpenAchievements();
		Achievement spikes = OpenFeintServer.Hold("1239382", 0, false);
		Achievement hits = OpenFeintServer.Hold("1239392", 0, false);
		TapTopBar(device);

		// continuous progress is pushed when synced unless the server is 5 points ahead
		Manager().AddAchievementCompleteness(AchievementUID.HitSpikes100Achievement, 3);
		Manager().SyncWithOpenFeint(Manager().GetByUID(AchievementUID.HitSpikes100Achievement));
		// At 3 local and 0 on the server, the server is behind, so it receives 3.
		assertEquals(3f, hits.percentComplete, 0f);
		hits.percentComplete = 20;
		// With the server at 20 and local progress at 3, the server is 17 points ahead, so it
		// keeps 20.
		Manager().SyncWithOpenFeint(Manager().GetByUID(AchievementUID.HitSpikes100Achievement));
		assertEquals(20f, hits.percentComplete, 0f);

		// a one-off achievement reaches the server only as an unlock
		Manager().AddAchievementCompleteness(AchievementUID.HitSpikesAchievement, 50);
		assertFalse(spikes.isUnlocked);
		assertEquals(0f, spikes.percentComplete, 0f);
		// The second 50 brings the achievement to 100, and the server records the unlock without a
		// SyncWithOpenFeint call.
		Manager().AddAchievementCompleteness(AchievementUID.HitSpikesAchievement, 50);
		assertTrue(spikes.isUnlocked);
	}
}
