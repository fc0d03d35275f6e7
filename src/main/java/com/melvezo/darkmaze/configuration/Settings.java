/*
 * Holds the game's user settings as one serializable singleton stored in a private file.
 * GetInstance loads the settings on first use. When the file is missing or cannot be read, it
 * falls back to defaults and writes them out at once. SetContext must be called before the first
 * GetInstance or Save, because loading and saving open files through that static context.
 */
package com.melvezo.darkmaze.configuration;

import android.content.Context;
import android.util.Log;

import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.math.Vec3;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Settings implements Serializable{
	/**
	 * Static and transient, so the context is never written out with the settings.
	 */
	public static transient Context context;		
	private static Settings instance;
    public static final String LevelFolder = "Levels";
    
	/**
	 * If Initialize throws anything it does not handle itself, the message is logged and instance
	 * stays null. The method then returns null, and the next call tries again.
	 */
	public static Settings GetInstance()
	{
		if(instance == null)
			try{
				Initialize();
			}catch(Exception e)
			{
				Log.d(e.getMessage(), "");
			}
		return instance;
	}
	public static void SetContext(Context _context)
	{
		context = _context;
	}
	
	/**
	 * Must stay the same for saved files to deserialize. A mismatch throws InvalidClassException,
	 * which is an IOException, so Initialize falls back to defaults.
	 */
	private static final long serialVersionUID = -8556979513716171087L;
	private static final String SettingFilename = "Darkmaze.config";

	private static void Initialize() throws Exception
	{
		try {
			instance = Load();
		} catch (FileNotFoundException e) {
			instance = new Settings();
			instance.CreateDefault();
		} catch (IOException e) {
			instance = new Settings();
			instance.CreateDefault();
		} catch (ClassNotFoundException e) {
			instance = new Settings();
			instance.CreateDefault();
		}
	}

	/**
	 * Reads back the single object that Save wrote. A missing file throws FileNotFoundException.
	 */
	private static Settings Load() throws IOException, ClassNotFoundException {
		Settings obj = null;
		FileInputStream fis = context.openFileInput(SettingFilename);
		ObjectInputStream ois = new ObjectInputStream(fis);
		obj = (Settings) ois.readObject(); 
		ois.close();
		fis.close();
		return obj;
	}

	/**
	 * Writes this whole object to the settings file. Any error is ignored.
	 */
	public void Save()
	{
		try {
			FileOutputStream fos = context.openFileOutput(SettingFilename,
					Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(this);
			oos.close();
			fos.close();
		} catch (Exception e) {
		}
	}
	
	//flags
	private boolean isSoundOn = true;
	private boolean isMusicOn = true;
	private boolean isVibrationOn = true;
	//volume
	private float musicVolume = 0.4f;
	private float soundVolume = 0.4f;
	private Vec3 accelerometerBasisX = new Vec3(1, 0, 0);
	private Vec3 accelerometerBasisY = new Vec3(0, 1, 0);
	private Vec3 accelerometerBasisZ = new Vec3(0, 0, 1);
		
	/**
	 * Set by LevelRepository.SaveLevelStat, and stored with the other fields when Save runs.
	 */
	public int SelectedLevelPack = 0;
	
	public void setIsSoundOn(boolean isSoundOn) {
		this.isSoundOn = isSoundOn;
	}
	public boolean IsSoundOn() {
		return isSoundOn;
	}
	public void setIsMusicOn(boolean isMusicOn) {
		this.isMusicOn = isMusicOn;		
	}
	public boolean IsMusicOn() {
		return isMusicOn;
	}
	/**
	 * Turning vibration off also stops any vibration in progress through the HAL.
	 */
	public void setIsVibrationOn(boolean isVibrationOn) {
		this.isVibrationOn = isVibrationOn;
		if(!isVibrationOn)
			ServiceLocator.HAL.StopVibration();
	}
	public boolean IsVibrationOn() {
		return isVibrationOn;
	}
	public void setMusicVolume(float val){
		musicVolume = val;				
	}
	public float getMusicVolume(){
		return musicVolume;
	}
	public void setSoundVolume(float val){
		soundVolume = val;
	}
	public float getSoundVolume(){
		return soundVolume;
	}
	
	/**
	 * Resets the three flags and the music volume, then saves at once. The sound volume and the
	 * accelerometer basis keep their field initializer values.
	 */
	private void CreateDefault() {
		setIsMusicOn(true);
		setIsSoundOn(true);
		setIsVibrationOn(true);
		setMusicVolume(0.4f);
		Save();
	}
	
	/**
	 * Needs at least three vectors, taken in X, Y, Z order, which is the same order
	 * getAccelerometerBasis returns.
	 */
	public void setAccelerometerBasis(Vec3[] values){
		accelerometerBasisX = new Vec3(values[0]);
		accelerometerBasisY = new Vec3(values[1]);
		accelerometerBasisZ = new Vec3(values[2]);
	}
	public Vec3[] getAccelerometerBasis(){
		return new Vec3[]{accelerometerBasisX, accelerometerBasisY, accelerometerBasisZ};
	}

}
