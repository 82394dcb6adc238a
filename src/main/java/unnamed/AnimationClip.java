/*
 * Reads an animation clip from a binary file and draws it frame by frame. The full form holds a
 * string table, nested-animation names, sprite names and tracks of layers; when FileStore.exists2
 * reports the file absent, an outline form with keyframe tables only is read instead. load caches
 * clips by path in a shared MemoryBuffer and charges their estimated size to MemoryBudget; preload
 * and unloadAll move clips into that cache through a locked queue. renderFrame walks a track's
 * layers, finds each layer's 14-float keyframe for the current frame, applies tweens or curves,
 * and dispatches on the keyframe type to nested clips, tiles, particle emitters or marker widgets.
 * The static frameState and scratch vectors are shared by every clip, so callers copy what they
 * need before recursing.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

// Binary animation clip: tracks of frame layers drawn through the engine.
public final class AnimationClip implements Block
{

  /**
   * Marker record attached to a layer whose markerIndex is non-negative: three string-table
   * references, then ten 16-bit numbers, read in exactly the order the constructor consumes them.
   */
  final class AltLingoSerializer
  {

    /**
     * Argument list built lazily by whichever layer handler first needs it and reused on later
     * frames. applyLayer and applyLayerAlpha make two slots, while applyScale and applyLayerSprite
     * make four.
     */
    public Variant payload;
    public String label;
    public String tag;
    public String sound;
    public int frameIndex;
    public int duration;
    public int volume;
    public int pitch;
    public int loopCount;
    public int fadeIn;
    public int fadeOut;
    public int startOffset;
    public int endOffset;

    /**
     * A negative string index leaves the matching field null. Otherwise the index selects an entry
     * of the clip's string table, and an index past its end throws ArrayIndexOutOfBoundsException,
     * which the clip constructor turns into a ScriptException.
     */
    public AltLingoSerializer(DataInputStream in, String strings[])
      throws IOException
    {
      int index = in.readShort();
      if (index >= 0)
        label = strings[index];
      index = in.readShort();
      if (index >= 0)
        tag = strings[index];
      index = in.readShort();
      if (index >= 0)
        sound = strings[index];
      // The numeric fields have no fixed meaning: each layer handler reads them differently. For
      // example, applyLayerSprite passes loopCount to ellipsize as fontSize and endOffset + 1 as
      // maxWidth, while applyLayer passes them to the TextArea constructor.
      frameIndex = in.readShort();
      duration = in.readShort();
      volume = in.readShort();
      pitch = in.readShort();
      loopCount = in.readShort();
      fadeIn = in.readShort();
      fadeOut = in.readShort();
      startOffset = in.readShort();
      endOffset = in.readShort();
    }
  }

  /**
   * Track is a non-static inner class, so each `size +=` in its constructor adds to the enclosing
   * clip's size estimate.
   */
  final class Track
  {

    public short keyframeTimes[];
    public short keyframeFlags[];
    public boolean looping;
    /**
     * getFrameImage always takes the frame modulo this value, and getImage does so only for
     * looping tracks, so a track with keyframe data needs a non-zero count.
     */
    public int frameCount;
    public Layer layers[];
    /**
     * resetTrack reads positions 1, 3, 5 and so on as music ids, and setTrackTime hands the whole
     * table to SpriteBase.runFromTable.
     */
    public short indexList[];
    /**
     * When set, renderFrame switches the time base to 2 while drawing this track; a non-zero flags
     * value is passed to RenderContext.updateSizeLimit in the same way.
     */
    public boolean reverse;
    public int flags;

    // Outline form: only the keyframe tables, no layers.
    public Track(DataInputStream in)
      throws IOException
    {
      int count = in.readShort();
      keyframeTimes = new short[count];
      for (int i = 0; i < count; i++)
        keyframeTimes[i] = in.readShort();
      count = in.readShort();
      keyframeFlags = new short[count];
      for (int i = 0; i < count; i++)
        keyframeFlags[i] = in.readShort();
      looping = in.readBoolean();
      frameCount = in.readShort();
      // Empty arrays instead of null let applyEvents, resetTrack and setTrackTime loop over
      // outline tracks without special cases.
      layers = new Layer[0];
      indexList = new short[0];
    }

    /**
     * The full layout reads its arrays in a different order from the outline constructor: flags,
     * index list, times, layers, then looping, frameCount, reverse and flags. Each short element
     * adds 2 bytes to the size estimate.
     */
    public Track(DataInputStream in, String strings[])
      throws IOException
    {
      int count = in.readShort();
      size += count * 2;
      keyframeFlags = new short[count];
      for (int i = 0; i < count; i++)
        keyframeFlags[i] = in.readShort();
      count = in.readShort();
      size += count * 2;
      indexList = new short[count];
      for (int i = 0; i < count; i++)
        indexList[i] = in.readShort();
      count = in.readShort();
      size += count * 2;
      keyframeTimes = new short[count];
      for (int i = 0; i < count; i++)
        keyframeTimes[i] = in.readShort();
      count = in.readShort();
      layers = new Layer[count];
      for (int i = 0; i < count; i++)
        layers[i] = new Layer(in, strings);
      looping = in.readBoolean();
      frameCount = in.readShort();
      reverse = in.readBoolean();
      flags = in.readShort();
    }
  }

  final class Layer
  {

    /**
     * Fallback entry used by applyLayer and applyLayerAlpha when markerList has no entry for this
     * layer, so the widget they cache in slot 6 survives between frames.
     */
    public Variant state;
    /**
     * In renderFrame, flipX together with a non-negative curve index selects the curve path, and
     * flipY then takes rotation from timelineB.
     */
    public boolean flipX;
    public boolean flipY;
    /**
     * renderFrame and applyEvents skip the layer when this value exceeds the "Quality" setting.
     */
    public int spriteIndex;
    /**
     * Key passed to ReplaceRule.findItem. When it is non-negative, a marker record follows in the
     * stream and renderFrame hands this layer the caller's markerList.
     */
    public int markerIndex;
    /**
     * Added to the vertex offset that was in effect when renderFrame began.
     */
    public int blendMode;
    public AltLingoSerializer marker;
    /**
     * Frame count of the layer; renderFrame uses it minus one as the last frame for wrapping or
     * clamping.
     */
    public int rotationSteps;
    /**
     * When true, renderFrame forwards the caller's handler for this layer instead of drawing it.
     */
    public boolean hasScale;
    public int tweenType;
    // Keyframes of 14 floats each.
    public float vertexData[];
    /**
     * Tween coefficients read from a keyframe's tween index: +0/+1 are x rate and acceleration,
     * +2/+3 the same for y, +4..+7 for scaleX and scaleY, +8/+9 for rotation and +10/+11 for
     * alpha.
     */
    public float coordsA[];
    /**
     * At a keyframe's curve index there is a base step; the six cubic coefficients consumed by
     * interpolate follow it.
     */
    public float coordsB[];
    /**
     * Per-step curve parameters for the curve path; a negative entry means no curve position is
     * computed for that step.
     */
    public short timelineA[];
    /**
     * Per-step rotations used when flipY is set.
     */
    public short timelineB[];

    public Layer(DataInputStream in, String strings[])
      throws IOException
    {
      state = new Variant(new ObjectList());
      flipX = in.readBoolean();
      flipY = in.readBoolean();
      spriteIndex = in.readShort();
      markerIndex = in.readShort();
      blendMode = in.readShort();
      if (markerIndex >= 0)
        marker = new AltLingoSerializer(in, strings);
      rotationSteps = in.readShort();
      hasScale = in.readBoolean();
      tweenType = in.readShort();
      // The stream stores the keyframe count, so the array holds count * 14 floats, each charged
      // at 4 bytes.
      vertexData = new float[in.readShort() * 14];
      size += vertexData.length * 4;
      int j = 0;
      int i = j;
      while (i < vertexData.length) {
        vertexData[i] = in.readFloat();
        i = ++j;
      }
      coordsA = new float[in.readShort()];
      size += coordsA.length * 4;
      j = 0;
      i = j;
      while (i < coordsA.length) {
        coordsA[i] = in.readFloat();
        i = ++j;
      }
      coordsB = new float[in.readShort()];
      size += coordsB.length * 4;
      j = 0;
      i = j;
      while (i < coordsB.length) {
        coordsB[i] = in.readFloat();
        i = ++j;
      }
      timelineA = new short[in.readShort()];
      size += timelineA.length * 2;
      j = 0;
      i = j;
      while (i < timelineA.length) {
        timelineA[i] = in.readShort();
        i = ++j;
      }
      timelineB = new short[in.readShort()];
      size += timelineB.length * 2;
      j = 0;
      i = j;
      while (i < timelineB.length) {
        timelineB[i] = in.readShort();
        i = ++j;
      }
    }
  }

  /**
   * Cache of loaded clips shared by every instance; the static block registers it with
   * MemoryBudget.
   */
  private static MemoryBuffer cache = new MemoryBuffer(0x100000, 0x200000);
  /**
   * Clips built by preload that wait for unloadAll; every access synchronizes on the queue itself.
   */
  private static LinkedQueue loaded;
  private static Vector2 scratchVecA;
  private static Vector2 scratchVecB;
  /**
   * Reusable result of ReplaceRule.resolve shared by all clips and overwritten by every resolve
   * call, including those in nested renders.
   */
  private static ReplaceRule frameState;
  /**
   * Byte estimate charged to MemoryBudget by load and unloadAll and refunded by release. The full
   * constructor sums it from string lengths, arrays and a fixed cost per track; the outline
   * constructor reads it from the file.
   */
  private int size;
  private String animNames[];
  private String spriteNames[];
  private Track tracks[];
  private String path;
  /**
   * Set only by the outline constructor; renderFrame draws nothing for such clips.
   */
  private boolean outlineOnly;

  /**
   * The full layout is a string table (each entry passed through StringTranslator), then
   * animation-name and sprite-name index lists into that table, then the tracks. Any exception is
   * printed and replaced by a ScriptException naming the file.
   */
  private AnimationClip(String filePath)
  {
    try
    {
      DataInputStream stream = new DataInputStream(new BufferedInputStream(FileStore.openStream(filePath)));
      String[] strings = new String[stream.readShort()];
      int i = 0;
      int j = 0;
      int k = j;
      while (k < strings.length) {
        strings[k] = StringTranslator.translate(stream.readUTF());
        // Each string costs two bytes per character plus 16, so a 10-character string adds 36.
        size += strings[k].length() * 2 + 16;
        k = ++j;
      }
      j = 0;
      animNames = new String[stream.readShort()];
      k = j;
      while (k < animNames.length) {
        animNames[k] = strings[stream.readShort()];
        k = ++j;
      }
      j = 0;
      spriteNames = new String[stream.readShort()];
      k = j;
      while (k < spriteNames.length) {
        spriteNames[k] = strings[stream.readShort()];
        k = ++j;
      }
      j = i;
      tracks = new Track[stream.readShort()];
      while (j < tracks.length) {
        tracks[j] = new Track(stream, strings);
        // Fixed cost per track on top of the array bytes counted by the Track and Layer
        // constructors.
        this.size += 256;
        j++;
      }
      stream.close();
      // path is set only after every read has succeeded, just before the early return that skips
      // the throw below.
      this.path = filePath; return;
    } catch (Exception e)
    {
      e.printStackTrace(System.out);
    }
    throw new ScriptException("Don't load animation " + filePath);
  }

  /**
   * The outline layout is a track count, outline tracks, then a stored int used directly as the
   * size estimate. The file is reported to ValueUtil.markOutline.
   */
  private AnimationClip(String filePath, boolean outline)
  {
    try
    {
      DataInputStream stream = new DataInputStream(new BufferedInputStream(FileStore.openStream(filePath)));
      int j = 0;
      this.tracks = new Track[stream.readShort()];
      int k = j;
      while (k < this.tracks.length) {
        this.tracks[k] = new Track(stream);
        k = ++j;
      }
      this.size = stream.readInt();
      this.outlineOnly = true;
      stream.close();
      ValueUtil.markOutline(filePath);
      this.path = filePath;
      return;
    } catch (Exception e)
    {
      e.printStackTrace(System.out);
    }
    throw new ScriptException("Don't load animation outline " + filePath);
  }

  /**
   * Unlike ensureChild, this does not grow the list, so it is only used on payload lists of known
   * length.
   */
  private Variant getChildAt(Variant value, int index)
  {
    return (Variant)value.getArray().get(index);
  }

  /**
   * Entry slots: 0 enable flag, 1 text override, 2 and 3 argument and handler run once when the
   * TextArea is built, 4 and 5 draw argument and handler, 6 cached TextArea. Without a marker
   * entry the layer's own state is used and the enable flag is not checked.
   */
  private void applyLayer(Layer layer, ObjectList markerList)
  {
    Variant entry = ReplaceRule.findItem(layer.markerIndex, markerList);
    AltLingoSerializer marker = layer.marker;
    // A null or type-0 entry is treated as absent, as everywhere else in this class.
    if ((entry == null) || (entry.getType() == 0))
      entry = layer.state;
    else if (!ensureChild(entry, 0).isTrue())
      return;

    TextArea textArea = (TextArea)ensureChild(entry, 6).getObject();
    if (textArea == null)
    {
      Variant content = ensureChild(entry, 1);
      String text;
      if (content.getType() == 3)
        text = content.getString();
      else
        text = marker.tag;

      // The label must be one or more comma-separated integers: "3,5" becomes a list holding 3 and
      // 5, while "7" becomes the single int 7. Any non-numeric part throws NumberFormatException.
      String[] parts = marker.label.split(",");
      Variant styles = new Variant();
      if (parts.length > 1) {
        for (int i = 0; i < parts.length; i++)
          styles.append2(new Variant(Integer.parseInt(parts[i])));
      } else {
        styles.setInt(Integer.parseInt(parts[0]));
      }
      textArea = new TextArea(text, marker.sound, styles, marker.endOffset, marker.frameIndex, marker.loopCount, marker.fadeIn, marker.fadeOut, marker.startOffset);

      ensureChild(entry, 6).setObject(textArea);
      Variant argument = ensureChild(entry, 2);
      Variant handler = ensureChild(entry, 3);
      // This runs only when the TextArea is first built, because later frames find it cached in
      // slot 6.
      if (handler.getType() != 0)
        textArea.setText(argument, handler.getString(), null);
    }
    Variant drawHandler = ensureChild(entry, 5);
    if (drawHandler.getType() == 0)
    {
      textArea.drawVisible(0, -1, 0.0F, 0.0F);
    } else {
      Variant argument = ensureChild(entry, 4);
      Variant args = marker.payload;
      // The payload holds [draw argument, TextArea] for the draw handler.
      if (args == null) {
        ObjectList list = new ObjectList();
        for (int i = 0; i < 2; i++)
          list.add(new Variant());

        args = new Variant(list);
        marker.payload = args;
      }
      getChildAt(args, 0).assign(argument);
      getChildAt(args, 1).setObject(textArea);
      RenderContext.getPaint(drawHandler.getString(), args);
    }
  }

  /**
   * The file is read outside the lock, so only the queue append is serialized. Preloading always
   * uses the full form, with no existence check.
   */
  public static void preload(String filePath)
  {
    AnimationClip clip = new AnimationClip(filePath);
    synchronized (loaded)
    {
      loaded.add(clip);
    }
  }

  public static void clearCache()
  {
    cache.clear();
    synchronized (loaded)
    {
      loaded.clear();
    }
  }

  // Returns the child at index, growing the list with empty values as needed.
  private Variant ensureChild(Variant value, int index)
  {
    // Example: a list of size 2 asked for index 6 gets five empty Variants appended, giving size
    // 7. The returned value is the resolved child, so callers act on what the slot resolves to.
    ObjectList list = value.getArray();
    while (list.size() <= index)
      list.add(new Variant());

    return ((Variant)list.get(index)).resolve();
  }

  /**
   * Returns null when the list is null, too short, or holds a null or type-0 value at the index.
   * renderFrame still renders on null and skips only a non-null empty list.
   */
  private ObjectList getSubList(ObjectList list, int index)
  {
    ObjectList subList;
    if ((list != null) && (list.size() > index))
    {
      Variant value = (Variant)list.get(index);
      subList = (value != null) && (value.getType() != 0) ? value.getArray() : null;
    } else {
      subList = null;
    }

    return subList;
  }

  public static AnimationClip load(String filePath)
  {
    // On a miss, the clip is built, added to the cache and its size charged to the budget; there
    // is no locking here.
    AnimationClip clip = (AnimationClip)cache.getBlock(filePath);
    if (clip == null)
    {
      if (FileStore.exists2(filePath, false))
        clip = new AnimationClip(filePath);
      else
        clip = new AnimationClip(filePath, true);
      cache.addBlock(clip);
      MemoryBudget.allocate(clip.size);
    }
    return clip;
  }

  /**
   * Returns text unchanged when it fits. Otherwise it sums glyph advances scaled by fontSize /
   * textureSize and stops before the first character that reaches maxWidth minus the ellipsis
   * width. Example: maxWidth 100, an ellipsis 12 wide and glyphs 10 wide give a limit of 88; eight
   * characters reach 80, the ninth reaches 90, so eight characters plus the ellipsis are returned.
   */
  private String ellipsize(int fontId, String text, int fontSize, int maxWidth)
  {
    StringBuffer buffer = new StringBuffer();
    FontRenderer font = FontRenderer.getInstance(fontId);
    if (font.measureText(text, 0, fontSize, true) <= maxWidth)
      return text;

    float scale = (float)fontSize / font.getTextureSize();
    String ellipsis = GameSettings.getStringSetting("Ellipsis");
    int limit = (int)(maxWidth - font.measureText(ellipsis, 0, fontSize, true));
    float width = 0.0F;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      width += font.getGlyphAdvance(c) * scale;
      if (width >= limit) {
        buffer.append(ellipsis);
        break;
      }
      buffer.append(c);
    }
    return buffer.toString();
  }

  /**
   * Animation names are indexed from 1 here (animIndex - 1), unlike sprite names. target and
   * replacement are copied before the nested render because that render overwrites the shared
   * frameState; the nested call's own arguments are read before it runs.
   */
  private void drawSpriteFrame(int animIndex, int frame, int time, PooledIntList stack, int offset, int depth, ObjectList replaceList, ObjectList markerList)
  {
    ReplaceRule.resolve(animNames[(animIndex - 1)], frame, replaceList, frameState);
    Variant target = frameState.target;
    String replacement = frameState.replacementKey;
    if (frameState.key != null)
      load(frameState.key).renderFrame(frameState.version, time, stack, offset, depth, frameState.symbols, markerList, null, null);
    if (replacement != null)
      RenderContext.getPaint(replacement, target);
  }

  /**
   * The emitter index is pushed so ParticleEmitter.obtain sees the full stack, then popped. frames
   * is the layer's whole keyframe array, so frames[0] and frames[1] are the first keyframe's start
   * and type, not the current keyframe's.
   */
  private void drawRotated(int emitterIndex, int time, PooledIntList stack, int offset, float[] frames)
  {
    stack.push(emitterIndex);
    ParticleEmitter emitter = ParticleEmitter.obtain(stack);
    stack.pop();
    int particleTime;
    if ((emitter.getBlendMode() == 1) && (frames[0] == 0.0F) && (frames[1] == 2.0F))
      particleTime = offset;
    else
      particleTime = time;

    emitter.renderParticles(particleTime, true);
  }

  /**
   * Resolves the sprite name (indexed from 0) with any replacement, draws the tile, then runs the
   * replacement handler on the resolved target.
   */
  private void applySpriteFrame(int spriteIndex, int frame, ObjectList replaceList)
  {
    ReplaceRule.resolve(spriteNames[spriteIndex], frame, replaceList, frameState);
    if (frameState.key != null)
      RenderContext.drawTile(CachedImage.load(frameState.key), frameState.version);
    if (frameState.replacementKey != null)
      RenderContext.getPaint(frameState.replacementKey, frameState.target);
  }

  /**
   * Walks keyframes 14 floats apart. Type 0 recurses into this clip's applyEvents with the frame
   * as the track number, type 1 does the same on the resolved nested clip, and type 3 loads each
   * resolved sprite image into the map once.
   */
  private void applyEventFrames(ObjectHashMap images, float[] frames, ObjectList replaceList)
  {
    for (int j = 0; j < frames.length; j += 14) {
      int type = (int)frames[(j + 1)];
      int source = (int)frames[(j + 2)];
      int frame = (int)frames[(j + 3)];
      if (type < 0)
        continue;

      switch (type) {
        case 0:
          applyEvents(images, frame, replaceList);
          break;
        case 1:
          ReplaceRule.resolve(animNames[(source - 1)], frame, replaceList, frameState);
          if (frameState.key != null)
            load(frameState.key).applyEvents(images, frameState.version, replaceList);
          break;
        case 3:
          ReplaceRule.resolve(spriteNames[source], frame, replaceList, frameState);
          if ((frameState.key != null) && (!images.containsKey(frameState.key)))
            images.put(frameState.key, CachedImage.load(frameState.key));
          break;
        default:
          break;
      }
    }
  }

  /**
   * Entry slots: 0 enable flag, 1 argument, 2 handler. The size is 100 per unit of scale, so
   * scales 1.5 and 0.5 give 150 by 50. With neither a sound image nor a handler, nothing is drawn.
   */
  private void applyScale(Layer layer, float scaleX, float scaleY, ObjectList markerList)
  {
    Variant entry = ReplaceRule.findItem(layer.markerIndex, markerList);
    Variant argument = null;
    Variant handler = null;
    if ((entry != null) && (entry.getType() != 0))
    {
      if (!ensureChild(entry, 0).isTrue())
        return;
      argument = ensureChild(entry, 1);
      handler = ensureChild(entry, 2);
      if (handler.getString() == null)
        handler = null;
    }

    AltLingoSerializer marker = layer.marker;
    int width = (int)(100.0F * scaleX);
    int height = (int)(100.0F * scaleY);
    if ((marker.sound != null) && (handler == null)) {
      RenderContext.drawBox(CachedImage.load(marker.sound), 0.0F, 0.0F, width, height, marker.frameIndex);
    } else if (handler != null)
    {
      // Without an image, the handler draws inside a clip rectangle that is set before the call
      // and reset with (0, 0, -1, -1) after it. The y offset's sign depends on batching.
      if (marker.sound == null) {
        RenderContext.drawClipRect(CachedImage.getEdgeOffset(marker.frameIndex, width), RenderContext.isBatching() ? CachedImage.getCornerOffset(marker.frameIndex, height) : -CachedImage.getCornerOffset(marker.frameIndex, height), width, height);
      }
      // The payload holds [argument, image name, width, height].
      Variant args = marker.payload;
      if (args == null) {
        ObjectList list = new ObjectList();
        for (int k = 0; k < 4; k++)
        {
          list.add(new Variant());
        }

        args = new Variant(list);
        marker.payload = args;
      }
      getChildAt(args, 0).assign(argument);
      getChildAt(args, 1).setString(marker.sound);
      getChildAt(args, 2).setInt(width);
      getChildAt(args, 3).setInt(height);
      RenderContext.getPaint(handler.getString(), args);
      if (marker.sound == null) {
        RenderContext.drawClipRect(0.0F, 0.0F, -1.0F, -1.0F);
      }
    }
  }

  /**
   * Entry slots: 0 enable flag, 1 content, 2 argument, 3 handler. Integer content picks the frame,
   * and -1 hides the drawing. Object content is drawn as a SpriteBase or an ImageRef. The handler
   * runs last in every case.
   */
  private void drawLayerFrame(Layer layer, int time, PooledIntList stack, int offset, ObjectList markerList)
  {
    Variant entry = ReplaceRule.findItem(layer.markerIndex, markerList);
    Variant content;
    Variant argument;
    Variant handler;
    if ((entry != null) && (entry.getType() != 0)) {
      if (!ensureChild(entry, 0).isTrue())
        return;
      content = ensureChild(entry, 1);
      if (content.getType() == 0)
        content = null;

      argument = ensureChild(entry, 2);
      handler = ensureChild(entry, 3);
      if (handler.getString() == null)
        handler = null;
    } else {
      handler = null;
      argument = null;
      content = null;
    }
    if ((content == null) || (content.getType() == 2)) {
      AltLingoSerializer marker = layer.marker;
      if ((marker.sound != null) && ((content == null) || (content.asInt() != -1))) {
        int frame;
        if (content != null)
          frame = content.asInt();
        else
          frame = marker.volume;

        // A duration of 1 treats the sound name as a nested clip; any other value draws it as a
        // tiled image.
        if (marker.duration == 1)
          load(marker.sound).renderFrame(frame, time, stack, offset, 0, null, null, null, null);
        else
          RenderContext.drawTile(CachedImage.load(marker.sound), frame);
      }
    } else if (content.getType() == 4) {
      if (content.getObject() instanceof SpriteBase) {
        SpriteBase sprite = (SpriteBase)content.getObject();
        sprite.onTransform(0.0F, 0.0F, 0.0F);
        sprite.isHidden();
      } else {
        ImageRef image = (ImageRef)content.getObject();
        RenderContext.drawTile(CachedImage.load(image.path), image.index);
      }
    }

    if (handler != null)
      RenderContext.getPaint(handler.getString(), argument);
  }

  /**
   * Entry slots: 0 enable flag, 1 content, 2 colour (integer only), 3 argument, 4 handler, 5
   * cached shortened text. Text starts as the marker tag; string content replaces it, and integer
   * content clears it and shows the number instead.
   */
  private void applyLayerSprite(Layer layer, ObjectList markerList)
  {
    Variant entry = ReplaceRule.findItem(layer.markerIndex, markerList);
    Variant content = null;
    Variant color = null;

    boolean hasEntry = (entry != null) && (entry.getType() != 0);
    if (hasEntry) {
      if (!ensureChild(entry, 0).isTrue()) {
        return;
      }
      content = ensureChild(entry, 1);
      color = ensureChild(entry, 2);
      if (color.getType() != 2) {
        color = null;
      }
    }

    AltLingoSerializer marker = layer.marker;
    String text = marker.tag;
    int number = 0;
    if (content != null) {
      if (content.getType() == 3)
        text = content.getString();

      if (content.getType() == 2) {
        text = null;
        number = content.asInt();
      }
    }

    int frame = marker.frameIndex;
    // The shortened text is computed once and kept in slot 5, so later content changes do not
    // change the shown text while that slot holds a value. The label's first digit selects the
    // font, for example "2" gives font 2.
    if ((hasEntry) && (marker.endOffset != 0) && (text != null)) {
      Variant cached = ensureChild(entry, 5);
      if (cached.getType() == 0) {
        cached.setString(ellipsize(marker.label != null ? marker.label.charAt(0) - '0' : 0, text, marker.loopCount, marker.endOffset + 1));
      }

      text = cached.getString();
      number = 0;
    }

    Variant args = marker.payload;
    if (args == null) {
      ObjectList list = new ObjectList();
      for (int k = 0; k < 4; k++) {
        list.add(new Variant());
      }
      args = new Variant(list);

      // The ImageRef is built with the text known when the payload is first created.
      if (marker.sound != null) {
        boolean flag = marker.volume == 1;
        getChildAt(args, 1).setObject(new ImageRef(text, flag, 1.0F, marker.pitch));
      }
      marker.payload = args;
    }

    Variant argument = null;
    Variant handler;
    if (hasEntry) {
      handler = ensureChild(entry, 4);
      if (handler.getType() != 0) {
        argument = ensureChild(entry, 3);
      }
    } else {
      handler = null;
    }
    // Without a handler the args are discarded and the text is drawn directly below.
    if ((handler == null) || (handler.getType() == 0))
      args = null;
    if (args != null) {
      Variant textValue = getChildAt(args, 2);
      if (text != null)
        textValue.setString(text);
      else
        textValue.setInt(number);

      getChildAt(args, 0).assign(argument);
      getChildAt(args, 3).setInt(frame);
    }

    if (marker.sound != null) {
      CachedImage image = CachedImage.load(marker.sound);
      if (args == null) {
        RenderContext.drawTextured(image, text, number, marker.volume == 1, 1.0F, marker.pitch, 0.0F, 0.0F, frame);
      } else {
        RenderContext.getPaint(handler.getString(), args);
      }
    } else {
      // The label's first character, minus '0', is used as a view id; a positive id is set only
      // around the draw and then reset to 0.
      int viewId = 0;
      if (marker.label != null)
        viewId = marker.label.charAt(0) - 48;

      int textColor = color != null ? color.asInt() : marker.fadeIn;
      RenderContext.setTextParams(marker.loopCount, textColor, marker.fadeOut, marker.duration == 1, marker.startOffset);

      if (viewId > 0)
        RenderContext.setViewId(viewId);
      if (args == null) {
        RenderContext.drawGlyph(text, number, 0.0F, 0.0F, frame);
      } else {
        RenderContext.getPaint(handler.getString(), args);
      }

      if (viewId > 0) {
        RenderContext.setViewId(0);
      }
    }
  }

  // Cubic curve: coefficients for x at offset 0..2 and for y at offset 3..5.
  private void interpolate(float[] coefficients, int offset, float baseX, float baseY, Vector2 result, float t)
  {
    // Example: t = 0.5 with x coefficients 2, 4 and 8 gives 8*0.125 + 4*0.25 + 2*0.5 = 3, so x =
    // baseX + 3.
    float t2 = t * t;
    float t3 = t2 * t;
    result.x = (coefficients[(offset + 2)] * t3 + coefficients[(offset + 1)] * t2 + coefficients[(offset + 0)] * t + baseX);
    result.y = (t2 * coefficients[(offset + 4)] + t3 * coefficients[(offset + 5)] + coefficients[(offset + 3)] * t + baseY);
  }

  @Override
  public int size()
  {
    return size;
  }

  /**
   * Each preloaded clip replaces any cached block with the same path and is charged to the budget,
   * until the queue is empty.
   */
  public static void unloadAll()
  {
    synchronized (loaded)
    {
      while (loaded.getSize() > 0)
      {
        AnimationClip clip = (AnimationClip)loaded.removeFirst();
        cache.remove(clip.path);
        cache.addBlock(clip);
        MemoryBudget.allocate(clip.size);
      }
    }
  }

  private void resetTrack(int track)
  {
    // Only odd positions are music ids: [4, 7, 9, 12] loads 7 and 12.
    short[] indexList = tracks[track].indexList;
    for (int i = 1; i < indexList.length; i += 2)
      MusicPlayer.loadMusic(indexList[i], 2);
  }

  /**
   * Entry slots: 0 enable flag, 1 frames, 2 argument, 3 handler, 4 enabled, 5 pass-phase flag, 6
   * cached ButtonWidget, 7 last applied enabled value. The button is built once, from the marker's
   * image and events or from duration and volume when there is no image.
   */
  private void applyLayerAlpha(Layer layer, ObjectList markerList)
  {
    Variant entry = ReplaceRule.findItem(layer.markerIndex, markerList);
    if ((entry != null) && (entry.getType() != 0)) {
      if (!ensureChild(entry, 0).isTrue())
        return;
    } else {
      entry = layer.state;
    }

    ButtonWidget button = (ButtonWidget)ensureChild(entry, 6).getObject();
    if (button == null) {
      AltLingoSerializer marker = layer.marker;
      if (marker.sound != null) {
        Variant frames = ensureChild(entry, 1);
        button = new ButtonWidget(marker.sound, 4);
        if ((frames.getType() == 0) &&
          (marker.tag != null)) {
          frames.setString(marker.tag); }

        // A list value (type 5) is used as the event list. Any other value is wrapped as a single
        // event [true, reference to slot 1], so later changes to slot 1 reach the button.
        if (frames.getType() == 5) {
          button.getAnimation().setEvents(frames.getArray());
        } else {
          ObjectList frame = new ObjectList();
          frame.add(new Variant(true));
          Variant reference = new Variant();
          reference.setRefer(frames);
          frame.add(reference);
          ObjectList frameList = new ObjectList();
          frameList.add(new Variant(frame));
          button.getAnimation().setEvents(frameList);
        }
      } else {
        button = new ButtonWidget(marker.duration, marker.volume, 8);
      }

      ensureChild(entry, 6).setObject(button);
    }

    Variant enabled = ensureChild(entry, 4);
    Variant lastEnabled = ensureChild(entry, 7);
    // Disabled state is pushed to the button only when slot 4 differs from the copy in slot 7,
    // which avoids calling setDisabled every frame.
    if (!enabled.equals(lastEnabled)) {
      lastEnabled.assign(enabled);
      button.setDisabled(!lastEnabled.isTrue());
    }

    int phase = button.poll(RenderContext.getScene().isRunning());
    button.draw(0.0F, 0.0F, false);

    Variant argument = ensureChild(entry, 2);
    Variant handler = ensureChild(entry, 3);
    Variant passPhase = ensureChild(entry, 5);
    // With the pass-phase flag set, the handler receives [argument, phase]. Otherwise a string
    // handler runs with just the argument on phase 3, and phase 2 releases the active button.
    if ((handler != null) && (passPhase.isTrue())) {
      AltLingoSerializer marker = layer.marker;
      Variant args = marker.payload;
      if (args == null) {
        ObjectList list = new ObjectList();
        list.add(new Variant());
        list.add(new Variant());
        args = new Variant(list);
        marker.payload = args;
      }

      getChildAt(args, 0).assign(argument);
      getChildAt(args, 1).setInt(phase);
      RenderContext.getPaint(handler.getString(), args);
    } else {
      if ((phase == 3) &&
        (handler.getType() == 3)) {
        RenderContext.getPaint(handler.getString(), argument);
      }

      if (phase == 2)
        ButtonWidget.releaseActive();
    }
  }

  public IntList getFrameImage(int track, int time)
  {
    Track localTrack = tracks[track];
    short[] times = localTrack.keyframeTimes;
    if (times.length < 1) {
      return SpriteBase.emptyList;
    }
    // time is in hundredths, so 1250 gives frame 12, and with a frameCount of 10 that wraps to 2.
    // This always wraps, whereas getImage wraps only looping tracks.
    int frame = (int)(time * 0.010001F) % localTrack.frameCount;
    return SpriteBase.buildListForKeyStride(times, frame, 5);
  }

  public boolean isLooping(int track)
  {
    return tracks[track].looping;
  }

  public int getFrameCount(int track)
  {
    return tracks[track].frameCount;
  }

  public IntList getImage(int track, int frame)
  {
    Track localTrack = tracks[track];
    short[] flags = localTrack.keyframeFlags;
    if (flags.length < 1) {
      return SpriteBase.emptyList;
    }
    int index = frame;
    if (localTrack.looping)
      index = frame % localTrack.frameCount;
    return SpriteBase.buildListForKey(flags, index);
  }

  /**
   * The layer flush and finish calls are made under the same condition, so they stay paired.
   * adjustDepth(true) and adjustDepth(false) bracket the frame render.
   */
  public void render(int track, int time, float x, float y, PooledIntList stack, int offset, int depth, ObjectList replaceList, ObjectList markerList, Variant argument, String handler)
  {
    boolean moved;
    if ((x == 0.0F) && (y == 0.0F))
    {
      moved = false;
    } else
    {
      moved = true;
    }
    boolean batching = RenderContext.isBatching();
    if ((moved) || (!batching)) {
      RenderContext.flushLayer();
      if (moved)
        RenderContext.rotate(x, y, 0.0F);
      if (!batching)
        RenderContext.translate(1.0F, -1.0F, 1.0F);
    }
    RenderContext.adjustDepth(true);

    renderFrame(track, time, stack, offset, depth, replaceList, markerList, argument, handler);
    RenderContext.adjustDepth(false);

    if ((moved) || (!batching))
      RenderContext.finishLayer();
  }

  public void renderFrame(int track, int time, PooledIntList stack, int offset, int depth, ObjectList replaceList, ObjectList markerList, Variant argument, String handler)
  {
    // Skips outline or released clips. It also skips when drawing is unavailable and the call has
    // no replacements, markers or handler to process.
    if ((outlineOnly) || (tracks == null) || ((!RenderContext.canDraw()) && (replaceList == null) && (markerList == null) && (handler == null)))
      return;

    if ((track < 0) || (track >= tracks.length))
      throw new ScriptException("Animation index error " + path + ":" + track);

    // In autoTest mode, looping tracks with more than one frame are pinned to time 0.
    if ((RenderContext.autoTest) && (tracks[track].looping) && (tracks[track].frameCount > 1)) {
      time = 0;
      offset = 0;
    }

    // The time base, size limit and vertex offset are saved here and restored after the loop, so
    // nested renderFrame calls made by layers do not leak state into their parent.
    int timeBase = RenderContext.getTimeBase();
    if (tracks[track].reverse)
      RenderContext.setTimeBase(2);
    int sizeLimit = RenderContext.getSizeLimit();
    if (tracks[track].flags != 0)
      RenderContext.updateSizeLimit(tracks[track].flags);
    int vertexOffset = RenderContext.getOffset();

    // Time is given in hundredths of a frame.
    float f = time * 0.010001F;
    int frame = (int)f;
    float fraction = f - frame;
    // The replacement list reaches children only while this level's depth is at least 1: depth 1
    // passes it on with childDepth 0, and depth 0 passes null.
    int childDepth = depth - 1;
    ObjectList childReplaceList = null;
    if (childDepth >= 0)
      childReplaceList = replaceList;
    int quality = GameSettings.getIntSetting("Quality");

    Layer[] layers = tracks[track].layers;
    // Layers are drawn from last to first.
    for (int layerIndex = layers.length - 1; layerIndex >= 0; layerIndex--)
    {
      Layer layer = layers[layerIndex];
      if (layer.spriteIndex > quality) {
        continue;
      }
      // Example: rotationSteps 11 gives lastFrame 10; frame 23 becomes 3 on a looping track and is
      // clamped to 10 on any other.
      int lastFrame = layer.rotationSteps - 1;
      int layerFrame;
      if ((tracks[track].looping) && (lastFrame > 0))
        layerFrame = frame % lastFrame;
      else
        layerFrame = Math.min(frame, lastFrame);

      // Returns the float offset of the keyframe that covers layerFrame, or a negative value when
      // there is none; the layer is then skipped.
      int key = SpriteBase.binarySearchFloatKeys(layer.vertexData, layerFrame, 14);
      if (key < 0)
        continue;

      float[] keys = layer.vertexData;
      int keyStart = (int)keys[(key + 0)];
      int type = (int)keys[(key + 1)];
      int source = (int)keys[(key + 2)];
      int sourceFrame = (int)keys[(key + 3)];
      if (type < 0)
        continue;

      float x = keys[(key + 4)];
      float y = keys[(key + 5)];
      float scaleX = keys[(key + 6)];
      float scaleY = keys[(key + 7)];
      float rotation = keys[(key + 8)];
      float alpha = keys[(key + 9)];
      int timeShift = (int)keys[(key + 10)];
      int tween = (int)keys[(key + 11)];
      int curve = (int)keys[(key + 12)];
      int offsetShift = (int)keys[(key + 13)];
      // Time since the keyframe started, with fraction: layerFrame 7, keyStart 5 and fraction 0.25
      // give t = 2.25.
      float t = layerFrame - keyStart + fraction;
      if (tween >= 0) {
        float[] tweens = layer.coordsA;
        float halfT2 = t * t * 0.5F;
        boolean tweenRotation;
        boolean curveApplied;

        if ((layer.flipX) && (curve >= 0))
        {
          float[] curves = layer.coordsB;
          short[] curveTimes = layer.timelineA;
          short[] rotations = layer.timelineB;
          // The curve's base step plus elapsed time, truncated, indexes the per-step curve
          // parameters in timelineA and the rotations in timelineB.
          int step = (int)(curves[curve] + t);
          // fraction is negative only when time is negative.
          boolean hasNext = (fraction >= 0.0F) && (step + 1 < curveTimes.length);
          short curveTime = curveTimes[step];

          if ((curveTime >= 0) && (hasNext))
          {
            // Position blends two curve points as A * (1 - fraction) + B * fraction. B falls back
            // to the keyframe's start position when the next step's parameter is not greater than
            // the current one.
            interpolate(curves, curve + 1, x, y, scratchVecA, 3.051851E-05F * curveTime);
            if (curveTimes[(step + 1)] > curveTime) {
              interpolate(curves, curve + 1, x, y, scratchVecB, 3.051851E-05F * curveTimes[(step + 1)]);
            } else {
              float startX = keys[(key + 4)];
              float startY = keys[(key + 5)];
              scratchVecB.set(startX, startY);
            }
            scratchVecA.scale(1.0F - fraction);
            scratchVecB.scale(fraction);
            scratchVecA.add(scratchVecB);
            x = scratchVecA.x;
            y = scratchVecA.y;
            curveApplied = true;
          } else {
            curveApplied = false;
          }
          // Rotation is interpolated linearly between step and step + 1 rotations, and the
          // rotation tween is then skipped.
          if (layer.flipY)
          {
            rotation = rotations[step];
            if (hasNext)
              rotation += (rotations[(step + 1)] - rotation) * fraction;
            tweenRotation = false;
          } else {
            tweenRotation = true;
          }
        } else {
          tweenRotation = true;
          curveApplied = false;
        }
        // Each tween adds rate * t + acceleration * t^2 / 2: rate 4, acceleration 2 and t 3 give
        // 12 + 9 = 21.
        if (!curveApplied)
        {
          if (tweens[(tween + 0)] != 0.0F)
            x += tweens[(tween + 0)] * t;
          if (tweens[(tween + 1)] != 0.0F)
            x += tweens[(tween + 1)] * halfT2;
          if (tweens[(tween + 2)] != 0.0F)
            y += tweens[(tween + 2)] * t;
          if (tweens[(tween + 3)] != 0.0F) {
            y += tweens[(tween + 3)] * halfT2;
          }
        }

        if (tweenRotation)
        {
          if (tweens[(tween + 8)] != 0.0F)
            rotation += tweens[(tween + 8)] * t;
          if (tweens[(tween + 9)] != 0.0F) {
            rotation += tweens[(tween + 9)] * halfT2;
          }
        }

        if (tweens[(tween + 4)] != 0.0F)
          scaleX += tweens[(tween + 4)] * t;
        if (tweens[(tween + 5)] != 0.0F)
          scaleX += tweens[(tween + 5)] * halfT2;
        if (tweens[(tween + 6)] != 0.0F)
          scaleY += tweens[(tween + 6)] * t;
        if (tweens[(tween + 7)] != 0.0F)
          scaleY += tweens[(tween + 7)] * halfT2;
        if (tweens[(tween + 10)] != 0.0F)
          alpha += tweens[(tween + 10)] * t;
        if (tweens[(tween + 11)] != 0.0F) {
          alpha += tweens[(tween + 11)] * halfT2;
        }
      }

      // A nearly invisible layer is skipped before any colour push or layer flush, so the pops
      // below stay balanced.
      if (alpha < 0.010001F)
      {
        continue;
      }

      if (alpha < 1.0F) {
        RenderContext.pushColor(-1, alpha);
      }
      RenderContext.flushLayer();
      if ((x != 0.0F) || (y != 0.0F))
        RenderContext.rotate(x, y, 0.0F);
      if (rotation != 0.0F)
        RenderContext.setColor4(rotation, 0.0F, 0.0F, 1.0F);
      // Type 14 layers do not scale here because applyScale uses the scale as the box size
      // instead.
      if (((scaleX != 1.0F) || (scaleY != 1.0F)) && (type != 14))
        RenderContext.translate(scaleX, scaleY, 1.0F);

      // Non-looping tracks pass the unclamped frame, so children see the full elapsed time even
      // past the layer's last frame.
      if ((!tracks[track].looping) || (lastFrame <= 0))
        layerFrame = frame;
      // Converts back to hundredths: layerFrame 7, keyStart 5, timeShift 1 and fraction 0.25 give
      // 325.
      int frameTime = (int)((layerFrame - keyStart + timeShift + fraction) * 100.0F);
      int layerOffset = offset + offsetShift;
      RenderContext.setVertexOffset(layer.blendMode + vertexOffset);
      // The pushed path, track and layer stay on the stack for nested lookups such as
      // ParticleEmitter.obtain and are popped after the layer is drawn.
      stack.pushHashed(this.path, track, layerIndex);
      String layerHandler = null;
      if (layer.hasScale)
        layerHandler = handler;
      ObjectList layerMarkers = null;
      if (layer.markerIndex >= 0)
        layerMarkers = markerList;

      if (layerHandler == null)
        switch (type)
        {
        case 0:
          renderFrame(sourceFrame, frameTime, stack, layerOffset, childDepth, childReplaceList, layerMarkers, null, null);
          break;
        case 1:
          drawSpriteFrame(source, sourceFrame, frameTime, stack, layerOffset, childDepth, childReplaceList, null);
          break;
        case 2:
          drawRotated(source, frameTime, stack, layerOffset, keys);
          break;
        case 3:
          applySpriteFrame(source, sourceFrame, childReplaceList);
          break;
        case 10:
          drawLayerFrame(layer, frameTime, stack, layerOffset, layerMarkers);
          break;
        case 11:
          applyLayerSprite(layer, layerMarkers);
          break;
        case 12:
          applyLayer(layer, layerMarkers);
          break;
        case 13:
          applyLayerAlpha(layer, layerMarkers);
          break;
        case 14:
          applyScale(layer, scaleX, scaleY, layerMarkers);
          break;
        case 20:
          {
            ObjectList subList = getSubList(layerMarkers, layer.markerIndex);
            // An empty non-null sub-list skips the layer; a null one still renders.
            if ((subList != null) && (subList.size() <= 0))
              break;
            renderFrame(sourceFrame, frameTime, stack, layerOffset, childDepth, childReplaceList, subList, null, null);
            break;
          }
        case 21:
          {
            ObjectList subList = getSubList(layerMarkers, layer.markerIndex);
            if ((subList != null) && (subList.size() <= 0))
              break;
            drawSpriteFrame(source, sourceFrame, frameTime, stack, layerOffset, childDepth, childReplaceList, subList);
            break;
          }
        default:
          break;
        }
      else
      {
        // rootNode slots are filled with [tweenType, source name, source frame, argument] before
        // the handler runs. Frame types other than 0, 1 and 3 throw ScriptException.
        ObjectList rootList = SpriteBase.rootNode.getArray();
        String sourceName;
        switch (type)
        {
        case 0:
          sourceName = path;
          break;
        case 1:
          sourceName = animNames[(source - 1)];
          break;
        case 3:
          sourceName = spriteNames[source];
          break;
        default:
          throw new ScriptException("Invaild frame type");
        }

        ((Variant)rootList.get(0)).setInt(layer.tweenType);
        ((Variant)rootList.get(1)).setString(sourceName);
        ((Variant)rootList.get(2)).setInt(sourceFrame);
        ((Variant)rootList.get(3)).assign(argument);
        RenderContext.getPaint(layerHandler, SpriteBase.rootNode);
      }
      stack.pop();
      RenderContext.finishLayer();
      if (alpha < 1.0F)
        RenderContext.popColor();
    }

    RenderContext.setVertexOffset(vertexOffset);
    RenderContext.updateSizeLimit(sizeLimit);
    RenderContext.setTimeBase(timeBase);
  }

  public void applyEvents(ObjectHashMap images, int track, ObjectList replaceList)
  {
    // A track of -1 processes every track. The quality filter matches renderFrame's, and each
    // processed track also gets resetTrack.
    int quality = GameSettings.getIntSetting("Quality");
    for (int j = 0; j < tracks.length; j++)
    {
      if ((track != j) && (track != -1)) {
        continue;
      }
      Layer[] layers = tracks[j].layers;
      for (int k = 0; k < layers.length; k++) {
        if (layers[k].spriteIndex > quality) {
          continue;
        }
        applyEventFrames(images, layers[k].vertexData, replaceList);
      }

      resetTrack(j);
    }
  }

  @Override
  public boolean isReclaimable()
  {
    return true;
  }

  // Clips compare equal to other clips or to path strings with the same hash.
  @Override
  public boolean equals(Object other)
  {
    String str;
    if ((other instanceof AnimationClip))
      str = ((AnimationClip)other).path;
    else
      str = (String)other;

    return path.hashCode() == str.hashCode();
  }

  @Override
  public int hashCode()
  {
    return path.hashCode();
  }

  /**
   * size is zeroed after the refund, so a second release refunds nothing. With tracks null,
   * renderFrame returns early.
   */
  @Override
  public void release()
  {
    spriteNames = null;
    animNames = null;
    tracks = null;
    MemoryBudget.addRemaining(size);
    size = 0;
  }

  public void setTrackTime(int track, int time)
  {
    Track localTrack = tracks[track];
    // Tracks without an index table do nothing.
    if (localTrack.indexList.length >= 1) {
      SpriteBase.runFromTable(localTrack.indexList, time);
    }
  }

  static
  {
    // The cache field's initializer runs before this block because of textual order, so the
    // registered buffer is never null.
    MemoryBudget.register(cache);
    loaded = new LinkedQueue();
    scratchVecA = new Vector2();
    scratchVecB = new Vector2();
    frameState = new ReplaceRule();
  }

}
