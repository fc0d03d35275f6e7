/*
 * Tests the main menu's news popup against a NewsServer that serves a temp file at the app's
 * news_url. The served text holds a version on its first line and the news after it. Newer news
 * shows until it is tapped, and newsupdater.state keeps it from showing on later starts. A version
 * with no text, or no server at all, leaves the popup hidden and the menu working. StartAndFetch
 * counts the requests served, so each start must fetch exactly once.
 */
package com.melvezo.darkmaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvezo.darkmaze.controls.Popup;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import news.NewsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsTest
{
	NewsServer server;

	@After
	public void StopServer()
	{
		// Runs after every test; tests that served nothing leave the field null.
		if (server != null)
			server.Stop();
	}

	void ServeNews(String content) throws Exception
	{
		File news = File.createTempFile("news", ".txt");
		news.deleteOnExit();
		Files.write(news.toPath(), content.getBytes("UTF-8"));
		// The URL comes from the app's own news_url string, so the game's request reaches this
		// server.
		server = new NewsServer(new URL(RuntimeEnvironment.getApplication().getString(R.string.news_url)), news);
	}

	Popup NewsPopup(Device device) throws Exception
	{
		return (Popup) Device.Read(device.Screen(), "NewsPopup");
	}

	/**
	 * Frames until the menu's news request was answered and, if it brought news, shown.
	 */
	Device StartAndFetch(int requestsBefore) throws Exception
	{
		Device device = Device.Start();
		// Stops once a request has been served and the popup is up, or after 200 rounds. News
		// without text always uses all 200. The sleep gives the fetch real time.
		for (int i = 0; i < 200 && (server.RequestsServed == requestsBefore || !NewsPopup(device).IsVisible); i++)
		{
			Thread.sleep(5);
			device.Frame();
		}
		assertEquals(requestsBefore + 1, server.RequestsServed);
		// Five more frames let the answer settle.
		device.Frames(5);
		return device;
	}

	@Test
	public void NewerNewsShowsUntilTappedAndOnlyOnce() throws Exception
	{
		ServeNews("3\nNew levels are coming soon!\n");
		Device device = StartAndFetch(0);
		Popup popup = NewsPopup(device);
		assertTrue(popup.IsVisible);
		assertEquals("New levels are coming soon!", popup.Text);

		// A tap near the bottom at (400, 450) dismisses the popup.
		device.Tap(400, 450);
		assertFalse(popup.IsVisible);
		device.Destroy();
		assertTrue(new File(device.Activity.getFilesDir(), "newsupdater.state").exists());

		device = StartAndFetch(1);
		// The second start still fetches once (1 request before), but the saved state keeps the
		// same news hidden.
		assertFalse(NewsPopup(device).IsVisible);
	}

	@Test
	public void AVersionWithoutNewsShowsNothingAndCrashesNothing() throws Exception
	{
		ServeNews("4\n");
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		// Catches exceptions from any thread, including the fetch, so a failure in the background
		// shows in the list; the handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
		try
		{
			Device device = StartAndFetch(0);
			assertFalse(NewsPopup(device).IsVisible);
			assertTrue(crashes.isEmpty());
		}
		finally
		{
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void WithTheServerDownThereIsNoPopupAndTheMenuWorks() throws Exception
	{
		// Nothing is served here, so the request fails; 20 rounds give it time.
		Device device = Device.Start();
		for (int i = 0; i < 20; i++)
		{
			Thread.sleep(5);
			device.Frame();
		}
		assertFalse(NewsPopup(device).IsVisible);

		// The menu still starts level 0.
		device.TapNewGameOrContinue();
		assertEquals(0, ServiceLocator.World.CurrentLevel.ID);
	}
}
