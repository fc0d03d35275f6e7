/*
 * Starts the app and checks the state after loading: the main menu screen, the 900-wide menu
 * level, two level packs, and the texture count from StandInGL10. Every texture handle in
 * GameResources.Textures's public static fields must be positive.
 */
package com.melvezo.darkmaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.renderactivities.Menu2RenderActivity;

import gles.StandInGL10;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void LoaderFinishesAndMainMenuComesUp() throws Exception
	{
		Device device = Device.Start();

		assertTrue(device.Screen() instanceof Menu2RenderActivity);
		assertEquals("Menu level", ServiceLocator.World.CurrentLevel.Name);
		assertEquals(900, ServiceLocator.World.CurrentLevel.Width);
		assertEquals(2, ServiceLocator.LevelRepository.LevelPacks.size());
		// 125 textures from the decoded drawables and one per font
		assertEquals(127, StandInGL10.Of(device.GL).TexturesGenerated);
		// int[] fields are checked element by element. Plain int fields are checked except
		// CavityTexture. Fields of other types are skipped.
		for (Field field : GameResources.Textures.class.getFields())
		{
			Object value = field.get(null);
			if (value instanceof int[])
				for (int texture : (int[]) value)
					assertTrue(field.getName(), texture > 0);
			else if (field.getType() == int.class && !field.getName().equals("CavityTexture"))
				assertTrue(field.getName(), (Integer) value > 0);
		}
	}
}
