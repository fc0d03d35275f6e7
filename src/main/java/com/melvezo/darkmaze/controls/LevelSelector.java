/*
 * Draws and drives a sideways-scrolling strip of level blocks for the current level pack, inside a
 * rectangle that can be rotated, with the pack name and left and right pack arrows below the
 * strip. Update advances the timers, the fade and the inertial scrolling. Draw works out
 * ContentWidth from the repository and the purchase state each frame, and Update and OnMove use
 * that value as their scroll bounds. A touch runs OnStartTouch, then OnMove, then OnEndTouch: a
 * press records the block under the finger, a drag past a threshold becomes a scroll, and a
 * release without scrolling either starts a purchase or tells the listeners which level was
 * chosen. Every touch position is first mapped into the control's rotated local frame.
 */
package com.melvezo.darkmaze.controls;

import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.configuration.LevelRepository;
import com.melvezo.darkmaze.game.LevelStatus;
import com.melvezo.darkmaze.game.World;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.math.Vec3;
import com.melvezo.darkmaze.render.GLFont;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.MalevichRenderer;
import com.melvezo.darkmaze.render.Quad;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class LevelSelector extends Control 
{   
	/**
	 * Tints for the level blocks, picked by the current pack index modulo the length of this
	 * array, so pack 7 uses entry 1.
	 */
	protected static Vec3[] Colors = 
	{
		new Vec3(1.0f, 1.0f, 1.0f),
		new Vec3(0.9f, 0.9f, 1.0f),
		new Vec3(0.9f, 1.0f, 0.9f),
		new Vec3(1.0f, 0.9f, 0.9f),
		new Vec3(1.0f, 1.0f, 0.9f),
		new Vec3(0.9f, 1.0f, 1.0f)
	};
	
	/**
	 * Rotation in radians; Draw turns it into degrees for glRotatef, and ToLocal and
	 * ToLocalMovement undo it for input.
	 */
	public float Angle;
	
	protected Quad RenderQuad = new Quad(true);
		
	/**
	 * IsShown is the target visibility; Alpha moves toward 0 or 1 in Update and scales every
	 * colour drawn, so Draw skips everything at 0.
	 */
	public boolean IsShown = false;
	public float Alpha = 0.0f;
	
	protected boolean IsHover = false;
	
	protected boolean IsInTouchMode = false;
	protected float DistanceMovedInTouchMode = 0.0f;
	protected boolean IsScrolling = false;
	/**
	 * Horizontal offset of the strip. 0 shows the first block at the left, -ContentWidth shows the
	 * last reachable block, and values outside that range spring back in Update.
	 */
	public float Scroll = 0.0f;
	/**
	 * Movement per frame, not per second: Update adds it to Scroll once per frame after release.
	 */
	protected float ScrollVelocity = 0.0f;
	
	/**
	 * Set by Draw, so Update and OnMove use last frame's value, and it is 0 before the first Draw.
	 */
	protected float ContentWidth = 0.0f;
	
	/**
	 * Index of the block under the finger, or -1 for none; a drag into a scroll cancels it.
	 */
	protected int hoverButton = -1;
	
	protected float BlockSize;
	protected float BlockWithGapSize;
	protected float LevelPackSelectorButtonSize;
	
	protected float LevelPackStringLength = 0.0f;  
	
	/**
	 * Cached by Update each frame and used by both Draw and OnEndTouch to decide which levels can
	 * be played.
	 */
	private int CompletedLevelsCount = 0;
		
	/**
	 * ArrowsAnim pulses the arrow size: it jumps to 1 every 5 seconds and decays at 1 per second.
	 */
	protected float ArrowsAnim = 0.0f;
	protected float ArrowsAnimCounter = 0.0f;
	
	/**
	 * Seconds left to show the loading dots on the purchase block; it is set to 20 when a purchase
	 * starts.
	 */
	protected float LoadingAnim = 0.0f;
	
	protected Vector<LevelSelectEventListener> eventListenerList = new Vector<LevelSelectEventListener>();
	
	public LevelSelector(Vec2 pos, float width, float height)
	{	
		Position = pos;
		Width = width;
		Height = height;
		
		// Blocks are half the control height, gaps are a quarter block, and the pack arrow rows
		// are a third of a block tall.
		BlockSize = Height * 0.5f;
		
		BlockWithGapSize = BlockSize * 1.25f;
		
		LevelPackSelectorButtonSize = BlockSize * 0.333f;
		
		// Show Completed Levels
		
		Scroll = -BlockWithGapSize * ServiceLocator.LevelRepository.GetCompletedLevelsCount() - BlockWithGapSize*0.5f + Width*0.5f;
		
		// Show First Uncompleted
		
		for (int i = 0; i < ServiceLocator.LevelRepository.LevelCount(); i++)
		{
			LevelStatus levelStat = ServiceLocator.LevelRepository.GetLevelStat(i);
			
			if (levelStat == null || !levelStat.IsCompleted)
			{
				Scroll = -BlockWithGapSize * i - BlockWithGapSize*0.5f + Width*0.5f;
				break;
			}
		}
	}
	
	public void DisplayPurchasePage()
	{
		int CurLevelPack = ServiceLocator.LevelRepository.GetCurrentLevelPack();
		LevelRepository.LevelPack CurrentLevelPack = ServiceLocator.LevelRepository.LevelPacks.elementAt(CurLevelPack);
		
		// The pack is locked when it has free levels, has not been bought, and holds more levels
		// than are free; the same test appears in Draw and IsPurchaseButtonHit.
		if (CurrentLevelPack.FreeLevelNum > 0 && !ServiceLocator.Purchases.IsPurchased(CurrentLevelPack.PurchaseItemName) && CurrentLevelPack.FreeLevelNum < CurrentLevelPack.LevelResourceId.size())
    	{
			// The value is usually below -ContentWidth, which Update then eases back to that
			// bound. At Scroll = -ContentWidth the purchase block's centre lies at Width/2 -
			// 0.75*BlockSize, just inside the right edge.
			Scroll = -(CurrentLevelPack.FreeLevelNum + 1) * BlockWithGapSize - Width + BlockSize*0.25f;
    	}    
	}
	
	@Override
	public void Update(float frameTime)
	{	
		ArrowsAnimCounter += frameTime;
		
		if (ArrowsAnimCounter > 5.0f)
		{
			ArrowsAnim = 1.0f;
			ArrowsAnimCounter = 0.0f;
		}
		
		if (ArrowsAnim > 0)
		{
			ArrowsAnim -= frameTime;
		}
		else
		{
			ArrowsAnim = 0;
		}
		
		// Refreshed every frame, so completions saved elsewhere unlock blocks without any extra
		// call.
		CompletedLevelsCount = ServiceLocator.LevelRepository.GetCompletedLevelsCount();
			
		if (IsShown)
		{
			// At 3 per second, a full fade in or out takes about a third of a second.
			Alpha += 3*frameTime;
			if (Alpha > 1.0f ) Alpha = 1.0f;
		}
		else
		{
			Alpha -= 3*frameTime;
			if (Alpha < 0.0f) Alpha = 0.0f;
		}
		
		// Inertia and edge springs apply only once no drag is active. While dragging, OnMove owns
		// Scroll, and its overscroll is only halved.
		if (!IsScrolling)
		{
			Scroll += ScrollVelocity;
			
			if (Scroll > 0)
			{
				if (frameTime < 0.1f)
				{
					// Eases the overscroll back toward 0 by 10 per second, for example a factor of
					// 0.84 at 16 ms. Long frames of 0.1 s or more would overshoot or flip the
					// sign, so they snap to the bound instead.
					Scroll *= 1 - 10 * frameTime;
				}
				else
				{
					Scroll = 0;
				}
				ScrollVelocity = 0.0f;
			}
			
			if (Scroll < -ContentWidth)
			{
				if (frameTime < 0.1f)
				{
					// The same spring as above, measured from the -ContentWidth bound instead of
					// 0.
					Scroll = -ContentWidth + (Scroll + ContentWidth) * (1 - 10 * frameTime);
				}
				else
				{
					Scroll = -ContentWidth;
				}
				ScrollVelocity = 0.0f;
			}
		}
		
		if (frameTime < 0.5f)
		{
			// Friction on the fling: at 16 ms the velocity keeps 96.8% each frame. This also runs
			// while dragging, on top of the smoothing in OnMove.
			ScrollVelocity *= 1 - 2 * frameTime;  
		}
		else
		{
			ScrollVelocity = 0.0f;
		}
		
		if (LoadingAnim > 0)
		{
			LoadingAnim -= frameTime;
		}
		else
		{
			LoadingAnim = 0;
		}
	}
	
	@Override
	public void Draw(GL10 gl)
	{	
		World world = ServiceLocator.World;
		
		// The total width of all blocks, minus the visible width, plus a quarter-block margin.
		// Example: 10 levels with a gap of 125, Width 800 and BlockSize 100 give 1250 - 800 + 25 =
		// 475.
		ContentWidth = ServiceLocator.LevelRepository.LevelCount() * BlockWithGapSize - Width + BlockSize*0.25f;
		boolean IsLevelPackLocked = false;
		int LevelsUnavailable = -1;
		
		int CurLevelPack = ServiceLocator.LevelRepository.GetCurrentLevelPack();
		LevelRepository.LevelPack CurrentLevelPack = ServiceLocator.LevelRepository.LevelPacks.elementAt(CurLevelPack);
		
		if (CurrentLevelPack.FreeLevelNum > 0 && !ServiceLocator.Purchases.IsPurchased(CurrentLevelPack.PurchaseItemName) && CurrentLevelPack.FreeLevelNum < CurrentLevelPack.LevelResourceId.size())
    	{
			// A locked pack only scrolls as far as the free levels plus one purchase block.
			ContentWidth = (CurrentLevelPack.FreeLevelNum + 1) * BlockWithGapSize - Width + BlockSize*0.25f; 
			IsLevelPackLocked = true;
			LevelsUnavailable = CurrentLevelPack.LevelResourceId.size() - CurrentLevelPack.FreeLevelNum;
    	}
		
		// Content narrower than the control gives a negative value, which is clamped so that the
		// strip cannot scroll.
		if (ContentWidth < 0) ContentWidth = 0;
		
		if (Alpha > 0)
		{		
			// The shadow pass multiplies the framebuffer by (1 - source colour), so a colour of
			// 0.8*Alpha darkens it under the whole Width by Height box.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.UIShadowTexture);
			gl.glBlendFunc( GL10.GL_ZERO, GL10.GL_ONE_MINUS_SRC_COLOR);
		
			gl.glPushMatrix();  	  	
			gl.glTranslatef(Position.x, Position.y, 0);
			gl.glRotatef((float)(Angle * 180 / Math.PI), 0, 0, 1);
			gl.glScalef(Width, Height, 1);
			gl.glColor4f(0.8f*Alpha, 0.8f*Alpha, 0.8f*Alpha, 1.0f);
			MalevichRenderer.RenderQuad.Draw(gl);	
			gl.glPopMatrix();  	
		
			// The normal alpha blend is restored before the blocks are drawn.
			gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				
			gl.glPushMatrix();  	 
			gl.glTranslatef(Position.x, Position.y, 0);
			gl.glRotatef((float)(Angle * 180 / Math.PI), 0, 0, 1);
		
			int colorIndex = ServiceLocator.LevelRepository.GetCurrentLevelPack()%Colors.length;
		
			gl.glColor4f(Colors[colorIndex].x, Colors[colorIndex].y, Colors[colorIndex].z, Alpha);
		
			int ItemsCount = ServiceLocator.LevelRepository.LevelCount();
			if (IsLevelPackLocked) ItemsCount = CurrentLevelPack.FreeLevelNum + 1;
				
			for (int i = 0; i < ItemsCount; i++)
			{
				// Block i is centred 0.75 blocks from the left edge plus i gaps, then moved by
				// Scroll.
				float centerCoord = -Width*0.5f + BlockSize*0.75f + i*BlockSize*1.25f + Scroll;
				
				// Culls blocks whose centre is more than half a block outside the strip.
				if (centerCoord < -Width*0.5f - BlockSize*0.5f || centerCoord > Width*0.5f + BlockSize*0.5f) 
				{
					continue;
				}
				
				// The purchase block sits in the slot right after the free levels.
				if (IsLevelPackLocked && i == CurrentLevelPack.FreeLevelNum)
				{
					gl.glColor4f(1.0f, 0.5f, 0.1f, Alpha);
					if (hoverButton == i) gl.glColor4f(0.5f, 1.0f, 0.5f, Alpha);
					
					gl.glPushMatrix();  	 
					gl.glTranslatef(centerCoord, 0, 0);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.UIFrameTexture);
					gl.glScalef(BlockSize, BlockSize, 1);
					MalevichRenderer.RenderQuad.Draw(gl);
					gl.glPopMatrix();
					
					if (LoadingAnim > 0)
					{
						// The cast comes before % and subtraction, so the dot count cycles through
						// 3, 2, 1, 0. Example: LoadingAnim 20 gives 3 - (30 % 4) = 1 dot, and 19.9
						// gives 3 - (29 % 4) = 2 dots.
						int dotsNum = 3 - (int)(LoadingAnim * 1.5) % 4;
						
						String text = "";
						for (int temp = 0; temp < dotsNum; temp++)
						{
							text += ".";
						}
						
						gl.glColor4f(1.0f, 1.0f, 1.0f, Alpha);
						
						gl.glPushMatrix();  	 
						gl.glTranslatef(centerCoord, BlockSize*0.2f, 0);
						gl.glScalef(BlockSize*0.6f, BlockSize*0.6f, 1);
						GameResources.Fonts.BoldFont.Print(gl, text, GLFont.TextAlign.Center);
						gl.glPopMatrix();
					}
					else
					{
						gl.glColor4f(1.0f, 1.0f, 1.0f, Alpha);
						
						gl.glPushMatrix();  	 
						gl.glTranslatef(centerCoord, BlockSize*0.2f, 0);
						gl.glScalef(BlockSize*0.6f, BlockSize*0.6f, 1);
						// Shows how many levels the purchase adds, for example "+15" for 20 levels
						// with 5 free.
						GameResources.Fonts.BoldFont.Print(gl, "+" + Integer.toString(LevelsUnavailable), GLFont.TextAlign.Center);
						gl.glPopMatrix();
					}
				}
				else
				{		
					LevelStatus levelStat = ServiceLocator.LevelRepository.GetLevelStat(i);
					
					gl.glColor4f(Colors[colorIndex].x, Colors[colorIndex].y, Colors[colorIndex].z, Alpha);
					
					// Colour order matters: completed turns green, and hover then overrides with
					// orange.
					if (levelStat != null && levelStat.IsCompleted)
					{
						gl.glColor4f(0.5f, 1.0f, 0.5f, Alpha);
					}
					
					if (hoverButton == i) gl.glColor4f(1.0f, 0.5f, 0.1f, Alpha);
				
					gl.glPushMatrix();  	 
					gl.glTranslatef(centerCoord, 0, 0);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.UIFrameTexture);
					gl.glScalef(BlockSize, BlockSize, 1);
					MalevichRenderer.RenderQuad.Draw(gl);
					gl.glPopMatrix();
			
					gl.glColor4f(1.0f, 1.0f, 1.0f, Alpha);
			
					// Levels up to the completed count plus the repository's AvailableLevels show
					// their number; the rest show a dark lock icon. OnEndTouch applies the same
					// limit.
					if (i < CompletedLevelsCount + LevelRepository.AvailableLevels)
					{
						gl.glPushMatrix();  	 
						gl.glTranslatef(centerCoord, BlockSize*0.25f, 0);
						gl.glScalef(BlockSize*0.75f, BlockSize*0.75f, 1);
						GameResources.Fonts.BoldFont.Print(gl, Integer.toString(i+1), GLFont.TextAlign.Center);
						gl.glPopMatrix();
					}
					else
					{
						gl.glPushMatrix();  	 
						gl.glTranslatef(centerCoord, 0, 0);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.UILockTexture);
						gl.glScalef(BlockSize*0.5f, BlockSize*0.5f, 1);
						gl.glColor4f(0.0f, 0.0f, 0.0f, Alpha);
				
						MalevichRenderer.RenderQuad.Draw(gl);
				
						gl.glColor4f(1.0f, 1.0f, 1.0f, Alpha);
					
						gl.glPopMatrix();
					}

					if (levelStat != null && levelStat.IsCompleted)
					{
						// With TotalCoins 0, this gives NaN or infinity. The clamps below do not
						// catch NaN, so the TotalCoins check that follows them forces the bar
						// full.
						float percent = ((float)levelStat.CoinsCollected) / (float)levelStat.TotalCoins;
					
						if (percent < 0.0f) percent = 0.0f;
						if (percent > 1.0f) percent = 1.0f;
					
						if (levelStat.TotalCoins == 0) percent = 1.0f;
					
						// BestTime is in seconds. Example: 125.7 gives minutes 2 and seconds 5,
						// which is padded to "2:05".
						int minutes = (int)(levelStat.BestTime / 60.0f);
						int seconds = ((int)levelStat.BestTime) % 60;
					
						String secondsString = Integer.toString(seconds);
					
						if (secondsString.length() == 1) secondsString = "0" + secondsString; 
					
						// Time Text		
					
						gl.glPushMatrix();  	 
						gl.glTranslatef(BlockSize*0.5f + centerCoord, BlockSize*0.75f, 0);
						gl.glScalef(BlockSize*0.25f, BlockSize*0.25f, 1);					
						GameResources.Fonts.BoldFont.Print(gl, Integer.toString(minutes) + ":" + secondsString, GLFont.TextAlign.Right);
						gl.glPopMatrix();
					
					
						// Coins Progress
					
						gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.SliderTexture);
					
						gl.glPushMatrix();  	 
						gl.glTranslatef(centerCoord, BlockSize*0.4f, 0);
						gl.glScalef(BlockSize*0.9f, BlockSize*0.1f, 1);
						gl.glColor4f(0.0f, 0.0f, 0.0f, Alpha);
						MalevichRenderer.RenderQuad.Draw(gl);
						gl.glPopMatrix();				
					
						gl.glPushMatrix();  	 
						// The fill is scaled by percent and shifted left by the width it lost, so
						// its left edge stays on the track's left edge. Example: percent 0.5 gives
						// a width of 0.45B and a shift of 0.225B.
						gl.glTranslatef(centerCoord - BlockSize*0.45f*(1.0f - percent), BlockSize*0.4f, 0);
						gl.glScalef(BlockSize*0.9f*percent, BlockSize*0.1f, 1);
						gl.glColor4f(1.0f, 0.5f, 0.1f, Alpha);
						MalevichRenderer.RenderQuad.Draw(gl);
						gl.glColor4f(1.0f, 1.0f, 1.0f, Alpha);
						gl.glPopMatrix();
					
						// The coin icon is greyed out until every coin has been collected.
						if (levelStat.CoinsCollected < levelStat.TotalCoins)
						{
							gl.glColor4f(0.3f, 0.3f, 0.3f, Alpha);
						}
					
						gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.CoinTexture[0]);
					
						gl.glPushMatrix();  	 
						gl.glTranslatef(centerCoord - BlockSize*0.4f, BlockSize*0.65f, 0);
						gl.glScalef(BlockSize*0.2f, BlockSize*0.2f, 1);
						MalevichRenderer.RenderQuad.Draw(gl);
						gl.glPopMatrix();
					
						gl.glColor4f(1.0f, 1.0f, 1.0f, Alpha);
					}
				}
			}
		
			float fontSize = BlockSize*0.33f;
			// The measured length is in font units, so it is multiplied by the font scale; the
			// arrows below are placed a quarter block beyond each end of the name.
			LevelPackStringLength = GameResources.Fonts.MainFont.MeasureStringLength(ServiceLocator.LevelRepository.LevelPacks.elementAt(ServiceLocator.LevelRepository.GetCurrentLevelPack()).Name) * fontSize;
		
			gl.glPushMatrix();  	 
			gl.glTranslatef(0, -BlockSize*0.8f, 0);
			gl.glScalef(fontSize, fontSize, 1);			
			GameResources.Fonts.MainFont.Print(gl, ServiceLocator.LevelRepository.LevelPacks.elementAt(ServiceLocator.LevelRepository.GetCurrentLevelPack()).Name, GLFont.TextAlign.Center);
			gl.glPopMatrix();	
		
			gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.UIArrowTexture);
		
			// Arrows are drawn only when a neighbouring pack exists. The hit tests used for input
			// are fixed half-rows and do not depend on this.
			if (ServiceLocator.LevelRepository.GetCurrentLevelPack() > 0)
			{
				gl.glPushMatrix();  	 
				gl.glTranslatef(-LevelPackStringLength*0.5f - BlockSize*0.25f, -BlockSize*0.9f, 0);
				// The negative x scale mirrors the arrow texture so that it points left;
				// ArrowsAnim enlarges it by up to 25%.
				gl.glScalef(-(BlockSize*(1+ArrowsAnim*0.25f))*0.33f, (BlockSize*(1+ArrowsAnim*0.25f))*0.33f, 1);
				gl.glColor4f(1.0f, 0.5f, 0.1f, Alpha);
				MalevichRenderer.RenderQuad.Draw(gl);
				gl.glPopMatrix();
			}
		
			if (ServiceLocator.LevelRepository.GetCurrentLevelPack() < ServiceLocator.LevelRepository.LevelPacks.size() - 1)
			{
				gl.glPushMatrix();  	 
				gl.glTranslatef(LevelPackStringLength*0.5f + BlockSize*0.25f, -BlockSize*0.9f, 0);
				gl.glScalef((BlockSize*(1+ArrowsAnim*0.25f))*0.33f, (BlockSize*(1+ArrowsAnim*0.25f))*0.33f, 1);
				gl.glColor4f(1.0f, 0.5f, 0.1f, Alpha);
				MalevichRenderer.RenderQuad.Draw(gl);
				gl.glPopMatrix();
			}
			gl.glColor4f(1.0f, 1.0f, 1.0f, Alpha);
		
			gl.glPopMatrix();
		}
    }
	
	public boolean IsPurchaseButtonHit(int buttonId)
	{
		int CurLevelPack = ServiceLocator.LevelRepository.GetCurrentLevelPack();
		LevelRepository.LevelPack CurrentLevelPack = ServiceLocator.LevelRepository.LevelPacks.elementAt(CurLevelPack);
		
		// Returns true only when the pack is locked under the same rule Draw uses and the button
		// index is the purchase slot.
		return (CurrentLevelPack.FreeLevelNum > 0 && !ServiceLocator.Purchases.IsPurchased(CurrentLevelPack.PurchaseItemName) && CurrentLevelPack.FreeLevelNum < CurrentLevelPack.LevelResourceId.size() && buttonId == CurrentLevelPack.FreeLevelNum);
	}
	
	@Override
	public boolean OnEndTouch(Vec2 pos, Vec2 movement) 
	{
		boolean consumed = true;
			
		// A touch that began on the strip ends there, even over an arrow row.
		if (!IsInTouchMode && HitTestLeftButton(pos))
		{
			ServiceLocator.LevelRepository.SetLevelPack(ServiceLocator.LevelRepository.GetCurrentLevelPack() - 1);
		}
		else if (!IsInTouchMode && HitTestRightButton(pos))
		{
			ServiceLocator.LevelRepository.SetLevelPack(ServiceLocator.LevelRepository.GetCurrentLevelPack() + 1);
		}
		else
		{
			if (IsInTouchMode)
			{
				// A tap counts only if it never turned into a scroll and the index points at a
				// real level; a scroll sets IsScrolling, which blocks selection here.
				if (!IsScrolling && IsInTouchMode && (hoverButton >= 0 && hoverButton < ServiceLocator.LevelRepository.LevelCount()))
				{
					if (IsPurchaseButtonHit(hoverButton))
					{
						int CurLevelPack = ServiceLocator.LevelRepository.GetCurrentLevelPack();
						LevelRepository.LevelPack CurrentLevelPack = ServiceLocator.LevelRepository.LevelPacks.elementAt(CurLevelPack);
					
						if (ServiceLocator.Purchases.IsSupported)
						{
							ServiceLocator.Purchases.Purchase(CurrentLevelPack.PurchaseItemName);
							// Starts 20 seconds of loading dots in place of the "+N" label.
							LoadingAnim = 20.0f;
						}
						
					}
					else if (hoverButton < CompletedLevelsCount + LevelRepository.AvailableLevels)
					{
						FireLevelSelectEvent(hoverButton);
					}
				}
            	    
				// All touch state is cleared after every strip touch, whether it was a tap or a
				// scroll.
				IsScrolling = false;
				IsHover = false;
				IsInTouchMode = false;
				hoverButton = -1;
			}
			else
			{
				// Not consumed, so the caller can pass the touch on.
				consumed = false;
			}
		}
		
		return consumed;
	}
	
	@Override
	public boolean OnMove(Vec2 pos, Vec2 movement) 
	{
		boolean consumed = true;
		
		Vec2 localMov = ToLocalMovement(movement);
		
		if (IsInTouchMode)
		{	
			// Only the strip-axis part of the movement counts, signed, so a drag back and forth
			// can cancel out.
			DistanceMovedInTouchMode += localMov.x;
			
			if (!IsScrolling && Math.abs(DistanceMovedInTouchMode) > 25.0f)
			{
				// Past 25 units the touch becomes a scroll, and the hovered block is dropped so
				// that lifting the finger selects nothing.
				IsScrolling = true;
				hoverButton = -1;
			}
			
			if (IsScrolling)
			{ 
				// Scrolling past the content edges is damped
				if (Scroll > 0 || Scroll < -ContentWidth)
				{
					Scroll += localMov.x*0.5f;
				}
				else
				{
					Scroll += localMov.x;
				}
				
				// Keeps a smoothed per-event delta, a quarter of the old value plus the new move,
				// which Update uses as the fling speed after release.
				ScrollVelocity *= 0.25f;
				ScrollVelocity += localMov.x;
			}
		}
		else
		{
			consumed = false;
		}
		
		return consumed;
	}
	
	@Override
	public boolean OnStartTouch(Vec2 pos) 
	{
		boolean consumed = true;
		Vec2 localPos = ToLocal(pos);

		// The arrow rows are checked first so that a press there is left for OnEndTouch; the strip
		// box is only as tall as one block.
		if (!HitTestLeftButton(pos) && !HitTestRightButton(pos) && HitTest(pos))
		{
			IsInTouchMode = true;
			IsHover = true;
		
			ScrollVelocity = 0.0f;
			DistanceMovedInTouchMode = 0.0f;
		  
			hoverButton = GetButtonHit(localPos);
		}
		else
		{
			consumed = false;
		}
		
		return consumed;
	}
	
	private int GetButtonHit(Vec2 pos)
	{
		// Maps each block plus the gap to its right onto one index. Example: Width 800, BlockSize
		// 100, Scroll 0: x = -250 gives (-250 + 375) / 125 = 1, the left edge of block 1. The cast
		// truncates toward zero, so points up to one gap left of block 0 also give 0.
		return (int)((pos.x - (Scroll - Width*0.5f + BlockSize*0.25f)) / BlockWithGapSize);
	}
	
	private boolean HitTest(Vec2 pos)
	{
		Vec2 localPos = ToLocal(pos);
		
		// The box is the full width but only BlockSize tall, centred on the strip, not the whole
		// Height.
		if (localPos.x >= -Width*0.5f && localPos.x <= Width*0.5f &&
			localPos.y >= -BlockSize*0.5f && localPos.y <= BlockSize*0.5f)
		{
			return true;
		}
		
		return false;
	}
	
	private boolean HitTestLeftButton(Vec2 pos)
	{
		Vec2 localPos = ToLocal(pos);
		
		// The arrow row is centred at y = -0.9*BlockSize and is LevelPackSelectorButtonSize tall.
		// The left test takes the whole left half, and because it is checked first, x = 0 counts
		// as left.
		if (localPos.x >= -Width*0.5f && localPos.x <= 0 &&
			localPos.y >= -BlockSize*0.9f - LevelPackSelectorButtonSize * 0.5f && localPos.y <= -BlockSize*0.9f + LevelPackSelectorButtonSize * 0.5f)
		{
			return true;
		}
		
		return false;
	}
	
	private boolean HitTestRightButton(Vec2 pos)
	{
		Vec2 localPos = ToLocal(pos);
		
		if (localPos.x >= 0 && localPos.x <= Width*0.5f &&
			localPos.y >= -BlockSize*0.9f - LevelPackSelectorButtonSize * 0.5f && localPos.y <= -BlockSize*0.9f + LevelPackSelectorButtonSize * 0.5f)
		{
			return true;
		}
		
		return false;
	}
	
	public void addLevelSelectEventListener(LevelSelectEventListener listener)     
    {
        // The listeners sit in a synchronized Vector and are called in the order they were added.
        eventListenerList.add(listener);
    }
   
    public void removeLevelSelectEventListener(LevelSelectEventListener listener)   
    { 
        eventListenerList.remove(listener);
    }
    
    private void FireLevelSelectEvent(int value) 
	{
		// Raised on the touch thread with the level index, which starts at 0.
		LevelSelectEvent event = new LevelSelectEvent(this,value);
        
		for (int i = 0; i < eventListenerList.size(); i++) 
        {
			eventListenerList.get(i).Raise(event);
		}
    }
      
    /**
     * One scratch vector each, shared by every LevelSelector. Each ToLocal or ToLocalMovement call
     * overwrites the result of the last, so a caller must read it before calling again.
     * OnStartTouch gets away with this only because its hit tests convert the same position.
     */
    private static Vec2 localPos = new Vec2();
	private static Vec2 localMov = new Vec2();
	
	private Vec2 ToLocal(Vec2 pos)
	{
		// Projects the offset from Position onto the rotated axes (cos, sin) and (-sin, cos),
		// which undoes the rotation Draw applies.
		localPos.x = Vec2.dot(Vec2.sub(pos, Position), new Vec2((float)Math.cos(Angle), (float)Math.sin(Angle)));
		localPos.y = Vec2.dot(Vec2.sub(pos, Position), new Vec2((float)Math.cos(Angle + Math.PI / 2), (float)Math.sin(Angle + Math.PI / 2)));
		
		return localPos;
	}
	
	private Vec2 ToLocalMovement(Vec2 mov)
	{
		// The same rotation without the translation, because a movement is a difference of
		// positions.
		localMov.x = Vec2.dot(mov, new Vec2((float)Math.cos(Angle), (float)Math.sin(Angle)));
		localMov.y = Vec2.dot(mov, new Vec2((float)Math.cos(Angle + Math.PI / 2), (float)Math.sin(Angle + Math.PI / 2)));
		
		return localMov;
	}
}
