/*
 * Orthographic 2D camera in which FOVWidth is the visible width in world units and the visible
 * height is FOVWidth times AspectRatio (screen height over width). Update eases FOVWidth toward
 * DesiredFOV. FitBoundaries clamps the view size and centre to the current level of the shared
 * World, and Apply loads the matching projection and modelview matrices. The screen-mapping and
 * visibility helpers use the same extents.
 */
package com.melvezo.darkmaze.render;

import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.game.AABB;
import com.melvezo.darkmaze.game.RenderableObject;
import com.melvezo.darkmaze.game.World;
import com.melvezo.darkmaze.math.Vec2;

import javax.microedition.khronos.opengles.GL10;

public class Camera
{
	static public float MinFOVWidth = 10 * 16.0f;

	public Vec2 Position;
	public float DesiredFOV;
	public float FOVWidth;
	public float AspectRatio;
	public int HardwareScreenWidth;
	public int HardwareScreenHeight;
	
	public Camera()
	{
		Position = new Vec2();
		FOVWidth = 20 * 16.0f;
		DesiredFOV = FOVWidth;
		// 1.5 matches the default 480/320 screen.
		AspectRatio = 1.5f;		
		HardwareScreenWidth = 320;
		HardwareScreenHeight = 480;
	}

	public float GetScreenWidth()
	{
		return FOVWidth;
	}
	
	public float GetScreenHeight()
	{
		return FOVWidth * AspectRatio;
	}
	
	public void SetScreenSize( int screenWidth, int screenHeight )
	{
		HardwareScreenWidth = screenWidth;
		HardwareScreenHeight = screenHeight;
		// Example: 1080x1920 gives about 1.78, so the visible height is 1.78 times FOVWidth.
		AspectRatio = (float)HardwareScreenHeight / (float)HardwareScreenWidth;
	}
	
	public void FitBoundaries()
	{
		World world = ServiceLocator.World;
		
		float ActualWidth = FOVWidth;
		// DesiredFOV is lowered as well, so Update doesn't ease the width back past the level.
		if( ActualWidth > world.CurrentLevel.Width )
		{
			FOVWidth = world.CurrentLevel.Width;
			float clampedWidth = FOVWidth;
			if( DesiredFOV > FOVWidth )
				DesiredFOV = FOVWidth;
		}
			
		float ActualHeight = FOVWidth * AspectRatio;
		// Uses the width as possibly already clamped. Example: level 200x300, aspect 2, FOV 320
		// narrows to 200, giving height 400 > 300, so the width becomes 150.
		if( ActualHeight > world.CurrentLevel.Height )
		{
			FOVWidth = world.CurrentLevel.Height / AspectRatio;
			float clampedHeight = FOVWidth * AspectRatio;
			if( DesiredFOV > FOVWidth )
				DesiredFOV = FOVWidth;
		}
		
		// Recomputed after the clamps so that the position checks use the final extents.
		ActualWidth = FOVWidth;
		ActualHeight = FOVWidth * AspectRatio;
		// When the view is as large as the level, the opposite checks both settle the centre at
		// half the level size.
		if( Position.x - ActualWidth * 0.5f < 0 )
		{
			Position.x = ActualWidth * 0.5f;
			
		}
		if( Position.x + ActualWidth * 0.5f > world.CurrentLevel.Width )
		{
			Position.x = world.CurrentLevel.Width - ActualWidth * 0.5f;
		}
		if( Position.y - ActualHeight * 0.5f < 0 )
		{
			Position.y = ActualHeight * 0.5f;
		}
		if( Position.y + ActualHeight * 0.5f > world.CurrentLevel.Height )
		{
			Position.y = world.CurrentLevel.Height - ActualHeight * 0.5f;
		}
	}
	
	public void Update( float frameTime )
	{
		// Closes a quarter of the gap each call regardless of frameTime; for example, 320 toward
		// 160 gives 280, then 250.
		FOVWidth += ( DesiredFOV - FOVWidth ) * 0.25f;
	}

	public void Apply( GL10 gl )
	{
		gl.glMatrixMode( GL10.GL_PROJECTION );
		gl.glLoadIdentity();
		// left, right, bottom, top; the y axis points down
		gl.glOrthof( -FOVWidth * 0.5f, FOVWidth * 0.5f, FOVWidth * AspectRatio * 0.5f, -FOVWidth * AspectRatio * 0.5f, -1, 1 );

		// all translate calls relate to MODELVIEW matrix
		gl.glMatrixMode( GL10.GL_MODELVIEW );
		gl.glLoadIdentity();
		// Translating by the negative position puts the camera position at the centre of the
		// projection.
		gl.glTranslatef( -Position.x, -Position.y, 0 );
	}

	public Vec2 GetScreenCoord( Vec2 WorldPos )
	{
		// The scale is pixels per world unit; 320 pixels over FOV 320 is 1. Half the screen size
		// is then added, with integer division.
		Vec2 RawPos = Vec2.MultBy( Vec2.sub( WorldPos, Position ), (float)HardwareScreenWidth / FOVWidth );
		return new Vec2( RawPos.x + HardwareScreenWidth / 2, RawPos.y + HardwareScreenHeight / 2 );
	}
	
	/**
	 * Treats the circle as a square of half-size radius; since the comparisons are strict,
	 * touching an edge still counts as visible.
	 */
	public boolean IsInView( Vec2 Pos, float radius )
	{
		float ActualWidth = FOVWidth * 0.5f;
		float ActualHeight = FOVWidth * AspectRatio * 0.5f;
		
		if( Pos.x + radius < Position.x - ActualWidth )
			return false;
		if( Pos.x - radius > Position.x + ActualWidth )
			return false;
		if( Pos.y + radius < Position.y - ActualHeight )
			return false;
		if( Pos.y - radius > Position.y + ActualHeight )
			return false;
		
		return true;
	}
	
	public boolean IsInView( RenderableObject obj )
	{
		// Same overlap test as the circle version, using the box's four edges against the view
		// extents.
		AABB objAABB = obj.GetRenderAABB();
		
		float ActualWidth = FOVWidth * 0.5f;
		float ActualHeight = FOVWidth * AspectRatio * 0.5f;
		
		if( objAABB.right < Position.x - ActualWidth )
			return false;
		if( objAABB.left > Position.x + ActualWidth )
			return false;
		if( objAABB.bottom < Position.y - ActualHeight )
			return false;
		if( objAABB.top > Position.y + ActualHeight )
			return false;
		
		return true;
	}

}
