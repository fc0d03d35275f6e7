/*
 * Holds a 2D mesh in direct, native-order buffers that OpenGL ES 1.x reads as client arrays: two
 * position floats, two texture floats, four color floats and one short index per vertex. The
 * constructors fill positions, texture coordinates and the indices 0 to n-1 via CreateBuffers,
 * then rewind each buffer to position 0, since GL reads from the buffer's current position. The
 * Set* methods overwrite the first VerticesNum entries in place and rewind again. Draw and
 * DrawWireframe bind the buffers and draw every vertex through the index buffer.
 */
package com.melvezo.darkmaze.render;

import com.melvezo.darkmaze.math.Vec2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Polygon {
	
	/**
	 * Passed to glDrawElements by Draw; DrawWireframe ignores it.
	 */
	public int PrimitiveType = GL10.GL_TRIANGLE_FAN;
	/**
	 * Number of vertices drawn; 0 makes both draw methods return at once.
	 */
	protected int VerticesNum = 4;
	protected FloatBuffer vertexBuffer;
	protected FloatBuffer texBuffer;
	protected ShortBuffer indexBuffer;
	protected FloatBuffer colorBuffer;
	/**
	 * Draw passes colorBuffer to GL only when this is true.
	 */
	public boolean UseColorBuffer = false;
	
    /**
     * Creates no buffers, so Draw and DrawWireframe return at once.
     */
    public Polygon() {
     VerticesNum = 0;
    }
    
    /**
     * coords and texcoords are flat x,y pairs and need at least 2*verticesNum values each; the
     * color buffer is allocated and left at zero.
     */
    public Polygon(int verticesNum, float[] coords, float[] texcoords, int primitiveType) {

    	PrimitiveType = primitiveType;
    	VerticesNum = verticesNum;
    	
    	CreateBuffers(VerticesNum);
    	
    	int i,j;
        
        for( i = 0; i < VerticesNum; i++) {
            for(j = 0; j < 2; j++) {
                vertexBuffer.put(coords[i*2 + j]);
            }
        }
        
        for(i = 0; i < VerticesNum; i++) {
            for(j = 0; j < 2; j++) {
                texBuffer.put(texcoords[i*2 + j]);
            }
        }
        
        for(i = 0; i < VerticesNum; i++) {
                indexBuffer.put((short) i);
            }
        
        vertexBuffer.position(0);
        texBuffer.position(0);
        indexBuffer.position(0);
        colorBuffer.position(0);
    }
    
    /**
     * Texture coordinates are the positions scaled and shifted; for p=(2,3), scale 0.5 and origin
     * (0.1,0) the vertex gets (1.1,1.5).
     */
    public Polygon(Vec2[] p, float textureScale, Vec2 textureOrigin, int primitiveType) {
    	
    	PrimitiveType = primitiveType;
    	VerticesNum = p.length;
    	
    	CreateBuffers(VerticesNum);
    	
    	int i;
        
        for( i = 0; i < VerticesNum; i++) {
            vertexBuffer.put(p[i].x);
            vertexBuffer.put(p[i].y);
        }
        
        for(i = 0; i < VerticesNum; i++) {
            texBuffer.put(p[i].x*textureScale + textureOrigin.x);
            texBuffer.put(p[i].y*textureScale + textureOrigin.y);
        }
        
        for(i = 0; i < VerticesNum; i++) {
                indexBuffer.put((short) i);
            }
        
        vertexBuffer.position(0);
        texBuffer.position(0);
        indexBuffer.position(0);
        colorBuffer.position(0);
    }
    
    /**
     * texCoords is read by the same index as vertCoords, so it needs at least as many entries.
     */
    public Polygon(Vec2[] vertCoords, Vec2[] texCoords, int primitiveType) {
    	
    	PrimitiveType = primitiveType;
    	VerticesNum = vertCoords.length;
    	
    	CreateBuffers(VerticesNum);
    	
    	int i;
        
        for( i = 0; i < VerticesNum; i++) {
            vertexBuffer.put(vertCoords[i].x);
            vertexBuffer.put(vertCoords[i].y);
        }
        
        for(i = 0; i < VerticesNum; i++) {
            texBuffer.put(texCoords[i].x);
            texBuffer.put(texCoords[i].y);
        }
        
        for(i = 0; i < VerticesNum; i++) {
                indexBuffer.put((short) i);
            }
        
        vertexBuffer.position(0);
        texBuffer.position(0);
        indexBuffer.position(0);
        colorBuffer.position(0);
    }
    
    public Polygon(Vec2[] p, float textureScale, int primitiveType)
    {
    	this(p, textureScale, new Vec2(), primitiveType);
    }
    
    /**
     * Writes from the buffer's current position, which the earlier rewinds leave at 0, and reads
     * 2*VerticesNum values.
     */
    public void SetVertCoords(float[] coords)
    {
    	int i,j;
        
        for( i = 0; i < VerticesNum; i++) {
            for(j = 0; j < 2; j++) {
                vertexBuffer.put(coords[i*2 + j]);
            }
        }
        
        vertexBuffer.position(0);
    }
    
    public void SetTexCoords(float[] coords)
    {
    	int i,j;
        
        for( i = 0; i < VerticesNum; i++) {
            for(j = 0; j < 2; j++) {
                texBuffer.put(coords[i*2 + j]);
            }
        }
        
        texBuffer.position(0);
    }
    
    public void SetVertCoords(Vec2[] coords)
    {
    	int i;
        
        for( i = 0; i < VerticesNum; i++) {
                vertexBuffer.put(coords[i].x);
                vertexBuffer.put(coords[i].y);
        }
        
        vertexBuffer.position(0);
    }
    
    public void SetTexCoords(Vec2[] coords)
    {
    	int i;
        
        for( i = 0; i < VerticesNum; i++) {
                texBuffer.put(coords[i].x);
                texBuffer.put(coords[i].y);
        }
        
        texBuffer.position(0);
    }
    
    /**
     * Reads four RGBA floats per vertex, matching glColorPointer size 4; the colors affect drawing
     * only when UseColorBuffer is set.
     */
    public void SetColorBuffer(float[] coords)
    {
    	int i,j;
        
        for( i = 0; i < VerticesNum; i++) {
            for(j = 0; j < 4; j++) {
                colorBuffer.put(coords[i*4 + j]);
            }
        }
        
        colorBuffer.position(0);
    }
    
    /**
     * Writes the sequential indices 0 to VerticesNum-1 again, for buffers made by CreateBuffers
     * alone.
     */
    public void FillIndices()
    {
    	for(int i = 0; i < VerticesNum; i++) {
            indexBuffer.put((short) i);
        }
    	indexBuffer.position(0); 
    }
    
    /**
     * Sizes follow the vertex count; 4 vertices give 32 bytes of positions, 64 of colors, 32 of
     * texture coordinates and 8 of indices.
     */
    public void CreateBuffers(int vertnum)
    {	
        VerticesNum = vertnum;
        
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertnum * 2 * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuf.asFloatBuffer();
        
        byteBuf = ByteBuffer.allocateDirect(vertnum * 4 * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        colorBuffer = byteBuf.asFloatBuffer();
        
        byteBuf = ByteBuffer.allocateDirect(vertnum * 2 * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        texBuffer = byteBuf.asFloatBuffer();
        
        byteBuf = ByteBuffer.allocateDirect(vertnum * 2);
        byteBuf.order(ByteOrder.nativeOrder());
        indexBuffer = byteBuf.asShortBuffer();
    }
	
	
	/**
	 * Points GL at the vertex and texture arrays and draws VerticesNum indices with PrimitiveType.
	 */
	public void Draw(GL10 gl){
		if (VerticesNum==0) return;
		
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
        if (UseColorBuffer)
        	gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        
        gl.glDrawElements(PrimitiveType, VerticesNum, GL10.GL_UNSIGNED_SHORT, indexBuffer);
	}
	
	/**
	 * GL_LINES pairs consecutive indices, so 4 vertices draw two segments, 0-1 and 2-3.
	 */
	public void DrawWireframe(GL10 gl){
		if (VerticesNum==0) return;
		
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
        if (UseColorBuffer)
        	gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        gl.glDrawElements(GL10.GL_LINES, VerticesNum, GL10.GL_UNSIGNED_SHORT, indexBuffer);
	}
}
