/*
 * A fog-of-war brightness map: a grid of 0–255 values with a matching luminance texture whose
 * width and height pass through GetNearestPowerOfTwo. DrawSpot converts a world-space spot into
 * texel space, raises each texel inside the radius toward a linear falloff, never lowering any,
 * and uploads only the rectangle it touched. RebuildTexture deletes the texture, creates a new one
 * and uploads the whole grid from content, so the texture can be rebuilt from the grid at any
 * time.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.math.MathUtil;
import com.melvezo.darkmaze.render.MalevichRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public class FogOfWar 
{
	/**
	 * Upload buffer for DrawSpot, reallocated only when the spot rectangle changes size; the -1
	 * sizes force allocation on the first call.
	 */
	protected ByteBuffer drawSpotBuffer;
	protected byte[] drawSpotBufferArray;
	protected int drawSpotBufferWidth = -1;
	protected int drawSpotBufferHeight = -1;
	protected int width, height;
	protected float realWidth, realHeight;
	/**
	 * Содержимое тумана.
	 */
	protected int[][] content;
	protected int fogTexture;
	
	public FogOfWar(GL10 gl, int w, int h, float realWidth, float realHeight)
	{
		this.width = MathUtil.GetNearestPowerOfTwo(w);
		this.height = MathUtil.GetNearestPowerOfTwo(h);
		this.realWidth = realWidth;
		this.realHeight = realHeight;
		content = new int[width][height];
		fogTexture = MalevichRenderer.CreateTexture(gl, width, height);
	}
	
	public void RebuildTexture(GL10 gl)
	{
		gl.glDeleteTextures(1, new int[] {fogTexture}, 0);
		fogTexture = MalevichRenderer.CreateTexture(gl, width, height);
		
		ByteBuffer contentBuffer = ByteBuffer.allocateDirect(width * height);
		byte [] contentTempArray = new byte[width * height];
        contentBuffer.order(ByteOrder.nativeOrder());
		contentBuffer.position(0);
		
		int idx = 0;
		// Row-major order, y outer and x inner, matching the row layout glTexImage2D reads.
		for(int j = 0; j < height; j++)
			for(int i = 0; i < width; i++)		
			{
				// Values above 127 become negative Java bytes, but GL reads them as unsigned, so
				// 255 stays full brightness.
				contentTempArray[idx++] = (byte) content[i][j];
			}
		
		contentBuffer.put(contentTempArray, 0, width * height);
		contentBuffer.position(0);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, fogTexture);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_LUMINANCE, width, height, 0, GL10.GL_LUMINANCE, GL10.GL_UNSIGNED_BYTE, contentBuffer);
	}
	
	public int GetTexture()
	{
		return fogTexture;
	}
	
	public void DrawSpot(GL10 gl, float x, float y, float Radius )
	{
		// Ratio of x texel density to y texel density per world unit; multiplying a y distance by
		// it turns it into x-texel units so spots stay round in world space.
		float aspectRatio  = ((float)width / (float)height) / (realWidth / realHeight);
		x = x * ((float)this.width / realWidth);
		y = y * ((float)this.height / realHeight);
		Radius = Radius * ((float)this.width / realWidth);
		
		// Rectangle sized to the spot's diameter; e.g. a 256×128 grid over a 100×100 world gives
		// aspect 2, and radius 10 becomes 25.6 texels, so width derives from 52 and height from
		// 26.
		int resultWidth = MathUtil.GetNearestPowerOfTwo((int) (Radius*2 + 1));
		int resultHeight = MathUtil.GetNearestPowerOfTwo((int) (Radius*2/aspectRatio + 1));
		
		if (resultWidth > width)
			resultWidth = width;
		if (resultHeight > height)
			resultHeight = height;
		
		if ((resultWidth != drawSpotBufferWidth) || (resultHeight != drawSpotBufferHeight))
		{
			drawSpotBufferWidth  = resultWidth;
			drawSpotBufferHeight = resultHeight;
			
			drawSpotBuffer = ByteBuffer.allocateDirect(resultWidth * resultHeight);
			drawSpotBuffer.order(ByteOrder.nativeOrder());
			
			drawSpotBufferArray = new byte[resultWidth * resultHeight];
		}
		drawSpotBuffer.position(0);

		// The rectangle is shifted, not cropped, to stay inside the texture, so near a border it
		// is off-centre; texels outside the radius just copy their current content.
		int startI = (int)x - resultWidth / 2;
		int startJ = (int)y - resultHeight / 2;
		if (startI < 0)
			startI = 0;
		if (startJ < 0)
			startJ = 0;
		if (startI + resultWidth > width)
			startI = width - resultWidth;
		if (startJ + resultHeight > height)
			startJ = height - resultHeight;
		int idx = 0;
		for(int j = startJ; j < startJ + resultHeight; j++)
		{
			for(int i = startI; i < startI + resultWidth; i++)
			{
				float v = (float) Math.sqrt((x - i)*(x - i) + (y - j)*(y - j) * aspectRatio * aspectRatio);
				if (v < Radius)
				{
					// Linear falloff: 255 at the centre, 0 at the radius; halfway out gives 127,
					// and the existing value is kept if it is larger.
					int val = (int)(255f * (1f - v / Radius));
					if (val < content[i][j])
						val = content[i][j];
					else
						content[i][j] = val;
					drawSpotBufferArray[idx++] = (byte) val;
				}
				else
				{
					drawSpotBufferArray[idx++] = (byte) content[i][j];
				}
			}
		}
		drawSpotBuffer.put(drawSpotBufferArray, 0, drawSpotBufferWidth * drawSpotBufferHeight);
		drawSpotBuffer.position(0);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, fogTexture);
		// Updates only the touched rectangle; the loop above filled the array in the same
		// row-major order.
		gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, startI, startJ, resultWidth, resultHeight, GL10.GL_LUMINANCE, GL10.GL_UNSIGNED_BYTE, drawSpotBuffer);
	}
}
