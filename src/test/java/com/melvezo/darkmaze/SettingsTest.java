/*
 * Saves a permuted accelerometer basis through the Settings singleton, then sets its private
 * static instance to null by reflection so that GetInstance has to build a new object from what
 * was saved. Each basis vector must come back on the axis it was given.
 */
package com.melvezo.darkmaze;

import static org.junit.Assert.assertEquals;

import com.melvezo.darkmaze.configuration.Settings;
import com.melvezo.darkmaze.math.Vec3;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	@Test
	public void AccelerometerBasisSurvivesSaveAndReload() throws Exception
	{
		Settings.SetContext(RuntimeEnvironment.getApplication());
		Settings settings = Settings.GetInstance();
		settings.setAccelerometerBasis(new Vec3[] { new Vec3(0, 0, 1), new Vec3(1, 0, 0), new Vec3(0, 1, 0) });
		settings.Save();

		Field instance = Settings.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// A static field takes null as its target.
		instance.set(null, null);

		Vec3[] basis = Settings.GetInstance().getAccelerometerBasis();
		assertEquals(1f, basis[0].z, 0f);
		assertEquals(1f, basis[1].x, 0f);
		assertEquals(1f, basis[2].y, 0f);
	}
}
