/*
 * Loads animation assets built from parts, caches them in a shared memory buffer with their
 * estimated sizes charged to a memory budget, and plays them back by walking each layer's current
 * 18-float record. For each record it advances the stored values over elapsed time and pushes
 * render transforms. It then hands off to a child composite, module, animation clip, sprite image,
 * particle emitter or named paint callback. A full file form and an outline form exist, and load
 * picks the outline form only when the full file is absent; outline composites carry frame tables
 * and camera tracks but drawFrame draws nothing for them. Static scratch vectors, a quaternion and
 * one shared ReplaceRule result hold intermediate values for every instance, and the preload queue
 * is the only state this class locks. runPartCommands walks the same records to gather resources
 * into a map, and computeTransform turns per-part camera tracks into Camera settings.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class Composite
implements Block
{
    /**
     * Shared cache of loaded composites, looked up by name through getBlock in load and refilled
     * by unloadQueued; it is registered with MemoryBudget in the static block.
     */
    private static           MemoryBuffer cache       = new MemoryBuffer(1048576, 2097152);
    /**
     * Composites built by preload wait here until unloadQueued moves them into the cache; every
     * access locks on this queue object.
     */
    private static           LinkedQueue  queue       = new LinkedQueue();
    /**
     * Scratch rotation that drawFrame refills from each record's Euler angles before handing it to
     * RenderContext.setParams; being static, it is shared by every instance.
     */
    private static           Quaternion   rotation    = new Quaternion();
    /**
     * Scratch vectors shared by all instances: drawFrame uses vecA and vecB to blend two curve
     * points, and computeTransform uses vecA/vecC for the position and vecB/vecD for the target.
     */
    private static           Vector3      vecA        = new Vector3();
    private static           Vector3      vecB        = new Vector3();
    private static           Vector3      vecC        = new Vector3();
    private static           Vector3      vecD        = new Vector3();
    /**
     * Shared output of every ReplaceRule.resolve call; each resolve overwrites it, so callers copy
     * out the fields they still need before resolving again or drawing nested content.
     */
    private static           ReplaceRule  resolved    = new ReplaceRule();
    /**
     * Referenced one-based by command code 1, so a reference of 1 reads element 0; the other three
     * name tables are zero-based.
     */
    private                  String[]     names;
    /**
     * Estimated byte size, grown while reading (2 per short, 4 per float, 64 plus 2 per char per
     * string, 256 per part) or read whole from an outline file; charged to MemoryBudget when
     * cached and handed back by release.
     */
    private                  int          memorySize;
    /**
     * Names of module resources drawn or scanned for command code 2.
     */
    private                  String[]     shapeNames;
    /**
     * Names of animation clips used by command code 3.
     */
    private                  String[]     spriteNames;
    /**
     * Names of images used by command code 4.
     */
    private                  String[]     effectNames;
    /**
     * Indexed by the partIndex arguments throughout; set to null by release, after which drawFrame
     * draws nothing.
     */
    private                  Part[]       parts;
    private                  String       name;
    /**
     * Set only by the outline constructor; drawFrame draws nothing while it is true.
     */
    private                  boolean      outline;

    static
    {
        // Runs once, when the class is first initialised, so the budget knows the cache before any
        // composite is added.
        MemoryBudget.register(cache);
    }

    /**
     * Reads the full form: four string tables, each a short count followed by that many UTF
     * strings, then a short count of parts read by Part(stream). Any failure, including a negative
     * count from readShort, prints the trace and is rethrown as GameException, so no half-read
     * composite is returned.
     */
    private Composite(String name)
    {
        try
        {
            DataInputStream stream = new DataInputStream(new BufferedInputStream(FileStore.openStream(name)));
            // readShort is signed, so a count above 32767 reads negative and the array allocation
            // throws, which the catch below turns into GameException.
            int i = stream.readShort();
            this.names = new String[i];
            for (i = 0; i < this.names.length; i++)
            {
                this.names[i] = stream.readUTF();
                this.memorySize += 64 + this.names[i].length() * 2;
            }
            i = stream.readShort();
            this.shapeNames = new String[i];
            for (i = 0; i < this.shapeNames.length; i++)
            {
                this.shapeNames[i] = stream.readUTF();
                this.memorySize += 64 + this.shapeNames[i].length() * 2;
            }
            i = stream.readShort();
            this.spriteNames = new String[i];
            for (i = 0; i < this.spriteNames.length; i++)
            {
                this.spriteNames[i] = stream.readUTF();
                this.memorySize += 64 + this.spriteNames[i].length() * 2;
            }
            i = stream.readShort();
            this.effectNames = new String[i];
            for (i = 0; i < this.effectNames.length; i++)
            {
                this.effectNames[i] = stream.readUTF();
                this.memorySize += 64 + this.effectNames[i].length() * 2;
            }
            i = stream.readShort();
            this.parts = new Part[i];
            for (i = 0; i < this.parts.length; i++)
            {
                this.parts[i] = new Part(stream);
                this.memorySize += 256;
            }
            stream.close();
            // Set only once everything has been read; equals and hashCode depend on this name.
            this.name = name;
        }
        catch (Exception exception)
        {
            exception.printStackTrace(System.out);
            throw new GameException("Don't load composite " + name);
        }
    }

    /**
     * Reads the outline form: a short part count, each part read by Part(stream, true), then an
     * int taken directly as memorySize. The boolean only selects this overload and is not read. On
     * success the name is reported to ValueUtil.markOutline.
     */
    private Composite(String candidateName, boolean flag)
    {
        try
        {
            DataInputStream stream = new DataInputStream(new BufferedInputStream(FileStore.openStream(candidateName)));
            int i = stream.readShort();
            this.parts = new Part[i];
            for (i = 0; i < this.parts.length; i++)
            {
                this.parts[i] = new Part(stream, true);
            }
            // The outline parts charge nothing while reading, so the file supplies the whole
            // estimate.
            this.memorySize = stream.readInt();
            this.outline = true;
            stream.close();
            ValueUtil.markOutline(candidateName);
            this.name = candidateName;
        }
        catch (Exception exception)
        {
            exception.printStackTrace(System.out);
            throw new GameException("Don't load composite outline " + candidateName);
        }
    }

    /**
     * Draws a spriteNames entry as an animation clip inside its own layer, with translate(1, -1,
     * 1) and depth adjustment switched on first and undone in reverse order. fallback and
     * paletteName are copied out before the clip renders, and the named paint runs only when the
     * resolve produced a replacement key.
     */
    private void drawFlipped(int index, int frame, int timeMs, PooledIntList linkList, int flags, int markerValue, ObjectList instances)
    {
        RenderContext.flushLayer();
        // Applied inside the layer just opened, so finishLayer at the end discards it.
        RenderContext.translate(1.0F, -1.0F, 1.0F);
        RenderContext.adjustDepth(true);
        ReplaceRule.resolve(spriteNames[index], frame, instances, resolved);
        Variant fallback = resolved.target;
        String paletteName = resolved.replacementKey;
        if (resolved.key != null)
        {
            AnimationClip resource = AnimationClip.load(resolved.key);
            resource.renderFrame(resolved.version, timeMs, linkList, flags, markerValue, resolved.symbols, null, null, null);
        }
        if (paletteName != null)
        {
            RenderContext.getPaint(paletteName, fallback);
        }
        RenderContext.adjustDepth(false);
        RenderContext.finishLayer();
    }

    /**
     * Builds the full form only, on the caller's thread and without checking that the file exists;
     * a read failure surfaces as GameException. The instance is neither cached nor charged to the
     * budget until unloadQueued runs.
     */
    public static void preload(String name)
    {
        Composite instance = new Composite(name);
        synchronized(queue)
        {
            queue.add(instance);
        }
    }

    /**
     * Drops cached and still-queued composites alike; the queue is cleared under its lock because
     * preload may add from another thread.
     */
    public static void clearCache()
    {
        cache.clear();
        synchronized(queue)
        {
            queue.clear();
        }
    }

    /**
     * Returns the cached instance for the name, otherwise builds one: full form when
     * FileStore.exists2(name, false) reports the file, outline form when it does not. A new
     * instance is cached and its memorySize charged; if construction throws GameException, nothing
     * is cached.
     */
    public static Composite load(String name)
    {
        Composite instance = (Composite)cache.getBlock(name);
        if (instance == null)
        {
            if (FileStore.exists2(name, false))
            {
                instance = new Composite(name);
            }
            else
            {
                instance = new Composite(name, true);
            }
            cache.addBlock(instance);
            MemoryBudget.allocate(instance.memorySize);
        }
        return instance;
    }

    /**
     * Draws a shapeNames entry through ModuleFile. With blendAlpha above zero it resolves the name
     * a second time at nextKey, then draws the first module's frame together with the second
     * resolve's version, passing 1 - blendAlpha (0.25 gives 0.75). Symbols are passed on only
     * while markerValue is above zero.
     */
    private void drawBlended(int index, int frame, int timeMs, int nextKey, float blendAlpha, PooledIntList linkList, int flags, int markerValue, ObjectList instances)
    {
        ReplaceRule.resolve(this.shapeNames[index], frame, instances, resolved);
        Variant fallback = resolved.target;
        String paletteName = resolved.replacementKey;
        if (resolved.key != null)
        {
            if (blendAlpha > 0.0F)
            {
                // The second resolve below overwrites the shared result, so the first key and
                // version are saved here.
                String firstName = resolved.key;
                int firstFrame = resolved.version;
                // The first resolve's symbols are fed back in as the instance list for the second.
                ReplaceRule.resolve(this.shapeNames[index], nextKey, resolved.symbols, resolved);
                ModuleFile module = ModuleFile.load(firstName);
                module.drawPartScaled(firstFrame, timeMs, resolved.version, 0, 1.0F - blendAlpha, 0.0F, 0.0F, 0.0F, linkList, flags, markerValue > 0 ? resolved.symbols : null, null, null);
            }
            else
            {
                ModuleFile module = ModuleFile.load(resolved.key);
                module.drawPart(resolved.version, timeMs, 0.0F, 0.0F, 0.0F, linkList, flags, markerValue > 0 ? resolved.symbols : null, null, null);
            }
        }
        // paletteName and fallback were taken from the first resolve, before the second could
        // overwrite them.
        if (paletteName != null)
        {
            RenderContext.getPaint(paletteName, fallback);
        }
    }

    /**
     * Resolves a one-based names entry, so index 0 would read element -1 and throw. It loads the
     * child composite and draws it through drawFrame with the resolved symbols as instances and no
     * fallback or palette. That recursion rewrites the shared resolved object, which is why
     * fallback and paletteName are copied out first.
     */
    private void drawNamed(int index, int frame, int timeMs, PooledIntList linkList, int flags, int markerValue, ObjectList instances)
    {
        ReplaceRule.resolve(this.names[index - 1], frame, instances, resolved);
        Variant fallback = resolved.target;
        String paletteName = resolved.replacementKey;
        if (resolved.key != null)
        {
            Composite composite = load(resolved.key);
            composite.drawFrame(resolved.version, timeMs, linkList, flags, markerValue, resolved.symbols, null, null);
        }
        if (paletteName != null)
        {
            RenderContext.getPaint(paletteName, fallback);
        }
    }

    /**
     * Pushes the index so ParticleEmitter.obtain sees the full link path including this entry, and
     * pops it before rendering. data is the whole layer record array, so data[0] and data[1] are
     * the first record's key frame and command code; for blend mode 1 with key frame 0 and code 5,
     * flags are passed in place of the time.
     */
    private void drawSpecial(int index, int timeMs, PooledIntList linkList, int flags, float[] data)
    {
        linkList.push(index);
        ParticleEmitter emitter = ParticleEmitter.obtain(linkList);
        linkList.pop();
        emitter.renderParticles(emitter.getBlendMode() == 1 && data[0] == 0.0F && data[1] == 5.0F ? flags : timeMs, true);
    }

    /**
     * Draws an effectNames image as a tile whose index is the resolved version; neither time nor
     * the link list is used here.
     */
    private void drawSpriteEntry(int index, int frame, ObjectList instances)
    {
        ReplaceRule.resolve(this.effectNames[index], frame, instances, resolved);
        if (resolved.key != null)
        {
            CachedImage image = CachedImage.load(resolved.key);
            RenderContext.drawTile(image, resolved.version);
        }
        if (resolved.replacementKey != null)
        {
            RenderContext.getPaint(resolved.replacementKey, resolved.target);
        }
    }

    /**
     * Walks every 18-float record of a layer, not just the current one, reading the command code
     * at +1, the reference at +2 and the argument at +3. Code 0 recurses into part arg3 of this
     * composite, 1 into a resolved part of a child composite, 2 lets a module collect names, 3
     * applies clip events, and 4 stores images. Negative codes, code 5 and others are ignored.
     */
    private void runCommands(ObjectHashMap map, float[] commands, ObjectList context)
    {
        for (int index = 0; index < commands.length; index += 18)
        {
            int kind = (int) commands[index + 1];
            int reference = (int) commands[index + 2];
            int arg3 = (int) commands[index + 3];
            if (kind < 0)
            {
                continue;
            }
            switch (kind)
            {
                case 0:
                    // arg3 of -1 makes runPartCommands cover every part.
                    runPartCommands(map, arg3, context);
                    break;

                case 1:
                    // One-based, like drawNamed.
                    ReplaceRule.resolve(this.names[reference - 1], arg3, context, resolved);
                    if (resolved.key != null)
                    {
                        Composite child = load(resolved.key);
                        child.runPartCommands(map, resolved.version, context);
                    }
                    break;

                case 2:
                    ReplaceRule.resolve(this.shapeNames[reference], arg3, context, resolved);
                    if (resolved.key != null)
                    {
                        ModuleFile module = ModuleFile.load(resolved.key);
                        module.collectNames(map, context);
                    }
                    break;

                case 3:
                    ReplaceRule.resolve(this.spriteNames[reference], arg3, context, resolved);
                    if (resolved.key != null)
                    {
                        AnimationClip resource = AnimationClip.load(resolved.key);
                        resource.applyEvents(map, resolved.version, context);
                    }
                    break;

                case 4:
                    ReplaceRule.resolve(this.effectNames[reference], arg3, context, resolved);
                    // Only the first image seen for a key is loaded and stored; later records with
                    // the same key leave the map unchanged.
                    if (resolved.key != null && !map.containsKey(resolved.key))
                    {
                        CachedImage source = CachedImage.load(resolved.key);
                        map.put(resolved.key, source);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Evaluates a cubic per axis: the coefficients for t, t² and t³ sit at +0..+2 (x), +3..+5 (y)
     * and +6..+8 (z), and the constant terms come from the caller. For t = 0.5, x = 0.125·c +
     * 0.25·b + 0.5·a + p0.
     */
    private void evalCurve(float[] values, int baseIndex, float p0, float p1, float p2, Vector3 out, float t)
    {
        float square = t * t;
        float cube = square * t;
        out.x = cube * values[baseIndex + 2] + square * values[baseIndex + 1] + t * values[baseIndex + 0] + p0;
        out.y = cube * values[baseIndex + 5] + square * values[baseIndex + 4] + t * values[baseIndex + 3] + p1;
        out.z = cube * values[baseIndex + 8] + square * values[baseIndex + 7] + t * values[baseIndex + 6] + p2;
    }

    /**
     * Same cubic as evalCurve, but the three constant terms are the floats at baseIndex..+2 and
     * the nine coefficients follow them. At t = 0 the result is the stored constants themselves,
     * which computeTransform uses as its fallback point.
     */
    private void evalCurveAt(float[] values, int baseIndex, Vector3 out, float t)
    {
        float square = t * t;
        float cube = square * t;
        int idx = baseIndex + 3;
        out.x = cube * values[idx + 2] + square * values[idx + 1] + t * values[idx + 0] + values[idx - 3];
        out.y = cube * values[idx + 5] + square * values[idx + 4] + t * values[idx + 3] + values[idx - 2];
        out.z = cube * values[idx + 8] + square * values[idx + 7] + t * values[idx + 6] + values[idx - 1];
    }

    /**
     * Drains the queue under its lock. Removing by name before adding makes the preloaded copy
     * replace any instance load built meanwhile, and each moved composite's memorySize is charged
     * to the budget.
     */
    public static void unloadQueued()
    {
        synchronized(Composite.queue)
        {
            while (Composite.queue.getSize() > 0)
            {
                Composite composite = (Composite)Composite.queue.removeFirst();
                Composite.cache.remove(composite.name);
                Composite.cache.addBlock(composite);
                MemoryBudget.allocate(composite.memorySize);
            }
        }
    }

    /**
     * Passes every odd-position entry of indexB (1, 3, 5…) to MusicPlayer.loadMusic with mode 2;
     * for {a, b, c, d} it loads b and d. Outline parts have an empty indexB, so nothing happens
     * for them.
     */
    private void releaseParts(int index)
    {
        Part part = this.parts[index];
        short[] sound = part.indexB;
        for (int j = 1; j < sound.length; j += 2)
        {
            MusicPlayer.loadMusic(sound[j], 2);
        }
    }

    /**
     * Zero after release.
     */
    @Override
    public int size()
    {
        return this.memorySize;
    }

    /**
     * Scales the time by about 1/100 and wraps it by part.frames whether or not the part loops,
     * then reads indexC with stride 7. For 1234 and 10 frames: 12.34 becomes 12, then 2. An empty
     * table returns the shared empty list; a part with zero frames would divide by zero.
     */
    public IntList getFrameAt(int index, int timeMs)
    {
        Part part = this.parts[index];
        short[] dataRef = part.indexC;
        if (dataRef.length < 1)
        {
            return SpriteBase.emptyList;
        }
        int frameIdx = (int)((float)timeMs * 0.010001F);
        frameIdx %= part.frames;
        return SpriteBase.buildListForKeyStride(dataRef, frameIdx, 7);
    }

    /**
     * The same flag decides whether getFrame, drawFrame and computeTransform wrap frame numbers.
     */
    public boolean isCyclic(int index)
    {
        Part part = this.parts[index];
        return part.looping;
    }

    /**
     * The modulus used by getFrameAt, getFrame and computeTransform.
     */
    public int getFrameCount(int index)
    {
        Part part = this.parts[index];
        return part.frames;
    }

    /**
     * Unlike getFrameAt, the frame is used unscaled and wrapped only for looping parts before the
     * indexA lookup: with 8 frames, 10 becomes 2 when looping and stays 10 otherwise.
     */
    public IntList getFrame(int index, int frame)
    {
        Part part = this.parts[index];
        short[] list = part.indexA;
        if (list.length < 1)
        {
            return SpriteBase.emptyList;
        }
        int frame1 = frame;
        if (part.looping)
        {
            frame1 %= part.frames;
        }
        return SpriteBase.buildListForKey(list, frame1);
    }

    /**
     * Opens a layer when any rotation is nonzero or the part has billboard flags, so the rotation
     * and the billboard matrix change made in drawFrame are discarded by the matching finishLayer.
     * The composite is offered to ObjectPicker before drawing.
     */
    public void draw(int index, int frame, float rotX, float rotY, float rotZ, PooledIntList linkList, int flags, int markerValue, ObjectList instances, Variant fallback, String paletteName)
    {
        boolean flag = false;
        if (rotX != 0.0F || rotY != 0.0F || rotZ != 0.0F)
        {
            flag = true;
        }
        else if (this.parts[index].flags > 0)
        {
            flag = true;
        }
        if (flag)
        {
            RenderContext.flushLayer();
            RenderContext.rotate(rotX, rotY, rotZ);
        }
        ObjectPicker.tryAdd(this);
        drawFrame(index, frame, linkList, flags, markerValue, instances, fallback, paletteName);
        if (flag)
        {
            RenderContext.finishLayer();
        }
    }

    /**
     * Draws one part at a frame value in hundredths. After the outline, null-parts and drawability
     * checks and the picker hitbox test, it saves and sets part-level render state. For each layer
     * allowed by the quality setting it finds the current record, advances its values by elapsed
     * time, pushes transforms in a layer, and hands off either to a command helper or to the named
     * paint. Commands 0 and 1 recurse back into drawFrame.
     */
    public void drawFrame(int partIndex, int frame, PooledIntList linkList, int flags, int markerValue, ObjectList instances, Variant fallback, String paletteName)
    {
        if (this.outline == false && this.parts != null)
        {
            boolean drawable = false;
            if (RenderContext.canDraw() || instances != null || paletteName != null)
            {
                drawable = true;
            }
            if (drawable)
            {
                // Checked only once drawing is possible; a bad index throws GameException naming
                // the composite and index.
                if (partIndex < 0 || partIndex >= this.parts.length)
                {
                    throw new GameException("Composite index error " + this.name + ":" + partIndex);
                }
                // indexD holds hitboxes keyed by the unscaled frame with stride 7. An empty result
                // means no test; otherwise the part is skipped unless it overlaps the picker box,
                // and the skip comes before any state change, so nothing needs restoring.
                IntList hitboxData = SpriteBase.buildListForKeyStride(this.parts[partIndex].indexD, frame, 7);
                if (hitboxData.getSize() > 0)
                {
                    if (ObjectPicker.overlapsBox(hitboxData) == false)
                    {
                        return;
                    }
                }
                // In auto-test mode, looping parts with more than one frame are pinned to frame 0
                // with flags cleared.
                if (RenderContext.autoTest && this.parts[partIndex].looping && this.parts[partIndex].frames > 1)
                {
                    flags = 0;
                    frame = 0;
                }
                if (this.parts[partIndex].flags > 0)
                {
                    // flags equal to 1 passes true as the third argument; any other positive value
                    // passes false.
                    ValueUtil.applyBillboard(RenderContext.getDrawCamera(), RenderContext.getCurrentMatrix(), this.parts[partIndex].flags == 1, true);
                }
                int alphaMode = this.parts[partIndex].alphaMode;
                if (alphaMode != 0)
                {
                    // Matched by popIndex after the layer loop under the same test.
                    RenderContext.pushIndex(alphaMode);
                }
                // Time base, size limit and quality are saved unconditionally and restored after
                // the loop in reverse order, even when this part did not change them.
                int savedTimeBase = RenderContext.getTimeBase();
                if (this.parts[partIndex].blend)
                {
                    RenderContext.setTimeBase(2);
                }
                int savedSizeLimit = RenderContext.getSizeLimit();
                if (this.parts[partIndex].colorMode != 0)
                {
                    RenderContext.updateSizeLimit(this.parts[partIndex].colorMode);
                }
                int savedQuality = RenderContext.getQuality();
                if (this.parts[partIndex].lightFlag)
                {
                    RenderContext.setQuality(0);
                }
                // Frame values are hundredths: 250 gives 2.50025, so frameInt is 2 and apply, the
                // fraction toward the next key, is about 0.50025.
                float frameFloat = (float)frame * 0.010001F;
                int frameInt = (int)frameFloat;
                float apply = frameFloat - (float)frameInt;
                // markerValue drops by one per nesting level. With 2, children receive 1 and the
                // instances, grandchildren receive 0 and the instances, and below that dieId is
                // negative, so the instance list is withheld.
                int dieId = markerValue - 1;
                ObjectList filtered;
                if (dieId < 0)
                {
                    filtered = null;
                }
                else
                {
                    filtered = instances;
                }
                // Read once per call; layers whose quality exceeds this setting are skipped, as in
                // runPartCommands.
                int quality = GameSettings.getIntSetting("Quality");
                Layer[] layers = this.parts[partIndex].layers;
                for (int layerIndex = 0; layerIndex < layers.length; layerIndex++)
                {
                    Layer layer;
                    layer = layers[layerIndex];
                    if (layer.quality > quality)
                    {
                        continue;
                    }
                    // Looping wraps modulo frameCount - 1 and otherwise clamps to it: with
                    // frameCount 5, frameInt 9 gives 1 when looping and 4 when not. A frameCount
                    // of 1 takes the clamping path.
                    int lastFrame = layer.frameCount - 1;
                    int localFrame;
                    if (this.parts[partIndex].looping && lastFrame > 0)
                    {
                        localFrame = frameInt % lastFrame;
                    }
                    else
                    {
                        localFrame = Math.min(frameInt, lastFrame);
                    }
                    // Searches the layer's records, stride 18, by their key frame at +0; a
                    // negative result means no record applies, and the layer is skipped.
                    int index = SpriteBase.binarySearchFloatKeys(layer.data, localFrame, 18);
                    if (index < 0)
                    {
                        continue;
                    }
                    // Record layout: +0 key frame, +1 command, +2 reference, +3 argument, +4..+6
                    // values for rotate, +7..+9 values for translate, +10..+12 Euler angles, +13
                    // alpha, +14 time offset, +15 curve offset, +16 index into times, +17 flag
                    // offset.
                    int keyFrame = (int)layer.data[index + 0];
                    int commandCode = (int)layer.data[index + 1];
                    int referenceIndex = (int)layer.data[index + 2];
                    int arg1 = (int)layer.data[index + 3];
                    // Negative codes mark empty records and are skipped before anything is pushed.
                    if (commandCode < 0)
                    {
                        continue;
                    }
                    float paramA = layer.data[index + 4];
                    float paramB = layer.data[index + 5];
                    float paramC = layer.data[index + 6];
                    float scaleX = layer.data[index + 7];
                    float scaleY = layer.data[index + 8];
                    float scaleZ = layer.data[index + 9];
                    float angleX = layer.data[index + 10];
                    float angleY = layer.data[index + 11];
                    float angleZ = layer.data[index + 12];
                    float colorA = layer.data[index + 13];
                    int timeOffset = (int)layer.data[index + 14];
                    int curveOffset = (int)layer.data[index + 15];
                    int nextEventIdx = (int)layer.data[index + 16];
                    int flagOffset = (int)layer.data[index + 17];
                    // Elapsed frames since the key: localFrame 7, keyFrame 5 and apply 0.5 give dt
                    // 2.5 and dtHalf 3.125. Each rate and acceleration pair below adds rate·dt +
                    // acceleration·dt²/2.
                    float dt = localFrame - keyFrame + apply;
                    float dtHalf = dt * dt * 0.5F;
                    int argCount = 0;
                    float blendMul = 0.0F;
                    boolean axisRotation = false;
                    // A negative offset leaves the record's values static. From the offset: +0..+5
                    // are rate/acceleration pairs for the rotate values, +6..+11 for translate,
                    // +12..+17 for the angles, +18..+19 for alpha, and +20..+22 are read only for
                    // command 2.
                    if (curveOffset >= 0)
                    {
                        float[] curves = layer.curves;
                        boolean processed = false;
                        boolean curveValid = true;
                        // times[nextEventIdx] is a base position in keys, and the cubic
                        // coefficients follow it. Adding the whole part of dt selects this frame's
                        // entry: base 10 and dt 2.5 give segStart 12, so keys[12] and keys[13] are
                        // used.
                        if (layer.smooth && nextEventIdx >= 0)
                        {
                            float[] times = layer.times;
                            short[] keys = layer.keys;
                            short[] values = layer.values;
                            int segStart = (int)(times[nextEventIdx] + dt);
                            boolean hasNext = false;
                            // A second point exists only when the next key entry lies inside the
                            // array.
                            if (apply >= 0.0F && segStart + 1 < keys.length)
                            {
                                hasNext = true;
                            }
                            // A negative key means this frame has no curve point, so processed
                            // stays false and the rate-based update below applies.
                            if (keys[segStart] >= 0 && hasNext)
                            {
                                // keys hold curve positions as signed 16-bit values scaled to [0, 1]
                                evalCurve(times, nextEventIdx + 1, paramA, paramB, paramC, Composite.vecA, (float)keys[segStart] * 3.051851E-5F);
                                // When the next key does not increase, the second point is the
                                // record's own +4..+6 values, which equal the curve at t = 0
                                // because paramA..paramC are still unmodified here.
                                if (keys[segStart + 1] > keys[segStart])
                                {
                                    evalCurve(times, nextEventIdx + 1, paramA, paramB, paramC, Composite.vecB, (float)keys[segStart + 1] * 3.051851E-5F);
                                }
                                else
                                {
                                    Composite.vecB.set(layer.data[index + 4], layer.data[index + 5], layer.data[index + 6]);
                                }
                                // Linear blend of the two points: with apply 0.25 the result is
                                // 75% of this frame's point plus 25% of the next.
                                Composite.vecA.scale(1.0F - apply);
                                Composite.vecB.scale(apply);
                                Composite.vecA.add(Composite.vecB);
                                paramA = Composite.vecA.x;
                                paramB = Composite.vecA.y;
                                paramC = Composite.vecA.z;
                                processed = true;
                            }
                            // Reversed layers take angleY and angleZ from the values pair at
                            // segStart·2, blend toward the next pair by apply, switch to per-axis
                            // rotation and skip the angle curves. This runs even when no curve
                            // point was produced.
                            if (layer.reversed)
                            {
                                curveValid = false;
                                axisRotation = true;
                                int valueIdx = segStart * 2;
                                angleY = values[valueIdx++];
                                angleZ = values[valueIdx++];
                                if (hasNext)
                                {
                                    float angleYDelta = values[valueIdx++] - angleY;
                                    angleY += angleYDelta * apply;
                                    float angleZDelta = values[valueIdx++] - angleZ;
                                    angleZ += angleZDelta * apply;
                                }
                            }
                        }
                        // Rate-based update for the rotate values, used when the smooth path
                        // produced no point.
                        if (processed == false)
                        {
                            if (curves[curveOffset + 0] != 0.0F)
                            {
                                paramA += curves[curveOffset + 0] * dt;
                            }
                            if (curves[curveOffset + 1] != 0.0F)
                            {
                                paramA += curves[curveOffset + 1] * dtHalf;
                            }
                            if (curves[curveOffset + 2] != 0.0F)
                            {
                                paramB += curves[curveOffset + 2] * dt;
                            }
                            if (curves[curveOffset + 3] != 0.0F)
                            {
                                paramB += curves[curveOffset + 3] * dtHalf;
                            }
                            if (curves[curveOffset + 4] != 0.0F)
                            {
                                paramC += curves[curveOffset + 4] * dt;
                            }
                            if (curves[curveOffset + 5] != 0.0F)
                            {
                                paramC += curves[curveOffset + 5] * dtHalf;
                            }
                        }
                        if (curveValid)
                        {
                            if (curves[curveOffset + 12] != 0.0F)
                            {
                                angleX += curves[curveOffset + 12] * dt;
                            }
                            if (curves[curveOffset + 13] != 0.0F)
                            {
                                angleX += curves[curveOffset + 13] * dtHalf;
                            }
                            if (curves[curveOffset + 14] != 0.0F)
                            {
                                angleY += curves[curveOffset + 14] * dt;
                            }
                            if (curves[curveOffset + 15] != 0.0F)
                            {
                                angleY += curves[curveOffset + 15] * dtHalf;
                            }
                            if (curves[curveOffset + 16] != 0.0F)
                            {
                                angleZ += curves[curveOffset + 16] * dt;
                            }
                            if (curves[curveOffset + 17] != 0.0F)
                            {
                                angleZ += curves[curveOffset + 17] * dtHalf;
                            }
                        }
                        // Translate, alpha and command-2 values follow their curves on every path,
                        // smooth or not.
                        if (curves[curveOffset + 6] != 0.0F)
                        {
                            scaleX += curves[curveOffset + 6] * dt;
                        }
                        if (curves[curveOffset + 7] != 0.0F)
                        {
                            scaleX += curves[curveOffset + 7] * dtHalf;
                        }
                        if (curves[curveOffset + 8] != 0.0F)
                        {
                            scaleY += curves[curveOffset + 8] * dt;
                        }
                        if (curves[curveOffset + 9] != 0.0F)
                        {
                            scaleY += curves[curveOffset + 9] * dtHalf;
                        }
                        if (curves[curveOffset + 10] != 0.0F)
                        {
                            scaleZ += curves[curveOffset + 10] * dt;
                        }
                        if (curves[curveOffset + 11] != 0.0F)
                        {
                            scaleZ += curves[curveOffset + 11] * dtHalf;
                        }
                        if (curves[curveOffset + 18] != 0.0F)
                        {
                            colorA += curves[curveOffset + 18] * dt;
                        }
                        if (curves[curveOffset + 19] != 0.0F)
                        {
                            colorA += curves[curveOffset + 19] * dtHalf;
                        }
                        // Only command 2 reads the blend factor pair and the second key; other
                        // commands keep 0 for both.
                        if (commandCode == 2)
                        {
                            if (curves[curveOffset + 20] != 0.0F)
                            {
                                blendMul += curves[curveOffset + 20] * dt;
                            }
                            if (curves[curveOffset + 21] != 0.0F)
                            {
                                blendMul += curves[curveOffset + 21] * dtHalf;
                            }
                            argCount = (int)curves[curveOffset + 22];
                        }
                    }
                    // Records whose alpha is below about 0.01 are skipped before anything is
                    // pushed, so nothing is left to pop.
                    if (colorA < 0.010001F)
                    {
                        continue;
                    }
                    // Matched by popColor below under the same test; colorA does not change in
                    // between, so the push and pop stay paired.
                    if (colorA < 1.0F)
                    {
                        RenderContext.pushColor(-1, colorA);
                    }
                    // Opens a per-record transform scope closed by finishLayer below. Rotate,
                    // angle rotation and translate are applied in that order inside it, each only
                    // when its values differ from the neutral ones.
                    RenderContext.flushLayer();
                    if (paramA != 0.0F || paramB != 0.0F || paramC != 0.0F)
                    {
                        RenderContext.rotate(paramA, paramB, paramC);
                    }
                    if (angleX != 0.0F || angleY != 0.0F || angleZ != 0.0F)
                    {
                        // The per-axis path passes angleY with axis (0, 1, 0) and angleZ with axis
                        // (0, 0, 1); angleX is not used there.
                        if (axisRotation)
                        {
                            RenderContext.setColor4(angleY, 0.0F, 1.0F, 0.0F);
                            RenderContext.setColor4(angleZ, 0.0F, 0.0F, 1.0F);
                        }
                        else
                        {
                            rotation.setEuler(angleX, angleY, angleZ);
                            RenderContext.setParams(rotation);
                        }
                    }
                    if (scaleX != 1.0F || scaleY != 1.0F || scaleZ != 1.0F)
                    {
                        RenderContext.translate(scaleX, scaleY, scaleZ);
                    }
                    // Non-looping layers take their time from the unclamped frame, so it keeps
                    // growing past the last key; looping layers use the wrapped frame.
                    if (!this.parts[partIndex].looping || lastFrame <= 0)
                    {
                        localFrame = frameInt;
                    }
                    // Back to hundredths: localFrame 7, keyFrame 5, timeOffset 3 and apply 0.5
                    // give 550.
                    int time = (int)((localFrame - keyFrame + timeOffset + apply) * 100.0F);
                    // Flag offsets accumulate down the nesting.
                    int childFlags = flags + flagOffset;
                    // Extends the link path with this composite, part and layer so nested draws
                    // see the full path; popped after the handoff.
                    linkList.pushHashed(this.name, partIndex, layerIndex);
                    String localName;
                    // The palette callback replaces normal drawing only on visible layers; other
                    // layers draw normally even when a palette name was given.
                    if (layer.visible)
                    {
                        localName = paletteName;
                    }
                    else
                    {
                        localName = null;
                    }
                    if (localName == null)
                    {
                        switch (commandCode)
                        {
                            case 0:
                                // Recurses into another part of this composite chosen by the
                                // argument; fallback and palette are not passed down.
                                drawFrame(arg1, time, linkList, childFlags, dieId, filtered, null, null);
                                break;

                            case 1:
                                drawNamed(referenceIndex, arg1, time, linkList, childFlags, dieId, filtered);
                                break;

                            case 2:
                                drawBlended(referenceIndex, arg1, time, argCount, blendMul, linkList, childFlags, dieId, filtered);
                                break;

                            case 3:
                                drawFlipped(referenceIndex, arg1, time, linkList, childFlags, dieId, filtered);
                                break;

                            case 4:
                                drawSpriteEntry(referenceIndex, arg1, filtered);
                                break;

                            case 5:
                                drawSpecial(referenceIndex, time, linkList, childFlags, layer.data);
                                break;

                            default:
                                break;
                        }
                    }
                    else
                    {
                        // Fills the root node's argument slots for the paint callback: 0 the layer
                        // index, 1 the referenced name, 2 the argument, 3 the fallback, and for
                        // command 2 also 4..6 (the whole frames of time, 550 giving 5, the second
                        // key and 1 - blendMul) or -1 in slot 4 when there is no blend.
                        ObjectList args;
                        args = SpriteBase.rootNode.getArray();
                        String parameterName;
                        switch (commandCode)
                        {
                            case 0:
                                // Command 0 refers to this composite's own part, so its own name
                                // is passed; command 5 and unknown codes pass null.
                                parameterName = this.name;
                                break;

                            case 1:
                                parameterName = this.names[referenceIndex - 1];
                                break;

                            case 2:
                                parameterName = this.shapeNames[referenceIndex];
                                if (blendMul > 0.0F)
                                {
                                    ((Variant)args.get(4)).setInt(time / 100);
                                    ((Variant)args.get(5)).setInt(argCount);
                                    ((Variant)args.get(6)).setFloat(1.0F - blendMul);
                                }
                                else
                                {
                                    ((Variant)args.get(4)).setInt(-1);
                                }
                                break;

                            case 3:
                                parameterName = this.spriteNames[referenceIndex];
                                break;

                            case 4:
                                parameterName = this.effectNames[referenceIndex];
                                break;

                            default:
                                parameterName = null;
                                break;
                        }
                        ((Variant)args.get(0)).setInt(layer.index);
                        ((Variant)args.get(1)).setString(parameterName);
                        ((Variant)args.get(2)).setInt(arg1);
                        ((Variant)args.get(3)).assign(fallback);
                        RenderContext.getPaint(localName, SpriteBase.rootNode);
                    }
                    linkList.pop();
                    RenderContext.finishLayer();
                    if (colorA < 1.0F)
                    {
                        RenderContext.popColor();
                    }
                }
                // Restores the part-level state in reverse order of setup.
                RenderContext.setQuality(savedQuality);
                RenderContext.updateSizeLimit(savedSizeLimit);
                RenderContext.setTimeBase(savedTimeBase);
                if (alphaMode != 0)
                {
                    RenderContext.popIndex();
                }
            }
        }
    }

    /**
     * Runs runCommands over every record of each layer allowed by the quality setting, for the
     * part matching partIndex or for all parts when it is -1, then calls releaseParts for each
     * part visited. Any other index outside the range matches no part and does nothing; outline
     * parts have no layers and an empty indexB.
     */
    public void runPartCommands(ObjectHashMap map, int partIndex, ObjectList context)
    {
        int quality = GameSettings.getIntSetting("Quality");
        for (int i = 0; i < this.parts.length; i++)
        {
            if (partIndex == i || partIndex == -1)
            {
                Layer[] layers = this.parts[i].layers;
                for (int j = 0; j < layers.length; j++)
                {
                    if (layers[j].quality > quality)
                    {
                        continue;
                    }
                    runCommands(map, layers[j].data, context);
                }
                releaseParts(i);
            }
        }
    }

    /**
     * Builds camera settings from a part's track, choosing the outline tables (valuesC, indexF,
     * valuesD) or the normal ones (valuesA, indexE, valuesB). A null or empty track only zeroes
     * near and far and leaves the rest of the camera unchanged.
     */
    public void computeTransform(Camera camera, int partIndex, int frame, boolean outline)
    {
        Part part = this.parts[partIndex];
        float[] trackData;
        if (outline)
        {
            trackData = part.valuesC;
        }
        else
        {
            trackData = part.valuesA;
        }
        short[] keyIndex = null;
        if (outline)
        {
            keyIndex = part.indexF;
        }
        else
        {
            keyIndex = part.indexE;
        }
        float[] extraData = null;
        if (outline)
        {
            extraData = part.valuesD;
        }
        else
        {
            extraData = part.valuesB;
        }
        boolean valid = false;
        if (trackData == null || trackData.length < 1)
        {
            valid = false;
        }
        else
        {
            valid = true;
        }
        if (valid)
        {
            // Same hundredths scaling as drawFrame; looping parts wrap by frames, and others clamp
            // to frames rather than frames - 1.
            float frameFloat = (float)frame * 0.010001F;
            int indexFrame = (int)frameFloat;
            float apply = frameFloat - (float)indexFrame;
            if (part.looping)
            {
                indexFrame %= part.frames;
            }
            else
            {
                indexFrame = Math.min(indexFrame, part.frames);
            }
            // each key record in the track is 33 floats long
            int keyOffset = -1;
            int trackCount = trackData.length;
            // Finds the first record whose frame is at least indexFrame and steps back one record
            // when it is greater. If no record qualifies, the offset stays -1, and if the very
            // first record is already greater it becomes -33; both cases fall back to the last
            // record.
            for (int i = 0; i < trackCount; i += 11 * 3)
            {
                if (trackData[i] < (float)indexFrame)
                {
                    continue;
                }
                if (trackData[i] > (float)indexFrame)
                {
                    i -= 11 * 3;
                }
                keyOffset = i;
                break;
            }
            if (keyOffset < 0)
            {
                keyOffset = trackData.length - 33;
            }
            // Record layout: +0 frame, +1..+3 fov rate, acceleration and base, +4..+6 roll rate,
            // acceleration and base, +7 key start, +8 chunk index, then +9..+20 position and
            // +21..+32 target, each three constants followed by nine values read as cubic
            // coefficients or as rate/acceleration pairs.
            float srcFrame = trackData[keyOffset + 0];
            // Measured from the whole part of the record's frame.
            float dt = (float)indexFrame + apply - (float)((int)srcFrame);
            float dtHalf = dt * dt * 0.5F;
            int keyStart = (int)trackData[keyOffset + 7];
            // A negative key start makes position and target static, taken from their constants.
            if (keyStart >= 0)
            {
                int dtInt = (int)dt;
                int chunkIdx = (int)trackData[keyOffset + 8];
                // Each frame holds a pair of curve parameters, position then target: key start 20
                // and dt 3.4 give keyIdx 26. A negative chunk index forces the first pair and then
                // fails the curve test below, so the rate-based path is used.
                int keyIdx = keyStart + dtInt * 2;
                if (chunkIdx < 0)
                {
                    keyIdx = 0;
                }
                short positionKey = keyIndex[keyIdx + 0];
                short targetKey = keyIndex[keyIdx + 1];
                boolean hasNext = false;
                if (apply >= 0.0F && keyIdx + 2 < keyIndex.length)
                {
                    hasNext = true;
                }
                // The curve path evaluates position and target at this frame's and the next
                // frame's parameters and blends them by apply; when the next parameter does not
                // increase, the constants (the curve at t = 0) stand in.
                if (chunkIdx >= 0 && positionKey >= 0 && targetKey >= 0 && hasNext)
                {
                    evalCurveAt(trackData, keyOffset + 9, Composite.vecA, (float)positionKey * 3.051851E-5F);
                    if (keyIndex[keyIdx + 2] > positionKey)
                    {
                        evalCurveAt(trackData, keyOffset + 9, Composite.vecC, (float)keyIndex[keyIdx + 2] * 3.051851E-5F);
                    }
                    else
                    {
                        Composite.vecC.set(trackData[keyOffset + 9 + 0], trackData[keyOffset + 9 + 1], trackData[keyOffset + 9 + 2]);
                    }
                    Composite.vecA.scale(1.0F - apply);
                    Composite.vecC.scale(apply);
                    Composite.vecA.add(Composite.vecC);
                    evalCurveAt(trackData, keyOffset + 21, Composite.vecB, (float)targetKey * 3.051851E-5F);
                    if (keyIndex[keyIdx + 3] > targetKey)
                    {
                        evalCurveAt(trackData, keyOffset + 21, Composite.vecD, (float)keyIndex[keyIdx + 3] * 3.051851E-5F);
                    }
                    else
                    {
                        Composite.vecD.set(trackData[keyOffset + 21 + 0], trackData[keyOffset + 21 + 1], trackData[keyOffset + 21 + 2]);
                    }
                    Composite.vecB.scale(1.0F - apply);
                    Composite.vecD.scale(apply);
                    Composite.vecB.add(Composite.vecD);
                }
                else
                {
                    // Rate-based path: each constant plus rate·dt plus acceleration·dt²/2, with
                    // the pairs at +3..+8 after each block's start.
                    float p0 = trackData[keyOffset + 9 + 0];
                    float p1 = trackData[keyOffset + 9 + 1];
                    float p2 = trackData[keyOffset + 9 + 2];
                    if (trackData[keyOffset + 9 + 3] != 0.0F)
                    {
                        p0 += trackData[keyOffset + 9 + 3] * dt;
                    }
                    if (trackData[keyOffset + 9 + 4] != 0.0F)
                    {
                        p0 += trackData[keyOffset + 9 + 4] * dtHalf;
                    }
                    if (trackData[keyOffset + 9 + 5] != 0.0F)
                    {
                        p1 += trackData[keyOffset + 9 + 5] * dt;
                    }
                    if (trackData[keyOffset + 9 + 6] != 0.0F)
                    {
                        p1 += trackData[keyOffset + 9 + 6] * dtHalf;
                    }
                    if (trackData[keyOffset + 9 + 7] != 0.0F)
                    {
                        p2 += trackData[keyOffset + 9 + 7] * dt;
                    }
                    if (trackData[keyOffset + 9 + 8] != 0.0F)
                    {
                        p2 += trackData[keyOffset + 9 + 8] * dtHalf;
                    }
                    Composite.vecA.set(p0, p1, p2);
                    p0 = trackData[keyOffset + 21 + 0];
                    p1 = trackData[keyOffset + 21 + 1];
                    p2 = trackData[keyOffset + 21 + 2];
                    if (trackData[keyOffset + 21 + 3] != 0.0F)
                    {
                        p0 += trackData[keyOffset + 21 + 3] * dt;
                    }
                    if (trackData[keyOffset + 21 + 4] != 0.0F)
                    {
                        p0 += trackData[keyOffset + 21 + 4] * dtHalf;
                    }
                    if (trackData[keyOffset + 21 + 5] != 0.0F)
                    {
                        p1 += trackData[keyOffset + 21 + 5] * dt;
                    }
                    if (trackData[keyOffset + 21 + 6] != 0.0F)
                    {
                        p1 += trackData[keyOffset + 21 + 6] * dtHalf;
                    }
                    if (trackData[keyOffset + 21 + 7] != 0.0F)
                    {
                        p2 += trackData[keyOffset + 21 + 7] * dt;
                    }
                    if (trackData[keyOffset + 21 + 8] != 0.0F)
                    {
                        p2 += trackData[keyOffset + 21 + 8] * dtHalf;
                    }
                    Composite.vecB.set(p0, p1, p2);
                }
            }
            else
            {
                Composite.vecA.x = trackData[keyOffset + 9 + 0];
                Composite.vecA.y = trackData[keyOffset + 9 + 1];
                Composite.vecA.z = trackData[keyOffset + 9 + 2];
                Composite.vecB.x = trackData[keyOffset + 21 + 0];
                Composite.vecB.y = trackData[keyOffset + 21 + 1];
                Composite.vecB.z = trackData[keyOffset + 21 + 2];
            }
            // Base plus rate and acceleration terms, as for position.
            float fov = trackData[keyOffset + 3];
            if (trackData[keyOffset + 1] != 0.0F)
            {
                fov += trackData[keyOffset + 1] * dt;
            }
            if (trackData[keyOffset + 2] != 0.0F)
            {
                fov += trackData[keyOffset + 2] * dtHalf;
            }
            float roll = trackData[keyOffset + 6];
            if (trackData[keyOffset + 4] != 0.0F)
            {
                roll += trackData[keyOffset + 4] * dt;
            }
            if (trackData[keyOffset + 5] != 0.0F)
            {
                roll += trackData[keyOffset + 5] * dtHalf;
            }
            camera.setPositionAndTarget(Composite.vecA.x, Composite.vecA.y, Composite.vecA.z, Composite.vecB.x, Composite.vecB.y, Composite.vecB.z);
            // extraData needs at least two entries, and four for outline tracks.
            camera.setNearFar(extraData[0], extraData[1]);
            // Outline tracks zero the regular fov and roll and store the negated fov, the roll and
            // extraData[2] and [3] in custom slots 0 to 3.
            if (outline)
            {
                camera.setFov(0.0F);
                camera.setRoll(0.0F);
                camera.setCustom(0, -fov);
                camera.setCustom(1, roll);
                camera.setCustom(2, extraData[2]);
                camera.setCustom(3, extraData[3]);
            }
            else
            {
                camera.setFov(fov);
                camera.setRoll(roll);
            }
        }
        else
        {
            camera.setNearFar(0.0F, 0.0F);
        }
    }

    /**
     * Tells the Block interface that every composite is reclaimable.
     */
    @Override
    public boolean isReclaimable()
    {
        return true;
    }

    /**
     * Throws NullPointerException after release, since parts is then null.
     */
    public int getPartCount()
    {
        return this.parts.length;
    }

    /**
     * Accepts another Composite or a plain name String, so cache lookups can pass either; the two
     * are compared by the hash codes of their names.
     */
    @Override
    public boolean equals(Object object)
    {
        String name = this.name;
        if (object instanceof Composite)
        {
            Composite other = (Composite)object;
            name = other.name;
        }
        else
        {
            name = (String)object;
        }
        if (this.name.hashCode() == name.hashCode())
        {
            return true;
        }
        return false;
    }

    /**
     * Matches equals, so a composite and its name string hash alike.
     */
    @Override
    public int hashCode()
    {
        return this.name.hashCode();
    }

    /**
     * Drops the parts and the sprite and effect name tables, hands memorySize back to the budget
     * and zeroes it, so a second release hands back nothing more. drawFrame draws nothing
     * afterwards because parts is null.
     */
    @Override
    public void release()
    {
        this.spriteNames = null;
        this.parts = null;
        this.effectNames = null;
        MemoryBudget.addRemaining(this.memorySize);
        this.memorySize = 0;
    }

    /**
     * Hands indexB and the frame to SpriteBase.runFromTable; outline parts have an empty indexB,
     * so nothing runs for them.
     */
    public void applyMask(int partIndex, int frame)
    {
        Part part = this.parts[partIndex];
        if (part.indexB.length >= 1)
        {
            SpriteBase.runFromTable(part.indexB, frame);
        }
    }

    /**
     * One track of a part. As a non-static inner class it adds each array's size to the enclosing
     * composite's memorySize. Read order: smooth, reversed, a quality byte, a frame count short,
     * visible, an index short, then data, curves, times, keys and values, each preceded by a short
     * count.
     */
    final class Layer
    {
        public boolean smooth;
        public boolean reversed;
        public int     quality;
        public int     frameCount;
        public boolean visible;
        public int     index;
        public float[] data;
        public float[] curves;
        public float[] times;
        public short[] keys;
        public short[] values;

        public Layer(DataInputStream stream) throws IOException
        {
            this.smooth = stream.readBoolean();
            this.reversed = stream.readBoolean();
            this.quality = stream.readByte();
            this.frameCount = stream.readShort();
            this.visible = stream.readBoolean();
            this.index = stream.readShort();
            // The count is in records, so 3 reads 54 floats and charges 216 bytes.
            this.data = new float[18 * stream.readShort()];
            Composite.this.memorySize = this.data.length * 4 + Composite.this.memorySize;
            for (int i = 0; i < this.data.length; i += 1)
            {
                this.data[i] = stream.readFloat();
            }
            this.curves = new float[stream.readShort()];
            Composite.this.memorySize = this.curves.length * 4 + Composite.this.memorySize;
            for (int i = 0; i < this.curves.length; i += 1)
            {
                this.curves[i] = stream.readFloat();
            }
            this.times = new float[stream.readShort()];
            Composite.this.memorySize = this.times.length * 4 + Composite.this.memorySize;
            for (int i = 0; i < this.times.length; i += 1)
            {
                this.times[i] = stream.readFloat();
            }
            this.keys = new short[stream.readShort()];
            Composite.this.memorySize = this.keys.length * 2 + Composite.this.memorySize;
            for (int i = 0; i < this.keys.length; i += 1)
            {
                this.keys[i] = stream.readShort();
            }
            this.values = new short[stream.readShort()];
            Composite.this.memorySize = this.values.length * 2 + Composite.this.memorySize;
            for (int i = 0; i < this.values.length; i += 1)
            {
                this.values[i] = stream.readShort();
            }
        }
    }

    /**
     * Per-part tables: indexA feeds getFrame, indexB applyMask and releaseParts, indexC
     * getFrameAt, indexD the hitbox test, and valuesA/indexE/valuesB or the outline
     * valuesC/indexF/valuesD feed computeTransform. The scalars drive drawFrame: blend sets time
     * base 2, colorMode the size limit, flags the billboard, lightFlag quality 0, and alphaMode
     * pushIndex.
     */
    final class Part
    {
        public short[] indexA;
        public short[] indexB;
        public short[] indexC;
        public short[] indexD;
        public float[] valuesA;
        public short[] indexE;
        public float[] valuesB;
        public float[] valuesC;
        public short[] indexF;
        public float[] valuesD;
        public Layer[] layers;
        public int     frames;
        public boolean looping;
        public boolean blend;
        public int     colorMode;
        public int     flags;
        public boolean lightFlag;
        public int     alphaMode;

        /**
         * Full-form reader: indexA, indexB, indexC, indexD, valuesA, indexE, valuesB, valuesC,
         * indexF and valuesD, each after a short count, then the layers and the part scalars.
         * Every array charges its size to the enclosing memorySize, and layers charge their own.
         */
        public Part(DataInputStream stream) throws IOException
        {
            short count = stream.readShort();
            Composite.this.memorySize = Composite.this.memorySize + 2 * count;
            this.indexA = new short[count];
            for (int i = 0; i < count; i += 1)
            {
                this.indexA[i] = stream.readShort();
            }
            count = stream.readShort();
            Composite.this.memorySize = Composite.this.memorySize + 2 * count;
            this.indexB = new short[count];
            for (int i = 0; i < count; i += 1)
            {
                this.indexB[i] = stream.readShort();
            }
            count = stream.readShort();
            Composite.this.memorySize = Composite.this.memorySize + 2 * count;
            this.indexC = new short[count];
            for (int i = 0; i < count; i += 1)
            {
                this.indexC[i] = stream.readShort();
            }
            count = stream.readShort();
            Composite.this.memorySize = Composite.this.memorySize + 2 * count;
            this.indexD = new short[count];
            for (int i = 0; i < count; i += 1)
            {
                this.indexD[i] = stream.readShort();
            }
            count = stream.readShort();
            Composite.this.memorySize = Composite.this.memorySize + 4 * count;
            this.valuesA = new float[count];
            for (int i = 0; i < count; i += 1)
            {
                this.valuesA[i] = stream.readFloat();
            }
            count = stream.readShort();
            Composite.this.memorySize = Composite.this.memorySize + count * 2;
            this.indexE = new short[count];
            for (int i = 0; i < count; i += 1)
            {
                this.indexE[i] = stream.readShort();
            }
            count = stream.readShort();
            Composite.this.memorySize = Composite.this.memorySize + 4 * count;
            this.valuesB = new float[count];
            for (int i = 0; i < count; i += 1)
            {
                this.valuesB[i] = stream.readFloat();
            }
            count = stream.readShort();
            Composite.this.memorySize = Composite.this.memorySize + 4 * count;
            this.valuesC = new float[count];
            for (int i = 0; i < count; i += 1)
            {
                this.valuesC[i] = stream.readFloat();
            }
            count = stream.readShort();
            Composite.this.memorySize = Composite.this.memorySize + 2 * count;
            this.indexF = new short[count];
            for (int i = 0; i < count; i += 1)
            {
                this.indexF[i] = stream.readShort();
            }
            count = stream.readShort();
            Composite.this.memorySize = Composite.this.memorySize + 4 * count;
            this.valuesD = new float[count];
            for (int i = 0; i < count; i += 1)
            {
                this.valuesD[i] = stream.readFloat();
            }
            count = stream.readShort();
            this.layers = new Layer[count];
            for (int i = 0; i < count; i += 1)
            {
                this.layers[i] = new Layer(stream);
            }
            // frames must be nonzero where getFrameAt or a looping part wraps by it.
            this.frames = stream.readShort();
            this.looping = stream.readBoolean();
            this.blend = stream.readBoolean();
            this.colorMode = stream.readShort();
            this.flags = stream.readShort();
            this.lightFlag = stream.readBoolean();
            this.alphaMode = stream.readShort();
        }

        /**
         * Outline reader, in a different order: indexC, indexA, valuesA, indexE, valuesB, valuesC,
         * indexF and valuesD, then frames and looping. Nothing is charged here because the
         * composite reads its total afterwards; the boolean only selects this overload, and blend,
         * colorMode, flags, lightFlag and alphaMode keep their defaults.
         */
        public Part(DataInputStream stream, boolean flag) throws IOException
        {
            short count = stream.readShort();
            this.indexC = new short[count];
            for (int i = 0; i < count; i += 1)
            {
                this.indexC[i] = stream.readShort();
            }
            count = stream.readShort();
            this.indexA = new short[count];
            for (int i = 0; i < count; i += 1)
            {
                this.indexA[i] = stream.readShort();
            }
            count = stream.readShort();
            this.valuesA = new float[count];
            for (int i = 0; i < count; i += 1)
            {
                this.valuesA[i] = stream.readFloat();
            }
            count = stream.readShort();
            this.indexE = new short[count];
            for (int i = 0; i < count; i += 1)
            {
                this.indexE[i] = stream.readShort();
            }
            count = stream.readShort();
            this.valuesB = new float[count];
            for (int i = 0; i < count; i += 1)
            {
                this.valuesB[i] = stream.readFloat();
            }
            count = stream.readShort();
            this.valuesC = new float[count];
            for (int i = 0; i < count; i += 1)
            {
                this.valuesC[i] = stream.readFloat();
            }
            count = stream.readShort();
            this.indexF = new short[count];
            for (int i = 0; i < count; i += 1)
            {
                this.indexF[i] = stream.readShort();
            }
            count = stream.readShort();
            this.valuesD = new float[count];
            for (int i = 0; i < count; i += 1)
            {
                this.valuesD[i] = stream.readFloat();
            }
            this.frames = stream.readShort();
            this.looping = stream.readBoolean();
            // Empty arrays rather than null keep the length checks and loops in drawFrame,
            // runPartCommands, releaseParts and applyMask working, and they then find nothing.
            this.indexD = new short[0];
            this.layers = new Composite.Layer[0];
            this.indexB = new short[0];
        }
    }
}
