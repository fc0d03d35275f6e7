/*
 * Keeps the game's level packs. It reads the pack list and each pack's level list from raw
 * resources, loads and saves per-level progress records in private files, and turns level XML into
 * Level objects. Load must run first: it fills LevelPacks and then reads stored progress for every
 * pack. The per-level queries and the completion and failure handlers work only on the pack
 * selected by currentLevelPack, and they key records by a level's index within that pack.
 * OnLevelCompleted and OnLevelFailed read the finished run from ServiceLocator.World, update the
 * record and feed achievement progress, and SaveLevelStat writes everything back.
 */
package com.melvezo.darkmaze.configuration;

import android.content.Context;
import android.content.res.Resources;

import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.achievements.AchievementManager.AchievementUID;
import com.melvezo.darkmaze.game.Level;
import com.melvezo.darkmaze.game.LevelStatus;
import com.melvezo.darkmaze.game.PolygonalObject;
import com.melvezo.darkmaze.loader.LoaderView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Vector;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Type;
import org.simpleframework.xml.strategy.Visitor;
import org.simpleframework.xml.strategy.VisitorStrategy;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeMap;
import org.simpleframework.xml.stream.OutputNode;

public class LevelRepository {
	
	public static final int AvailableLevels = 3;
	
	//level info
	public class LevelPack
	{
		/**
		 * Android raw resource ids of the pack's levels in list order; the position in this vector
		 * is the level index that StartLevel takes.
		 */
		public Vector<Integer> LevelResourceId; 
		//levelID -> current state of level
		public HashMap<Integer, LevelStatus> CompletedLevels;
		
		/**
		 * Keyed by raw resource id, not by level index; the value is the localized name read from
		 * the string resource.
		 */
		public HashMap<Integer, String> LevelName;
		/*
		 * Value <0 - pack needs no purchase
		 * any other value - number of levels playable without purchase
		 */
		public int FreeLevelNum;		
		/**
		 * Name of the raw resource that lists this pack's levels; it is also the base name of the
		 * pack's progress file.
		 */
		public String FileName;
		public String Name;		
		public String PurchaseItemName;
		
		/**
		 * A new pack starts free, with FreeLevelNum -1, and with empty collections until
		 * LoadLevelData fills them.
		 */
		LevelPack(String fileName, String name)
		{
			FreeLevelNum = -1;
			Name = name;
			FileName = fileName;
			LevelResourceId = new Vector<Integer>();
			CompletedLevels = new HashMap<Integer, LevelStatus>();
			LevelName = new HashMap<Integer, String>();
			PurchaseItemName = "";
		}
		/**
		 * Free packs, those with a negative FreeLevelNum, count as purchased without asking the
		 * purchase service.
		 */
		public boolean IsPurchased(){
			if(FreeLevelNum<0)
				return true;
			return ServiceLocator.Purchases.IsPurchased(PurchaseItemName);
		}
		/**
		 * Rebuilds the level id list from scratch, so a repeated call does not duplicate entries.
		 * Names are put into LevelName without clearing it first.
		 */
		public void LoadLevelData(Context context){
			LevelResourceId.clear();
			Resources res = context.getResources();
			String pkg = context.getPackageName();
			
			// Resolves the pack's list file by name at run time; for example, FileName "christmas"
			// looks up raw/christmas in the app package.
			final int resource = context.getResources().getIdentifier(pkg + ":raw/" + FileName, null, null);
			Scanner scanner = new Scanner(context.getResources().openRawResource(resource));
			// Scanner.next splits on whitespace, so each entry must be a single token with no
			// spaces, in the form levelfile;level_name_string.
			while(scanner.hasNext())
			{
				String lstring = scanner.next();
				//read each entry: file name;string resource name
				String[] lparams = (lstring).split(";");
				String fileName = lparams[0];
				final int idname = res.getIdentifier(lparams[1], "string", pkg);
				String name = res.getString(idname);
				final int id = context.getResources().getIdentifier(pkg + ":raw/" + fileName, null, null);
				// An entry whose level file has no raw resource gets id 0 and is skipped, so level
				// indices count only the files that were found.
				if(id > 0)
				{
					LevelResourceId.add(id);
					LevelName.put(id, name);
				}
			}
			scanner.close();
		}
		
		/**
		 * The progress file name is FileName plus this suffix, for example christmas.levelstat.
		 */
		public final String LevelStatFileExt = ".levelstat";
		
		/**
		 * Reads LevelStatus objects one after another until reading throws, normally at the end of
		 * the stream, and then closes both streams. Each record is put into CompletedLevels under
		 * its ID. If the file is missing, the map is left as it is.
		 */
		public void LoadLevelStat(Context context){
			try {
				FileInputStream fis = context.openFileInput(FileName + LevelStatFileExt);
				ObjectInputStream ois = new ObjectInputStream(fis);
				try {
					while(true)
					{
						LevelStatus lst = (LevelStatus)ois.readObject();
						CompletedLevels.put(lst.ID, lst);
					}
				} catch (Exception e) {
					ois.close();
					fis.close();
				}
			} catch (IOException e) {
			}
		}
		/**
		 * Rewrites the whole progress file with one serialized LevelStatus per record. I/O errors
		 * are ignored.
		 */
		public void SaveLevelStat(Context context){
			try {
				FileOutputStream fos = context.openFileOutput(FileName + LevelStatFileExt, Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				for(Integer k: CompletedLevels.keySet())
					oos.writeObject(CompletedLevels.get(k));
				oos.close();
				fos.close();
			} catch (IOException e) {
			}
		}
	}
	
	protected static LevelRepository _instance;
	protected Context _context;
	
	/**
	 * One entry per pack, in the order of the levelpacks resource.
	 */
	public Vector<LevelPack> LevelPacks;
	
	/**
	 * Index of the selected pack. Every per-level method below reads and writes only this pack.
	 */
	protected int currentLevelPack;
		
	public LevelRepository(Context context){
		currentLevelPack = 0;
		_context = context;
		LevelPacks = new Vector<LevelPack>();
	}
	
	/**
	 * The levelpacks resource holds pairs of lines: the display name, then the list file name.
	 * Progress is loaded only after all packs exist, so that each pack reads its own file.
	 */
	public void Load(LoaderView loaderView, float startProgress, float amount){			
		LevelPacks.clear();
		
		Scanner scanner = new Scanner(_context.getResources().openRawResource(R.raw.levelpacks));
		while(scanner.hasNext())
		{
			String name = scanner.nextLine();
			String fileName = scanner.nextLine();
			LevelPack newpack = new LevelPack(fileName, name);
			newpack.LoadLevelData(_context);
			//special purchase params
			if(fileName.equals("christmas"))
			{
				// This pack allows 11 levels, indices 0 to 10, before the purchase item is
				// required; see IsFreeLevelsUnavailable.
				newpack.FreeLevelNum = 11;
				newpack.PurchaseItemName = "darkmaze_full_christmaslevel";
			}
			
			LevelPacks.add(newpack);	
		}
		scanner.close();
		
		LoadLevelStat();
	}
			
	/**
	 * levelId is an index into the selected pack's LevelResourceId. The level is handed to the
	 * world first, then given that index as its ID, and then started. OnLevelCompleted,
	 * OnLevelFailed and GetLevelStat all use this ID as their key.
	 */
	public void StartLevel(int levelId){
		ClassLoader cl = PolygonalObject.class.
				getClassLoader();
		// Makes the class loader that loaded the game classes the thread's context class loader,
		// so the classes named in the level XML can be loaded while reading.
		Thread.currentThread().setContextClassLoader(cl);
		
		Level l = LoadLevel(LevelPacks.elementAt(currentLevelPack).LevelResourceId.elementAt(levelId));
		ServiceLocator.World.SetLevel(l);		
		l.ID = levelId;
		l.Start();
	}
	
	/**
	 * Clamps currentLevelPack before reading, then returns the number of levels found in that
	 * pack.
	 */
	public int LevelCount(){
		if(currentLevelPack < 0)
			currentLevelPack = 0;
		if(currentLevelPack > LevelPacks.size())
			currentLevelPack = LevelPacks.size() - 1;
		return LevelPacks.elementAt(currentLevelPack).LevelResourceId.size();
	}
		
	private Level LoadLevel(int levelResource){
		// The visitor maps the short type names in the XML to class names before Simple XML picks
		// which class to build.
		Serializer serializer = new Persister(new VisitorStrategy(new LevelLangNeutralVisiter()));
		InputStream in = _context.getResources().openRawResource(levelResource);
		Level l = null;
		try {
			l = serializer.read(Level.class, in);
		} catch (Exception e) {
			e.printStackTrace();
		}
					
		return l;
	}

	/**
	 * Only records a failure. A new record is marked not completed, with 0 coins, Fails 1, and a
	 * best time of 1E20 so that any real completion time beats it. An existing record only gets
	 * Fails increased; its hit flags stay as they are.
	 */
	public void OnLevelFailed(){
		int currentLevel = ServiceLocator.World.CurrentLevel.ID;
		if(!LevelPacks.elementAt(currentLevelPack).CompletedLevels.containsKey(currentLevel))
		{
			//create new and update
			LevelStatus ls = new LevelStatus(currentLevel, 
					false, 
					1E20f, 
					0, 
					ServiceLocator.World.CurrentLevel.CoinsTotal);
			if(ServiceLocator.World.spikeHits > 0)
				ls.IsDiedFromSpikes = true;
			if(ServiceLocator.World.cannonballHits > 0)
				ls.IsDiedFromCannon = true;
			ls.Fails = 1;
			LevelPacks.elementAt(currentLevelPack).CompletedLevels.put(currentLevel, ls);			
		}
		else
		{
			//just update
			LevelStatus ls = LevelPacks.elementAt(currentLevelPack).CompletedLevels.get(currentLevel);
			ls.Fails++;
		}
	}
	/**
	 * Achievement progress is added only for gains this run brings over the stored record.
	 * Example: stored 3 coins, now 5 of 5. Coins100Achievement gets +2, Coins1000Achievement +0.2, and the
	 * all-coins achievements fire because 5 > 3.
	 */
	public void OnLevelCompleted(){
		int currentLevel = ServiceLocator.World.CurrentLevel.ID;
		LevelStatus ls;
		if(!LevelPacks.elementAt(currentLevelPack).CompletedLevels.containsKey(currentLevel))
		{
			//create new and update
			ls = new LevelStatus(currentLevel, 
					true, 
					ServiceLocator.World.LevelTime, 
					ServiceLocator.World.CurrentLevel.CoinsCollected, 
					ServiceLocator.World.CurrentLevel.CoinsTotal);
			if(ServiceLocator.World.spikeHits > 0)
				ls.IsDiedFromSpikes = true;
			if(ServiceLocator.World.cannonballHits > 0)
				ls.IsDiedFromCannon = true;
			
			ls.AllButtonPressed = ServiceLocator.World.allButtonsPressed;
			
			LevelPacks.elementAt(currentLevelPack).CompletedLevels.put(currentLevel, ls);
			
			// A first completion credits every coin collected; for example, 7 coins give +7 to
			// Coins100 and +0.7 to Coins1000.
			ServiceLocator.AchievementManager.AddAchievementCompleteness(AchievementUID.Coins100Achievement, 1*(float)ServiceLocator.World.CurrentLevel.CoinsCollected );
			ServiceLocator.AchievementManager.AddAchievementCompleteness(AchievementUID.Coins1000Achievement, 0.1f*(float)ServiceLocator.World.CurrentLevel.CoinsCollected);
			ServiceLocator.AchievementManager.AddAchievementCompleteness(AchievementUID.Win10Achievement, 10);
			ServiceLocator.AchievementManager.AddAchievementCompleteness(AchievementUID.Win50Achievement, 2);
			// The coin medals need every coin and at least one coin in the level, so a level
			// without coins awards no medal.
			if(ServiceLocator.World.CurrentLevel.CoinsCollected == ServiceLocator.World.CurrentLevel.CoinsTotal && ServiceLocator.World.CurrentLevel.CoinsTotal > 0)
			{
				ServiceLocator.AchievementManager.AddAchievementCompleteness(AchievementUID.Medal10Achievement, 10);			
				ServiceLocator.AchievementManager.AddAchievementCompleteness(AchievementUID.Medal50Achievement, 2);
				// The perfect medal also needs World.levelFails to be 0 and at least one hazard
				// type present in the level.
				if(ServiceLocator.World.levelFails == 0 
						&&(ServiceLocator.World.IsFatalCannonsPresent 
								|| ServiceLocator.World.IsHolesPresent 
								|| ServiceLocator.World.IsSpikesPresent))
					ServiceLocator.AchievementManager.SetAchievementCompleteness(AchievementUID.MedalPerfectAchievement, 100);			
			
				ServiceLocator.AchievementManager.SetAchievementCompleteness(AchievementUID.MedalCoinsAchievement, 100);
			}
			if(ls.AllButtonPressed)
				ServiceLocator.AchievementManager.AddAchievementCompleteness(AchievementUID.ButtonsAchievement, 10);
		}
		else
		{
			//just update
			ls = LevelPacks.elementAt(currentLevelPack).CompletedLevels.get(currentLevel);
			// The record may exist only from failures. In that case this is the first completion,
			// and Win10/Win50 are awarded once here.
			if(!ls.IsCompleted)
			{
				ServiceLocator.AchievementManager.AddAchievementCompleteness(AchievementUID.Win10Achievement, 10);
				ServiceLocator.AchievementManager.AddAchievementCompleteness(AchievementUID.Win50Achievement, 2);
			}
			// On a repeat run the coin medals fire only when all coins are taken and that beats
			// the stored count, so merely matching an earlier full run awards nothing again.
			if(ServiceLocator.World.CurrentLevel.CoinsCollected == ServiceLocator.World.CurrentLevel.CoinsTotal && ServiceLocator.World.CurrentLevel.CoinsCollected > ls.CoinsCollected)
			{
				ServiceLocator.AchievementManager.SetAchievementCompleteness(AchievementUID.MedalCoinsAchievement, 100);
				ServiceLocator.AchievementManager.AddAchievementCompleteness(AchievementUID.Medal10Achievement, 10);
				ServiceLocator.AchievementManager.AddAchievementCompleteness(AchievementUID.Medal50Achievement, 2);
			}
			if(!ls.AllButtonPressed && ServiceLocator.World.allButtonsPressed){
				ls.AllButtonPressed = true;
				ServiceLocator.AchievementManager.AddAchievementCompleteness(AchievementUID.ButtonsAchievement, 10);
			}
			if(ServiceLocator.World.spikeHits > 0)
				ls.IsDiedFromSpikes = true;
			if(ServiceLocator.World.cannonballHits > 0)
				ls.IsDiedFromCannon = true;
			
			// Only the gain over the stored count is credited, and the stored count is then raised
			// to the new value.
			if(ServiceLocator.World.CurrentLevel.CoinsCollected > ls.CoinsCollected)
			{
				ServiceLocator.AchievementManager.AddAchievementCompleteness(AchievementUID.Coins100Achievement, 1*(float)(ServiceLocator.World.CurrentLevel.CoinsCollected - ls.CoinsCollected) );
				ServiceLocator.AchievementManager.AddAchievementCompleteness(AchievementUID.Coins1000Achievement, 0.1f*(float)(ServiceLocator.World.CurrentLevel.CoinsCollected - ls.CoinsCollected));
				ls.CoinsCollected = ServiceLocator.World.CurrentLevel.CoinsCollected;
			}
			
			// IsCompleted is still the value before this run, so MedalTime needs an earlier completion
			// and not just the failure sentinel time.
			if(ServiceLocator.World.LevelTime < ls.BestTime)
			{
				ls.BestTime = ServiceLocator.World.LevelTime;
				
				if(ls.IsCompleted)
					ServiceLocator.AchievementManager.SetAchievementCompleteness(AchievementUID.MedalTimeAchievement, 100);
			}
			// TotalCoins is refreshed from the level, because a record created by a failure holds
			// the value from that time.
			ls.TotalCoins = ServiceLocator.World.CurrentLevel.CoinsTotal;
			// Set last, after the checks above that rely on the previous value.
			ls.IsCompleted = true;
		}
		// The hit flags are only ever set, never cleared. On a record that already existed, the
		// DoNotHitSpikes and DoNotGetShot achievements need no hit in any run recorded for this level.
		if(!ls.IsDiedFromCannon && ServiceLocator.World.IsFatalCannonsPresent)
			ServiceLocator.AchievementManager.SetAchievementCompleteness(AchievementUID.DoNotGetShotAchievement, 100);
		if(!ls.IsDiedFromSpikes && ServiceLocator.World.IsSpikesPresent)
			ServiceLocator.AchievementManager.SetAchievementCompleteness(AchievementUID.DoNotHitSpikesAchievement, 100);
	}
	
	/**
	 * Returns null for a level with no record, that is, one neither completed nor failed.
	 */
	public LevelStatus GetLevelStat(int levelId){
		return LevelPacks.elementAt(currentLevelPack).CompletedLevels.get(levelId);
	}
	
	/**
	 * Counts only the records marked completed; records created only by failures are skipped.
	 */
	public int GetCompletedLevelsCount(){
		int cnt = 0;
		for(Map.Entry<Integer, LevelStatus> ls: LevelPacks.elementAt(currentLevelPack).CompletedLevels.entrySet())
		{
			if(ls.getValue().IsCompleted)
				cnt++;
		}
		return cnt;
	}
	
	/**
	 * Example: with 5 levels, where 0 and 1 are completed and 2 has only failed, the result is 2.
	 * If all five are completed, the result is 4, the last index.
	 */
	public int GetFirstUnfinishedLevel(){
		int levelsCount = LevelCount();
		for(int i = 0; i < levelsCount; i++)
		{
			LevelStatus ls = GetLevelStat(i);
			if(ls == null || !ls.IsCompleted)
				return i;
		}
		return levelsCount - 1;
	}
	
	/**
	 * Looks at the first level without a completed record. It reports that level as locked when
	 * its index is at or past FreeLevelNum and the pack is not purchased. Example with
	 * FreeLevelNum 11: a first unfinished index of 10 gives false, while 11 gives true unless the
	 * pack is bought. A free pack always gives false at this point. If every level is completed,
	 * the result is true.
	 */
	public boolean IsFreeLevelsUnavailable(){
		final LevelPack lp = LevelPacks.elementAt(currentLevelPack);
		final int levelsCount = LevelCount();
		for(int i = 0; i < levelsCount; i++)
		{
			LevelStatus ls = GetLevelStat(i);
			if(ls == null || !ls.IsCompleted)
			{
				return (lp.FreeLevelNum <= i && !lp.IsPurchased()) ;
			}
		}
		return true;
	}
	
	/**
	 * Clears the progress of all packs in memory only. The files change at the next SaveLevelStat.
	 */
	public void ResetLevelStat() {
		for(int i = 0; i < LevelPacks.size(); i++)
		{
			LevelPacks.elementAt(i).CompletedLevels.clear();
		}
	}
	
	public void LoadLevelStat() {
		for(int i = 0; i < LevelPacks.size(); i++)
		{
			LevelPacks.elementAt(i).LoadLevelStat(_context);
		}
	}
	
	/**
	 * Also stores the selected pack index in ServiceLocator.Settings.SelectedLevelPack, but does
	 * not save the settings.
	 */
	public void SaveLevelStat(){
		ServiceLocator.Settings.SelectedLevelPack = currentLevelPack;
		for(int i = 0; i < LevelPacks.size(); i++)
		{
			LevelPacks.elementAt(i).SaveLevelStat(_context);
		}
	}
	
	/**
	 * Clamps the index into the valid range; for example, 5 with three packs becomes 2, and -1
	 * becomes 0.
	 */
	public void SetLevelPack(int packNum){
		currentLevelPack = packNum;
		if(currentLevelPack >= LevelPacks.size())
			currentLevelPack = LevelPacks.size() - 1;		
		if(currentLevelPack < 0)
			currentLevelPack = 0;		
	}
	
	/**
	 * Applies the same clamp as SetLevelPack before returning the index.
	 */
	public int GetCurrentLevelPack(){
		if(currentLevelPack >= LevelPacks.size())
			currentLevelPack = LevelPacks.size() - 1;		
		if(currentLevelPack < 0)
			currentLevelPack = 0;
		return currentLevelPack;
	}

	private static class LevelLangNeutralVisiter implements Visitor {		
		/**
		 * Short names that map directly to a complete class name.
		 */
		private HashMap<String, String> _predefinedReplacement;
		/**
		 * Maps a short class name to its package; read joins the two with a dot.
		 */
		private HashMap<String, String> _packages;
		
		public LevelLangNeutralVisiter (){
			_predefinedReplacement = new HashMap<String, String>();
			_predefinedReplacement.put("Vector", "java.util.Vector");
			
			_packages = new HashMap<String, String>();
			_packages.put("BreakableWall", "com.melvezo.darkmaze.game");
			_packages.put("Door", "com.melvezo.darkmaze.game");
			_packages.put("DynamicObject", "com.melvezo.darkmaze.game");
			_packages.put("FloorButton", "com.melvezo.darkmaze.game");
			_packages.put("FloorObject", "com.melvezo.darkmaze.game");
			_packages.put("Lazer", "com.melvezo.darkmaze.game");
			_packages.put("Lever", "com.melvezo.darkmaze.game");
			_packages.put("MotorizedBlock", "com.melvezo.darkmaze.game");
			_packages.put("MoveableObject", "com.melvezo.darkmaze.game");
			_packages.put("PolygonalObject", "com.melvezo.darkmaze.game");
			_packages.put("RenderableObject", "com.melvezo.darkmaze.game");
			_packages.put("RotatableCannon", "com.melvezo.darkmaze.game");
			_packages.put("RotatableObject", "com.melvezo.darkmaze.game");
			_packages.put("SemiDynamicObject", "com.melvezo.darkmaze.game");
			_packages.put("Spikes", "com.melvezo.darkmaze.game");
			_packages.put("Tappet", "com.melvezo.darkmaze.game");
			_packages.put("Tourniquet", "com.melvezo.darkmaze.game");
			_packages.put("WallButton", "com.melvezo.darkmaze.game");
			_packages.put("BreakableBox", "com.melvezo.darkmaze.game");
			_packages.put("Pool", "com.melvezo.darkmaze.game");
			_packages.put("Bomb", "com.melvezo.darkmaze.game");
			_packages.put("ColoredWall", "com.melvezo.darkmaze.game");
			_packages.put("LightBulb", "com.melvezo.darkmaze.game");
			
			_packages.put("InteractionScript", "com.melvezo.darkmaze.script");
			_packages.put("TimeScript", "com.melvezo.darkmaze.script");
			_packages.put("Action", "com.melvezo.darkmaze.script");
			_packages.put("Script", "com.melvezo.darkmaze.script");
			
			_packages.put("DropStoneAction", "com.melvezo.darkmaze.script.action");
			_packages.put("KillPlayerAction", "com.melvezo.darkmaze.script.action");
			_packages.put("ModifyPlayerRadiusAction", "com.melvezo.darkmaze.script.action");
			_packages.put("ModifyPlayerRadiusInTimeAction", "com.melvezo.darkmaze.script.action");
			_packages.put("SetLazerEnabledAction", "com.melvezo.darkmaze.script.action");
			_packages.put("SetLevelCompleteStateAction", "com.melvezo.darkmaze.script.action");
			_packages.put("SetMoveableObjectMaxPositionAction", "com.melvezo.darkmaze.script.action");
			_packages.put("SetMoveableObjectMinPositionAction", "com.melvezo.darkmaze.script.action");
			_packages.put("SetMoveableObjectMotorForceAction", "com.melvezo.darkmaze.script.action");
			_packages.put("SetRotatableObjectForceAction", "com.melvezo.darkmaze.script.action");
			_packages.put("SetRotatableObjectMaxAngleAction", "com.melvezo.darkmaze.script.action");
			_packages.put("SetRotatableObjectMinAngleAction", "com.melvezo.darkmaze.script.action");
			_packages.put("ShowMessageAction", "com.melvezo.darkmaze.script.action");
			_packages.put("ActivateTimeScriptAction", "com.melvezo.darkmaze.script.action");
			_packages.put("ResetTriggerObjectAction", "com.melvezo.darkmaze.script.action");
			_packages.put("ModifyAccelerometerAction", "com.melvezo.darkmaze.script.action");
			_packages.put("LimitedModifyPlayerRadiusAction", "com.melvezo.darkmaze.script.action");
			_packages.put("LimitedModifyPlayerRadiusInTimeAction", "com.melvezo.darkmaze.script.action");
			_packages.put("TeleportPlayerAction", "com.melvezo.darkmaze.script.action");
			_packages.put("ClearMessagesAction", "com.melvezo.darkmaze.script.action");
			_packages.put("SecretFoundAction", "com.melvezo.darkmaze.script.action");
			_packages.put("SetMoveableObjectMaxPositionDeltaAction", "com.melvezo.darkmaze.script.action");
			_packages.put("SetMoveableObjectMinPositionDeltaAction", "com.melvezo.darkmaze.script.action");
			_packages.put("CannonFireAction", "com.melvezo.darkmaze.script.action");
			_packages.put("SwitchLazerEnabledAction", "com.melvezo.darkmaze.script.action");
			_packages.put("SwitchModifyAccelerometerAction", "com.melvezo.darkmaze.script.action");
			_packages.put("SetRotatableObjectMinAngleDeltaAction", "com.melvezo.darkmaze.script.action");
			_packages.put("SetRotatableObjectMaxAngleDeltaAction", "com.melvezo.darkmaze.script.action");
			_packages.put("SetObjectColorAction", "com.melvezo.darkmaze.script.action");
		}
		
		/**
		 * Replaces a type attribute with a class attribute, which Simple XML uses to pick the
		 * class. For example, type="Spikes" becomes class="com.melvezo.darkmaze.game.Spikes", and
		 * type="Vector" becomes class="java.util.Vector". Nodes without a type attribute are left
		 * alone.
		 */
		public void read(Type type, NodeMap<InputNode> node) throws Exception {
			InputNode n = (node.get("type"));
			if(n!=null){
				String v = n.getValue();
				if(_predefinedReplacement.containsKey(v))
					node.put("class", _predefinedReplacement.get(v));
				else
					node.put("class", _packages.get(v) + "." + v);
				node.remove("type");
			}				
		}
		/**
		 * When writing, adds an xsi:type attribute holding the text after the last dot of the
		 * class name; for example, com.melvezo.darkmaze.game.Door gives Door. The class attribute
		 * stays in place.
		 */
		public void write(Type type, NodeMap<OutputNode> node) throws Exception {
			OutputNode n = (node.get("class"));
			if(n!=null){
				String v = n.getValue();
				int ltindex = v.lastIndexOf(".");
				node.getNode().setAttribute("xsi:type", v.substring(ltindex+1, v.length()));								
			}
		}
		}
}
