/*
 * Runs one playable level. Draw walks through stages set by loadLevelStep: it shows a loading
 * screen, loads the level and sizes the camera, then plays, where each frame updates sound, camera
 * and world, draws the world's layers in a fixed order, multiplies in a fog-of-war texture, lights
 * the player and draws the HUD. World, level, sound and hardware state are shared through
 * ServiceLocator, and the fade state is shared through static HUD fields. Level changes, restarts
 * and touch handlers reset the counters, so the next Draw starts the loading stages again.
 */
package com.melvezo.darkmaze.render.renderactivities;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.melvezo.darkmaze.InGameMenu;
import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.advertisement.Ads;
import com.melvezo.darkmaze.configuration.LevelRepository;
import com.melvezo.darkmaze.game.DynamicObject;
import com.melvezo.darkmaze.game.FogOfWar;
import com.melvezo.darkmaze.game.Level;
import com.melvezo.darkmaze.game.World;
import com.melvezo.darkmaze.hardware.HAL;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.Camera;
import com.melvezo.darkmaze.render.HUD;
import com.melvezo.darkmaze.render.MalevichRenderer;

import javax.microedition.khronos.opengles.GL10;

public class GameRenderActivity extends RenderActivity {
  /**
   * 0 means the loading screen is drawn on the next frame, 1 means the level is loaded on the next
   * frame, and 2 or more means normal play.
   */
  protected int loadLevelStep;
  protected int currentLevel;
  protected Camera cam;
  /**
   * Ratio of cam.DesiredFOV to the player's radius, used to keep the view in scale with the
   * player; -1 means the ratio is captured again at the end of the next play frame.
   */
  protected float zoomLevel;

  /**
   * Seconds left in the back-press confirmation window; Draw counts it down, and a back press
   * while it is positive exits.
   */
  protected float BackButtonLastTime;
  protected Toast backConfirmationToast;

  public GameRenderActivity(MalevichRenderer Parent, int requestedLevel) {
    super(Parent);
    loadLevelStep = 0;
    BackButtonLastTime = 0;
    zoomLevel = -1;
    backConfirmationToast = null;

    cam = new Camera();

    ServiceLocator.World.ClearAll();

    loadLevelStep = 0;
    currentLevel = requestedLevel;
    // Clamp to [0, LevelCount-1]; if LevelCount is 0 the first line gives -1 and the second raises
    // it to 0.
    if (currentLevel >= ServiceLocator.LevelRepository.LevelCount()) currentLevel = ServiceLocator.LevelRepository.LevelCount() - 1;
    if (currentLevel < 0) currentLevel = 0;

    HUD.FadeoutMode = HUD.AnimModes.FadingIn;
    HUD.FadeoutAnim = 0.0f;
  }

  protected void LoadLevel(int LevelNum) {
    // StartLevel must come first because the fog of war is sized from World.CurrentLevel's width
    // and height.
    ServiceLocator.LevelRepository.StartLevel(LevelNum);

    ServiceLocator.World.fogOfWar = new FogOfWar(parent.GLContext, 16, 16, ServiceLocator.World.CurrentLevel.Width, ServiceLocator.World.CurrentLevel.Height);

    ServiceLocator.SoundManager.UnBindListener();
    ServiceLocator.SoundManager.CleanAttachedSounds();
    ServiceLocator.SoundManager.StopAll();
  }

  protected void OnNextLevel() {
    // Clamping at the last index means finishing the last level reloads that same level; zoomLevel
    // -1 makes the zoom ratio be captured again.
    ServiceLocator.World.ClearAll();

    currentLevel++;
    if (currentLevel >= ServiceLocator.LevelRepository.LevelCount()) currentLevel = ServiceLocator.LevelRepository.LevelCount() - 1;
    loadLevelStep = 0;
    zoomLevel = -1;
    HUD.FadeoutMode = HUD.AnimModes.FadingIn;
    HUD.FadeoutAnim = 0.0f;

    ServiceLocator.SoundManager.UnBindListener();
    ServiceLocator.SoundManager.CleanAttachedSounds();
    ServiceLocator.SoundManager.StopAll();
  }

  protected void OnRestartLevel() {
    // Keeps currentLevel and uses World.Clear instead of the ClearAll that OnNextLevel uses.
    ServiceLocator.World.Clear();

    if (currentLevel >= ServiceLocator.LevelRepository.LevelCount()) currentLevel = ServiceLocator.LevelRepository.LevelCount() - 1;
    loadLevelStep = 0;
    zoomLevel = -1;
    HUD.FadeoutMode = HUD.AnimModes.FadingIn;
    HUD.FadeoutAnim = 0.0f;

    ServiceLocator.SoundManager.UnBindListener();
    ServiceLocator.SoundManager.CleanAttachedSounds();
    ServiceLocator.SoundManager.StopAll();
  }

  @Override
  public void Draw(GL10 gl, float FrameTime) {
    BackButtonLastTime -= FrameTime;

    // The loading screen is only drawn on this frame, so it is on screen before the next frame
    // does the load.
    if (loadLevelStep == 0) {
      Ads.SetPosition(1, 80);
      Ads.SetVisibility(true);
      HUD.DrawLoadingScreen(currentLevel, gl, parent);
      loadLevelStep++;
      return;
    }

    if (loadLevelStep == 1) {
      HUD.StartTitleAnimation();
      HUD.DrawLoadingScreen(currentLevel, gl, parent);
      LoadLevel(currentLevel);
      loadLevelStep++;

      // Screen height in pixels over ydpi gives inches, divided by 1.7777778; e.g. 1920 px at 480
      // dpi gives 2.25, and with a width of 1080 DesiredFOV becomes ZoomLevel * 2.25 * 0.5625.
      float VisibleHeight = cam.HardwareScreenHeight / ServiceLocator.HAL.DisplayMetrics.ydpi / 1.7777778f;
      cam.DesiredFOV = ServiceLocator.World.CurrentLevel.ZoomLevel * VisibleHeight * ((float) cam.HardwareScreenWidth / (float) cam.HardwareScreenHeight);

      Ads.SetVisibility(false);
      Ads.SetPosition(3, 48);

      return;
    }

    // The listener is bound again every frame, so a player that appears or vanishes is picked up.
    if (ServiceLocator.World.GetPlayer() != null) {
      ServiceLocator.SoundManager.BindListener(ServiceLocator.World.GetPlayer());
    } else {
      ServiceLocator.SoundManager.UnBindListener();
    }
    ServiceLocator.SoundManager.UpdateSoundSource();

    cam.Update(FrameTime);

    World world = ServiceLocator.World;
    world.Update(FrameTime);

    if (world.GetPlayer() != null) {
      DynamicObject player = world.GetPlayer();
      cam.Position.x = player.Position.x;
      cam.Position.y = player.Position.y;
    }

    // Runs after the player's position is copied, so it works on this frame's camera position.
    cam.FitBoundaries();

    cam.Apply(gl);

    gl.glColor4f(1, 1, 1, 1);

    //Draw sprite and objects
    gl.glEnable(GL10.GL_TEXTURE_2D);

    // Layers are painted back to front: backgrounds, floors, floor borders, low wall borders,
    // shadows, props, underlay sprites, top wall borders, walls, dynamic objects, foregrounds and
    // sprites. Both sprite lists skip the IsInView check.
    int i;

    //Backgrounds
    for (i = 0; i < world.Backgrounds.size(); i++) {
      if (!cam.IsInView(world.Backgrounds.elementAt(i))) continue;
      world.Backgrounds.elementAt(i).Draw(gl);
    }

    //Floors
    for (i = 0; i < world.Floors.size(); i++) {
      if (!cam.IsInView(world.Floors.elementAt(i))) continue;
      world.Floors.elementAt(i).Draw(gl);
    }

    //Floor borders
    for (i = 0; i < world.Floors.size(); i++) {
      if (!cam.IsInView(world.Floors.elementAt(i))) continue;
      world.Floors.elementAt(i).DrawBorder(gl);
    }

    //Walls border
    for (i = 0; i < world.Walls.size(); i++) {
      // Walls with a top Z-order border are drawn later, above the underlay sprites.
      if (world.Walls.elementAt(i).HaveTopZOrderBorder()) continue;
      if (!cam.IsInView(world.Walls.elementAt(i))) continue;
      world.Walls.elementAt(i).DrawBorder(gl);
    }

    //Objects Shadow
    for (i = 0; i < world.DynamicObjects.size(); i++) {
      if (!cam.IsInView(world.DynamicObjects.elementAt(i))) continue;
      world.DynamicObjects.elementAt(i).DrawShadow(gl);
    }

    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

    //Props
    for (i = 0; i < world.Props.size(); i++) {
      if (!cam.IsInView(world.Props.elementAt(i))) continue;
      world.Props.elementAt(i).Draw(gl);
    }

    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

    for (i = 0; i < world.SpritesUnderlay.size(); i++) {
      world.SpritesUnderlay.elementAt(i).Draw(gl);
    }

    gl.glColor4f(1, 1, 1, 1);

    //Walls border (top level)
    for (i = 0; i < world.Walls.size(); i++) {
      if (!world.Walls.elementAt(i).HaveTopZOrderBorder()) continue;
      if (!cam.IsInView(world.Walls.elementAt(i))) continue;
      world.Walls.elementAt(i).DrawBorder(gl);
    }

    // Walls are drawn with blending off, so they cover whatever is beneath them.
    gl.glDisable(GL10.GL_BLEND);

    //Walls
    for (i = 0; i < world.Walls.size(); i++) {
      if (!cam.IsInView(world.Walls.elementAt(i))) continue;
      world.Walls.elementAt(i).Draw(gl);
    }

    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

    //Dynamic objects
    for (i = 0; i < world.DynamicObjects.size(); i++) {
      if (!cam.IsInView(world.DynamicObjects.elementAt(i))) continue;
      world.DynamicObjects.elementAt(i).Draw(gl);
    }

    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

    //Foreground
    for (i = 0; i < world.Foregrounds.size(); i++) {
      if (!cam.IsInView(world.Foregrounds.elementAt(i))) continue;
      world.Foregrounds.elementAt(i).Draw(gl);
    }

    //Foreground sprites
    for (i = 0; i < world.Sprites.size(); i++) {
      world.Sprites.elementAt(i).Draw(gl);
    }

    gl.glDisable(GL10.GL_BLEND);

    // The fog of war marks a spot at the player's position with the level's light radius before
    // its texture is used below.
    if (world.GetPlayer() != null)
      world.fogOfWar.DrawSpot(gl, world.GetPlayer().Position.x, world.GetPlayer().Position.y, world.CurrentLevel.LightRadius);

    // GL_ZERO with GL_SRC_COLOR multiplies the frame by the fog texture: white texels leave the
    // scene as it is and darker ones dim it.
    gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_SRC_COLOR);
    gl.glEnable(GL10.GL_BLEND);

    gl.glEnable(GL10.GL_TEXTURE_2D);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, world.fogOfWar.GetTexture());

    // The camera is applied again on a reset matrix, then translated to the level's center and
    // scaled by its size, so the quad is stretched over the level.
    gl.glLoadIdentity();

    cam.Apply(gl);

    gl.glTranslatef(world.CurrentLevel.Width * 0.5f, world.CurrentLevel.Height * 0.5f, 0);
    gl.glScalef(world.CurrentLevel.Width, world.CurrentLevel.Height, 1);

    gl.glColor4f(1, 1, 1, 1);

    MalevichRenderer.RenderQuad.Draw(gl);

    if (world.GetPlayer() != null) {
      // Colour multiplier for the light spot; shadowRange is how far the fade can raise it toward
      // 1.
      float shadowStrength = 0.7f; //MaxVal: 1 (no shadow), MinVal: 0 (full black shadow)
      float shadowRange = 1.0f - shadowStrength;

      gl.glLoadIdentity();

      cam.Apply(gl);

      float FadeoutAnim = HUD.FadeoutAnim;
      // When fading in the value is reversed, so the formulas below run the same fade in both
      // directions.
      if (HUD.FadeoutMode == HUD.AnimModes.FadingIn) FadeoutAnim = 1.0f - FadeoutAnim;

      if (HUD.FadeoutMode != HUD.AnimModes.Normal) {
        // First half of the fade: brightness rises from 0.7 to 1.0, e.g. FadeoutAnim 0.25 gives
        // 0.7 + 0.3*0.5 = 0.85. Second half: white.
        if (FadeoutAnim < 0.5f) {
          gl.glColor4f
              (shadowStrength + shadowRange * FadeoutAnim * 2.0f,
                  shadowStrength + shadowRange * FadeoutAnim * 2.0f,
                  shadowStrength + shadowRange * FadeoutAnim * 2.0f,
                  1.0f);
        } else {
          gl.glColor4f(1, 1, 1, 1);
        }
      } else {
        gl.glColor4f(shadowStrength, shadowStrength, shadowStrength, 1);
      }

      if (HUD.FadeoutMode == HUD.AnimModes.Normal) {
        world.GetPlayer().DrawLightSpot(gl, world.CurrentLevel.LightRadius);
      } else {
        if (FadeoutAnim < 0.5f) {
          world.GetPlayer().DrawLightSpot(gl, world.CurrentLevel.LightRadius);
        } else {
          // In the second half of the fade the light radius shrinks: at 0.75 the factor is 1 -
          // 0.25*1.99 = 0.5025, and at 1.0 it is 0.005.
          world.GetPlayer().DrawLightSpot(gl, world.CurrentLevel.LightRadius * (1 - (FadeoutAnim - 0.5f) * 1.99f));
        }
      }

    }

    cam.Apply(gl);

    HUD.Update(FrameTime);
    HUD.Draw(gl, parent, cam);

    // A huge white quad on an identity matrix covers the screen, and blending with
    // ONE_MINUS_DST_COLOR, ZERO writes 1 - dst, which inverts every colour.
    if (world.IsAccelerometerAxisSwapped) {
      gl.glEnable(GL10.GL_BLEND);
      gl.glLoadIdentity();
      gl.glScalef(1000000, 1000000, 1);
      gl.glDisable(GL10.GL_TEXTURE_2D);
      gl.glColor4f(1, 1, 1, 1);
      gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ZERO);
      MalevichRenderer.RenderQuad.Draw(gl);

      gl.glEnable(GL10.GL_TEXTURE_2D);
      gl.glDisable(GL10.GL_BLEND);
    }

    // The ratio is captured once per level, restart or pinch, and after that the FOV follows the
    // player's radius.
    if (zoomLevel == -1) {
      DynamicObject player = world.GetPlayer();
      if (player != null) zoomLevel = cam.DesiredFOV / player.Radius;
    } else {
      DynamicObject player = world.GetPlayer();
      if (player != null) cam.DesiredFOV = zoomLevel * player.Radius;
    }

    // The flag is cleared before the restart, so the restart runs only once.
    if (world.NeedRestartLevel) {
      world.NeedRestartLevel = false;
      OnRestartLevel();
    }
  }

  @Override
  public boolean OnBackPressed(boolean IsForce) {
    // A forced press or a second press inside the window stops sounds and returns false. Otherwise
    // the hint is shown and true is returned.
    if (IsForce || BackButtonLastTime > 0) {
      if (backConfirmationToast != null) backConfirmationToast.cancel();
      backConfirmationToast = null;

      ServiceLocator.SoundManager.UnBindListener();
      ServiceLocator.SoundManager.CleanAttachedSounds();
      ServiceLocator.SoundManager.StopAll();

      return false;
    }

    // Toasts must be built on a looper thread, so the toast is created through runOnUiThread.
    MalevichRenderer.App.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        backConfirmationToast = Toast.makeText(MalevichRenderer.App, MalevichRenderer.App.getResources().getString(R.string.menu_exit_to_menu_confirmation), Toast.LENGTH_SHORT);
        backConfirmationToast.show();
      }
    });

    BackButtonLastTime = 2.2f;

    return true;
  }

  @Override
  public boolean OnCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    World world = ServiceLocator.World;

    // The menu is inflated again on each call, so only the pause or the resume item is shown,
    // matching World.IsPaused.
    menu.clear();
    inflater.inflate(R.menu.menu, menu);

    if (world.IsPaused) {
      menu.findItem(R.id.menu_pause).setVisible(false).setEnabled(false);
      menu.findItem(R.id.menu_resume).setVisible(true).setEnabled(true);
    } else {
      menu.findItem(R.id.menu_resume).setVisible(false).setEnabled(false);
      menu.findItem(R.id.menu_pause).setVisible(true).setEnabled(true);
    }

    return true;
  }

  @Override
  public boolean OnOptionsItemSelected(MenuItem item) {
    return InGameMenu.onMenuItemSelected(item, this);
  }

  @Override
  public void OnExitActivity() {
    ServiceLocator.SoundManager.UnBindListener();
    ServiceLocator.SoundManager.CleanAttachedSounds();
    ServiceLocator.SoundManager.StopAll();

    Ads.SetVisibility(false);
    Ads.SetPosition(3, 48);
  }

  @Override
  public void OnOverlapped() {
    ServiceLocator.SoundManager.UnBindListener();
    ServiceLocator.SoundManager.CleanAttachedSounds();
    ServiceLocator.SoundManager.StopAll();

    Ads.SetVisibility(false);
    Ads.SetPosition(3, 48);
  }

  @Override
  public void OnResume() {
  }

  @Override
  public void OnProcessResume(GL10 gl) {
    // Rebuilds the fog texture when the renderer reports a process resume.
    ServiceLocator.World.fogOfWar.RebuildTexture(gl);
  }

  @Override
  public void OnScreenSizeChanged(int newScreenWidth, int newScreenHeight) {
    HUD.SetSize(newScreenWidth, newScreenHeight);
    cam.SetScreenSize(newScreenWidth, newScreenHeight);
  }

  @Override
  public void OnStartTouch(Vec2 TouchPoint) {
  }

  @Override
  public void OnTap(Vec2 TouchPoint) {
    World world = ServiceLocator.World;

    // A tap only unpauses; it never pauses.
    if (world.IsPaused) world.IsPaused = !world.IsPaused;

    if (world.CurrentLevel.LevelStatus == Level.LevelStatuses.Success) {
      LevelRepository.LevelPack lpck = ServiceLocator.LevelRepository.LevelPacks.elementAt(ServiceLocator.LevelRepository.GetCurrentLevelPack());
      // Shows the purchase page when the next level is past the free limit. E.g. with FreeLevelNum
      // 5, finishing ID 4 gives 5 >= 5, so the page opens if the pack has more than 5 levels and
      // is not purchased.
      if ((lpck.FreeLevelNum > -1)
          && (world.CurrentLevel.ID + 1 >= lpck.FreeLevelNum)
          && (lpck.FreeLevelNum < lpck.LevelResourceId.size())
          && !lpck.IsPurchased()) {
        world.OpenPurchasePage = true;
        // A positive countdown means OnBackPressed, if DoOnBackPressed reaches it, takes the exit
        // branch without the toast.
        BackButtonLastTime = 1.0f;
        parent.DoOnBackPressed();
      } else if (world.CurrentLevel.ID >= ServiceLocator.LevelRepository.LevelCount() - 1) {
        BackButtonLastTime = 1.0f;
        parent.DoOnBackPressed();
      } else {
        OnNextLevel();
      }
    }

    // Checked after the success branch; a failed level restarts on the tap.
    if (world.CurrentLevel.LevelStatus == Level.LevelStatuses.Failed) {
      OnRestartLevel();
    }
  }

  @Override
  public void OnMove(Vec2 pos, Vec2 movement) {
    HAL hal = ServiceLocator.HAL;

    // Touch position relative to the screen center drives the virtual accelerometer
    if (hal.UseVirtualAccelerometer()) {
      float x,y,z;
      // Each axis is the offset from the screen center times 9.8 over
      // VirtualAccelerometerCoefficient; e.g. x = 640 on a 1080-wide screen gives 100 * 9.8 = 980
      // before the division. The y axis is flipped, so up is positive.
      x = pos.x - cam.HardwareScreenWidth * 0.5f;
      x *= 9.8f;

      y = cam.HardwareScreenHeight * 0.5f - pos.y;
      y *= 9.8f;

      z = 0;

      hal.SetVirtualAccelerometerValue(x / hal.VirtualAccelerometerCoefficient, y / hal.VirtualAccelerometerCoefficient, z);
    }
  }

  @Override
  public void OnEndTouch(Vec2 pos, Vec2 movement) {

  }

  @Override
  public void OnPinchToZoom(float DistanceDelta) {
    // zoomLevel -1 lets Draw capture the new ratio; the FOV is clamped only from below, at
    // MinFOVWidth.
    zoomLevel = -1;
    cam.DesiredFOV -= DistanceDelta;

    if (cam.DesiredFOV < cam.MinFOVWidth) {
      cam.DesiredFOV = cam.MinFOVWidth;
    }
  }
}
