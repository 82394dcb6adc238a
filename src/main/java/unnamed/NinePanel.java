/*
 * Builds and caches GPU meshes for two kinds of image drawing: a stretchable 3x3 panel, and a row
 * of glyphs taken from a number or a string. drawPanel and drawLabel look up a cached instance in
 * ImageMemory through a shared probe key, then hand it to RenderContext. The mesh is built lazily
 * in renderPanel or renderLabel: vertices are written into one static staging buffer, and
 * storeBuffers uploads them and keeps the handles. visit frees the handles, so a later render
 * builds the mesh again. lastFrame, stamped on each draw, decides when the cache may drop the
 * instance.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class NinePanel implements ExtendedBlock {

  /**
   * Shared staging buffer: each builder clears it, writes four floats per vertex and flips it
   * before storeBuffers uploads it. At 96 bytes per glyph, 16384 bytes hold 170 glyphs; writing
   * more makes putFloat throw.
   */
  private static ByteBuffer vertexBuffer = ValueUtil.allocateBuffer(16384);
  private static int[] tmpIds = new int[2];
  private static ModelState modelState;
  /**
   * Lookup probe: setTextKey and setNumericKey overwrite its hashes and return it, so a key is
   * valid only until the next lookup.
   */
  private static NinePanel keyHolder;
  private static int[] indices;

  private int primaryHash;
  private int lastFrame;
  private int secondaryHash;
  /**
   * [0] vertex buffer, [1] vertex count, [2] and [3] the x and y offsets given to storeBuffers,
   * [4] the id from createVbo or 0. It is null until the first render and again after visit.
   */
  private int[] handles;
  private int sizeBytes;

  static {
    modelState = new ModelState();
    modelState.name = "ninepanel";
    keyHolder = new NinePanel();
    indices = new int[216];
    // Each cell of the 3x3 grid becomes two triangles; every vertex is a pair of
    // an x index (0-3) and a y index (4-7) into the edge tables built in buildQuads.
    int writePos = 0;
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        int pos = writePos + 1;
        indices[writePos] = j;
        int pos2 = pos + 1;
        indices[pos] = i + 4;
        int pos3 = pos2 + 1;
        indices[pos2] = j;
        int pos4 = pos3 + 1;
        indices[pos3] = i + 5;
        int pos5 = pos4 + 1;
        indices[pos4] = j + 1;
        int pos6 = pos5 + 1;
        indices[pos5] = i + 4;
        int pos7 = pos6 + 1;
        indices[pos6] = j + 1;
        int pos8 = pos7 + 1;
        indices[pos7] = i + 4;
        int pos9 = pos8 + 1;
        indices[pos8] = j;
        int pos10 = pos9 + 1;
        indices[pos9] = i + 5;
        int pos11 = pos10 + 1;
        indices[pos10] = j + 1;
        writePos = pos11 + 1;
        indices[pos11] = i + 5;
      }
    }
  }

  private NinePanel() {
  }

  private NinePanel(CachedImage image) {
    // 864 bytes is the 54 vertices of the nine-cell mesh at 16 bytes each. The "nine" text matches
    // the key that drawPanel looks up.
    sizeBytes = 864;
    setTextKey(image.getPath(), "nine");
  }

  private NinePanel(CachedImage image, String text, int number, boolean negative) {
    int length;
    if (text != null) {
      length = text.length();
    } else {
      length = ValueUtil.numberLength(number);
    }
    // Size estimate from the glyph count: 3 characters give 16 * (2 + 6) = 128.
    sizeBytes = 16 * (2 + length * 2);
    if (text == null) {
      setNumericKey(image.getPath(), number, negative);
    } else {
      setTextKey(image.getPath(), text);
    }
  }

  private void bindBuffers(GLStateCache gl, CachedImage image) {
    if (ShaderManager.isInitialized()) {
      ModelRenderer renderer = ShaderManager.getGraphics();
      renderer.drawSegments(gl, handles[4], handles[0], handles[1]);
    } else {
      RenderState state = RenderState.obtain();
      ModelRenderer renderer = ShaderManager.getGraphics();
      state.positionBuffer = handles[0];
      state.vao = handles[4];
      state.textureIds[0] = image.computeSortKey(gl);
      state.vertexOffset = handles[1];
      renderer.drawPlain(gl, state);
    }
  }

  /**
   * Writes two triangles for one glyph, as six (x, y, u, v) vertices spanning x to x + advance and
   * 0 to height. It returns only the advance, which callers add to x.
   */
  private float writeRow(float[] quad, float x) {
    float u0 = quad[0];
    float v0 = quad[1];
    float u1 = quad[2];
    float v1 = quad[3];
    float advance = quad[4];
    float height = quad[5];
    float nextX = x + advance;
    ByteBuffer buf = vertexBuffer;
    buf.putFloat(x);
    buf.putFloat(0.0F);
    buf.putFloat(u0);
    buf.putFloat(v0);
    buf.putFloat(x);
    buf.putFloat(height);
    buf.putFloat(u0);
    buf.putFloat(v1);
    buf.putFloat(nextX);
    buf.putFloat(height);
    buf.putFloat(u1);
    buf.putFloat(v1);
    buf.putFloat(nextX);
    buf.putFloat(height);
    buf.putFloat(u1);
    buf.putFloat(v1);
    buf.putFloat(nextX);
    buf.putFloat(0.0F);
    buf.putFloat(u1);
    buf.putFloat(v0);
    buf.putFloat(x);
    buf.putFloat(0.0F);
    buf.putFloat(u0);
    buf.putFloat(v0);
    return advance;
  }

  /**
   * Gets an id into tmpIds[0] through GLStateCache, binds it and attaches the vertex buffer with
   * attribute 0 reading the four floats of each vertex. It then unbinds, and storeBuffers keeps
   * the id in handles[4].
   */
  private int createVbo(GLStateCache gl, int buffer) {
    ShaderManager.getGraphics().resetBoundBuffers();
    gl.releaseBuffersNoop(1, tmpIds, 0);
    gl.bindNoop(tmpIds[0]);
    gl.bindBuffer(34962, buffer);
    gl.enableVertexAttribArray(0);
    gl.setVertexAttribPointer(0, 4, 5126, false, 0, 0);
    gl.bindNoop(0);
    return tmpIds[0];
  }

  private NinePanel setNumericKey(String key, int number, boolean negative) {
    computeHashes(key.hashCode(), number, negative ? 79 : 7);
    return this;
  }

  private NinePanel setTextKey(String key, String text) {
    computeHashes(key.hashCode(), text.hashCode(), 97);
    return this;
  }

  private void computeHashes(int keyHash, int valueHash, int salt) {
    // Java binds + before ^, so this is (keyHash + salt) ^ valueHash. The salts 97, 79 and 7 keep
    // text keys, negative numbers and other numbers apart when their hashes match.
    secondaryHash = keyHash + salt ^ valueHash;
    primaryHash = keyHash + valueHash + salt;
  }

  private void storeBuffers(GLStateCache gl, int quadCount, int offsetX, int offsetY) {
    int[] ids = new int[5];
    ids[0] = ValueUtil.createBuffer(gl, 34962, vertexBuffer);
    // Six vertices per quad: the panel draws 54, a 4-glyph label 24.
    ids[1] = quadCount * 6;
    ids[2] = offsetX;
    ids[3] = offsetY;
    if (GLStateCache.vaoSupported) {
      ids[4] = this.createVbo(gl, ids[0]);
    } else {
      ids[4] = 0;
    }
    handles = ids;
  }

  private void buildQuads(GLStateCache gl, CachedImage image) {
    float[] quad = new float[6];
    image.getQuad(0, quad);
    // The first four values of quad 0 give the inner edges, used both as texture coordinates and,
    // multiplied by the image size, as pixel offsets. A 64-pixel-wide image with left 0.25 and
    // right 0.75 gives positions[1] = 16 and positions[3] = 16.
    float left = quad[0];
    float top = quad[1];
    float right = quad[2];
    float bottom = quad[3];
    float width = (float) image.getWidth();
    float height = (float) image.getHeight();
    float[] positions = new float[8];
    float[] texCoords = new float[8];
    positions[0] = 0.0F;
    positions[1] = width * left;
    positions[2] = 0.0F;
    positions[3] = width * (1.0F - right);
    positions[4] = 0.0F;
    positions[5] = height * top;
    positions[6] = 0.0F;
    positions[7] = height * (1.0F - bottom);
    texCoords[0] = 0.0F;
    texCoords[1] = left;
    texCoords[2] = right;
    texCoords[3] = 1.0F;
    texCoords[4] = 0.0F;
    texCoords[5] = top;
    texCoords[6] = bottom;
    texCoords[7] = 1.0F;
    ByteBuffer buf = vertexBuffer;
    int[] order = indices;
    ((Buffer) buf).clear();

    for (int k = 0; k < order.length; k += 2) {
      int xIndex = order[k + 0];
      int yIndex = order[k + 1];
      // column is 1 for x indices 2 and 3, and row is 1 for y indices 6 and 7. The fourth float is
      // column + row * 0.1, so vertex (3, 7) gets 1.1.
      int column = xIndex / 2;
      int row = yIndex / 6;
      // x and y offsets are packed into one float, y scaled down by 1000
      float packed = (int) positions[xIndex] + (int) positions[yIndex] * 0.001F;
      // With positions[1] = 16 and positions[5] = 8, vertex (1, 5) packs to 16.008; the int casts
      // drop any fraction of a pixel.
      buf.putFloat(packed);
      buf.putFloat(texCoords[xIndex]);
      buf.putFloat(texCoords[yIndex]);
      buf.putFloat((float) column + (float) row * 0.1F);
    }

    ((Buffer) buf).flip();
    // handles[2] and handles[3] keep the right and bottom border sizes, which renderPanel
    // subtracts from the target size.
    storeBuffers(gl, 9, (int) positions[3], (int) positions[7]);
  }

  private void buildNumber(GLStateCache gl, CachedImage image, int number, boolean negative, int sep) {
    int x = 0;
    float[] quad = new float[6];
    char[] digits = ValueUtil.toDigits(number);
    int count;
    int start;
    // A sign glyph is added when the flag is set or the number is below zero: glyph 11 for a
    // negative number, glyph 10 for the flag alone. It sits in digits[1], just before the digits
    // that start at index 2, and adds one to the count.
    if (negative || number < 0) {
      int sign;
      if (number < 0) {
        sign = 11;
      } else {
        sign = 10;
      }

      // the sign glyphs follow the ten digit glyphs
      digits[1] = (char) (sign + 48);
      count = digits[0] + 1;
      start = 1;
    } else {
      count = digits[0];
      start = 2;
    }

    int offsetY = (int) image.getTexCoordY(0);
    ((Buffer) vertexBuffer).clear();

    for (int k = 0; k < count; k++) {
      int index = k + start;
      image.getQuad(digits[index] - 48, quad);
      // Each glyph moves the pen by its advance plus sep. Three glyphs of advance 10 with sep 2
      // end at 36, which becomes the width in handles[2].
      x = (int) (writeRow(quad, x) + x) + sep;
    }

    ((Buffer) vertexBuffer).flip();
    storeBuffers(gl, count, x, offsetY);
  }

  private void buildText(GLStateCache gl, CachedImage image, String text, int sep) {
    float[] quad = new float[6];
    int length = text.length();
    int offsetY = (int) image.getTexCoordY(0);
    int x = 0;
    ((Buffer) vertexBuffer).clear();

    for (int k = 0; k < length; k++) {
      // Codes from '0' map to glyph 0 onward, and codes past glyph 11 shift down by another 39;
      // 'c' (99) gives 51, then 12.
      int glyph = text.charAt(k) - 48;
      if (glyph > 11) {
        glyph -= 39;
      }

      image.getQuad(glyph, quad);
      x = (int) (x + writeRow(quad, x)) + sep;
    }

    ((Buffer) vertexBuffer).flip();
    storeBuffers(gl, length, x, offsetY);
  }

  public static void drawPanel(CachedImage image, float x, float y, float width, float height, int anchor) {
    if (RenderContext.canDraw() && !image.isOutline()) {
      NinePanel panel = (NinePanel) ImageMemory.getImage(keyHolder.setTextKey(image.getPath(), "nine"));
      if (panel == null) {
        panel = new NinePanel(image);
        ImageMemory.add(panel);
      }

      // Stamping the current frame keeps isReclaimable false until the frame counter moves on.
      panel.lastFrame = Viewport.getFrameCounter();
      boolean moved;
      // Only a non-zero position wraps the draw in flushLayer and finishLayer, with x and y passed
      // to RenderContext.rotate.
      if (x != 0.0F || y != 0.0F) {
        moved = true;
      } else {
        moved = false;
      }

      if (moved) {
        RenderContext.flushLayer();
        RenderContext.rotate(x, y, 0.0F);
      }

      RenderContext.drawImage(panel, image, width, height, anchor);
      if (moved) {
        RenderContext.finishLayer();
      }
    }
  }

  public static void drawLabel(CachedImage image, String text, int number, boolean negative, float scale, int sep, float x, float y, int anchor) {
    if (RenderContext.canDraw() && !image.isOutline()) {
      Object key;
      if (text != null) {
        key = keyHolder.setTextKey(image.getPath(), text);
      } else {
        key = keyHolder.setNumericKey(image.getPath(), number, negative);
      }

      NinePanel panel = (NinePanel) ImageMemory.getImage(key);
      if (panel == null) {
        panel = new NinePanel(image, text, number, negative);
        ImageMemory.add(panel);
      }

      panel.lastFrame = Viewport.getFrameCounter();
      boolean identity;
      // scale is compared exactly with 1.0; any other scale or a non-zero position opens a layer.
      if (x == 0.0F && y == 0.0F && scale == 1.0) {
        identity = true;
      } else {
        identity = false;
      }

      if (!identity) {
        RenderContext.flushLayer();
        RenderContext.rotate(x, y, 0.0F);
        RenderContext.translate(scale, scale, 1.0F);
      }

      RenderContext.drawText(panel, image, text, number, negative, sep, anchor);
      if (!identity) {
        RenderContext.finishLayer();
      }
    }
  }

  @Override
  public int size() {
    return sizeBytes;
  }

  @Override
  public void visit(GLStateCache gl) {
    // Frees the objects in handles[4] and handles[0] and drops handles, so the next renderPanel or
    // renderLabel rebuilds the mesh.
    if (handles != null) {
      gl.genNoop(1, handles, 4);
      gl.deleteBuffers(1, handles, 0);
      handles = null;
    }
  }

  public void renderPanel(GLStateCache gl, CachedImage image, float dx, float dy, int edgeMask, boolean swapDims) {
    if (handles == null) {
      buildQuads(gl, image);
    }

    float tx = CachedImage.getEdgeOffset(edgeMask, dx);
    float ty;
    if (swapDims) {
      ty = CachedImage.getCornerOffset(edgeMask, dy);
    } else {
      ty = -CachedImage.getCornerOffset(edgeMask, dy);
    }

    if (tx != 0.0F || ty != 0.0F) {
      gl.setModelPosition(tx, ty, 0.0F);
    }

    // The offsets are the target size minus the stored border sizes: dx 100 with handles[2] of 16
    // gives 84. They go into slot 0 of modelState.
    float offX = dx - (float) handles[2];
    float offY = dy - (float) handles[3];
    modelState.setValues(0, offX, offY, 0.0F, 0.0F);
    // With shaders the values go straight to the matrix. Otherwise modelState is the context only
    // for this draw and is cleared after it.
    if (ShaderManager.isInitialized()) {
      gl.setMatrixValues(0, modelState.values[0]);
      bindBuffers(gl, image);
    } else {
      ShaderManager.setContext(modelState);
      bindBuffers(gl, image);
      ShaderManager.setContext((ModelState) null);
    }
  }

  public void renderLabel(GLStateCache gl, CachedImage image, String text, int number, boolean hasSep, int sep, int edgeMask) {
    if (handles == null) {
      // The mesh from the first build is reused, so these arguments matter only while handles is
      // null. hasSep is passed on as the negative flag.
      if (text == null) {
        buildNumber(gl, image, number, hasSep, sep);
      } else {
        buildText(gl, image, text, sep);
      }
    }

    float offX = CachedImage.getEdgeOffset(edgeMask, (float) handles[2]);
    float offY = CachedImage.getCornerOffset(edgeMask, (float) handles[3]);
    if (offX != 0.0F || offY != 0.0F) {
      gl.setModelPosition(offX, offY, 0.0F);
    }

    bindBuffers(gl, image);
  }

  @Override
  public boolean isReclaimable() {
    // Reclaimable once a frame passes without drawPanel or drawLabel stamping lastFrame.
    return lastFrame < Viewport.getFrameCounter();
  }

  @Override
  public boolean equals(Object obj) {
    boolean result = false;
    if (obj instanceof NinePanel) {
      NinePanel other = (NinePanel) obj;
      // Equality rests on the two hashes alone, not on the key strings. hashCode returns
      // primaryHash, so equal panels hash alike.
      if (primaryHash == other.primaryHash && secondaryHash == other.secondaryHash) {
        result = true;
      } else {
        result = false;
      }
    } else {
      result = false;
    }

    return result;
  }

  @Override
  public int hashCode() {
    return primaryHash;
  }

  @Override
  public void release() {
    sizeBytes = 0;
  }
}
