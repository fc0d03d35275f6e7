package com.melvezo.darkmaze;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.MotionEvent;

import com.android.vending.billing.StoreAccount;
import com.openfeint.api.resource.OpenFeintServer;
import com.melvezo.darkmaze.achievements.OpenFeintWrapper;
import com.melvezo.darkmaze.configuration.LevelRepository;
import com.melvezo.darkmaze.configuration.Settings;
import com.melvezo.darkmaze.controls.LevelSelector;
import com.melvezo.darkmaze.game.Level;
import com.melvezo.darkmaze.game.LevelStatus;
import com.melvezo.darkmaze.render.GLRenderView;
import com.melvezo.darkmaze.render.HUD;
import com.melvezo.darkmaze.render.MalevichRenderer;
import com.melvezo.darkmaze.render.renderactivities.Menu2RenderActivity;
import com.melvezo.darkmaze.render.renderactivities.RenderActivity;

import gles.StandInGL10;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/**
 * Plays the host's part for MainActivity under Robolectric: the GL thread (surface created and
 * changed at 800x480, a frame every 16 ms with a stand-in GL10) and the device (accelerometer,
 * touches, keys, the options menu, pause and resume). Each Start begins a fresh program.
 */
public class Device
{
	public static final int Width = 800;
	public static final int Height = 480;
	public static final long FrameMillis = 16;

	public ActivityController<MainActivity> Controller;
	public MainActivity Activity;
	public GLRenderView View;
	public MalevichRenderer Renderer;
	public GL10 GL;
	public Sensor Accelerometer;

	/**
	 * Launches MainActivity as a new process would, waits for the loader, brings up the GL surface
	 * and runs frames until the main menu has settled.
	 */
	public static Device Start() throws Exception
	{
		return Start(true);
	}

	public static Device Start(boolean withAccelerometer) throws Exception
	{
		Device device = new Device();
		device.Launch(withAccelerometer);
		return device;
	}

	public void Launch(boolean withAccelerometer) throws Exception
	{
		ResetProgramState();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		if (withAccelerometer && sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).isEmpty())
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		Controller = Robolectric.buildActivity(MainActivity.class).setup();
		Activity = Controller.get();
		long deadline = System.currentTimeMillis() + 60000;
		while (Activity.findViewById(1) == null)
		{
			assertTrue("the loader did not finish", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		View = (GLRenderView) Activity.findViewById(1);
		Renderer = View.Renderer;
		NewSurface();
		Frames(40);
	}

	/**
	 * What the GL thread does when it gets a new surface: a new context, then created and changed.
	 */
	public void NewSurface()
	{
		GL = StandInGL10.Create();
		Renderer.onSurfaceCreated(GL, null);
		Renderer.onSurfaceChanged(GL, Width, Height);
	}

	public void Frame()
	{
		ShadowLooper.idleMainLooper(FrameMillis, TimeUnit.MILLISECONDS);
		Renderer.onDrawFrame(GL);
		ShadowLooper.idleMainLooper();
	}

	public void Frames(int count)
	{
		for (int i = 0; i < count; i++)
			Frame();
	}

	/**
	 * Runs frames until the current level reaches the status, at most the given number.
	 */
	public boolean PlayUntil(Level.LevelStatuses status, int maxFrames)
	{
		for (int i = 0; i < maxFrames && ServiceLocator.World.CurrentLevel.LevelStatus != status; i++)
			Frame();
		return ServiceLocator.World.CurrentLevel.LevelStatus == status;
	}

	/**
	 * Records the first levels of a pack as completed and makes it the current pack, as if they
	 * had been played.
	 */
	public static void CompleteLevels(int pack, int count)
	{
		LevelRepository levels = ServiceLocator.LevelRepository;
		levels.SetLevelPack(pack);
		for (int i = 0; i < count; i++)
			levels.LevelPacks.elementAt(pack).CompletedLevels.put(i, new LevelStatus(i, true, 10f, 2, 2));
	}

	/*
	 * The main menu, at 800x480 (world units are 1.125 surface pixels)
	 */

	public void TapNewGameOrContinue()
	{
		Tap(783, 280);
		Frame();
	}

	public void TapSelectLevel()
	{
		Tap(783, 324);
		Frames(40);
	}

	/**
	 * A tap on level block i of the open level selector.
	 */
	public void TapLevelBlock(int i) throws Exception
	{
		float scroll = ((LevelSelector) Read(Screen(), "LevelSelectorControl")).Scroll;
		Tap((112.5f + 187.5f * i + scroll) / 1.125f, 240);
		Frame();
	}

	public void PlayLevel(int i) throws Exception
	{
		TapSelectLevel();
		TapLevelBlock(i);
	}

	public RenderActivity Screen()
	{
		return Renderer.CurrentRenderActivity;
	}

	public boolean OnMainMenu()
	{
		return Screen() instanceof Menu2RenderActivity;
	}

	/*
	 * Touches, in surface pixels
	 */

	public void Touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		View.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Down and up at one point, then a frame to deliver them.
	 */
	public void Tap(float x, float y)
	{
		Touch(MotionEvent.ACTION_DOWN, x, y);
		Touch(MotionEvent.ACTION_UP, x, y);
		Frame();
	}

	/**
	 * A finger put down, moved in steps with a frame each, and lifted.
	 */
	public void Drag(float x0, float y0, float x1, float y1, int steps)
	{
		Touch(MotionEvent.ACTION_DOWN, x0, y0);
		Frame();
		for (int i = 1; i <= steps; i++)
		{
			Touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
			Frame();
		}
		Touch(MotionEvent.ACTION_UP, x1, y1);
		Frame();
	}

	/**
	 * Two fingers on a horizontal line through the centre, spread from one distance to another,
	 * then lifted.
	 */
	public void Pinch(float fromDistance, float toDistance, int steps)
	{
		for (int i = 0; i <= steps; i++)
		{
			float half = (fromDistance + (toDistance - fromDistance) * i / steps) * 0.5f;
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			Fingers(action, new float[] { Width * 0.5f - half, Width * 0.5f + half }, Height * 0.5f);
			Frame();
		}
		// the last finger to lift is a single-pointer event again
		Touch(MotionEvent.ACTION_UP, Width * 0.5f, Height * 0.5f);
		Frame();
	}

	/**
	 * Three fingers put down one after another on a horizontal line through the centre, the
	 * third with the pointer-down of pointer index 2; they stay down.
	 */
	public void ThreeFingers()
	{
		float y = Height * 0.5f;
		Touch(MotionEvent.ACTION_DOWN, Width * 0.25f, y);
		Fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[] { Width * 0.25f, Width * 0.5f }, y);
		Fingers(MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[] { Width * 0.25f, Width * 0.5f, Width * 0.75f }, y);
	}

	private void Fingers(int action, float[] xs, float y)
	{
		int count = xs.length;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = y;
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		View.dispatchTouchEvent(event);
		event.recycle();
	}

	/*
	 * Keys, the options menu and tilt
	 */

	public void Back()
	{
		Activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Frame();
	}

	/**
	 * Presses the menu key, as on a device, and chooses an item of the options menu that opens, if
	 * the menu opens and shows it.
	 */
	public boolean ChooseMenuItem(int id) throws Exception
	{
		Window window = Activity.getWindow();
		Method panelState = window.getClass().getDeclaredMethod("getPanelState", int.class, boolean.class);
		panelState.setAccessible(true);
		Object panel = panelState.invoke(window, Window.FEATURE_OPTIONS_PANEL, false);
		// The framework here reopens a closed legacy panel only when its decor is rebuilt.
		if (panel != null)
			Write(panel, "refreshDecorView", true);
		window.getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		window.getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		panel = panelState.invoke(window, Window.FEATURE_OPTIONS_PANEL, false);
		Menu menu = shadowOf(Activity).getOptionsMenu();
		boolean shown = (Boolean) Read(panel, "isOpen") && menu.findItem(id) != null && menu.findItem(id).isVisible();
		boolean handled = shown && menu.performIdentifierAction(id, 0);
		Activity.closeOptionsMenu();
		Frame();
		return handled;
	}

	/**
	 * Raw accelerometer values, in the device's own axes (m/s2).
	 */
	public void Tilt(float x, float y, float z)
	{
		SensorManager sensors = (SensorManager) Activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(Accelerometer).setValues(new float[] { x, y, z }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	/*
	 * Activity lifecycle
	 */

	public void Pause()
	{
		Controller.pause().stop();
	}

	/**
	 * The surface comes back with a new GL context, as on a device.
	 */
	public void Resume()
	{
		Controller.restart().start().resume();
		NewSurface();
		Frame();
	}

	public void Destroy()
	{
		Controller.pause().stop().destroy();
	}

	private static Object lastTestApplication;

	/**
	 * Static state lives on between tests in one JVM: a new program starts without it.
	 */
	static void ResetProgramState() throws Exception
	{
		SetStatic(Settings.class, "instance", null);
		HUD.ClearMessages();
		HUD.SetAlarmMode(false);
		HUD.AchievementToDisplay.clear();
		HUD.AchievementAnim = 0;
		HUD.AchievementAnimMode = HUD.AnimModes.Normal;
		HUD.FadeoutMode = HUD.AnimModes.Normal;
		HUD.FadeoutAnim = 0;
		HUD.TitleAnim = 0;
		OpenFeintWrapper.Achievements = null;
		OpenFeintWrapper.Status = OpenFeintWrapper.OFStatus.Offline;
		OpenFeintWrapper.OFCurrentUser = null;
		OpenFeintWrapper.CurrentUserBitmap = null;
		OpenFeintWrapper.CurrentUserTexture = -1;
		SetStatic(com.openfeint.api.OpenFeint.class, "delegate", null);
		SetStatic(com.openfeint.api.OpenFeint.class, "currentUser", null);
		// the services' own state outlives the program, but not the test
		if (RuntimeEnvironment.getApplication() != lastTestApplication)
		{
			lastTestApplication = RuntimeEnvironment.getApplication();
			OpenFeintServer.Held().clear();
			StoreAccount.Clear();
		}
	}

	/**
	 * A field of an object, whatever its access.
	 */
	public static Object Read(Object target, String name) throws Exception
	{
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass())
			for (Field field : type.getDeclaredFields())
				if (field.getName().equals(name))
				{
					field.setAccessible(true);
					return field.get(target);
				}
		throw new NoSuchFieldException(name);
	}

	static void Write(Object target, String name, Object value) throws Exception
	{
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	static Object GetStatic(Class<?> type, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	static void SetStatic(Class<?> type, String name, Object value) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
