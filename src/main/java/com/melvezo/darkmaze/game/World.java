/*
 * Holds every object of the running level in per-kind lists and steps them once per frame in a
 * fixed order, followed by the level script and win or lose handling. Lookups by UID go through a
 * map rebuilt lazily from those lists. Clear resets per-level state, while ClearAll also zeroes
 * counters kept across attempts. The completion and failure handlers record statistics, ads and
 * achievements through ServiceLocator.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.achievements.AchievementManager.AchievementUID;
import com.melvezo.darkmaze.advertisement.Ads;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.HUD;

import java.util.HashMap;
import java.util.Vector;

public class World {
    public Level CurrentLevel;
    public float GameTime;
    public float LevelTime;
    public float FrameTime = 0.01f;
    public boolean OpenPurchasePage = false;
    public boolean IsPaused = false;

    /**
     * Per-level counters and flags, all reset by Clear.
     */
    public int polygonalHits = 0;
    public int semidynamicHits = 0;
    public int dynamicHits = 0;
    public boolean allButtonsPressed = false;
    public boolean IsFatalCannonsPresent = false;
    public boolean IsHolesPresent = false;
    public boolean IsSpikesPresent = false;
    /**
     * Kept across levels; only ClearAll zeroes these.
     */
    public int spikeHits = 0;
    public int cannonballHits = 0;
    public int levelFails = 0;
    public boolean IsAccelerometerAxisSwapped;
    public Vector<PolygonalObject> Walls = new Vector<PolygonalObject>();
    public Vector<PolygonalObject> Backgrounds = new Vector<PolygonalObject>();
    public Vector<PolygonalObject> Foregrounds = new Vector<PolygonalObject>();
    public Vector<FloorObject> Floors = new Vector<FloorObject>();
    public Vector<SemiDynamicObject> Props = new Vector<SemiDynamicObject>();
    public Vector<DynamicObject> DynamicObjects = new Vector<DynamicObject>();
    public Vector<Sprite> Sprites = new Vector<Sprite>();
    public Vector<Sprite> SpritesUnderlay = new Vector<Sprite>();
    public FogOfWar fogOfWar;
    public boolean NeedRestartLevel = false;
    public float velocityMagn;
    public float normProj;
    public float tangentProj;
    /**
     * Cache from UID to object, filled only by UpdateObjectMap and emptied by Clear.
     */
    private HashMap<Integer, RenderableObject> objectMap = new HashMap<Integer, RenderableObject>();

    public World() {
        LevelTime = 0f;
    }

    public void ClearAll() {
        Clear();
        spikeHits = 0;
        cannonballHits = 0;
        levelFails = 0;
    }

    /**
     * Leaves CurrentLevel, fogOfWar, NeedRestartLevel and the accelerometer flag untouched.
     */
    public void Clear() {
        Walls.clear();
        Floors.clear();
        Backgrounds.clear();
        Foregrounds.clear();
        Props.clear();
        DynamicObjects.clear();
        GameTime = 0;
        objectMap.clear();
        Sprites.clear();
        SpritesUnderlay.clear();
        HUD.FadeoutAnim = 0;
        HUD.FadeoutMode = HUD.AnimModes.Normal;
        HUD.ClearMessages();
        LevelTime = 0;
        polygonalHits = 0;
        semidynamicHits = 0;
        dynamicHits = 0;
        allButtonsPressed = false;
        IsFatalCannonsPresent = false;
        IsHolesPresent = false;
        IsSpikesPresent = false;
        IsPaused = false;
    }

    /**
     * A miss rebuilds the whole map before the second lookup, so an unknown UID costs a full
     * rebuild on every call and still returns null.
     */
    public RenderableObject GetObject(int UID) {
        if (!objectMap.containsKey(UID))
            UpdateObjectMap();
        return this.objectMap.get(UID);
    }

    /**
     * Returns the first dynamic object flagged as player, or null when none remains; Update relies
     * on that null to detect failure.
     */
    public DynamicObject GetPlayer() {
        for (int i = 0; i < DynamicObjects.size(); i++) {
            if (DynamicObjects.elementAt(i).IsPlayer)
                return DynamicObjects.elementAt(i);
        }
        return null;
    }

    /**
     * Foregrounds and sprites are not indexed. With a duplicate UID the later put wins, so the
     * list order below decides which object is returned.
     */
    private void UpdateObjectMap() {
        objectMap.clear();

        for (int i = 0; i < this.Walls.size(); i++) {
            this.objectMap.put(this.Walls.elementAt(i).UID, this.Walls
                    .elementAt(i));
        }

        for (int i = 0; i < this.Floors.size(); i++) {
            this.objectMap.put(this.Floors.elementAt(i).UID, this.Floors
                    .elementAt(i));
        }

        for (int i = 0; i < this.Backgrounds.size(); i++) {
            this.objectMap.put(this.Backgrounds.elementAt(i).UID,
                    this.Backgrounds.elementAt(i));
        }

        for (int i = 0; i < this.Props.size(); i++) {
            this.objectMap.put(this.Props.elementAt(i).UID,
                    this.Props.elementAt(i));
        }

        for (int i = 0; i < this.DynamicObjects.size(); i++) {
            this.objectMap.put(this.DynamicObjects.elementAt(i).UID,
                    this.DynamicObjects.elementAt(i));
        }
    }

    public void SetLevel(Level level) {
        CurrentLevel = level;
        // Only GameTime is reset here; LevelTime is reset by Clear.
        GameTime = 0;
        IsAccelerometerAxisSwapped = false;
    }

    public void Update(float frameTime) {
        // Pausing still runs the full update with zero time, so scripts and status checks keep
        // running while nothing advances.
        if (IsPaused)
            frameTime = 0;

        FrameTime = frameTime;

        if (CurrentLevel.LevelStatus == Level.LevelStatuses.InProgress) {
            LevelTime += frameTime;
        }

        GameTime += frameTime;

        for (int i = 0; i < Floors.size(); i++) {
            Floors.elementAt(i).Update(this, frameTime);
        }

        for (int i = 0; i < Props.size(); i++) {
            SemiDynamicObject obj = Props.elementAt(i);
            obj.Update(this, frameTime);
        }

        // Attachments are applied in a separate pass after every prop has moved, so each one reads
        // this frame's positions.
        for (int i = 0; i < Props.size(); i++) {
            SemiDynamicObject obj = Props.elementAt(i);
            obj.UpdateAttachment(this);
        }

        // Dead props get OnDeath and are removed; i-- keeps the element shifted into slot i from
        // being skipped.
        for (int i = 0; i < Props.size(); i++) {
            if (Props.elementAt(i).IsDead) {
                Props.elementAt(i).OnDeath();
                Props.remove(i);
                i--;
            }
        }

        for (int i = 0; i < DynamicObjects.size(); i++) {
            DynamicObject obj = DynamicObjects.elementAt(i);
            obj.Update(this, frameTime);
        }

        for (int i = 0; i < DynamicObjects.size(); i++) {
            if (DynamicObjects.elementAt(i).IsDead) {
                DynamicObjects.elementAt(i).OnDeath();
                DynamicObjects.remove(i);
                i--;
            }
        }

        for (int i = 0; i < Sprites.size(); i++) {
            Sprites.elementAt(i).Update(this, frameTime);
        }

        for (int i = 0; i < SpritesUnderlay.size(); i++) {
            SpritesUnderlay.elementAt(i).Update(this, frameTime);
        }

        for (int i = 0; i < Sprites.size(); i++) {
            if (Sprites.elementAt(i).IsDead) {
                Sprites.remove(i);
                i--;
            }
        }

        for (int i = 0; i < SpritesUnderlay.size(); i++) {
            if (SpritesUnderlay.elementAt(i).IsDead) {
                SpritesUnderlay.remove(i);
                i--;
            }
        }

        // Scripts run after all objects have moved and dead ones have been removed, timed by
        // GameTime.
        CurrentLevel.ScriptManager.Update(GameTime);

        // The player being gone while the level is in progress is what fails it; this happens
        // once, since the status changes here.
        if (CurrentLevel.LevelStatus == Level.LevelStatuses.InProgress && GetPlayer() == null) {
            CurrentLevel.LevelStatus = Level.LevelStatuses.Failed;
            OnLevelFailed();
        }

        if (CurrentLevel.LevelStatus == Level.LevelStatuses.Success && GetPlayer() != null) {
            DynamicObject player = GetPlayer();
            // Scales the player's velocity by 1 - frameTime each frame, so 0.02 leaves 98%. At 1
            // or more the factor would be zero or negative, so velocity is set to zero instead.
            if (frameTime < 1.0f) {
                player.Velocity.x *= 1f - frameTime;
                player.Velocity.y *= 1f - frameTime;
            } else {
                player.Velocity.x = 0;
                player.Velocity.y = 0;
            }

            // Spawns one spinning fragment sprite per frame at the player until the fade-out is
            // nearly done, adding it to ServiceLocator.World's sprite list.
            if (HUD.FadeoutAnim < 0.99f) {
                Sprite fragment = new Sprite(6, player.Radius * 2, 0.5f, player.Position, new Vec2(0, 0));
                fragment.AngularVelocity = Math.random() > 0.5 ? 5f : -5f;
                fragment.Angle = 0;
                ServiceLocator.World.Sprites.add(fragment);
            }
        }
    }

    /**
     * allButtonsPressed ends true only if at least one wall or floor button exists and every one
     * of them is pushed.
     */
    private void CheckButtons() {
        allButtonsPressed = true;
        boolean buttonsPresent = false;

        for (SemiDynamicObject obj : Props) {
            if (obj instanceof WallButton) {
                buttonsPresent = true;

                if (!((WallButton) obj).IsPushed) {
                    allButtonsPressed = false;
                }
            }
        }

        for (FloorObject obj : Floors) {
            if (obj instanceof FloorButton) {
                buttonsPresent = true;

                if (!((FloorButton) obj).IsPushed) {
                    allButtonsPressed = false;
                }
            }
        }

        if (!buttonsPresent)
            allButtonsPressed = false;
    }

    /**
     * Increments levelFails, shows the ad at a fixed position and stores the failure before adding
     * achievement progress.
     */
    public void OnLevelFailed() {
        levelFails++;
        Ads.SetPosition(1, 80);
        Ads.SetVisibility(true);
        ServiceLocator.LevelRepository.OnLevelFailed();
        ServiceLocator.LevelRepository.SaveLevelStat();

        ServiceLocator.AchievementManager.AddAchievementCompleteness(AchievementUID.Die100Achievement, 1.0f);
        ServiceLocator.AchievementManager.AddAchievementCompleteness(AchievementUID.Die500Achievement, 0.2f);
    }

    public void OnLevelCompleted() {
        // Refreshes allButtonsPressed before the level results are recorded.
        CheckButtons();

        // Awarded only when no polygonal hits were counted during this level.
        if (ServiceLocator.World.polygonalHits == 0)
            ServiceLocator.AchievementManager.SetAchievementCompleteness(AchievementUID.WallphobiaAchievement, 100f);

        HUD.FadeoutMode = HUD.AnimModes.FadingOut;
        ServiceLocator.LevelRepository.OnLevelCompleted();
        ServiceLocator.LevelRepository.SaveLevelStat();

        Ads.SetPosition(1, 48);
        Ads.SetVisibility(true);

        ServiceLocator.AchievementManager.SetAchievementCompleteness(AchievementUID.Win1Achievement, 100f);

        // The loop stops at the first active bomb with visual type 1, so that achievement is set
        // at most once per call.
        for (SemiDynamicObject obj : Props) {
            if (obj instanceof Bomb) {
                Bomb bomb = (Bomb) obj;
                if (bomb.active) {
                    if (bomb.VisualType == 1) {
                        ServiceLocator.AchievementManager.SetAchievementCompleteness(AchievementUID.NucklearBombAchievement, 100f);
                        break;
                    }
                }
            }
        }

        // Runs last, after every achievement change above has been made.
        ServiceLocator.AchievementManager.SyncEverythingWithOpenFeint(true);
    }
}
