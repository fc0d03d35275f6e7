/*
 * Runs the main menu as a live scene. It builds a small physics level sized to the screen: five
 * gravity-affected boxes inside four thin edge walls, plus four tilted buttons whose outlines are
 * also added as walls so the boxes collide with them. Each frame, Draw steps the camera, world and
 * sound, paints the level in layers, then updates and draws the buttons. It then simulates a
 * swinging light bulb and darkens the scene around its light spot. Touches are scaled from screen
 * pixels into world units before they reach the buttons, and the world is rebuilt on construction,
 * on resume and on each screen size change.
 */
package com.melvezo.darkmaze.render.renderactivities;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.controls.ActionEvent;
import com.melvezo.darkmaze.controls.ActionEventListener;
import com.melvezo.darkmaze.controls.Button;
import com.melvezo.darkmaze.controls.Control;
import com.melvezo.darkmaze.game.DynamicObject;
import com.melvezo.darkmaze.game.FloorObject;
import com.melvezo.darkmaze.game.Level;
import com.melvezo.darkmaze.game.PolygonalObject;
import com.melvezo.darkmaze.game.RenderableObject;
import com.melvezo.darkmaze.game.World;
import com.melvezo.darkmaze.hardware.HAL;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.Camera;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.HUD;
import com.melvezo.darkmaze.render.MalevichRenderer;
import com.melvezo.darkmaze.render.Quad;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class MenuRenderActivity extends RenderActivity{
	
	
	/**
	 * Holds the same renderer as the base class field; the button listeners use it to swap the
	 * active screen.
	 */
	protected MalevichRenderer Parent;
	protected Camera cam;
	protected float ScreenWidth, ScreenHeight;
	/**
	 * Field initializers such as Controls run after super() and before this body, so
	 * CreateWorldAndControls can fill Controls here; it uses the new camera's screen size until
	 * OnScreenSizeChanged rebuilds.
	 */
	public MenuRenderActivity(MalevichRenderer parent) {
		super(parent);
		Parent = parent;
		
		
        cam = new Camera();
		
		CreateWorldAndControls();
	}

	@Override
	public void Draw(GL10 gl, float FrameTime) {
		// Обновляем движение камеры перед отрисовкой каждого кадра
		cam.Update(FrameTime);
		// Обновляем состояние сцены мира
		World world = ServiceLocator.World;
		// The world steps before anything is drawn, so every layer shows this frame's positions.
		world.Update(FrameTime);
		ServiceLocator.SoundManager.UpdateSoundSource();
		// Очищаем буфер цвета с которым мы начинаем каждый кадр
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// Подгоняем камеру под границы и применяем её
		cam.FitBoundaries();
		// FitBoundaries comes after the camera's Update and before Apply, so the applied view uses
		// the adjusted position.
		cam.Apply(gl);
		
		gl.glColor4f(1, 1, 1, 1);
		
		// Layers go back to front: backgrounds, floors, wall outlines, props, then wall bodies, so
		// props sit above the outlines but under the wall fill.
		int i;

		// Затем отрисовываем задний фон сцены
		for (i = 0; i < world.Backgrounds.size(); i++)
			world.Backgrounds.elementAt(i).Draw(gl);
		// Пол
		for (i = 0; i < world.Floors.size(); i++)
			world.Floors.elementAt(i).Draw(gl);
		// Границы
		for (i = 0; i < world.Walls.size(); i++)
			world.Walls.elementAt(i).DrawBorder(gl);
		// Предметы на полу
		for (i = 0; i < world.Props.size(); i++)
			world.Props.elementAt(i).Draw(gl);
		// И сами стены
		for (i = 0; i < world.Walls.size(); i++)
			world.Walls.elementAt(i).Draw(gl);
		
		// Texturing is switched on for the dynamic objects, the controls and the bulb that follow.
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		// Затем двигающиеся объекты
		for (i = 0; i < world.DynamicObjects.size(); i++)
			world.DynamicObjects.elementAt(i).Draw(gl);
		
		// All controls update before any is drawn, so every control draws its state for the same
		// frame.
		for (i = 0; i < Controls.size(); i++)
			Controls.get(i).Update(FrameTime);

		for (i = 0; i < Controls.size(); i++)
			Controls.get(i).Draw(gl);
		
		// The bulb is drawn last, so its darkening pass covers the buttons as well as the level.
		DrawAndUpdateLightBulb(gl,FrameTime);
		
		// The blend function is left as the darkening pass set it; only blending itself is turned
		// off.
		gl.glDisable(GL10.GL_BLEND);
	}

	@Override
	public void OnExitActivity() {
		ServiceLocator.SoundManager.StopAll();
	}

	/**
	 * Only the position is converted to world units; the movement vector is passed unscaled. The
	 * loop stops at the first control whose OnMove returns true, so later controls in the list
	 * never see that drag.
	 */
	public void OnMove(Vec2 pos, Vec2 movement) {
		pos = ToLocal(pos);
		// Передаём движение пальца элементам управления, пока одно из них
		// его не обработает
		boolean HitControl = false;
		for (int i = 0; i < Controls.size() && !HitControl; i++)
			HitControl |= Controls.get(i).OnMove(pos, movement);
	}

	@Override
	public void OnPinchToZoom(float distanceDelta) {
	}

	@Override
	public void OnResume() {
		// The world and buttons are rebuilt from scratch when the menu resumes.
		CreateWorldAndControls();
		
	}

	@Override
	public void OnScreenSizeChanged(int newScreenWidth, int newScreenHeight) {
		// Устанавливаем размеры экрана клиента нашим инстансам классов
		// отрисовки HUD и камеры
		ScreenWidth = newScreenWidth;
		ScreenHeight = newScreenHeight;
		// The HUD and camera get the new size before the rebuild, which sizes the world from the
		// camera's hardware screen size.
		HUD.SetSize(newScreenWidth, newScreenHeight);
		
		cam.SetScreenSize(newScreenWidth, newScreenHeight);
		// Пересоздаём мир и интерфейс под новый размер экрана
		CreateWorldAndControls();
	}

	@Override
	public void OnTap(Vec2 touchPoint) {
	}

	@Override
	public boolean OnBackPressed(boolean forced) {
		return false;
	}

	@Override
	public void OnStartTouch(Vec2 pos) {
		pos = ToLocal(pos);
		// Unlike OnMove, every control receives the touch start, and the same holds for touch end.
		for (int i = 0; i < Controls.size(); i++)
			Controls.get(i).OnStartTouch(pos);
	}

	@Override
	public void OnEndTouch(Vec2 pos, Vec2 movement) {
		pos = ToLocal(pos);
		for (int i = 0; i < Controls.size(); i++)
			Controls.get(i).OnEndTouch(pos, movement);
	}
	
	protected Vec2 ToLocal(Vec2 p)
	{
		// Scales pixels by world units per pixel: with FOVWidth 800 and a 400-pixel-wide screen,
		// the factor is 2, so (100, 50) becomes (200, 100).
		float ZoomCoef = cam.FOVWidth
				/ cam.HardwareScreenWidth;
		return new Vec2(p.x * ZoomCoef, p.y*ZoomCoef);
	}
	
	/**
	 * Lists the buttons that get input, updates and drawing, in insertion order.
	 */
	private Vector<Control> Controls = new Vector<Control>();

	protected void CreateWorldAndControls() {
		// Sounds are stopped and detached before World.Clear, so no sound from the old boxes
		// outlives the rebuild.
		ServiceLocator.SoundManager.StopAll();
		ServiceLocator.SoundManager.CleanAttachedSounds();
		// Создаём игровой мир
		ServiceLocator.World.Clear();
		int worldWidth = cam.HardwareScreenWidth;
		int worldHeight = cam.HardwareScreenHeight;
		
		// Short screens are stretched to a height of 480 with the aspect ratio kept: 854x400 gives
		// 854 × 1.2 = 1024.8, truncated to 1024 by the int compound assignment, and a height of
		// 480.
		if (worldHeight < 480)
		{
			worldWidth *= (480.0f/worldHeight);
			worldHeight = 480;
		}
			
		
		
		Vector<RenderableObject> GameObjects = new Vector<RenderableObject>();

		// Коробочки
		for (int i=0;i<5;i++){		
		// The boxes stack at the horizontal center, 54 units apart; with a height of 480 they
		// start at y = 140, 194, 248, 302 and 356.
		DynamicObject player = new DynamicObject(
				1, DynamicObject.DynamicObjectTypes.Normal, 7, new Vec2(
						worldWidth / 2.0f, worldHeight / 2.0f - 100+i*54), 0, false);
		player.Velocity = new Vec2(0, 0);
		player.AffectedByGravity = true;
		player.Restitution = 0.8f;
		player.DynamicFrictionCoef = 0;
		GameObjects.add(player);
		ServiceLocator.SoundManager.BindListener(player);
		}
		// The four edge walls are 5 units thick, with ids 100 to 103; the side walls run only
		// between y = 5 and height − 5, so they meet the top and bottom strips without
		// overlapping.
		GameObjects.add(new PolygonalObject(
				100,
				new Vec2[] {
						new Vec2(0, 5),
						new Vec2(0, 0),
						new Vec2(worldWidth, 0),
						new Vec2(worldWidth, 5) },
						PolygonalObject.PolygonalObjectTypes.Wall, 2, 0, new Vec2(0,0), 1));
		
		GameObjects.add(new PolygonalObject(
				101,
				new Vec2[] {
						new Vec2(0, worldHeight),
						new Vec2(0, worldHeight-5),
						new Vec2(worldWidth, worldHeight-5),
						new Vec2(worldWidth, worldHeight) },
						PolygonalObject.PolygonalObjectTypes.Wall, 2, 0, new Vec2(0,0), 1));
		
		GameObjects.add(new PolygonalObject(
				102,
				new Vec2[] {
						
						new Vec2(0, worldHeight-5),
						new Vec2(0, 5),
						new Vec2(5, 5),
						new Vec2(5,worldHeight-5)},
						PolygonalObject.PolygonalObjectTypes.Wall, 2, 0, new Vec2(0,0), 1));
		
		GameObjects.add(new PolygonalObject(
				103,
				new Vec2[] {
						new Vec2(worldWidth-5, worldHeight-5),
						new Vec2(worldWidth-5, 5),
						new Vec2(worldWidth, 5),
						new Vec2(worldWidth, worldHeight-5) },
						PolygonalObject.PolygonalObjectTypes.Wall, 2, 0, new Vec2(0,0), 1));
		// Забивка
		GameObjects.add(new FloorObject(99,
				new Vec2[] { new Vec2(0, 0), new Vec2(worldWidth, 0),
					  new Vec2(worldWidth, worldHeight),
					  new Vec2(0, worldHeight) },
				PolygonalObject.PolygonalObjectTypes.Background, 1,0,0,0,new Vec2(0,0),1, FloorObject.InteractionModes.Player));
		// Создаём уровень меню
		Level level = new Level(-1, worldWidth, worldHeight, "Menu level",
				GameObjects, new Vector<>(), 0);
		// The level is set and started first; the button walls below are added straight to
		// World.Walls afterwards, so they are not in the level's object list.
		ServiceLocator.World.SetLevel(level);
		// Запускаем уровень
		ServiceLocator.World.CurrentLevel.Start();
		// Устанавливаем камеру в центр уровня

		cam.Position.x = worldWidth * 0.5f;
		cam.Position.y = worldHeight * 0.5f;
		// The camera is centered on the level; ToLocal reads FOVWidth at touch time, so touch
		// scaling follows whatever value the camera holds then.
		cam.DesiredFOV = worldWidth;
		cam.FOVWidth = 10.0f;
		// Создаём элементы управления
		Controls.clear();
				
		// Controls was cleared just above, so a rebuild does not duplicate buttons.
		Button button;
	
		// The right-hand pair sits 60 units from the right edge and 90 from the top or bottom,
		// tilted by 0.35π, about 63°.
		button = new Button("New game", new Vec2(worldWidth-60, 90), 120, 60, false);
		button.Angle = (float) (Math.PI*0.35);
		button.addClickEventListener(new ActionEventListener(){
			public void Raise(ActionEvent evt) {
				// A click replaces this activity with a new game activity, started with argument
				// 0.
				Parent.SetRenderActivity(new GameRenderActivity(Parent, 0));
			}
		});
		Controls.add(button);
		
		// GetPoints(10.0f) gives the button's outline, which becomes a wall. InitializeShape and
		// Bake run before the wall is added to the world, and the id 100 is shared with the first
		// edge wall.
		PolygonalObject obj = new PolygonalObject(100, button.GetPoints(10.0f), PolygonalObject.PolygonalObjectTypes.Wall, 2, 0, new Vec2(0,0), 1);
		obj.InitializeShape();
		obj.Bake();
		ServiceLocator.World.Walls.add(obj);
		
		
		button = new Button("Achievements", new Vec2(worldWidth-60, worldHeight-90), 140, 60, false);
		// A tilt of π − 0.35π = 0.65π, about 117°, mirrors the first button's slant.
		button.Angle = (float) (Math.PI-Math.PI*0.35);
		button.addClickEventListener(new ActionEventListener(){
			public void Raise(ActionEvent evt) {
				Parent.SetRenderActivity(new AchievementViewRenderActivity(Parent));
			}
		});
		Controls.add(button);
		
		obj = new PolygonalObject(100, button.GetPoints(10.0f), PolygonalObject.PolygonalObjectTypes.Wall, 2, 0, new Vec2(0,0), 1);
		obj.InitializeShape();
		obj.Bake();
		ServiceLocator.World.Walls.add(obj);
		
		
		
		//Зеркальные
		
		button = new Button("New game", new Vec2(60, worldHeight-90), 120, 60, false);
		// The left-hand pair copies the right-hand labels and actions at x = 60, with their top
		// and bottom positions swapped.
		button.Angle = (float) (Math.PI*0.35);
		button.addClickEventListener(new ActionEventListener(){
			public void Raise(ActionEvent evt) {
				Parent.SetRenderActivity(new GameRenderActivity(Parent, 0));
			}
		});
		Controls.add(button);
		
		obj = new PolygonalObject(100, button.GetPoints(10.0f), PolygonalObject.PolygonalObjectTypes.Wall, 2, 0, new Vec2(0,0), 1);
		obj.InitializeShape();
		obj.Bake();
		ServiceLocator.World.Walls.add(obj);
		
		
		button = new Button("Achievements", new Vec2(60, 90), 140, 60, false);
		button.Angle = (float) (Math.PI-Math.PI*0.35);
		button.addClickEventListener(new ActionEventListener(){
			public void Raise(ActionEvent evt) {
				Parent.SetRenderActivity(new AchievementViewRenderActivity(Parent));
			}
		});
		Controls.add(button);
		
		obj = new PolygonalObject(100, button.GetPoints(10.0f), PolygonalObject.PolygonalObjectTypes.Wall, 2, 0, new Vec2(0,0), 1);
		obj.InitializeShape();
		obj.Bake();
		ServiceLocator.World.Walls.add(obj);


		
		// Each rebuild puts the bulb at rest at 70% of the width and half the height.
		LightBulb_Position = new Vec2(worldWidth*0.7f,worldHeight*0.5f);
		LightBulb_Velocity = new Vec2(0,0);

	}

	/**
	 * One quad is reused for the light spot; its vertices and texture coordinates are reset every
	 * frame.
	 */
	protected Quad lightSpotQuad = new Quad(true);

	/**
	 * These starting values are replaced when the constructor calls CreateWorldAndControls.
	 */
	protected Vec2 LightBulb_Position = new Vec2(260,240), LightBulb_Velocity = new Vec2(0,0);
	
	/**
	 * Integrates one step of a spring-hung bulb and draws its cord, body, glow and the dark
	 * overlay; it reads the current level size each call, so it needs World.CurrentLevel to be
	 * set.
	 */
	public void DrawAndUpdateLightBulb(GL10 gl, float FrameTime)
	{	

		World world = ServiceLocator.World;
		HAL hal = ServiceLocator.HAL;
		
		// The cord hangs from the middle of the level's right edge.
		final Vec2 LightBulb_PivotPoint = new Vec2(world.CurrentLevel.Width,
				world.CurrentLevel.Height * 0.5f);
		final float LightBulb_StringLength = world.CurrentLevel.Width * 0.3f;
		final float LightBulb_BulbRadius = world.CurrentLevel.Width;
		// With a width of 960, the cord rest length and the bulb diameter are both 288, and the
		// light radius is the full 960.
		final float LightBulb_Diameter = world.CurrentLevel.Width * 0.3f;
		// Каждый кадр пересчитываем её положение с учётом инерции и силы притяжения
		final Vec2 LightBulb_Gravity = new Vec2(100, 0);
		Vec2 ResultingAcceleration = new Vec2(LightBulb_Gravity);
		// Device tilt on the y axis adds 3.5 times the accelerometer's y reading.
		ResultingAcceleration.y -= hal.Acceleration.y * 3.5f;
		// Замедление движения, чтобы оно со временем останавливалось
		LightBulb_Velocity.y *= (1 - 0.2f * FrameTime);
		
		Vec2 DistVector = Vec2.sub(LightBulb_PivotPoint, LightBulb_Position);
		Vec2 direction = new Vec2(DistVector);
		direction.Normalize();
		
		final float ClampForce = 0.04f;
		
		
		float DistanceBetweenPivotAndLightBulb = DistVector.Magnitude();
		// The spring term scales with how far the distance exceeds the rest length (negative when
		// shorter), at 0.04 per unit, along the direction toward the pivot.
		ResultingAcceleration.x += direction.x
				* (DistanceBetweenPivotAndLightBulb - LightBulb_StringLength) * ClampForce;
		ResultingAcceleration.y += direction.y
				* (DistanceBetweenPivotAndLightBulb - LightBulb_StringLength) * ClampForce;
		LightBulb_Velocity.x += ResultingAcceleration.x * FrameTime;
		LightBulb_Velocity.y += ResultingAcceleration.y * FrameTime;

		// Velocity is subtracted from the position, so each acceleration moves the bulb opposite
		// to its sign.
		LightBulb_Position.x -= LightBulb_Velocity.x * FrameTime;
		LightBulb_Position.y -= LightBulb_Velocity.y * FrameTime;
		// Шнур растянут сильнее допустимого: возвращаем лампочку и гасим скорость вдоль шнура
		if (DistanceBetweenPivotAndLightBulb>LightBulb_StringLength*1.25)
		{
			// The distance and direction come from before this frame's move. With a rest length of
			// 240 the limit is 300, so a distance of 320 pulls the bulb 20 units toward the pivot.
			LightBulb_Position.x += direction.x*(DistanceBetweenPivotAndLightBulb - LightBulb_StringLength*1.25);
			LightBulb_Position.y += direction.y*(DistanceBetweenPivotAndLightBulb - LightBulb_StringLength*1.25);
			
			float dotprod = Vec2.dot(LightBulb_Velocity, direction);
			// Removing 1.2 times the velocity along the cord flips that component to −0.2 of
			// itself, giving a small rebound.
			LightBulb_Velocity.x -= direction.x*dotprod*1.2f;
			LightBulb_Velocity.y -= direction.y*dotprod*1.2f;
		}
		
		// Отскок от правого края уровня
		if (LightBulb_Position.x>world.CurrentLevel.Width-1)
		{
			// At the right edge the bulb is clamped and its x velocity is reversed at 75% of its
			// speed.
			LightBulb_Position.x=world.CurrentLevel.Width-1;
			LightBulb_Velocity.x*=-0.75f;
		}
		// This is the pivot-to-bulb angle in degrees: a bulb straight left of the pivot gives
		// atan2(0, negative) = 180°.
		final float LightBulb_Angle = (float) (Math.atan2(LightBulb_Position.y
				- world.CurrentLevel.Height * 0.5f, LightBulb_Position.x - world.CurrentLevel.Width)
				* 180 / Math.PI);
		
		
		
		// Рисуем шнур
		gl.glPushMatrix();
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
		cam.Apply(gl);
		gl.glTranslatef(LightBulb_Position.x, LightBulb_Position.y, 0);
		gl.glRotatef(LightBulb_Angle - 90, 0, 0, 1);
		// The cord quad is 1/20 of the rest length wide and twice the rest length long, and is
		// shifted half its length along its own y axis.
		gl.glScalef(LightBulb_StringLength / 20.0f, LightBulb_StringLength * 2.0f, 1);
		gl.glTranslatef(0, -0.5f, 0);
		
		gl.glColor4f(0, 0, 0, 1);
		MalevichRenderer.RenderQuad.Draw(gl);
		
		gl.glColor4f(1, 1, 1, 1);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glPopMatrix();

		// Рисуем лампочку
		gl.glEnable(GL10.GL_BLEND);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.LightBulbBodyTexture);
		gl.glPushMatrix();
		cam.Apply(gl);
		// The body uses ordinary alpha blending.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glTranslatef(LightBulb_Position.x, LightBulb_Position.y, 0);
		gl.glRotatef(LightBulb_Angle - 90, 0, 0, 1);
		gl.glScalef(LightBulb_Diameter * 0.75f, LightBulb_Diameter, 1);
		MalevichRenderer.RenderQuad.Draw(gl);
		// The glow is then added on top with additive blending, using the same transform.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		// Свечение лампочки поверх её корпуса
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.LightBulbLightTexture);
		MalevichRenderer.RenderQuad.Draw(gl);
		gl.glPopMatrix();

		final float Radius = LightBulb_BulbRadius;
		// Затемняем сцену вокруг светового пятна лампочки

		gl.glBindTexture(GL10.GL_TEXTURE_2D,GameResources.Textures.LightSpotInverseTexture);
		// With this blend function the result is the texture color times (1 − the color already on
		// screen), and the old color is discarded.
		gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ZERO);
		gl.glEnable(GL10.GL_BLEND);
		final float CurDiameter=Radius*2.0f;
		Vec2[] verts = new Vec2[4];
		
		// The quad reaches one level width and height each way from the bulb, so it covers the
		// whole level while the bulb is inside it.
		verts[0] = new Vec2(LightBulb_Position.x-world.CurrentLevel.Width,
				LightBulb_Position.y-world.CurrentLevel.Height);
		
		verts[1] = new Vec2(LightBulb_Position.x-world.CurrentLevel.Width,
				LightBulb_Position.y+world.CurrentLevel.Height);
		
		verts[2] = new Vec2(LightBulb_Position.x+world.CurrentLevel.Width,
				LightBulb_Position.y+world.CurrentLevel.Height);
		
		verts[3] = new Vec2(LightBulb_Position.x+world.CurrentLevel.Width,
				LightBulb_Position.y-world.CurrentLevel.Height);
		
		Vec2[] texcoords = new Vec2[4];
		// A diameter of twice the width maps one texture unit to 2W world units on both axes: at
		// 960x480, u runs from 0 to 1 and v from 0.25 to 0.75, centered on the bulb.
		texcoords[0] = new Vec2(0.5f-world.CurrentLevel.Width/CurDiameter,0.5f-world.CurrentLevel.Height/CurDiameter);				
		texcoords[1] = new Vec2(0.5f-world.CurrentLevel.Width/CurDiameter,0.5f+world.CurrentLevel.Height/CurDiameter);	
		texcoords[2] = new Vec2(0.5f+world.CurrentLevel.Width/CurDiameter,0.5f+world.CurrentLevel.Height/CurDiameter);	
		texcoords[3] = new Vec2(0.5f+world.CurrentLevel.Width/CurDiameter,0.5f-world.CurrentLevel.Height/CurDiameter);	
				
		lightSpotQuad.SetTexCoords(texcoords);
		lightSpotQuad.SetVertCoords(verts);
		
		lightSpotQuad.Draw(gl);
	}
	
	
	@Override
	public void OnProcessResume(GL10 gl){
		
	}

	@Override
	public boolean OnCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		return false;
	}

	@Override
	public boolean OnOptionsItemSelected(MenuItem item) {
		return false;
	}
	
	@Override
	public void OnOverlapped() {
		// Sounds are stopped both when another activity covers the menu and when the menu exits.
		ServiceLocator.SoundManager.StopAll();
	}
}
