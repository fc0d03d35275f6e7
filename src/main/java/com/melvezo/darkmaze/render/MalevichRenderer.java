/*
 * Drives the game's OpenGL ES 1.x frame loop as the GLSurfaceView renderer and routes input to a
 * stack of render activities. Input and lifecycle calls such as OnClick, OnMove, OnResume or
 * OnBackPressed only record flags, positions and movements. onDrawFrame then delivers them to
 * CurrentRenderActivity in a fixed order before drawing it. SetRenderActivity pushes the current
 * activity onto ActivitiesStack and SwitchBack pops it. A back step with an empty stack saves the
 * app's services and ends the process. The renderer also measures frame time, saves screenshots
 * and creates blank luminance textures.
 */
package com.melvezo.darkmaze.render;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.melvezo.darkmaze.MainActivity;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.achievements.OpenFeintWrapper;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.news.NewsUpdater;
import com.melvezo.darkmaze.render.renderactivities.Menu2RenderActivity;
import com.melvezo.darkmaze.render.renderactivities.RenderActivity;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Stack;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MalevichRenderer implements GLSurfaceView.Renderer {

	/**
	 * Smoothed frames per second; CalcFrameTime moves it halfway toward each frame's instant rate.
	 */
	public float AvgFPS = 0;
	/**
	 * Smoothed frame length in seconds that is passed to Draw; it is fed by steps capped at 0.5
	 * and never drops below 0.01.
	 */
	public float avgFrameTime = 0;
	/**
	 * Static, so each new renderer replaces the activity stored by an earlier one.
	 */
	public static MainActivity App;
	
	/**
	 * Rebuilt as a centered unit quad on every onSurfaceChanged.
	 */
	public static Quad RenderQuad;
	/**
	 * Holds the zeroed pixel data of the most recent CreateTexture call, one byte per texel.
	 */
	public static ByteBuffer ctBuffer;
	public GL10 GLContext;

	public RenderActivity CurrentRenderActivity = null;
	/**
	 * Holds the activities covered by the current one; the top entry is where a back step returns.
	 */
	public Stack<RenderActivity> ActivitiesStack = new Stack<RenderActivity>();
	
	private boolean wasSurfaceChange = false;
	
	/**
	 * Each was* flag marks an event that an On* method recorded and onDrawFrame has not yet
	 * delivered; the event's position and movement are kept beside it.
	 */
	private boolean wasClick = false;
	private Vec2 clickPos = new Vec2(0,0);

	private boolean wasPinchToZoom = false;
	
	private boolean wasMove = false;
	private Vec2 movePos = new Vec2(0,0);
	private Vec2 moveMovement = new Vec2(0,0);
	
	private boolean wasStartTouch = false;
	private Vec2 startTouchPos = new Vec2(0,0);
	
	private boolean wasEndTouch = false;
	private Vec2 endTouchPos = new Vec2(0,0);
	private Vec2 endTouchMovement = new Vec2(0,0);
	
	private boolean wasBackPressed = false;
	/**
	 * Set by ForceSwitchBack so the next back step leaves the activity whatever its OnBackPressed
	 * returns.
	 */
	private boolean forcingSwitchBack = false;
	
	private float pinchToZoomDistanceDelta = 0;
	
	private boolean wasOnResume = false;
	
	private boolean wasDoScreenshot = false;

	public MalevichRenderer(MainActivity app){
		super();
		App = app;
	}
	
	/**
	 * Drops pending input so events meant for the old activity are not delivered to a newly set
	 * one; resume, surface-change, back and screenshot requests are kept.
	 */
	private void ClearUIEvents(){
		wasClick = false;
		wasPinchToZoom = false;
		pinchToZoomDistanceDelta = 0;
		wasMove = false;
		moveMovement = new Vec2(0,0);
		wasStartTouch = false;
		wasEndTouch = false;
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		GLContext = gl;
		//create textures
		GameResources.InitializeTextures(gl);
		
		GameResources.Fonts.MainFont = new GLFont(gl,1024,512,64,false);
		GameResources.Fonts.BoldFont = new GLFont(gl,1024,512,64,true);
		
		gl.glClearColor(0,0,0, 0);
		gl.glShadeModel(GL10.GL_SMOOTH);
		
		gl.glClearDepthf(1.0f);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDepthMask(false);
		
		// This flat shade model replaces the smooth one set above, so flat shading is what stays
		// in effect.
		gl.glShadeModel(GL10.GL_FLAT);
		
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,GL10.GL_FASTEST);
		gl.glDisable(GL10.GL_DITHER); 
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glFrontFace(GL10.GL_CCW);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		// Vertex and texture-coordinate arrays stay enabled for all drawing, matching the two
		// pointers Polygon.Draw always sets.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
        	
        // Only the first surface creation opens the menu; a later re-creation keeps the current
        // activity and its stack.
        if (this.CurrentRenderActivity == null)
        	SetRenderActivity(new Menu2RenderActivity(this));
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
		GLContext = gl;
		
		gl.glViewport(0, 0, width, height);
		ScreenWidth = width;
		ScreenHeight = height;
		// Rebuilt on every size change.
		RenderQuad = new Quad(true);
		
		// the current render activity is notified on the next frame
		WasSurfaceChange = true;
		
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glDisable(GL10.GL_ALPHA_TEST);
	    gl.glDisable(GL10.GL_STENCIL_TEST);
	    gl.glDisable(GL10.GL_SCISSOR_TEST);
	    gl.glDisable(GL10.GL_DEPTH_TEST);
	    gl.glDepthMask(false);
	    // Alpha is never written to the framebuffer; only the color channels are stored.
	    gl.glColorMask(true,true,true,false);
	}

	/**
	 * These defaults hold until the first onSurfaceChanged, for example when onSurfaceCreated sets
	 * the first activity and passes the size to it.
	 */
	int ScreenWidth = 320;
	int ScreenHeight = 480;
	boolean WasSurfaceChange = false; 
	/**
	 * Delivers pending events in a fixed order: resume, size change, start touch, pinch, move, end
	 * touch, tap. An activity therefore sees a new size before any input, and a touch's start
	 * before its end within the same frame. Each flag is cleared after its call.
	 */
	public void onDrawFrame(GL10 gl) {
		
		CalcFrameTime();
		
		if(wasOnResume)
		{
			CurrentRenderActivity.OnProcessResume(gl);
			wasOnResume = false;
		}
		
		if (WasSurfaceChange)
		{
			CurrentRenderActivity.OnScreenSizeChanged(ScreenWidth, ScreenHeight);
			WasSurfaceChange = false;
		}
		
		if (wasStartTouch)
		{
			CurrentRenderActivity.OnStartTouch(startTouchPos);
			wasStartTouch = false;
		}
		
		if (wasPinchToZoom)
		{
			CurrentRenderActivity.OnPinchToZoom(pinchToZoomDistanceDelta);
			wasPinchToZoom = false;
			pinchToZoomDistanceDelta = 0;
		}
		
		if (wasMove)
		{
			// The movements of several OnMove calls since the last frame arrive as one summed
			// vector together with the latest position; the sum is then reset.
			CurrentRenderActivity.OnMove(movePos, moveMovement);
			moveMovement = new Vec2(0,0);
			wasMove = false;
		}
		
		if (wasEndTouch)
		{
			CurrentRenderActivity.OnEndTouch(endTouchPos, endTouchMovement);
			wasEndTouch = false;
		}
		
		if (wasClick){
			CurrentRenderActivity.OnTap(clickPos);
			wasClick = false;
		}
		
		CurrentRenderActivity.Draw(gl,avgFrameTime);
		
		// The screenshot is read after Draw so it captures the frame just rendered.
		if(wasDoScreenshot)
		{
			wasDoScreenshot = false;
			DoScreenshot();
		}
		
		// Back is handled last because it may replace CurrentRenderActivity or end the process.
		if (wasBackPressed)
			DoOnBackPressed();
	}
	
	public void OnDoScreenshot()
	{
		wasDoScreenshot = true;
	}
	
	protected int counter = 0;
	/**
	 * Reads the framebuffer as RGBA bytes and builds an RGB_565 bitmap from them. It then swaps
	 * the red and blue fields and writes the result as a PNG whose name carries the counter value,
	 * which grows by one per call.
	 */
	public void DoScreenshot()
	{
		int screenshotSize = ScreenWidth * ScreenHeight;
        ByteBuffer bb = ByteBuffer.allocateDirect(screenshotSize * 4);
        bb.order(ByteOrder.nativeOrder());
        GLContext.glReadPixels(0, 0, ScreenWidth, ScreenHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb);
        int pixelsBuffer[] = new int[screenshotSize];
        bb.asIntBuffer().get(pixelsBuffer);
        Bitmap bitmap = Bitmap.createBitmap(ScreenWidth, ScreenHeight, Bitmap.Config.RGB_565);
        // GL rows start at the bottom, so starting at the last row with a negative stride writes
        // them top to bottom; for 320x480 the offset is 153600-320 = 153280.
        bitmap.setPixels(pixelsBuffer, screenshotSize-ScreenWidth, -ScreenWidth, 0, 0, ScreenWidth, ScreenHeight);
        pixelsBuffer = null;

        short sBuffer[] = new short[screenshotSize];
        ShortBuffer sb = ShortBuffer.wrap(sBuffer);
        bitmap.copyPixelsToBuffer(sb);

        //Making created bitmap (from OpenGL points) compatible with Android bitmap
        for (int i = 0; i < screenshotSize; ++i) {                  
            short v = sBuffer[i];
            // Swaps the 5-bit fields at bits 0-4 and 11-15 and keeps the 6-bit middle field; for
            // example, 0x001F becomes 0xF800.
            sBuffer[i] = (short) (((v&0x1f) << 11) | (v&0x7e0) | ((v&0xf800) >> 11));
        }
        sb.rewind();
        bitmap.copyPixelsFromBuffer(sb);
        try {

            FileOutputStream fos = new FileOutputStream("/sdcard/darkmazescreeshot" + Integer.toString(counter++) + ".png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

        } catch (Exception e) {
        }
	}
	
	private float frameTime = 0;
	private long lastFrameTime = 0;
	/**
	 * On the first frame lastFrameTime is 0, so the step is 0 and AvgFPS is left alone. Example: a
	 * 16 ms step gives frameTime 0.016 and moves AvgFPS halfway to 62.5. A 2 s stall is capped at
	 * 0.5, which takes avgFrameTime from 0.016 to 0.016 + 0.484*0.25 = 0.137.
	 */
	private void CalcFrameTime(){
		long time = SystemClock.uptimeMillis();
		if (lastFrameTime == 0) lastFrameTime = time;
		frameTime =  ((float)(time - lastFrameTime)) * 0.001f;
		
		if (frameTime > 0)
			AvgFPS += 0.5f * (1.0f/frameTime - AvgFPS);
		
		if (frameTime > 0.5f)
			frameTime = 0.5f;
		
		avgFrameTime += (frameTime-avgFrameTime)*0.25f;
		// Keeps Draw from receiving zero, as would happen from the start while avgFrameTime is
		// still 0.
		if (avgFrameTime <= 0.0f) avgFrameTime = 0.01f;
		
		lastFrameTime = time;
	}
	
	/**
	 * Copies the position so later changes to the caller's vector do not reach the pending event;
	 * only the last tap before a frame is delivered.
	 */
	public void OnClick(Vec2 pos){
		wasClick = true;
		clickPos = new Vec2(pos);
	}
	
	/**
	 * Deltas from several calls before the next frame add up into one value.
	 */
	public void OnPinchToZoom(float DistanceDelta){
		wasPinchToZoom = true;
		pinchToZoomDistanceDelta += DistanceDelta;
	}

	public void OnMove(Vec2 pos, Vec2 movement){
		wasMove = true;
		movePos = new Vec2(pos);
		moveMovement.add(movement);
	}
	
	public void OnStartTouch(Vec2 pos){
		wasStartTouch = true;
		startTouchPos = new Vec2(pos);
	}

	public void OnEndTouch(Vec2 pos, Vec2 movement){ 
		wasEndTouch = true;
		endTouchPos = new Vec2(pos);
		endTouchMovement = new Vec2(movement);
	}
	
	public void OnBackPressed(){
		wasBackPressed = true;
	}
	
	public void OnResume()
	{
		wasOnResume = true;
	}
	
	public void ForceSwitchBack(){
		forcingSwitchBack = true;
		wasBackPressed = true;
	}
	
	public void DoOnBackPressed(){
		wasBackPressed = false;
		
		// The activity is asked first even when forced; a false result means it did not handle
		// back, so it is left.
		if (!CurrentRenderActivity.OnBackPressed(forcingSwitchBack) || forcingSwitchBack){
			forcingSwitchBack = false;
			SwitchBack();
		}
	}
	
	/**
	 * Returns to the covered activity and gives it OnResume and the current size; with nothing
	 * below, ends the app.
	 */
	private void SwitchBack(){
		if (ActivitiesStack.size() > 0){
			CurrentRenderActivity.OnExitActivity();
			CurrentRenderActivity = ActivitiesStack.pop();
			CurrentRenderActivity.OnResume();
			CurrentRenderActivity.OnScreenSizeChanged(ScreenWidth, ScreenHeight);
		}
		else
		{
			CurrentRenderActivity.OnExitActivity();
			OnExit();
			// Ends the process only after the state above has been saved.
			System.exit(0);
		}
	}
	
	private void OnExit(){ //save data on android exit etc.
		ServiceLocator.HAL.OnPause();
		
		ServiceLocator.SoundManager.Destroy();
		
		ServiceLocator.AchievementManager.Save();
		ServiceLocator.LevelRepository.SaveLevelStat();
		ServiceLocator.Settings.Save();
		ServiceLocator.Purchases.onDestroy();
		
		NewsUpdater.SaveNewsState();
		
		OpenFeintWrapper.OnExit();
	}
	
	/**
	 * Makes a width*height GL_LUMINANCE texture filled with zeros, for example 65536 bytes for
	 * 256x256. It uses linear filtering and clamped edges, leaves the texture bound and returns
	 * its GL name.
	 */
	public static int CreateTexture(GL10 gl, int width, int height){
		ctBuffer = ByteBuffer.allocateDirect(width*height);
        ctBuffer.order(ByteOrder.nativeOrder());
        
        ctBuffer.position(0);
        for (int y = 0; y < width*height; y++)
        	ctBuffer.put((byte)0);
        
        ctBuffer.position(0);
        
        int[] textureBuffer = new int[1];
        gl.glGenTextures(1, textureBuffer, 0);
        int texture = textureBuffer[0];
 
        int textureType = GL10.GL_TEXTURE_2D;
        gl.glBindTexture(textureType, texture);
        gl.glTexImage2D(textureType, 0, GL10.GL_LUMINANCE, width, height, 0, GL10.GL_LUMINANCE, GL10.GL_UNSIGNED_BYTE, ctBuffer); //internal and pixel formats must match
        gl.glTexParameterf(textureType, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(textureType, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterx(textureType, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterx(textureType, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        
        return texture;
    }
	
	/**
	 * Covers the current activity with OnOverlapped and pushes it. The new activity then gets
	 * OnResume and the current size, so it can lay itself out before its first Draw.
	 */
	public void SetRenderActivity(RenderActivity renderActivity){
		ClearUIEvents();
		if (CurrentRenderActivity != null)
		{
			CurrentRenderActivity.OnOverlapped();
			ActivitiesStack.push(CurrentRenderActivity);
		}
		CurrentRenderActivity = renderActivity;
		CurrentRenderActivity.OnResume();
		CurrentRenderActivity.OnScreenSizeChanged(ScreenWidth, ScreenHeight);
	}
}
