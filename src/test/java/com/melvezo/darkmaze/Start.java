package com.melvezo.darkmaze;

import com.melvezo.darkmaze.controls.Button;
import com.melvezo.darkmaze.controls.Control;
import com.melvezo.darkmaze.controls.Popup;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity (landscape, 800x480) under Robolectric, waits for the loader,
 * runs frames until the main menu is the current screen, and prints it with its button labels and
 * the news, if the news server stand-in is running. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void Run() throws Exception
	{
		Device device = Device.Start();
		System.out.println("Screen: " + device.Screen().getClass().getSimpleName());
		Field controls = device.Screen().getClass().getDeclaredField("Controls");
		controls.setAccessible(true);
		for (Control control : (Vector<Control>) controls.get(device.Screen()))
			if (control instanceof Button)
				System.out.println("Button: " + ((Button) control).Title);
		// news from the news server stand-in, if it runs, arrives within a moment
		for (int i = 0; i < 100; i++)
		{
			Thread.sleep(10);
			device.Frame();
		}
		Popup news = (Popup) Device.Read(device.Screen(), "NewsPopup");
		if (news.IsVisible)
			System.out.println("News: " + news.Text);
	}
}
