/*
 * Checks two things against the shipped app. First, it scans the main sources for R.<type>.<name>
 * references, collects each once as "type/name" in a sorted set, and resolves each one through R's
 * nested classes to confirm that Android names the ID the same. Second, it starts the app, pins
 * down the layout of the two level packs, and starts every level in both packs.
 */
package com.melvezo.darkmaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.melvezo.darkmaze.configuration.LevelRepository;
import com.melvezo.darkmaze.game.Level.LevelStatuses;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest
{
	@Test
	public void EveryResourceTheCodeNamesHasItsRJavaId() throws Exception
	{
		TreeSet<String> used = new TreeSet<String>();
		Pattern reference = Pattern.compile("R\\.(\\w+)\\.(\\w+)");
		// The relative path only resolves when the tests run from the module root.
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java")))
		{
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator)
			{
				Matcher m = reference.matcher(new String(Files.readAllBytes(file), "UTF-8"));
				while (m.find())
					used.add(m.group(1) + "/" + m.group(2));
			}
		}
		// Requiring more than 100 names makes an empty or wrong directory fail, instead of passing
		// an empty loop.
		assertTrue(used.size() > 100);

		Resources resources = RuntimeEnvironment.getApplication().getResources();
		for (String name : used)
		{
			String[] typeAndName = name.split("/");
			// "drawable/x" becomes the field x of the nested class R$drawable. A missing field
			// throws and fails the test.
			int id = Class.forName("com.melvezo.darkmaze.R$" + typeAndName[0]).getField(typeAndName[1]).getInt(null);
			assertEquals(name, "com.melvezo.darkmaze:" + name, resources.getResourceName(id));
		}
	}

	@Test
	public void EveryShippedLevelLoadsAndStarts() throws Exception
	{
		Device.Start();
		LevelRepository levels = ServiceLocator.LevelRepository;
		assertEquals(2, levels.LevelPacks.size());
		// Pack 0 has a FreeLevelNum of −1. Pack 1 has 11 free levels out of 12.
		assertEquals(-1, levels.LevelPacks.elementAt(0).FreeLevelNum);
		assertEquals(11, levels.LevelPacks.elementAt(1).FreeLevelNum);
		assertEquals(12, levels.LevelPacks.elementAt(1).LevelResourceId.size());

		for (int pack = 0; pack < levels.LevelPacks.size(); pack++)
		{
			levels.SetLevelPack(pack);
			for (int i = 0; i < levels.LevelCount(); i++)
			{
				levels.StartLevel(i);
				assertEquals(i, ServiceLocator.World.CurrentLevel.ID);
				assertEquals(LevelStatuses.InProgress, ServiceLocator.World.CurrentLevel.LevelStatus);
				assertTrue(ServiceLocator.World.GetPlayer() != null);
			}
		}
		// level_1's first coin is tinted by its Color element
		levels.SetLevelPack(0);
		levels.StartLevel(0);
		// Object 11 is level 0's first coin, whose green component is 0.85.
		assertEquals(0.85f, ServiceLocator.World.GetObject(11).Color.y, 0f);
	}
}
