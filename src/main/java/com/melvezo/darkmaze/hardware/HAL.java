/*
 * Wraps the phone's display, accelerometer and vibrator for the game. The constructor reads the
 * display rotation and metrics, registers a listener on the first accelerometer if there is one,
 * and loads a calibration basis from settings. Each sensor event is turned into display axes,
 * projected onto that basis into Acceleration, and used to update ScreenOrientation. With no
 * sensor the virtual flag is set, and callers feed Acceleration through
 * SetVirtualAccelerometerValue. OnPause and OnResume unregister and re-register the listener, and
 * vibration is gated by the vibration setting.
 */
package com.melvezo.darkmaze.hardware;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.configuration.Settings;
import com.melvezo.darkmaze.math.Vec3;

import java.util.List;

public class HAL
{
	public DisplayMetrics DisplayMetrics = new DisplayMetrics();
	public int hardwareScreenOrientation = Surface.ROTATION_0;
	public Vec3 Acceleration = new Vec3(0f, 0f, 0f);
	/**
	 * Raw reading in display axes, before the calibration basis is applied.
	 */
	public Vec3 PureAcceleration = new Vec3(0f, 0f, 0f);
	/**
	 * Rows of the calibration matrix: Acceleration is the dot product of PureAcceleration with
	 * each row, so this identity default leaves readings unchanged.
	 */
	public Vec3[] AccelerometerBasis = { new Vec3(1f, 0f, 0f), new Vec3(0f, 1f, 0f), new Vec3(0f, 0f, 1f) }; 
	public ScreenOrientations ScreenOrientation;
	public boolean AccelerationAvailable = false;
	public final float VirtualAccelerometerCoefficient = 100f;
	
	private Context context;
	private SensorManager sensorManager; 
	private Sensor AccelerationSensor = null;
	private Vibrator vibrator;
	private boolean useVirtualAccelerometer;
	
	private SensorEventListener AccelerationListener = new SensorEventListener() 
	{
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) { }
		@Override
		public void onSensorChanged(SensorEvent event) 
		{
			// Sensor values arrive in the device's natural axes; each case turns them to follow
			// the screen rotation read at construction. For example, at ROTATION_90 screen x is
			// the negated device y.
			switch(hardwareScreenOrientation)
			{
				case Surface.ROTATION_90:
				{
					PureAcceleration.x = -event.values[1];
					PureAcceleration.y = event.values[0];
					PureAcceleration.z = event.values[2];
					break;
				}
				case Surface.ROTATION_180:
				{
					PureAcceleration.x = -event.values[0];
					PureAcceleration.y = -event.values[1];
					PureAcceleration.z = event.values[2];
					break;
				}
				case Surface.ROTATION_270:
				{
					PureAcceleration.x = event.values[1];
					PureAcceleration.y = -event.values[0];
					PureAcceleration.z = event.values[2];
					break;
				}
				default:
				{
					PureAcceleration.x = event.values[0];
					PureAcceleration.y = event.values[1];
					PureAcceleration.z = event.values[2];
					break;
				}
			}
			
			Acceleration.x = Vec3.dot(PureAcceleration,AccelerometerBasis[0]);
			Acceleration.y = Vec3.dot(PureAcceleration,AccelerometerBasis[1]);
			Acceleration.z = Vec3.dot(PureAcceleration,AccelerometerBasis[2]);
			
			// Orientation changes only when the device is tilted enough that |z| is below 1.5
			// times |x|+|y|, and then only when one axis exceeds twice the other. For example,
			// (6,2,7) gives 7<12 and 6>4, so Landscape_Normal; otherwise the previous value stays.
			if (Math.abs(Acceleration.z) < (Math.abs(Acceleration.x) + Math.abs(Acceleration.y)) * 1.5f)
			{			
				if(Math.abs(Acceleration.x) > (Math.abs(Acceleration.y)) * 2f)
				{
					if(Acceleration.x >= 0) ScreenOrientation = ScreenOrientations.Landscape_Normal;
					else ScreenOrientation = ScreenOrientations.Landscape_Reverse;
				}
				if (Math.abs(Acceleration.y) > (Math.abs(Acceleration.x)) * 2f)
				{
					if(Acceleration.y >= 0) ScreenOrientation = ScreenOrientations.Portrait_Normal;
					else ScreenOrientation = ScreenOrientations.Portrait_Reverse;
				}
			}
		}
	};
	
	/**
	 * Builds a basis whose z axis points along the given resting reading, with x from crossing
	 * world up (0,1,0) with it and y completing the frame. The basis is then saved in settings,
	 * where the constructor reloads it.
	 */
	public void SetAccelerometerCalibration(Vec3 horizontalPosition)
	{
		Vec3 newZ = new Vec3(horizontalPosition);
		newZ.Normalize();
		Vec3 newX = Vec3.Cross(new Vec3(0f,1f,0f), newZ);
		Vec3 newY = Vec3.Cross(newZ, newX);
		
		AccelerometerBasis[0] = newX;
		AccelerometerBasis[1] = newY;
		AccelerometerBasis[2] = newZ;
		
		ServiceLocator.Settings.setAccelerometerBasis(AccelerometerBasis);
	}
	
	public void EnableVirtualAccelerometer(boolean isEnabled)
	{
		useVirtualAccelerometer = isEnabled;
	}
	
	public boolean UseVirtualAccelerometer()
	{
		return useVirtualAccelerometer;
	}
	
	/**
	 * Writes Acceleration directly, bypassing the basis; while a sensor listener is registered,
	 * its next event overwrites these values.
	 */
	public void SetVirtualAccelerometerValue(float x, float y, float z)
	{
		Acceleration.x = x;
		Acceleration.y = y;
		Acceleration.z = z;
	}
	
	public HAL(Context app)
	{
		context = app;
		
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
        if(display!=null) 
        { 
        	hardwareScreenOrientation = display.getOrientation(); 
        	display.getMetrics(DisplayMetrics);
        }
        
        // For these two models xdpi is replaced by ydpi.
        if(Build.MODEL.equalsIgnoreCase("HTC Incredible S")) DisplayMetrics.xdpi = DisplayMetrics.ydpi;
        if(Build.MODEL.equalsIgnoreCase("ADR6350")) DisplayMetrics.xdpi = DisplayMetrics.ydpi;
        
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        
        List<Sensor> sensors;
        sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        
        // Only the first accelerometer returned is used.
        if(sensors.size()>0)
        {
        	AccelerationAvailable = true;
        	AccelerationSensor = sensors.get(0);
        	sensorManager.registerListener(AccelerationListener, AccelerationSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        // Without an accelerometer the ball is steered by touch instead.
        EnableVirtualAccelerometer(!AccelerationAvailable);
        
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        ScreenOrientation = ScreenOrientations.Portrait_Normal;
        
        // Replaces the identity default with the saved basis; the loop needs at least three
        // entries.
        Vec3[] basis = ServiceLocator.Settings.getAccelerometerBasis();
        for(int i = 0; i<3;i++) AccelerometerBasis[i] = new Vec3(basis[i]);
        
	}
	
	public void OnPause()
	{
		// With no sensor nothing was registered, so pause does nothing, not even cancelling
		// vibration.
		if(AccelerationSensor != null) 
		{
			sensorManager.unregisterListener(AccelerationListener);
			StopVibration();
		}
	}
	public void OnResume()
	{
		if(AccelerationSensor != null) sensorManager.registerListener(AccelerationListener, AccelerationSensor, SensorManager.SENSOR_DELAY_GAME);
	}
	
	public void Vibrate(long milliseconds)
	{
		// Skipped when no vibrator service was returned or the vibration setting is off.
		if(vibrator != null && Settings.GetInstance().IsVibrationOn()) vibrator.vibrate(milliseconds);
	}
	
	public void Vibrate(long[] pattern,int repeat)
	{
		if(vibrator != null && Settings.GetInstance().IsVibrationOn()) vibrator.vibrate(pattern, repeat);
	}
	
	public void StopVibration()
	{
		if(vibrator != null)vibrator.cancel();
	}
}
