package com.melvezo.darkmaze.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class GLFont
{
private int TextureId;		// OpenGL texture id
private Bitmap RenderBitmap;	// special bitmap to render glyphs into with Canvas
private Canvas RenderCanvas;	// canvas for rendering glyphs
/**
 * AdvanceX is baked in at construction, so changing this affects only fonts created afterwards.
 */
static float GlyphSpacing = 0.05f;	// spacial between glyphs
private int FontSize;			// point size of the font
private boolean IsBold;		// whether the font is rendered bold
private int MaxGlyphHeight = 0;		// height of the highest glyph, used as line height
/**
 * Applied around each glyph both in the bitmap layout and in its quad, so each quad samples the
 * empty border.
 */
public static final Rect Padding = new Rect(1,1,1,1);	// extra space around glyphs to avoid interference

private GlyphDesc[] Glyphs;	// glyph table indexed by character code, null for characters without a glyph
private int GlyphsMaxChar = 0;		// valid indices for Glyphs array will be 0 through GlyphsMaxChar (exclusive)
private int TextureWidth;		// texture width
private int TextureHeight;		// texture height

private int CurrentPrintBufferSize = 0;	// size of current vertex, tex coord and index buffers

private FloatBuffer PrintVertexBuffer;	// vertex buffer for printing text
private FloatBuffer PrintTexBuffer;	// tex coord buffer for printing text
private ShortBuffer PrintIndexBuffer;	// index buffer for printing text

public enum TextAlign {
  Left, Center, Right
};

public enum TextVerticalAlign {
  Top, Center, Bottom
};

/**
 * Origin, size, Left and Bottom are in bitmap pixels; AdvanceX is in font units.
 */
public class GlyphDesc {
  int OriginX;	// Origin of the glyph's quad in the texture
  int OriginY;
  int Width;	// size of the quad in the texture
  int Height;
  float AdvanceX;	// how much advance pen to the right when drawing the glyph
  
  int Left;	// offset from the pen position for the glyph
  int Bottom;

  float VertBuf[];	// buffers of vertices and texture coordinates for fast rendering
  float TexCoordBuf[];
  
  Polygon RenderQuad;	// quad to render the glyph, initialized with buffers above
  
  GlyphDesc(int _Width, int _Height, int _Bottom, int _Left) {
    Width = _Width; Height = _Height;
    Bottom = _Bottom; Left = _Left;
  }
}

/**
 * Must run with a current GL context. InitTexture creates and binds the texture that RenderGlyphs
 * uploads into, and the bitmap must exist before glyphs are drawn.
 */
GLFont(GL10 gl, int _TextureWidth, int _TextureHeight, int FontSize, boolean IsBold)
{
  TextureWidth = _TextureWidth;
  TextureHeight = _TextureHeight;
  this.FontSize = FontSize;
  this.IsBold = IsBold;
  
  InitTexture(gl);
  CreateBitmap();
  RenderGlyphs(gl);
  CreateBuffers(32);
}

private void CreateBuffers(int MaxChars)
{
  CurrentPrintBufferSize = MaxChars;
  // vertex buffer for printing text
  ByteBuffer byteBuf = ByteBuffer.allocateDirect(MaxChars * 2 * 4 * 12);
  // Native byte order is required because GL reads these direct buffers as raw memory. Each
  // character needs 4 vertices of 2 floats and 6 short indices.
  byteBuf.order(ByteOrder.nativeOrder());
  PrintVertexBuffer = byteBuf.asFloatBuffer();

  // tex coord buffer for printing text
  byteBuf = ByteBuffer.allocateDirect(MaxChars * 2 * 4 * 8);
  byteBuf.order(ByteOrder.nativeOrder());
  PrintTexBuffer = byteBuf.asFloatBuffer();

  // index buffer for printing text
  byteBuf = ByteBuffer.allocateDirect(MaxChars * 2 * 6);
  byteBuf.order(ByteOrder.nativeOrder());
  PrintIndexBuffer = byteBuf.asShortBuffer();
  
  PrintVertexBuffer.position(0);
  PrintTexBuffer.position(0);
  PrintIndexBuffer.position(0);
}

private void SetBuffersSize(int NumChars)
{
  // Buffers only grow, with 10 spare characters. A 40-character string on 32-character buffers
  // reallocates for 50, so nearby lengths reuse them.
  if (NumChars > CurrentPrintBufferSize)
    CreateBuffers(NumChars + 10);
}

public void Recycle(GL10 gl)
{
  // After this the font cannot draw. RenderBitmap is normally already null, since RenderGlyphs
  // releases it.
  int[] textures = { TextureId };
  gl.glDeleteTextures(1, textures, 0);
  
  if (RenderBitmap != null) {
    RenderBitmap.recycle();
    RenderBitmap = null;
    RenderCanvas = null;
  }
  
  TextureId = 0;
}

private void InitTexture(GL10 gl)
{
  // create a new texture
  int[] textures = new int[1];
  gl.glGenTextures(1, textures, 0);
  TextureId = textures[0];
  gl.glBindTexture(GL10.GL_TEXTURE_2D, TextureId);
  
  // stretch filter if glyph doesn't fit the pixel exactly
  gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
  gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
  // clamp tex coods to stay in edge texels
  gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
  gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
}

private void CreateBitmap()
{
  // create a bitmap used for rendering glyphs with Canvas
  RenderBitmap = Bitmap.createBitmap(TextureWidth, TextureHeight, Bitmap.Config.ALPHA_8);
  RenderCanvas = new Canvas(RenderBitmap);
  
  // fill all pixels with 0 (alpha means text color, color channels are ignored)
  RenderBitmap.eraseColor(0);
}

private void RenderGlyphs(GL10 gl)
{
  // setup a Paint object used to render text into the bitmap
  Paint mPaint = new Paint();
  if (IsBold)
    mPaint.setTypeface(Typeface.DEFAULT_BOLD);
  else
    mPaint.setTypeface(Typeface.DEFAULT);
  mPaint.setTextSize(FontSize);
  mPaint.setAntiAlias(true);

  // create a table of glyphs that we will render into the bitmap
  int MaxChar = 0; 
  int CurChar = 0;
  int i;
  // Room for 512 characters; the list below uses 146.
  char[] Chars = new char[512];			// assume to have less than 512 glyphs
  
  Chars[CurChar] = '.'; if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  Chars[CurChar] = ','; if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  Chars[CurChar] = ';'; if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  Chars[CurChar] = '!'; if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  Chars[CurChar] = '?'; if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  Chars[CurChar] = ':'; if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  Chars[CurChar] = '"'; if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  Chars[CurChar] = ' '; if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  Chars[CurChar] = '\''; if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  Chars[CurChar] = '\\'; if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  Chars[CurChar] = '/'; if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  // '-' must stay in this list, because every lookup of a character without a glyph falls back to
  // Glyphs['-'].
  Chars[CurChar] = '-'; if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  Chars[CurChar] = '('; if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  Chars[CurChar] = ')'; if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  Chars[CurChar] = '#'; if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  Chars[CurChar] = '$'; if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  Chars[CurChar] = '%'; if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  Chars[CurChar] = '*'; if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  Chars[CurChar] = '&'; if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  Chars[CurChar] = '+'; if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  
  for(i = 0x30; i <= 0x39; i++)
  { 
    Chars[CurChar] = (char)(i); if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  }   
  
  for(i = 0x61; i <= 0x7A; i++)
  { 
    Chars[CurChar] = (char)(i); if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  }   
  for(i = 0x41; i <= 0x5A; i++)
  { 
    Chars[CurChar] = (char)(i); if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  }   
  
  // Cyrillic а–я and А–Я; the highest code here, 0x044F, sets the table size.
  for(i = 0x0430; i <= 0x044F; i++)
  { 
    Chars[CurChar] = (char)(i); if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  }
  for(i = 0x0410; i <= 0x042F; i++)
  { 
    Chars[CurChar] = (char)(i); if (Chars[CurChar] > MaxChar) MaxChar = Chars[CurChar]; ++CurChar;
  }   
  
  int CharNum = CurChar;
  
  // create glyph table
  Glyphs = new GlyphDesc[MaxChar + 1]; 
  // The list holds 146 characters, which fill a table of 0x044F + 1 = 1104 entries, most of them
  // null.
  GlyphsMaxChar = MaxChar + 1;
  
  Rect bounds = new Rect();
  // Two passes are needed. This one measures every glyph so that MaxGlyphHeight is final before
  // the layout pass uses it as the row height and baseline offset.
  for(i = 0; i < CharNum; i++) 
  { 
    int GlyphIndex = Chars[i];
    assert GlyphIndex >= 0 && GlyphIndex <= MaxChar; 
    mPaint.getTextBounds(Chars, i, 1, bounds);
    Glyphs[GlyphIndex] = new GlyphDesc(
        Math.abs(bounds.width()), Math.abs(bounds.height()), 
        bounds.bottom, bounds.left);
    if (Glyphs[GlyphIndex].Height > MaxGlyphHeight) 
      MaxGlyphHeight = Glyphs[GlyphIndex].Height; 
  } 
  
  // tweak the space (' ') glyph because it has zero width
  Glyphs[' '].Width = FontSize / 3;
  
  // setup for rendering to a bitmap cache
  int x = Padding.left;
  int y = Padding.top;
  
  // Vertex coordinates are in font units, where 1.0 equals FontSize pixels. Texture coordinates
  // are normalized by the texture size.
  float PointScale = 1.0f / (float) FontSize;
  float PixScaleX = 1.0f / (float) TextureWidth;
  float PixScaleY = 1.0f / (float) TextureHeight;
  
  // render the glyph table into a bitmap, save texture coordinates into that bitmap and prepare buffers for OpenGL rendering 
  for(int CurCharIndex = 0; CurCharIndex < CharNum; CurCharIndex++)
  {
    int GlyphIndex = Chars[CurCharIndex];
    
    // see if the current glyph fits on this line
    if (Glyphs[GlyphIndex].Width + x + Padding.right > TextureWidth)
    {    
      // at this point we exceed the width of the texture and need
      // to move the current drawinfg point to the new line
      y += MaxGlyphHeight + Padding.bottom + Padding.top;
      // Every row is MaxGlyphHeight plus top and bottom padding tall, whatever glyphs it holds.
      // Running out of rows throws out of the constructor, so the texture size must suit FontSize.
      x = Padding.left;
      
      // see if there is space for glyph on this new line
      if (MaxGlyphHeight + y > TextureHeight)
        throw new IllegalArgumentException("Out of texture space.");
    } 
    
    // Origin is the top-left of the glyph's cell. drawText below offsets by Left and Bottom so the
    // ink's left edge lands at x and its bottom edge at y + MaxGlyphHeight.
    Glyphs[GlyphIndex].OriginX = x;
    Glyphs[GlyphIndex].OriginY = y; 
    // Advance is the ink width plus GlyphSpacing of the font size, in font units. With FontSize 20
    // and Width 10 it is (10 + 1) / 20 = 0.55.
    Glyphs[GlyphIndex].AdvanceX = (Glyphs[GlyphIndex].Width + GlyphSpacing * FontSize) * PointScale;
    
    // render glyph to a canvas
    RenderCanvas.drawText(Chars, CurCharIndex, 1, 
        x - Glyphs[GlyphIndex].Left, 
        MaxGlyphHeight + y - Glyphs[GlyphIndex].Bottom, 
        mPaint); 
    
    x += Glyphs[GlyphIndex].Width + Padding.right + Padding.left;
    
    // construct vertex buffer for glyph rendering
    Glyphs[GlyphIndex].VertBuf = new float[]{
        (Glyphs[GlyphIndex].Left - Padding.left) * PointScale, (-Glyphs[GlyphIndex].Height + Glyphs[GlyphIndex].Bottom - Padding.top) * PointScale, 
        (Glyphs[GlyphIndex].Width + Glyphs[GlyphIndex].Left + Padding.right) * PointScale, (-Glyphs[GlyphIndex].Height + Glyphs[GlyphIndex].Bottom - Padding.top) * PointScale, 
        (Glyphs[GlyphIndex].Width + Glyphs[GlyphIndex].Left + Padding.right) * PointScale, (Glyphs[GlyphIndex].Bottom + Padding.bottom) * PointScale, 
        (Glyphs[GlyphIndex].Left - Padding.left) * PointScale, (Glyphs[GlyphIndex].Bottom + Padding.bottom) * PointScale };
            
    // construct texture coordinate buffer for glyph rendering
    Glyphs[GlyphIndex].TexCoordBuf = new float[]{
        (Glyphs[GlyphIndex].OriginX - Padding.left) * PixScaleX, (Glyphs[GlyphIndex].OriginY + MaxGlyphHeight - Glyphs[GlyphIndex].Height - Padding.top) * PixScaleY, 
        (Glyphs[GlyphIndex].OriginX + Padding.right + Glyphs[GlyphIndex].Width) * PixScaleX, (Glyphs[GlyphIndex].OriginY + MaxGlyphHeight - Glyphs[GlyphIndex].Height - Padding.top) * PixScaleY, 
        (Glyphs[GlyphIndex].OriginX + Padding.right + Glyphs[GlyphIndex].Width) * PixScaleX, (Glyphs[GlyphIndex].OriginY + MaxGlyphHeight + Padding.bottom) * PixScaleY, 
        (Glyphs[GlyphIndex].OriginX - Padding.left) * PixScaleX, (Glyphs[GlyphIndex].OriginY + MaxGlyphHeight + Padding.bottom) * PixScaleY };
    
    // Both arrays list corners top-left, top-right, bottom-right, bottom-left, and each reaches
    // Padding past the ink so the empty border is sampled. Print2's indices (0,1,2),(0,2,3) rely
    // on this order. Vertex y grows downward as in the bitmap, with the baseline at 0.
    Glyphs[GlyphIndex].RenderQuad = new Polygon(4, Glyphs[GlyphIndex].VertBuf, Glyphs[GlyphIndex].TexCoordBuf, 6);
  }
  
  // copy newly rendered bitmap to texture memory
  gl.glBindTexture(GL10.GL_TEXTURE_2D, TextureId);
  // The upload must happen before the bitmap is recycled below, since the texture then holds the
  // only copy of the glyph pixels.
  GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, RenderBitmap, 0);

  // unbind bitmap for later recycling
  RenderBitmap.recycle();
  RenderBitmap = null;
  RenderCanvas = null;
}

/**
 * Returns the length in font units; multiply by the font size for pixels. Empty text gives 0, and
 * unknown characters count as '-'.
 */
public float MeasureStringLength(String Text)
{
  int i;
  
  float TextLength = 0;
  for (i = 0; i < Text.length(); i++) {
    int GlyphIndex = (int) Text.charAt(i);
    if (GlyphIndex < 0 || GlyphIndex >= GlyphsMaxChar || Glyphs[GlyphIndex] == null)
      GlyphIndex = '-';
    
    TextLength += Glyphs[GlyphIndex].AdvanceX;
  }
  
  return TextLength;
}

/**
 * Draws glyph by glyph, translating by each advance. The push/pop leaves the caller's matrix
 * unchanged. Characters without a glyph draw as '-'.
 */
public void Print(GL10 gl, String Text, TextAlign Align)
{
  int i;
  
  gl.glPushMatrix();
  gl.glBindTexture(GL10.GL_TEXTURE_2D, TextureId);
  
  // The shift uses the same advances as MeasureStringLength: centered text moves left by half its
  // length, right-aligned text by all of it.
  if (Align != TextAlign.Left) {
    float TextLength = 0;
    for (i = 0; i < Text.length(); i++) {
      int GlyphIndex = (int) Text.charAt(i);
      if (GlyphIndex < 0 || GlyphIndex >= GlyphsMaxChar || Glyphs[GlyphIndex] == null)
        GlyphIndex = '-';
      
      TextLength += Glyphs[GlyphIndex].AdvanceX;
    }
    
    switch (Align) {
      case Center:
        gl.glTranslatef(-TextLength * 0.5f, 0, 0);
        break;
      case Right:
        gl.glTranslatef(-TextLength, 0, 0);
        break;
    }    
  }
  
  for (i = 0; i < Text.length(); i++) {
    int GlyphIndex = (int) Text.charAt(i);
    if (GlyphIndex < 0 || GlyphIndex >= GlyphsMaxChar || Glyphs[GlyphIndex] == null)
      GlyphIndex = '-';
    
    Glyphs[GlyphIndex].RenderQuad.Draw(gl);
    gl.glTranslatef(Glyphs[GlyphIndex].AdvanceX, 0, 0);
  }
  
  gl.glPopMatrix();
}

/**
 * Like Print, but builds all quads into shared buffers and draws them with one glDrawElements. The
 * vertex and texture coordinate arrays must already be enabled, since this only sets the pointers.
 * Indices are shorts and each character uses 4 vertices, which limits a string to 8192 characters.
 */
public void Print2(GL10 gl, String Text, TextAlign Align)
{
  gl.glPushMatrix();
  gl.glBindTexture(GL10.GL_TEXTURE_2D, TextureId);
  
  int i;
  
  if (Align != TextAlign.Left) {
    float TextLength = 0;
    for (i = 0; i < Text.length(); i++) {
      int GlyphIndex = (int) Text.charAt(i);
      if (GlyphIndex < 0 || GlyphIndex >= GlyphsMaxChar || Glyphs[GlyphIndex] == null)
        GlyphIndex = '-';
      
      TextLength += Glyphs[GlyphIndex].AdvanceX;
    }
    
    switch (Align) {
      case Center:
        gl.glTranslatef(-TextLength * 0.5f, 0, 0);
        break;
      case Right:
        gl.glTranslatef(-TextLength, 0, 0);
        break;
    }    
  }
  
  SetBuffersSize(Text.length());
  PrintVertexBuffer.position(0);
  PrintTexBuffer.position(0);
  PrintIndexBuffer.position(0);
  
  float CurX = 0;
  int CurBaseIndex = 0;
  for (i = 0; i < Text.length(); i++) {
    int GlyphIndex = (int) Text.charAt(i);
    if (GlyphIndex < 0 || GlyphIndex >= GlyphsMaxChar || Glyphs[GlyphIndex] == null)
      GlyphIndex = '-';
    
    for (int j = 0; j < 4; j++) {
      // Glyphs are shifted along x by the pen position instead of by glTranslatef.
      PrintVertexBuffer.put(Glyphs[GlyphIndex].VertBuf[j*2+0] + CurX);
      PrintVertexBuffer.put(Glyphs[GlyphIndex].VertBuf[j*2+1]);
      PrintTexBuffer.put(Glyphs[GlyphIndex].TexCoordBuf[j*2+0]);
      PrintTexBuffer.put(Glyphs[GlyphIndex].TexCoordBuf[j*2+1]);
    }
    
    PrintIndexBuffer.put((short)(CurBaseIndex + 0));
    PrintIndexBuffer.put((short)(CurBaseIndex + 1));
    PrintIndexBuffer.put((short)(CurBaseIndex + 2));
    
    PrintIndexBuffer.put((short)(CurBaseIndex + 0));
    PrintIndexBuffer.put((short)(CurBaseIndex + 2));
    PrintIndexBuffer.put((short)(CurBaseIndex + 3));
    
    CurBaseIndex+= 4;
    
    CurX += Glyphs[GlyphIndex].AdvanceX;
  }
  
  // GL reads from the buffer position, so each buffer is rewound after filling.
  PrintVertexBuffer.position(0);
  PrintTexBuffer.position(0);
  PrintIndexBuffer.position(0);
  
  gl.glVertexPointer(2, GL10.GL_FLOAT, 0, PrintVertexBuffer);
  gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, PrintTexBuffer);
  gl.glDrawElements(GL10.GL_TRIANGLES, Text.length() * 6, GL10.GL_UNSIGNED_SHORT, PrintIndexBuffer);
  
  gl.glPopMatrix();
}

/**
 * FontSize and BoxWidth share units, so BoxWidth / FontSize is the box width in font units. Lines
 * are 1 unit apart, going downward. With 3 lines, Center shifts up by 1 and Bottom by 2, so the
 * middle or last line sits at the origin. Returns the line count.
 */
public int PrintInBox(GL10 gl, String Text, TextAlign Align, float FontSize, float BoxWidth, TextVerticalAlign VertAlign)
{
  String[] SplittedStrings;
  SplittedStrings = SplitIntoLines(Text, FontSize, BoxWidth);
  
  gl.glPushMatrix();
  switch (VertAlign) {
    case Center:
      gl.glTranslatef(0, -(SplittedStrings.length - 1) * 0.5f, 0);
      break;
    case Bottom:
      gl.glTranslatef(0, -SplittedStrings.length + 1, 0);
      break;
  }
  
  for (int i = 0; i < SplittedStrings.length; i++) {
    Print(gl, SplittedStrings[i], Align);
    gl.glTranslatef(0, 1, 0);
  }
  
  gl.glPopMatrix();
    
  return SplittedStrings.length;
}

/**
 * Breaks at the last space that fits; that space is dropped and the next line starts after it. A
 * line with no space is split where it overflows. At least one character is always taken, so a
 * zero or negative width yields one character per line. Empty text gives an empty array.
 */
public String[] SplitIntoLines(String Text, float FontSize, float BoxWidth)
{
  int i;
  
  float TextLength = 0;

  // box width in font units
  float TextSize = FontSize;
  float Width = BoxWidth;
  Width /= TextSize;
  
  Vector<String> SplittedStrings = new Vector<String>();
  int LineStartIndex = 0, LastWordEndIndex = 0, LineWordsNum = 0;
  char ch, LastCh;
  String CurrentLine;
  
  for (i = 0; i < Text.length();) {
    TextLength = 0;
    CurrentLine = new String();
    LineStartIndex = i;
    LineWordsNum = 0;
    ch = Text.charAt(i);
    LastWordEndIndex = i;
    
    while (i < Text.length()) {
      // On the first pass LastCh equals ch, so a space opening the line is not a word end. In a
      // run of spaces only the first one counts.
      LastCh = ch;
      ch = Text.charAt(i);
      
      int GlyphIndex = (int) ch;
      if (GlyphIndex < 0 || GlyphIndex >= GlyphsMaxChar || Glyphs[GlyphIndex] == null)
        GlyphIndex = '-';
    
      // if space
      if (ch == ' ' && LastCh != ' ') {
        ++LineWordsNum;
        LastWordEndIndex = i;
      }
      
      // check for available space for next word
      if (Glyphs[GlyphIndex].AdvanceX + TextLength > Width) {
        // without a word break the line keeps the characters that fit
        if (LineWordsNum != 0) {
          // roll back until the last word
          CurrentLine = Text.substring(LineStartIndex, LastWordEndIndex);
          i = LastWordEndIndex + 1;
        } else if (CurrentLine.length() == 0) {
          // take at least one character so the text always advances
          CurrentLine += Text.charAt(i);
          ++i;
        }
        
        break;
      } 
      
      TextLength += Glyphs[GlyphIndex].AdvanceX;
      
      CurrentLine += Text.charAt(i);
      ++i;
    }
    
    if (CurrentLine.length() > 0)
      SplittedStrings.add(CurrentLine);
  } 

  String[] ResArray = new String[SplittedStrings.size()];
  for (i = 0; i < SplittedStrings.size(); i++)
    ResArray[i] = SplittedStrings.get(i);
  
  return ResArray;
}

};
