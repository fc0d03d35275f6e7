/*
 * Plays short effects through one SoundPool and background music through one MediaPlayer, subject
 * to the sound and music switches and volumes in Settings. Callers first register a raw resource
 * with AddSound and then play it by the same resource ID. Each successful play adds its stream ID
 * to playingStreams, which Pause, Resume and StopAll walk. Positioned sounds are also bound to a
 * source object, and once BindListener has set a listener, UpdateSoundSource recomputes their left
 * and right volumes from distance and screen orientation. Destroy stops everything and releases
 * the pool, after which the pool can no longer play.
 */
package com.melvezo.darkmaze.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Pair;

import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.configuration.Settings;
import com.melvezo.darkmaze.game.DynamicObject;
import com.melvezo.darkmaze.game.SemiDynamicObject;
import com.melvezo.darkmaze.hardware.ScreenOrientations;
import com.melvezo.darkmaze.math.Vec2;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class SoundManager {
	private Context context;
	/**
	 * Null whenever no music is loaded; every use checks for null first.
	 */
	private MediaPlayer background;
	private SoundPool soundPool;
	/**
	 * Maps a resource ID to the sample ID returned by SoundPool.load.
	 */
	private HashMap<Integer, Integer> loadedSound;
	/**
	 * Keyed by sound ID; each play method skips any sound ID present here, and StopSound, StopAll,
	 * Pause and Resume read its entries.
	 */
	private HashMap<Integer, Integer> playedSound;
	/**
	 * Maps a stream ID to the object whose position sets that stream's stereo volume.
	 */
	private HashMap<Integer, SemiDynamicObject> attachedSounds;
	private DynamicObject listenerObject;
	
	/**
	 * Stream IDs of successful plays, kept so that pause, resume and stop can reach them.
	 */
	private Vector<Integer> playingStreams;
	
	private static final float FadeFactor = 0.1f;
		
	
	public SoundManager(Context app) {
		background = null;
		// At most 8 streams play at once, on the music audio stream; the last argument is the
		// sample-rate converter quality.
		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		loadedSound = new HashMap<Integer, Integer>();
		playedSound = new HashMap<Integer, Integer>();
		attachedSounds = new HashMap<Integer, SemiDynamicObject>();		
		playingStreams = new Vector<Integer>();
		context = app;
		listenerObject = null;
	}
	
	public void AddSound(int soundID) {
		// Load priority is 1. Loading happens in the background, so a play issued before loading
		// finishes gets stream ID 0 from the pool, which the play methods report as -1.
		loadedSound.put(soundID, soundPool.load(context, soundID, 1));
	}
	
	/**
	 * Plays once at the global sound volume and returns the stream ID, or -1 when sound is off,
	 * the ID is blocked by playedSound or the pool refuses.
	 */
	public int PlaySound(int soundID) {
		int streamID = -1;
		
		if (Settings.GetInstance().IsSoundOn()) {
			
			if (!playedSound.containsKey(soundID)) {
				float volume = Settings.GetInstance().getSoundVolume();
				
				
				// Priority 2, no repeats, normal rate 1.
				streamID = soundPool.play(loadedSound.get(soundID), volume, volume, 2, 0, 1);				
				if (streamID > 0) {
					playingStreams.add(streamID);
				} else {
					streamID = -1;
				}				
			}
		}
		
		return streamID;
	}
	
	/**
	 * Like PlaySound(int), but a loop count of -1 makes the pool repeat until the stream is
	 * stopped.
	 */
	public int PlaySound(int soundID, boolean looped) {
		int streamID = -1;
		
		if (Settings.GetInstance().IsSoundOn()) {
			if (!playedSound.containsKey(soundID)) {
				float volume = Settings.GetInstance().getSoundVolume();
				streamID = soundPool.play(loadedSound.get(soundID), volume, volume, 2, (looped) ? -1 : 0, 1);
				if (streamID > 0) {
					playingStreams.add(streamID);
				} else {
					streamID = -1;
				}
				
			}
		}
		return streamID;
	}

	/**
	 * The listener must already be bound, because the starting volumes are computed from its
	 * position.
	 */
	public int PlayPositionedSound(int soundID, SemiDynamicObject source, boolean looped) {
		int streamID = -1;
		
		if (Settings.GetInstance().IsSoundOn()) {
			if (!playedSound.containsKey(soundID)) {
				Pair<Float, Float> vol = CalculatePositionedSoundVolumes(source);
				
				streamID = soundPool.play(loadedSound.get(soundID), vol.first, vol.second, 
					2, (looped) ? -1 : 0, 1);	
				if (streamID > 0) {
					playingStreams.add(streamID);
					// Binding lets UpdateSoundSource keep adjusting this stream's pan and distance
					// volume as the objects move.
					BindSoundToObject(streamID, source);
				} else {
					streamID = -1;
				}
			}
		}
		return streamID;		
	}
	
	public void BindSoundToObject(int streamID, SemiDynamicObject source) {
		attachedSounds.put(streamID, source);
	}
	
	public void UnbindSound(int streamID) {
		attachedSounds.remove(streamID);		
	}
	
	public void CleanAttachedSounds() {
		attachedSounds.clear();
	}
	
	public void BindListener(DynamicObject listener) {
		listenerObject = listener;
	}
	
	public void UnBindListener() {
		listenerObject = null;
	}
	
	/**
	 * Does nothing until a listener is bound; then every bound stream gets fresh left and right
	 * volumes.
	 */
	public void UpdateSoundSource() {
		if (listenerObject != null) {
			for (Map.Entry<Integer, SemiDynamicObject> e : attachedSounds.entrySet()) {
				UpdatePositionedSound(e.getKey(), e.getValue());
			}
		}
	}
	
	protected void UpdatePositionedSound(Integer stream, SemiDynamicObject source) {
		Pair<Float, Float> vol = CalculatePositionedSoundVolumes(source);			
		SetStereoStreamVolume(stream, vol.first, vol.second);
	}
	
	protected Pair<Float, Float> CalculatePositionedSoundVolumes(SemiDynamicObject source) {
		// The vector points from the listener to the source, so its length is their distance.
		Vec2 dir = Vec2.sub(source.Position, listenerObject.Position);
		
		// Volume falls off inversely with the gap beyond the listener's radius. A gap of 20 gives
		// 1/(20*0.1) = 0.5, and a gap of 10 or less, overlap included, gives full volume.
		float volume = 1.0f/(Math.max(dir.Magnitude() - listenerObject.Radius, 1.0f/FadeFactor) * FadeFactor);
		
		Vec2 listenerNormal = null;
		// The screen orientation picks the listener's reference direction in world space; in any
		// other orientation listenerNormal stays null.
		switch (ServiceLocator.HAL.ScreenOrientation) {
		case Portrait_Normal:
			listenerNormal = new Vec2(1f, 0f);
			break;
		case Landscape_Normal:
			listenerNormal = new Vec2(0f, -1f);
			break;
		case Portrait_Reverse:
			listenerNormal = new Vec2(-1f, 0f);
			break;
		case Landscape_Reverse:
			listenerNormal = new Vec2(0f, 1f);
			break;		
		}
		
		dir.Normalize();
		// With both vectors of unit length, prj lies between -1 and 1 and measures how far the
		// source lies to one side of the reference direction.
		float prj = Vec2.crossZ(listenerNormal, dir);
		
		// prj 1 gives left 0 and right 1, prj 0 gives 0.5 each, and prj -1 gives left 1 and right
		// 0.
		float leftChannel = -0.5f * prj + 0.5f;
		float rightChannel = 0.5f * prj + 0.5f;
		
		// The clamps hold both channels in [0, 1] even if rounding pushes prj just past ±1.
		if (leftChannel < 0) leftChannel = 0;
		if (leftChannel > 1) leftChannel = 1;
		if (rightChannel < 0) rightChannel = 0;
		if (rightChannel > 1) rightChannel = 1;
		
				
		// Distance volume 0.5 with prj 0.6 gives channels 0.2 and 0.8, so the result is (0.1,
		// 0.4).
		return new Pair<Float, Float>(volume * leftChannel, volume * rightChannel);
	}
	
	public void SetStreamRate(int streamID, float rate) {
		soundPool.setRate(streamID, rate);
	}
	
	/**
	 * The balance scales the global sound volume equally in both channels.
	 */
	public void SetStreamVolume(int streamID, float balance) {
		float globalVolume = Settings.GetInstance().getSoundVolume();
		soundPool.setVolume(streamID, globalVolume * balance,	globalVolume * balance);
	}
	
	/**
	 * Each channel balance is multiplied by the global sound volume, so the volume setting applies
	 * on each positional update.
	 */
	public void SetStereoStreamVolume(int streamID, float leftChannelBalance,
		float rightChannelBalance) {
					
		float globalVolume = Settings.GetInstance().getSoundVolume();
		
		soundPool.setVolume(streamID, globalVolume * leftChannelBalance,
			globalVolume * rightChannelBalance);
	}
	
	/**
	 * The stream is unbound first, so UpdateSoundSource no longer touches it. removeElement
	 * matches by value, because the int is boxed into an Integer.
	 */
	public void StopStream(int streamID) {
		UnbindSound(streamID);
		soundPool.stop(streamID);		
		playingStreams.removeElement(streamID);
	}

	/**
	 * Any current music is released before a new player is created; MediaPlayer.create returns
	 * null when the resource can't be opened.
	 */
	public void PlayBackgroundMusic(int resID, boolean loop) {
		StopBackgroundMusic();
		background = MediaPlayer.create(context, resID);
		
		if (background != null) {
		    background.start();
		    
		    background.setVolume(Settings.GetInstance().getMusicVolume(), Settings.GetInstance().getMusicVolume());
		    background.setLooping(loop);
		}
		// Pause also pauses every tracked effect stream, not only the music.
		if (!Settings.GetInstance().IsMusicOn()) {
			Pause();
		}
	}
	
	public void StopSound(int soundID) {
		if (playedSound.containsKey(soundID)) {
			UnbindSound(soundID);			
			soundPool.stop(playedSound.get(soundID));
			playedSound.remove(soundID);
		}
	}
	
	
	public void StopAll() {
		StopBackgroundMusic();
		
		// The keys are copied first, because StopSound removes entries from playedSound during the
		// loop.
		Object[] array = playedSound.keySet().toArray();		
		for (int k = 0; k < array.length; k++) {
			StopSound((Integer)array[k]);
		}		
		
		// Stopping here doesn't change playingStreams, so iterating it directly is fine; it is
		// cleared once the loop ends.
		for (Integer stream : playingStreams) {
			UnbindSound(stream);
			soundPool.stop(stream);			
		}
		
		playingStreams.clear();
		attachedSounds.clear();
	}

	public void StopBackgroundMusic() {
		if (background != null) {
		    if (background.isPlaying()) {
		    	background.stop();
		    }
			// Release frees the player's native resources, and the null lets later calls skip it.
			background.release();
			
			background = null;
		}
	}

	public void Pause() {
		if (background != null) {
			if (background.isPlaying()) {				
				background.pause();
			}
		}
		
		// playedSound keys are passed to the pool as stream IDs, alongside the streams in
		// playingStreams.
		Object[] array = playedSound.keySet().toArray();		
		for (int k = 0; k < array.length; k++) {			
			soundPool.pause((Integer)array[k]);
		}
		
		for (int k = 0; k < playingStreams.size(); k++) {
			soundPool.pause(playingStreams.elementAt(k));
		}
	}

	public void Resume() {
		// Music resumes only if the music setting is still on; effect streams resume regardless.
		if (background != null && Settings.GetInstance().IsMusicOn()) {
			background.start();			
		}
		
		Object[] array = playedSound.keySet().toArray();		
		for (int k = 0; k < array.length; k++) {			
			soundPool.resume((Integer)array[k]);
		}
		
		for (int k = 0; k < playingStreams.size(); k++) {
			soundPool.resume(playingStreams.elementAt(k));
		}
	}
	
	/**
	 * The pool sample is unloaded and the mapping removed, so PlaySound for this ID needs another
	 * AddSound.
	 */
	public void Unload(int soundID) {
		if (loadedSound.containsKey(soundID)) {
			// remove returns the sample ID that the pool needs to unload.
			soundPool.unload(loadedSound.remove(soundID));
		}		
	}
	
	public void UnloadAll() {
		// The keys are copied, because Unload removes entries while the loop runs.
		Object[] array = loadedSound.keySet().toArray();
		for (int k = 0; k < array.length; k++) {
			Unload((Integer)array[k]);
		}	
	}
	
	public void Destroy() {
		// Streams are stopped and the music player released before the pool itself is released.
		StopAll();
		soundPool.release();		
	}
}
