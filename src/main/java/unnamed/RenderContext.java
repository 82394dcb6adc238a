/*
 * Records draw commands for a frame into pooled Renderer recorders through one static state
 * machine. acquireFrame takes a recorder and reset() restores defaults; each draw method takes a
 * DrawObject from the current frame, fills its slot-specific fields, lets prepareCommand stamp the
 * shared state, and appends it to currentLayer. releaseFrame renders the used passes and moves the
 * frame to freeFrames, acquireFromPool makes it pendingFrame for handleEvent, and releaseCurrent
 * returns it to framePool. loadLayer/popState save and restore the counters of nested layers, and
 * the stencil methods track clip nesting as packed bits in stateBits.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public final class RenderContext {
   /**
    * Read once when the class loads; when true, drawAnimation uses zero speed and updateSizeLimit
    * leaves sizeLimit alone.
    */
   public static final boolean autoTest = GameSettings.getBooleanSetting("AutoTest");
   /**
    * Opaque white RGBA with components on the 0..1 scale used by the color stack.
    */
   public static final float[] unitColor = new float[]{1.0F, 1.0F, 1.0F, 1.0F};
   /**
    * Recorders ready for acquireFrame, which takes the oldest first; the static block seeds two,
    * and releaseCurrent returns rendered pending frames here.
    */
   private static ObjectList framePool = new ObjectList();
   /**
    * Recorders whose recording has ended in releaseFrame; acquireFromPool takes the oldest as
    * pendingFrame, and acquireFrame takes the newest when framePool is empty.
    */
   private static ObjectList freeFrames = new ObjectList();
   /**
    * Monitor for every move of a frame between framePool, freeFrames and pendingFrame.
    */
   private static final Object lock;
   public static ImageSpace screenKey;
   public static ImageSpace postKey;
   private static boolean enabled;
   /**
    * Set through setDisabled; while true, canDraw refuses every guarded draw.
    */
   private static boolean paused;
   /**
    * The combined matrix's m23 captured when depthCount goes from 0 to 1; commands drawn while
    * depth nesting is open use it as edgeRatio. It is saved and restored per nested layer in
    * savedAlpha.
    */
   private static float alphaScale;
   /**
    * Running order counter copied into each command's depth; it advances after each command unless
    * noBatch is set, so commands drawn while noBatch is set share one value.
    */
   private static int batchIndex;
   /**
    * Added below the stencil bits in bankSlot, and by drawFilled and drawNamedText also to the
    * upper frameIndex bits and to priority.
    */
   private static int offset;
   private static int viewId;
   /**
    * Nesting level kept by adjustDepth; while positive, commands on non-depth-pass layers use
    * alphaScale as edgeRatio.
    */
   private static int depthCount;
   /**
    * Copied into tileIndex by prepareCommand; reset sets it to 1.
    */
   private static int timeBase;
   /**
    * Text settings from setTextParams: drawLabel copies the filter, wrap, smooth and align values
    * into generic command fields, and drawGlyph passes the size.
    */
   private static int fontSize;
   private static int textureFilter;
   private static int textureWrap;
   private static boolean smoothEnabled;
   private static int alignMode;
   /**
    * Group id for commands on layers without a depth pass; reset sets 1 and setQuality rejects
    * offscreen layers.
    */
   private static int quality;
   /**
    * Copied into each command's isVisible; when true, batchIndex stops advancing.
    */
   private static boolean noBatch;
   /**
    * Copied into each command's isLocked.
    */
   private static boolean cullingOff;
   /**
    * Guards the pairing of enterBillboard and endBillboard; isBatching reports true while set.
    */
   private static boolean inBillboard;
   /**
    * Whether the scene engine had finished at the last setScene call; canDraw requires it.
    */
   private static boolean ready;
   private static boolean rendering;
   /**
    * Recorder that every command, color array, buffer and pass of the frame in progress comes
    * from.
    */
   private static Renderer currentFrame;
   /**
    * A recorded frame waiting for handleEvent; acquireFromPool fills it only while it is empty, so
    * there is at most one.
    */
   private static Renderer pendingFrame;
   private static int frameMarker;
   private static Effect2 currentScene;
   /**
    * Created lazily by getShader and copied into each command's state until clearCachedShader.
    */
   private static ModelState cachedShader;
   /**
    * Shader created in reset under the name "standard"; pushBillboard assigns it to its copy
    * command.
    */
   private static ModelState defaultShader;
   private static String currentLabel;
   /**
    * Nesting depth of loadLayer; savedAlpha and layerStack hold four levels and stateStack four
    * groups of four ints.
    */
   private static int stackDepth;
   private static float[] savedAlpha;
   /**
    * Top of indexStack; the entry it points to becomes each command's priority.
    */
   private static int stateIndex;
   private static int[] stateStack;
   private static int sizeLimit;
   /**
    * Packed stencil state built by setStencilState and shifted left by six into bankSlot.
    */
   private static int stateBits;
   private static RenderPass currentLayer;
   private static RenderPass[] layerStack;
   private static int[] indexStack;
   private static int slotIndex;
   /**
    * Six one-element argument arrays that getPaint reuses round robin instead of allocating per
    * call.
    */
   private static Variant[][] paintPool;
   /**
    * Stack of RGBA arrays, sixteen deep; entry 0 is the opaque white base set by reset, and each
    * level multiplies the one below.
    */
   private static float[][] colorStack;
   private static int colorDepth;
   /**
    * Clip rectangle as x, y, width and height, written by drawClipRect.
    */
   private static float[] clipRect;
   /**
    * Per stencil level, one unit of that level's six-bit field in stateBits (1<<18, 1<<12, 1<<6
    * and 1 after reset).
    */
   private static int[] defaultSettings;
   /**
    * Pass counter per stencil level; it is incremented when a level opens, so the packed state of
    * a reopened level differs from its predecessor.
    */
   private static int[] passCount;
   private static int stencilDepth;
   /**
    * Stencil reference value of each open level, assigned by pushStencil.
    */
   private static int[] stencilRef;
   /**
    * Scratch matrix for getWorldMatrix and drawAnimation; its contents do not survive the next
    * call.
    */
   private static Matrix4 viewMatrix;
   /**
    * Shared scratch camera configured from a light value by loadLayer, loadPaint and
    * drawWithPaint.
    */
   private static Camera lightCamera;
   /**
    * Scratch vectors for direction and scale math; callers do not hold them across calls.
    */
   private static Vector3 tmpVectorA;
   private static Vector3 tmpVectorB;

   /**
    * Emits a slot 53 command carrying the innermost level's stencil reference. The command keeps
    * the current stateBits because it is stamped before the state is switched back to mode 2. At
    * least one level must be open, because stencilDepth 0 indexes -1.
    */
   public static void stencilTest() {
      if(canDraw()) {
         DrawObject command = obtainCommand();
         command.slotNumber = 53;
         command.vertexCount = stencilRef[stencilDepth - 1];
         prepareCommand(command);
         setStencilState(2);
         currentLayer.addEntry(command);
      }
   }

   /**
    * Creates the shader on first use from the current frame and returns the same one until
    * clearCachedShader.
    */
   public static ModelState getShader() {
      ModelState state;
      if(cachedShader == null) {
         ModelState created = currentFrame.nextState();
         cachedShader = created;
         state = created;
      } else {
         state = cachedShader;
      }

      return state;
   }

   public static int getQuality() {
      return quality;
   }

   /**
    * Never drops the base white entry, whereas popState decrements without a check.
    */
   public static void popColor() {
      if(colorDepth > 1) {
         --colorDepth;
      }

   }

   public static float[] currentColor() {
      return colorStack[colorDepth - 1];
   }

   /**
    * Pushes the layer transform; finishLayer pops it, and enterBillboard/endBillboard use the
    * pair.
    */
   public static void flushLayer() {
      currentLayer.pushTransform();
   }

   public static int currentIndex() {
      return indexStack[stateIndex];
   }

   public static int getOffset() {
      return offset;
   }

   public static int getLayerId() {
      // Combines capacity and layerKey in decimal, e.g. capacity 3 and key 7 give 307; distinct
      // only while layerKey stays below 100.
      return currentLayer.capacity * 100 + currentLayer.layerKey;
   }

   /**
    * No underflow check; each call must match an earlier pushIndex.
    */
   public static void popIndex() {
      --stateIndex;
   }

   public static void clearCachedShader() {
      cachedShader = null;
   }

   /**
    * Combines the layer's baseMatrix and combinedMatrix, passing the shared viewMatrix scratch as
    * the destination argument.
    */
   public static Matrix4 getWorldMatrix() {
      return currentLayer.baseMatrix.multiplyInto(currentLayer.combinedMatrix, viewMatrix);
   }

   public static Effect2 getScene() {
      return currentScene;
   }

   /**
    * Opens a nested layer on the named pass and returns it. With a light, a type 4 value is
    * rendered as a composite effect into the light camera, and any other value is loaded directly,
    * at zoom 1 and the target's pixel size; without a light only the viewport is sized. It then
    * pushes a white color level and saves the counters, so popState must follow.
    */
   public static RenderPass loadLayer(String name, Variant light) {
      RenderPass pass = currentFrame.addSprite(name);
      int width = pass.renderTarget.getWidth();
      int height = pass.renderTarget.getHeight();
      if(light != null) {
         if(light.getType() == 4) {
            lightCamera.renderEffect((CompositeEffect)light.getObject(), false);
         } else {
            lightCamera.fromValue(light);
         }

         lightCamera.setZoom(1.0F);
         pass.setupWithStateAndSize(lightCamera, width, height);
      } else {
         pass.setupViewport(width, height);
      }

      // Saves the parent's captured depth z so popState can restore it.
      savedAlpha[stackDepth] = alphaScale;
      float[] color = currentFrame.nextFloatArray();

      for(int i = 0; i < 4; ++i) {
         color[i] = 1.0F;
      }

      colorStack[colorDepth++] = color;
      // each stack level saves four ints: depth count, batch index, offset and state index
      int index = stackDepth * 4;
      stateStack[index++] = depthCount;
      stateStack[index++] = batchIndex;
      stateStack[index++] = offset;
      stateStack[index] = stateIndex;
      // The nested layer orders its commands from zero, independent of the parent.
      offset = 0;
      batchIndex = 0;
      depthCount = 0;
      // Moves to a fresh index slot so the parent's entry survives the nested layer.
      ++stateIndex;
      indexStack[stateIndex] = 0;
      layerStack[stackDepth] = currentLayer;
      currentLayer = pass;
      ++stackDepth;
      return currentLayer;
   }

   public static SpriteDef getRenderTarget() {
      return currentFrame.nextDef();
   }

   public static ByteBuffer getBuffer(int size) {
      return currentFrame.allocBytes(size);
   }

   /**
    * Disables the factor by zeroing m31 when far does not exceed near.
    */
   public static void setFogRange(float near, float far) {
      Matrix4 matrix = currentLayer.offsetMatrix;
      if(far <= near) {
         matrix.m31 = 0.0F;
      } else {
         // Measures height along the view direction. With position y 10, a straight-down
         // direction, near 2 and far 8, nearHeight is 8, the far height is 2 and range is 6.
         Vector3 target = currentLayer.viewportState.getTarget();
         Vector3 position = currentLayer.viewportState.getPosition();
         tmpVectorA.copyFrom(target).subtract(position);
         tmpVectorA.normalize();
         tmpVectorB.copyFrom(tmpVectorA);
         float nearHeight = tmpVectorB.scale(near).add(position).y;
         float range = nearHeight - tmpVectorA.scale(far).add(position).y;
         // Column 1 gets a = nearHeight/range and b = -1/range, so a + b*y equals 0 at the near
         // height and 1 at the far height.
         matrix.setColumnValues(1, nearHeight / range, -1.0F / range, 0.0F, 1.0F);
      }

   }

   /**
    * Sets the frame clear color from 0..255 components scaled by 1/255 (128 gives about 0.502);
    * clear alpha is left as is.
    */
   public static void setColor3(float red, float green, float blue) {
      float[] clear = currentFrame.clearColor;
      clear[0] = red * 0.003921569F;
      clear[1] = green * 0.003921569F;
      clear[2] = blue * 0.003921569F;
   }

   /**
    * Applies rotate with all four arguments to the layer's combined matrix; no color is touched.
    */
   public static void setColor4(float x, float y, float z, float w) {
      currentLayer.combinedMatrix.rotate(x, y, z, w);
   }

   /**
    * Uses the slot number as given, whereas setLayer maps to odd slots and loadPaint to even ones.
    */
   public static void setViewport(int layer, int frame) {
      currentLayer = currentFrame.setSpriteFrame(layer, frame);
   }

   /**
    * Stamps the shared render state on a command; every draw path calls it before addEntry, and
    * some override fields afterwards.
    */
   public static void prepareCommand(DrawObject command) {
      // Layer key in the upper 16 bits above the frame serial, e.g. key 3 and serial 5 give
      // 196613.
      command.frameIndex = (currentLayer.layerKey << 16) + Effect2.getFrameSerial();
      command.bankSlot = (stateBits << 6) + offset;
      command.isVisible = noBatch;
      command.isLocked = cullingOff;
      command.state = cachedShader;
      command.isActive = false;
      command.transform.set(getCurrentMatrix());
      // Refers to the top color array itself; later pushes allocate new arrays, so this entry is
      // not modified.
      command.matrixValues = colorStack[colorDepth - 1];
      command.isDirty = false;
      command.drawOrder = sizeLimit;
      int group;
      // Depth-pass layers always get group 0, and all other layers get quality.
      if(!currentLayer.useDepthPass && quality != 0) {
         group = quality;
      } else {
         group = 0;
      }

      command.groupId = group;
      command.priority = currentIndex();
      command.tickCount = 2;
      command.tileIndex = timeBase;
      command.depth = batchIndex;
      // Non-depth-pass layers get alphaScale while depth nesting is open, and otherwise their own
      // transform's z translation.
      if(!currentLayer.useDepthPass) {
         if(depthCount > 0) {
            command.edgeRatio = alphaScale;
         } else {
            command.edgeRatio = command.transform.m23;
         }
      }

      if(!noBatch) {
         ++batchIndex;
      }

   }

   /**
    * Negates the first three entries of column 1, mirroring the transform's local y axis; text,
    * label and tile draws use it when isBatching is false.
    */
   public static void negateMatrix(Matrix4 matrix) {
      matrix.m01 = -matrix.m01;
      matrix.m11 = -matrix.m11;
      matrix.m21 = -matrix.m21;
   }

   /**
    * Queued without a canDraw check, unlike the primitive draws.
    */
   public static void drawSprite(TextArea area, int vertexCount, int anchorX) {
      DrawObject command = obtainCommand();
      command.slotNumber = 32;
      command.userData = area;
      command.vertexCount = vertexCount;
      command.anchorX = anchorX;
      prepareCommand(command);
      currentLayer.addEntry(command);
   }

   /**
    * Acts only on a pass that drawWithPaint linked as parentBatch; the mask comes from the name
    * stored by setCurrentLabel.
    */
   public static void setLabel(String backdropName) {
      RenderPass parent = currentLayer.parentBatch;
      if(parent != null) {
         parent.backdrop = ImageSpace.get(backdropName);
         parent.maskSource = CachedImage.load(currentLabel);
      }

   }

   public static void setEnabled(boolean value) {
      enabled = value;
   }

   /**
    * Opens a stencil level: the pass counter is bumped before pushStencil raises stencilDepth, so
    * the mode 0 bits include the new level. Commands stamped afterwards carry mode 1.
    */
   public static void stencilWrite() {
      if(canDraw()) {
         DrawObject command = obtainCommand();
         command.slotNumber = 52;
         ++passCount[stencilDepth];
         pushStencil(command);
         setStencilState(0);
         prepareCommand(command);
         setStencilState(1);
         currentLayer.addEntry(command);
      }
   }

   public static void markRendering() {
      rendering = true;
   }

   /**
    * Stores size times the largest axis scale, e.g. 64 with scale (0.5, 2, 1) gives 128; in every
    * other case the previous value stays.
    */
   public static void updateSizeLimit(int size) {
      if(Viewport.getQuality() >= 1 && !currentLayer.useDepthPass && !autoTest) {
         currentLayer.combinedMatrix.getScaleInto(tmpVectorA);
         sizeLimit = (int)((float)size * Math.max(Math.max(tmpVectorA.x, tmpVectorA.y), tmpVectorA.z));
      }

   }

   // packs the pass counts of the active stencil levels, six bits each, followed by the mode
   private static void setStencilState(int mode) {
      int count = stencilDepth;
      // Closing includes the level just removed by stencilEnd or drawClipRect.
      if(mode == 3) {
         count = stencilDepth + 1;
      }

      // Level 0 lands in bits 18..23, level 1 in 12..17 and so on, with the mode in the next
      // field. Depth 1 with count 2 and mode 1 gives 2<<18 | 1<<12 = 528384.
      int shift = 18;
      stateBits = 0;

      for(int i = 0; i < count; ++i) {
         stateBits |= passCount[i] << shift;
         shift -= 6;
      }

      stateBits += mode << shift;
      if(mode == 3) {
         // Adds three units to the closed level's field, since defaultSettings holds one unit per
         // level.
         stateBits += defaultSettings[stencilDepth] * mode;
      }

   }

   public static boolean isRendering() {
      return rendering;
   }

   public static boolean isEnabled() {
      return enabled;
   }

   public static int getViewId() {
      return viewId;
   }

   public static Matrix4 getPendingMatrix() {
      return currentLayer.orthoMatrix;
   }

   /**
    * Undoes one loadLayer, including its color level; requires an open layer and assumes color
    * pushes inside it were balanced.
    */
   public static void popState() {
      --stackDepth;
      alphaScale = savedAlpha[stackDepth];
      --colorDepth;
      int index = stackDepth * 4;
      depthCount = stateStack[index++];
      batchIndex = stateStack[index++];
      offset = stateStack[index++];
      stateIndex = stateStack[index];
      currentLayer = layerStack[stackDepth];
   }

   /**
    * Closes one level, never going below zero; the command is stamped with mode 3 and later
    * commands with mode 2.
    */
   public static void stencilEnd() {
      if(canDraw()) {
         DrawObject command = obtainCommand();
         command.slotNumber = 54;
         if(stencilDepth > 0) {
            --stencilDepth;
         }

         setStencilState(3);
         prepareCommand(command);
         setStencilState(2);
         currentLayer.addEntry(command);
      }
   }

   public static int getTimeBase() {
      return timeBase;
   }

   /**
    * Moves the nesting count by one and returns it; there is no check against going negative.
    */
   public static int adjustDepth(boolean enter) {
      int step = 1;
      if(!enter) {
         step = -1;
      }

      depthCount = step + depthCount;
      // On the first entry on a non-depth-pass layer, the current z translation is captured so
      // every nested command shares one edgeRatio.
      if(enter && depthCount == 1 && !currentLayer.useDepthPass) {
         alphaScale = currentLayer.combinedMatrix.m23;
      }

      if(!noBatch) {
         ++batchIndex;
      }

      return depthCount;
   }

   /**
    * Applies scale with the three factors to the combined matrix; enterBillboard passes (1, -1, 1)
    * to flip y.
    */
   public static void translate(float x, float y, float z) {
      currentLayer.combinedMatrix.scale(x, y, z);
   }

   /**
    * indexStack holds 64 entries.
    */
   public static void pushIndex(int index) {
      ++stateIndex;
      indexStack[stateIndex] = index;
   }

   /**
    * Compares the frame's object cursor with the snapshot taken by markFrame.
    */
   public static boolean hasFrameChanged() {
      boolean changed;
      if(frameMarker != currentFrame.objectCursor) {
         changed = true;
      } else {
         changed = false;
      }

      return changed;
   }

   public static Matrix4 getCurrentMatrix() {
      return currentLayer.combinedMatrix;
   }

   public static int getSizeLimit() {
      return sizeLimit;
   }

   /**
    * True inside a billboard, while depth nesting is open, or on a depth-pass layer.
    */
   public static boolean isBatching() {
      boolean batching;
      if(!inBillboard && depthCount <= 0 && !currentLayer.useDepthPass) {
         batching = false;
      } else {
         batching = true;
      }

      return batching;
   }

   /**
    * Valid only between acquireFrame and releaseFrame, since it draws from currentFrame.
    */
   public static DrawObject obtainCommand() {
      return currentFrame.nextObject();
   }

   public static FloatBuffer getFloatBuffer(int size) {
      return currentFrame.allocFloats(size);
   }

   /**
    * Column 0 gets a = far/range and b = -1/range, so a + b*z is 1 at near and 0 at far; near 10
    * and far 50 give 1.25 and -0.025.
    */
   public static void setDepthRange(float near, float far) {
      Matrix4 matrix = currentLayer.offsetMatrix;
      if(far <= near) {
         matrix.m30 = 0.0F;
      } else {
         float range = far - near;
         matrix.setColumnValues(0, far / range, -1.0F / range, 0.0F, 1.0F);
      }

   }

   /**
    * Writes 0..255 components scaled by 1/255 into column 2 of the offset matrix, with 0 as the
    * fourth value.
    */
   public static void setScale(float red, float green, float blue) {
      currentLayer.offsetMatrix.setColumnValues(2, red * 0.003921569F, green * 0.003921569F, 0.003921569F * blue, 0.0F);
   }

   /**
    * Scales rgb by 1/255 and alpha by 1/1000, so alpha is given on a 0..1000 scale.
    */
   public static void setTint(float red, float green, float blue, float alpha) {
      currentLayer.alphaState.set(0.003921569F * red, 0.003921569F * green, 0.003921569F * blue, 0.001F * alpha);
   }

   public static void drawQuad(float offsetY, float alphaValue, float lineWeight, float angle, float fadeWeight, float zoomLevel) {
      if(canDraw()) {
         DrawObject command = obtainCommand();
         command.slotNumber = 12;
         command.offsetY = offsetY;
         command.alphaValue = alphaValue;
         command.lineWeight = lineWeight;
         command.angle = angle;
         command.fadeWeight = fadeWeight;
         command.zoomLevel = zoomLevel;
         prepareCommand(command);
         currentLayer.addEntry(command);
      }
   }

   public static void drawLine(float offsetY, float alphaValue, float lineWeight, float angle, boolean flipped) {
      if(canDraw()) {
         DrawObject command = obtainCommand();
         command.slotNumber = 10;
         command.offsetY = offsetY;
         command.alphaValue = alphaValue;
         command.lineWeight = lineWeight;
         command.angle = angle;
         command.isFlipped = flipped;
         prepareCommand(command);
         currentLayer.addEntry(command);
      }
   }

   public static void drawPolygon(float offsetY, float alphaValue, int vertexCount, int anchorX, int stepIndex, boolean flipped) {
      if(canDraw()) {
         DrawObject command = obtainCommand();
         command.slotNumber = 11;
         command.offsetY = offsetY;
         command.alphaValue = alphaValue;
         command.vertexCount = vertexCount;
         command.anchorX = anchorX;
         command.stepIndex = stepIndex;
         command.isFlipped = flipped;
         prepareCommand(command);
         currentLayer.addEntry(command);
      }
   }

   /**
    * Multiplies the top level by a palette color; a negative index keeps rgb and a negative alpha
    * keeps alpha, e.g. 0.5 times 0.4 gives 0.2. The stack holds sixteen levels.
    */
   public static void pushColor(int colorIndex, float alpha) {
      float[] next = currentFrame.nextFloatArray();
      float[] previous = colorStack[colorDepth - 1];
      if(colorIndex >= 0) {
         Color2 color = GameSettings.getColor(colorIndex);
         next[0] = previous[0] * color.red;
         next[1] = previous[1] * color.green;
         float previousBlue = previous[2];
         next[2] = color.blue * previousBlue;
      } else {
         next[0] = previous[0];
         next[1] = previous[1];
         next[2] = previous[2];
      }

      if(alpha >= 0.0F) {
         next[3] = previous[3] * alpha;
      } else {
         next[3] = previous[3];
      }

      colorStack[colorDepth++] = next;
   }

   /**
    * Selects odd slot 2n+1 and sets up the full viewport the first time the slot is used.
    */
   public static void setLayer(int layer, int frame) {
      currentLayer = currentFrame.setSpriteFrame(layer * 2 + 1, frame);
      if(!currentLayer.drawn) {
         currentLayer.setupFullViewport();
      }

   }

   /**
    * A negative red keeps the previous rgb and ignores green and blue; otherwise each 0..255 value
    * scales its channel, e.g. 51 gives 0.2 times the previous value.
    */
   public static void pushScaledColor(int red, int green, int blue, float alpha) {
      float[] next = currentFrame.nextFloatArray();
      float[] previous = colorStack[colorDepth - 1];
      if(red >= 0) {
         next[0] = previous[0] * (float)red * 0.003921569F;
         next[1] = previous[1] * (float)green * 0.003921569F;
         next[2] = previous[2] * (float)blue * 0.003921569F;
      } else {
         next[0] = previous[0];
         next[1] = previous[1];
         next[2] = previous[2];
      }

      if(alpha >= 0.0F) {
         next[3] = previous[3] * alpha;
      } else {
         next[3] = previous[3];
      }

      colorStack[colorDepth++] = next;
   }

   public static void setTextParams(int size, int filter, int wrap, boolean smooth, int align) {
      fontSize = size;
      textureFilter = filter;
      textureWrap = wrap;
      smoothEnabled = smooth;
      alignMode = align;
   }

   /**
    * Selects even slot 2n at frame 0 and overwrites the top index entry instead of pushing one.
    * The light is applied only when the scene engine has finished, at the viewport's zoom rather
    * than zoom 1.
    */
   public static void loadPaint(int layer, int index, Variant light) {
      currentLayer = currentFrame.setSpriteFrame(layer * 2, 0);
      indexStack[stateIndex] = index;
      if(light != null && currentScene.getHost().getEngine().isFinished()) {
         if(light.getType() == 4) {
            lightCamera.renderEffect((CompositeEffect)light.getObject(), false);
         } else {
            lightCamera.fromValue(light);
         }

         lightCamera.setZoom(Viewport.getZoom());
         currentLayer.setupWithState(lightCamera);
      }

   }

   /**
    * After stamping, the color is reset to the base white and the shader cleared, so the
    * composited pass is not tinted by the current stack.
    */
   public static void drawLayer(RenderPass pass, int vertexCount) {
      if(canDraw()) {
         DrawObject command = obtainCommand();
         command.slotNumber = 60;
         command.userData = pass;
         command.vertexCount = vertexCount;
         prepareCommand(command);
         command.matrixValues = colorStack[0];
         command.state = null;
         currentLayer.addEntry(command);
      }
   }

   /**
    * Queues an animated mesh. At viewport quality 0, type 4 sprites whose name contains "twist"
    * are skipped and other type 4 sprites are drawn as type 0.
    */
   public static void drawAnimation(Mesh mesh, int vertexCount, int anchorX, SpriteDef sprite, float speed) {
      int type = sprite.typeId;
      if(type == 4 && Viewport.getQuality() == 0) {
         if(sprite.name.indexOf("twist") >= 0) {
            return;
         }

         type = 0;
      }

      float step = 0.0F;
      if(!autoTest) {
         step = speed;
      }

      // Per-frame step, e.g. speed 100 at 50 frames per second gives about 0.02.
      step = 0.010001F * step / GameSettings.getIntSetting("FramesPerSecond");
      DrawObject command = obtainCommand();
      command.slotNumber = 40;
      command.userData = mesh;
      command.buffer = sprite;
      command.vertexCount = vertexCount;
      command.anchorX = anchorX;
      command.offsetY = step;
      prepareCommand(command);
      // Checks the sprite's own type, so the dirty flag applies even after a type 4 demotion.
      if(sprite.typeId == 1) {
         command.isDirty = currentLayer.dirty;
      }

      Vector3 position;
      switch(type) {
         // Adds the camera position to the world translation and places the result after the
         // layer's model-view matrix, with a fixed priority of -95.
         case 3:
            position = getDrawCamera().getPosition();
            viewMatrix.set(getWorldMatrix());
            viewMatrix.m03 += position.x;
            viewMatrix.m13 += position.y;
            viewMatrix.m23 = position.z + viewMatrix.m23;
            command.transform.set(currentLayer.modelViewMatrix);
            command.transform.multiply(viewMatrix);
            command.priority = -95;
            break;
         case 4:
            pushBillboard();
            command.priority += currentLayer.sortIndex;
            break;
      }

      // Forced to quality even on depth-pass layers, unlike prepareCommand.
      command.groupId = quality;
      // Opaque sprites whose frame count differs from 2 use tile 0 and the sprite's frame count;
      // all others use timeBase.
      if(!(command.matrixValues[3] < 1.0F) && sprite.frameCount != 2) {
         command.tileIndex = 0;
         command.tickCount = sprite.frameCount;
      } else {
         command.tileIndex = timeBase;
      }

      currentLayer.addEntry(command);
   }

   /**
    * For commands the caller built and filled itself.
    */
   public static void submit(DrawObject command) {
      prepareCommand(command);
      currentLayer.addEntry(command);
   }

   /**
    * Recomputes the combined matrix from the layer's model-view matrix and the given matrix.
    */
   public static void applyMatrix(Matrix4 matrix) {
      currentLayer.modelViewMatrix.multiplyInto(matrix, currentLayer.combinedMatrix);
   }

   public static void drawIndices(ObjectList points, boolean flipped) {
      if(canDraw()) {
         DrawObject command = obtainCommand();
         command.slotNumber = 13;
         // The vertex count is the value Shapes.writePoints returns for the list.
         command.vertexCount = Shapes.writePoints(points);
         command.isFlipped = flipped;
         prepareCommand(command);
         currentLayer.addEntry(command);
      }

   }

   public static void setParams(Quaternion rotation) {
      currentLayer.combinedMatrix.multiplyWith(rotation);
   }

   /**
    * False when there is no layer or its camera has not been set up for drawing yet.
    */
   public static boolean intersects(Vector3 from, Vector3 to) {
      boolean result;
      if(currentLayer != null && currentLayer.drawn) {
         result = currentLayer.cameraState.intersectsBox(from, to);
      } else {
         result = false;
      }

      return result;
   }

   public static boolean hitTest(Vector3 point, float radius) {
      boolean result;
      if(currentLayer != null && currentLayer.drawn) {
         result = currentLayer.cameraState.intersectsSphere(point, radius);
      } else {
         result = false;
      }

      return result;
   }

   public static void drawImage(NinePanel panel, CachedImage image, float offsetY, float alphaValue, int vertexCount) {
      DrawObject command = obtainCommand();
      command.slotNumber = 21;
      command.userData = image;
      command.buffer = panel;
      // Follows isBatching, the same test that decides y mirroring for text.
      command.isFlipped = isBatching();
      command.offsetY = offsetY;
      command.alphaValue = alphaValue;
      command.vertexCount = vertexCount;
      prepareCommand(command);
      currentLayer.addEntry(command);
   }

   public static void drawText(NinePanel panel, CachedImage image, String text, int vertexCount, boolean flipped, int anchorX, int stepIndex) {
      DrawObject command = obtainCommand();
      command.slotNumber = 20;
      command.userData = image;
      command.buffer = panel;
      command.cachedData = text;
      command.isFlipped = flipped;
      command.vertexCount = vertexCount;
      command.anchorX = anchorX;
      command.stepIndex = stepIndex;
      prepareCommand(command);
      if(!isBatching()) {
         negateMatrix(command.transform);
      }

      currentLayer.addEntry(command);
   }

   public static void drawTexturedShape(TextArea area, CachedImage image, int vertexCount, int anchorX) {
      DrawObject command = obtainCommand();
      command.slotNumber = 30;
      command.userData = area;
      command.buffer = image;
      command.vertexCount = vertexCount;
      command.anchorX = anchorX;
      prepareCommand(command);
      currentLayer.addEntry(command);
   }

   public static void drawShape(TextArea area, int vertexCount, int anchorX) {
      DrawObject command = obtainCommand();
      command.slotNumber = 31;
      command.userData = area;
      command.vertexCount = vertexCount;
      command.anchorX = anchorX;
      prepareCommand(command);
      currentLayer.addEntry(command);
   }

   /**
    * Pooled scenes are ignored, so the previous scene and ready flag stay.
    */
   public static void setScene(Effect2 scene) {
      if(!scene.isPooled()) {
         ready = scene.getHost().getEngine().isFinished();
         currentScene = scene;
      }

   }

   /**
    * Forwards to the current frame's effect list.
    */
   public static void renderBatch(AnimationClip clip, int index, ObjectList list) {
      clip.applyEvents(currentFrame.effects, index, list);
   }

   public static void renderGroup(Composite composite, int index, ObjectList list) {
      composite.runPartCommands(currentFrame.effects, index, list);
   }

   /**
    * Queues the emitter; with the overlay flag set, it also makes sure the layer has its post copy
    * and adds a flipped command with tile 1 that sorts after that copy.
    */
   public static void drawEffectDual(ParticleEmitter emitter, CachedImage image, int vertexCount, boolean withOverlay) {
      DrawObject command = obtainCommand();
      command.slotNumber = 42;
      command.userData = emitter;
      command.buffer = image;
      command.isFlipped = false;
      command.vertexCount = vertexCount;
      prepareCommand(command);
      currentLayer.addEntry(command);
      if(withOverlay) {
         pushBillboard();
         DrawObject overlay = obtainCommand();
         overlay.slotNumber = 42;
         overlay.userData = emitter;
         overlay.buffer = image;
         overlay.isFlipped = true;
         overlay.vertexCount = vertexCount;
         prepareCommand(overlay);
         overlay.tileIndex = 1;
         overlay.priority += currentLayer.sortIndex;
         currentLayer.addEntry(overlay);
      }

   }

   public static void drawEffect(ParticleEmitter emitter, CachedImage image, int vertexCount, int size) {
      DrawObject command = obtainCommand();
      command.slotNumber = 41;
      command.userData = emitter;
      command.buffer = image;
      command.vertexCount = vertexCount;
      // The size limit applies to this one command and is restored before the next.
      int savedLimit = sizeLimit;
      updateSizeLimit(size);
      prepareCommand(command);
      sizeLimit = savedLimit;
      currentLayer.addEntry(command);
   }

   public static void drawLabel(FontRenderer font, String text, int vertexCount, int frameTotal) {
      DrawObject command = obtainCommand();
      command.slotNumber = 33;
      command.userData = font;
      command.buffer = text;
      command.vertexCount = vertexCount;
      command.anchorX = textureFilter;
      command.stepIndex = textureWrap;
      command.isFlipped = smoothEnabled;
      command.layerIndex = alignMode;
      command.frameTotal = frameTotal;
      prepareCommand(command);
      if(!isBatching()) {
         negateMatrix(command.transform);
      }

      currentLayer.addEntry(command);
   }

   public static void drawBox(CachedImage image, float x, float y, float width, float height, int mode) {
      NinePanel.drawPanel(image, x, y, width, height, mode);
   }

   public static void drawTile(CachedImage image, int vertexCount) {
      // Skipped for outline images, when drawing is not allowed, or when the top alpha is below
      // 0.001.
      if(!image.isOutline() && canDraw() && !(currentColor()[3] < 0.001F)) {
         DrawObject command = obtainCommand();
         command.slotNumber = 22;
         command.userData = image;
         command.vertexCount = vertexCount;
         prepareCommand(command);
         if(!isBatching()) {
            negateMatrix(command.transform);
         }

         currentLayer.addEntry(command);
      }

   }

   public static void drawTextured(CachedImage image, String text, int index, boolean flag, float value, int count, float x, float y, int mode) {
      NinePanel.drawLabel(image, text, index, flag, value, count, x, y, mode);
   }

   public static void drawRect(Terrain terrain, float x, float y, float width, float height) {
      currentLayer.geometryBuffer.addSprite(terrain, x, y, width, height);
   }

   public static void setCurrentLabel(String label) {
      currentLabel = label;
   }

   public static void drawSymbol(String name, float offsetY, float alphaValue, int vertexCount, int anchorX, int stepIndex, int layerIndex, int frameTotal) {
      if(canDraw()) {
         DrawObject command = obtainCommand();
         command.slotNumber = 61;
         command.userData = ImageSpace.get(name);
         command.offsetY = offsetY;
         command.alphaValue = alphaValue;
         command.isFlipped = isBatching();
         command.vertexCount = vertexCount;
         command.anchorX = anchorX;
         command.stepIndex = stepIndex;
         command.layerIndex = layerIndex;
         command.frameTotal = frameTotal;
         prepareCommand(command);
         currentLayer.addEntry(command);
      }

   }

   /**
    * Drawn immediately by the font renderer for viewId instead of being queued.
    */
   public static void drawGlyph(String text, int index, float x, float y, int color) {
      if(canDraw()) {
         FontRenderer.getInstance(viewId).drawTextAt(text, index, x, y, color, fontSize);
      }

   }

   /**
    * Sets up a shadow-style pass lit by a parallel light; it does nothing at viewport quality 0,
    * and light must not be null.
    */
   public static void drawWithPaint(String name, Variant light) {
      int currentQuality = Viewport.getQuality();
      if(currentQuality != 0) {
         if(light.getType() == 4) {
            lightCamera.renderEffect((CompositeEffect)light.getObject(), true);
         } else {
            lightCamera.fromValue(light);
         }

         if(lightCamera.getFov() > 0.0F) {
            throw new RuntimeException("Light must be parallel mode");
         }

         lightCamera.setZoom(1.0F);
         RenderPass pass = currentFrame.addSprite(name);
         float width = (float)pass.renderTarget.getWidth();
         float height = (float)pass.renderTarget.getHeight();
         float scale;
         // The smaller target side over 1024 sets the scale; a 2048x1024 target with custom 0
         // equal to 2 gives size 2 and a 1024x512 setup.
         if(width > height) {
            scale = height;
         } else {
            scale = width;
         }

         scale /= 1024.0F;
         float size = lightCamera.getCustom(0) * scale;
         float second = lightCamera.getCustom(1);
         float third = lightCamera.getCustom(2);
         float extent = lightCamera.getCustom(3) * scale;
         pass.setupWithStateAndSize(lightCamera, (int)(width / size), (int)(height / size));
         pass.viewMatrix.set(pass.orthoMatrix);
         pass.viewMatrix.multiply(pass.modelViewMatrix);
         pass.projectionMatrix.setColumnValues(0, extent / width, extent / height, size, second);
         pass.projectionMatrix.setColumnValues(1, third, 0.0F, 0.0F, 0.0F);
         Vector3 target = currentLayer.viewportState.getTarget();
         Vector3 position = currentLayer.viewportState.getPosition();
         tmpVectorA.copyFrom(target).subtract(position);
         tmpVectorA.normalize();
         // Column 2 gets the unit view direction of the current layer's camera.
         pass.projectionMatrix.setColumn(2, tmpVectorA);
         currentLayer.dirty = true;
         // The pass linked here is the one setLabel configures; the dirty flag feeds drawAnimation
         // for sprites of type 1.
         currentLayer.parentBatch = pass;
      }

   }

   public static void drawNamedText(String sourceName, String targetName) {
      if(canDraw()) {
         DrawObject command = obtainCommand();
         command.slotNumber = 63;
         ImageSpace source;
         if(sourceName != null) {
            source = ImageSpace.get(sourceName);
         } else {
            source = currentLayer.renderTarget;
         }

         command.userData = source;
         command.buffer = ImageSpace.get(targetName);
         prepareCommand(command);
         // Pushes the offset into the upper frameIndex bits and into priority, on top of
         // prepareCommand's values.
         command.frameIndex += offset << 16;
         command.priority += offset;
         currentLayer.addEntry(command);
      }

   }

   public static void setDisabled(boolean disabled) {
      paused = disabled;
   }

   /**
    * Rejects nesting and depth-pass layers. It pushes the transform, orients it toward the draw
    * camera, then flips y; endBillboard pops it.
    */
   public static void enterBillboard(boolean horizontal, boolean vertical) {
      if(inBillboard || currentLayer.useDepthPass) {
         throw new ScriptException("Could not enter billboard");
      } else {
         inBillboard = true;
         flushLayer();
         ValueUtil.applyBillboard(getDrawCamera(), getCurrentMatrix(), horizontal, vertical);
         translate(1.0F, -1.0F, 1.0F);
      }
   }

   /**
    * Renders the pending frame if there is one; pendingFrame stays set until releaseCurrent.
    */
   public static boolean handleEvent(GLStateCache cache) {
      boolean handled;
      if(pendingFrame != null) {
         pendingFrame.render(cache);
         handled = true;
      } else {
         handled = false;
      }

      return handled;
   }

   public static boolean isOffscreen() {
      return currentLayer.useDepthPass;
   }

   /**
    * Prefers returned frames, oldest first, then the newest finished frame, and resets all state
    * for the new frame.
    */
   public static void acquireFrame() {
      synchronized(lock) {
         if(framePool.size() > 0) {
            currentFrame = (Renderer)framePool.removeAt(0);
         } else {
            currentFrame = (Renderer)freeFrames.removeLast();
         }
      }

      reset();
   }

   public static void setCulling(boolean culling) {
      cullingOff = culling;
   }

   public static void setViewId(int id) {
      viewId = id;
   }

   /**
    * Flushes geometry before rendering each used slot that has commands, then hands the frame to
    * freeFrames and drops the scene.
    */
   public static void releaseFrame() {
      for(int i = 0; i < currentFrame.spriteCursor; ++i) {
         RenderPass pass = currentFrame.slots[i];
         if(pass.commandList.size() > 0) {
            pass.geometryBuffer.flush();
            pass.render();
            pass.markMergeable();
         }
      }

      synchronized(lock) {
         freeFrames.add(currentFrame);
      }

      currentScene = null;
   }

   public static void setTimeBase(int base) {
      timeBase = base;
   }

   /**
    * Takes the oldest finished frame, only when no other frame is pending.
    */
   public static boolean acquireFromPool() {
      synchronized(lock) {
         boolean acquired;
         if(pendingFrame == null && freeFrames.size() > 0) {
            pendingFrame = (Renderer)freeFrames.removeFirst();
            acquired = true;
         } else {
            acquired = false;
         }

         return acquired;
      }
   }

   public static void reset() {
      screenKey = ImageSpace.get("screen");
      postKey = ImageSpace.get("post2");
      timeBase = 1;
      quality = 1;
      clipRect[3] = 0.0F;
      clipRect[2] = 0.0F;
      noBatch = cullingOff = false;
      inBillboard = false;
      batchIndex = offset = 0;
      stencilDepth = slotIndex = stateIndex = stackDepth = 0;
      depthCount = 0;
      enabled = true;
      sizeLimit = 0;
      // One unit of each level's field, used by setStencilState mode 3.
      defaultSettings[0] = 262144;
      defaultSettings[1] = 4096;
      defaultSettings[2] = 64;
      defaultSettings[3] = 1;
      passCount[0] = passCount[1] = passCount[2] = passCount[3] = 1;
      // With no levels open this gives stateBits 2<<18 = 524288.
      setStencilState(2);
      // Resetting the frame comes first, because the default shader and base color are allocated
      // from it.
      currentFrame.reset();
      defaultShader = currentFrame.nextState();
      defaultShader.name = "standard";
      float[] color = currentFrame.nextFloatArray();
      color[0] = color[1] = color[2] = color[3] = 1.0F;
      colorStack[0] = color;
      colorDepth = 1;
      viewId = 0;
      fontSize = 32;
      textureFilter = 1;
      textureWrap = 0;
      smoothEnabled = false;
      alignMode = 0;
   }

   public static void setQuality(int value) {
      if(isOffscreen()) {
         throw new ScriptException("Invalid call");
      } else {
         quality = value;
      }
   }

   public static void setLayerFlag(boolean dirty) {
      currentLayer.dirty = dirty;
   }

   /**
    * Returns the rendered frame to framePool and clears the slot, so acquireFromPool can take the
    * next one.
    */
   public static void releaseCurrent() {
      synchronized(lock) {
         if(pendingFrame != null) {
            framePool.add(pendingFrame);
            pendingFrame = null;
         }

      }
   }

   public static void applyClip() {
      // Replaces the combined matrix with the layer's model-view matrix, discarding transforms
      // applied since.
      currentLayer.combinedMatrix.set(currentLayer.modelViewMatrix);
   }

   private static void pushBillboard() {
      // Runs once per layer: it copies the layer target into the post image at priority +50 and
      // leaves sortIndex at 51, so commands offset by it sort after the copy.
      if(currentLayer.sortIndex <= 0) {
         DrawObject command = obtainCommand();
         command.slotNumber = 63;
         command.userData = currentLayer.renderTarget;
         command.buffer = postKey;
         prepareCommand(command);
         command.matrixValues = colorStack[0];
         command.state = defaultShader;
         currentLayer.sortIndex = 50;
         command.priority += currentLayer.sortIndex++;
         currentLayer.addEntry(command);
      }

   }

   public static void endBillboard() {
      if(!inBillboard) {
         throw new ScriptException("Not in billboard");
      } else {
         inBillboard = false;
         finishLayer();
      }
   }

   public static float[] getClipRect() {
      return clipRect;
   }

   /**
    * Cycles through six argument arrays, e.g. index 5 is used and then wraps to 0; an array is
    * reused six calls later.
    */
   public static Variant getPaint(String name, Variant value) {
      Variant[] args = paintPool[slotIndex++];
      if(slotIndex >= 6) {
         slotIndex = 0;
      }

      args[0].assign(value);
      return currentScene.getHost().invoke(name, args);
   }

   public static void drawFilled(String name) {
      if(canDraw()) {
         DrawObject command = obtainCommand();
         command.slotNumber = 62;
         ImageSpace source;
         if(name != null) {
            source = ImageSpace.get(name);
         } else {
            source = currentLayer.renderTarget;
         }

         command.userData = source;
         prepareCommand(command);
         command.frameIndex += offset << 16;
         command.priority += offset;
         currentLayer.addEntry(command);
      }

   }

   public static void markFrame() {
      frameMarker = currentFrame.objectCursor;
   }

   public static void rotate(float x, float y, float z) {
      currentLayer.combinedMatrix.translate(x, y, z);
   }

   /**
    * Non-negative sizes open a clip level and negative sizes close one.
    */
   public static void drawClipRect(float x, float y, float width, float height) {
      byte closing = 1;
      byte mode = 3;
      if(canDraw()) {
         DrawObject command = obtainCommand();
         command.slotNumber = 51;
         command.offsetY = x;
         command.alphaValue = y;
         command.lineWeight = width;
         command.angle = height;
         if(width >= 0.0F && height >= 0.0F) {
            Matrix4 matrix = getCurrentMatrix();
            // Maps the rect by the current scale and translation only, e.g. m00 2, m03 10, x 5 and
            // width 20 give x 20 and width 40.
            clipRect[0] = matrix.m00 * x + matrix.m03;
            clipRect[1] = matrix.m11 * y + matrix.m13;
            clipRect[2] = matrix.m00 * width;
            clipRect[3] = matrix.m11 * height;
            ++passCount[stencilDepth];
            pushStencil(command);
            closing = 0;
         } else {
            // Closing stores the raw values and drops one level, never going below zero.
            clipRect[2] = width;
            clipRect[3] = height;
            if(stencilDepth > 0) {
               --stencilDepth;
            }
         }

         if(closing == 0) {
            mode = 0;
         }

         setStencilState(mode);
         prepareCommand(command);
         setStencilState(2);
         currentLayer.addEntry(command);
      }
   }

   public static void setVertexOffset(int value) {
      offset = value;
   }

   private static void pushStencil(DrawObject command) {
      RenderPass target;
      // Layers with capacity below 6 take their reference from the frame's sprite 0.
      if(currentLayer.capacity < 6) {
         target = currentFrame.getSprite(0);
      } else {
         target = currentLayer;
      }

      switch(stencilDepth) {
         case 0:
            // The first level reserves a new reference by adding 4 to the target's flags.
            stencilRef[stencilDepth++] = target.stateFlags += 4;
            command.vertexCount = 519;
            command.anchorX = target.stateFlags;
            command.stepIndex = 252;
            command.layerIndex = 252;
            break;
         case 1:
            // Deeper levels derive their reference from the parent's, one lower at depth 1 and two
            // lower at depth 2; at depth 3 or more no case matches and stencilDepth stays put.
            command.vertexCount = 514;
            command.anchorX = stencilRef[stencilDepth - 1] - 1;
            command.stepIndex = 254;
            command.layerIndex = 253;
            stencilRef[stencilDepth++] = command.anchorX;
            break;
         case 2:
            command.vertexCount = 514;
            command.anchorX = stencilRef[stencilDepth - 1] - 2;
            command.stepIndex = 253;
            command.layerIndex = 255;
            stencilRef[stencilDepth++] = command.anchorX;
      }

   }

   /**
    * Takes effect only while isBatching is true; the argument is stored as noBatch, and passing
    * false first advances batchIndex.
    */
   public static void setBatching(boolean batching) {
      if(isBatching()) {
         if(!batching) {
            ++batchIndex;
         }

         noBatch = batching;
      }

   }

   public static void finishLayer() {
      currentLayer.popTransform();
   }

   public static boolean canDraw() {
      boolean allowed;
      if(ready && !paused) {
         allowed = true;
      } else {
         allowed = false;
      }

      return allowed;
   }

   public static Matrix4 getLayerMatrix() {
      return currentLayer.baseMatrix;
   }

   public static void endFrame() {
      rendering = false;
   }

   public static Camera getDrawCamera() {
      return currentLayer.viewportState;
   }

   static {
      // The two recorders created here are the only ones in circulation.
      framePool.add(new Renderer());
      framePool.add(new Renderer());
      lock = new Object();
      savedAlpha = new float[4];
      stateStack = new int[16];
      layerStack = new RenderPass[4];
      indexStack = new int[64];
      paintPool = new Variant[6][];

      for(int i = 0; i < paintPool.length; ++i) {
         paintPool[i] = new Variant[]{new Variant()};
      }

      // colorDepth stays 0 until reset puts in the base white entry.
      colorStack = new float[16][];
      colorDepth = 0;
      clipRect = new float[4];
      defaultSettings = new int[4];
      passCount = new int[4];
      stencilRef = new int[4];
      stencilDepth = 0;
      enabled = true;
      viewMatrix = new Matrix4();
      lightCamera = new Camera();
      tmpVectorA = new Vector3();
      tmpVectorB = new Vector3();
   }
}
