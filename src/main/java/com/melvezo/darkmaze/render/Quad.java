/*
 * Builds a four-vertex square drawn as a triangle fan with corners (0,0), (0,1), (1,1), (1,0).
 * When centered, the corners are shifted by -0.5 so the square spans -0.5 to 0.5. Texture
 * coordinates always cover 0 to 1, and every vertex is colored opaque white.
 */
package com.melvezo.darkmaze.render;

import javax.microedition.khronos.opengles.GL10;

public class Quad extends Polygon {

	/**
	 * Corner pairs in fan order, used both as positions and as texture coordinates.
	 */
	private static final float sCoords[] = {0,0,
						            		0,1,
						            		1,1,
						            		1,0};
	
	public Quad(boolean Centered){
		PrimitiveType = GL10.GL_TRIANGLE_FAN;
		VerticesNum = 4;
      
      CreateBuffers(VerticesNum);
      
      int i,j;
      
      for( i = 0; i < VerticesNum; i++) {
          for(j = 0; j < 2; j++) {
        	  if (Centered)
        		  vertexBuffer.put(sCoords[i*2 + j]-0.5f);
        	  else
        		  vertexBuffer.put(sCoords[i*2 + j]);
              
          }
      }
      
      for(i = 0; i < VerticesNum; i++) {
          for(j = 0; j < 2; j++) {
              texBuffer.put(sCoords[i*2 + j]);
          }
      }
      
      for(i = 0; i < VerticesNum; i++) {
              indexBuffer.put((short) i);
          }
      
      for(i = 0; i < VerticesNum; i++) {
          for(j = 0; j < 4; j++) {
              colorBuffer.put(1.0f);
          }
      }
      
      vertexBuffer.position(0);
      texBuffer.position(0);
      indexBuffer.position(0);
   }
}
