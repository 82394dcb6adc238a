/*
 * Loads skeletal animation data from a binary stream, keeps loaded skeletons in a size-limited
 * memory cache, and samples per-bone matrices for a module (a frame range with keyed curves) at a
 * given time. A file is read in one of two forms: a full form with bones and keyframes, or an
 * outline form with only module tables and a stored memory size, for which the matrix and root
 * queries return empty arrays or the origin. Sampling updates each Bone and then packs its world
 * transform times its stored inverse bind into the shared static boneData buffer. dispatchEvents
 * reads that buffer back, so it relies on a matrix call for the same skeleton just before it. All
 * scratch matrices, quaternions and the boneData buffer are static and shared by every instance,
 * so each result stays valid only until the next sampling call on any skeleton. initCache must run
 * before getSkeleton, and preloaded skeletons reach the cache only through flushPending.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class Skeleton implements Block {
    /**
     * Points at the skeleton whose events dispatchEvents is drawing, and is restored to its
     * previous value when that call ends, so nested composite drawing can reach it.
     */
    public static Skeleton current;
    /**
     * Estimated cost of this skeleton: 128 per module plus each bone's dataSize for the full form,
     * or the value stored in the file for the outline form; it is charged to MemoryBudget when
     * cached and handed back on release.
     */
    private int memorySize;
    private String name;
    /**
     * True only for the outline form, whose bones array stays null; the matrix, root and event
     * methods check it before touching bones.
     */
    private boolean outline;
    private Module[] modules;
    private Bone[] bones;
    private String meshPath;
    private float timeScale;
    /**
     * Skeletons built by preload wait here until flushPending moves them into the cache; every
     * access locks on the queue itself.
     */
    private static LinkedQueue pendingQueue = new LinkedQueue();
    /**
     * Created by initCache; getSkeleton and flushPending depend on it existing.
     */
    private static MemoryBuffer cache;
    // 12 floats per bone
    private static float[] boneData = new float[1536];
    private static Quaternion tmpQuat = new Quaternion();
    private static Quaternion tmpQuat2 = new Quaternion();
    private static Quaternion tmpQuat3 = new Quaternion();
    /**
     * Output slot for ReplaceRule.resolve, refilled for each event entry in dispatchEvents.
     */
    private static ReplaceRule resolvedRef = new ReplaceRule();
    /**
     * Holds the render matrix as it was before dispatchEvents attached a bone; getBlendedTransform
     * starts its product from it.
     */
    private static Matrix4 tmpTransform = new Matrix4();
    /**
     * Holds the render matrix just after a bone's transform was applied, so getBlendedTransform
     * can undo it.
     */
    private static Matrix4 savedTransform = new Matrix4();
    /**
     * General scratch matrix, and also the object returned by getBlendedTransform, so callers must
     * copy it before the next call.
     */
    private static Matrix4 resultTransform = new Matrix4();
    private static Matrix4 tmpTransform2 = new Matrix4();
    /**
     * Outputs of computeFrame: x is the absolute frame with fraction, y the integer frame inside
     * the module.
     */
    private static Vector2 frameInfoA = new Vector2();
    private static Vector2 frameInfoB = new Vector2();
    private static float[] scratchA = new float[4];
    private static float[] scratchB = new float[4];
    private static float[] emptyFloats = new float[0];
    /**
     * Per-instance map from bone index to that bone's world transform, filled by
     * loadBoneTransforms; its matrices are reused across calls rather than reallocated.
     */
    private ObjectHashMap boneMap = new ObjectHashMap();
    /**
     * Slots 0 and 1 hold the module and time of the last matrix sampling, slot 2 the bone attached
     * by the latest event, slot 3 the bone for which boneStack and tmpTransform2 were last built,
     * with -1 forcing a rebuild.
     */
    private int[] lastArgs = new int[4];
    /**
     * Bone chain from the attached leaf (index 0) up to the root, built by getBlendedTransform.
     */
    private static ObjectList boneStack = new ObjectList();
    /**
     * Mutable lookup key reused for map gets; puts use a fresh IntHolder because a stored key must
     * not change afterwards.
     */
    private static IntHolder boneKey = new IntHolder(0);
    /**
     * Frame counter at the last getSkeleton or flushPending touch; isReclaimable compares against
     * it.
     */
    private int lastUsed;

    /**
     * Reads the full form: an optional mesh path, a short module count and the modules, a short
     * bone count and the bones, then the time scale.
     */
    private Skeleton(String name) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(FileStore.openStream(name)));
            this.meshPath = in.readBoolean() ? in.readUTF() : null;
            final short moduleCount = in.readShort();
            this.modules = new Module[moduleCount];
            for (int i = 0; i < moduleCount; i++) {
                final Module module = new Module(in);
                this.modules[i] = module;
                this.memorySize += 128;
            }
            final short boneCount = in.readShort();
            // The array is assigned before the bones are read because each Bone constructor looks
            // up its parent in it, so a parent must appear earlier in the file than its children.
            this.bones = new Bone[boneCount];
            for (int i = 0; i < boneCount; i++) {
                final Bone bone = new Bone(in);
                this.bones[i] = bone;
                this.memorySize += bone.dataSize;
            }
            // Inversion waits until every bone is read because children compose their bind pose
            // from the parent's non-inverted bindTransform while loading.
            for (int i = 0; i < boneCount; i++) {
                this.bones[i].bindTransform.invert();
            }
            this.timeScale = in.readFloat();
            in.close();
            this.name = name;
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new GameException("Don't load skeleton " + name);
        }
    }

    /**
     * Reads the outline form: mesh path, lightweight modules, time scale, then the memory size
     * stored in the file instead of one summed from bones.
     */
    private Skeleton(String name, boolean outline) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(FileStore.openStream(name)));
            this.meshPath = in.readBoolean() ? in.readUTF() : null;
            this.modules = new Module[in.readShort()];
            for (int i = 0; i < this.modules.length; i++) {
                final Module module = new Module(in, true);
                this.modules[i] = module;
            }
            this.timeScale = in.readFloat();
            this.memorySize = in.readInt();
            this.outline = true;
            in.close();
            ValueUtil.markOutline(name);
            this.name = name;
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new GameException("Don't load skeleton outline " + name);
        }
    }

    /**
     * Always builds the full form, without checking the cache; the result is only queued, and the
     * lock keeps the add from interleaving with flushPending or clearCache.
     */
    public static void preload(String name) {
        final Skeleton skel = new Skeleton(name);
        synchronized (pendingQueue) {
            pendingQueue.add(skel);
        }
    }

    /**
     * The setting is in kilobytes, and 0 selects 8192; with 8192 the hard limit is 8388608 bytes
     * and the soft limit half of that, 4194304.
     */
    public static void initCache() {
        int kilobytes = GameSettings.getIntSetting("SkeletonMemory") == 0 ? 8192 : GameSettings.getIntSetting("SkeletonMemory");
        int cacheBytes = kilobytes * 1024;
        int softLimit = cacheBytes / 2;
        int hardLimit = cacheBytes;
        cache = new MemoryBuffer(softLimit, hardLimit);
        MemoryBudget.register(cache);
    }

    /**
     * On a cache miss the full form is loaded when the file exists, otherwise the outline form is
     * read under the same name; either way the new skeleton is cached and its size charged to the
     * budget.
     */
    public static Skeleton getSkeleton(String skelPath) {
        Skeleton skeleton = (Skeleton) cache.getBlock(skelPath);
        if (skeleton == null) {
            if (FileStore.exists2(skelPath, false)) {
                skeleton = new Skeleton(skelPath);
            } else {
                skeleton = new Skeleton(skelPath, true);
            }
            cache.addBlock(skeleton);
            MemoryBudget.allocate(skeleton.memorySize);
        }
        // Stamped on every call, hits included, so a skeleton fetched this frame is not
        // reclaimable until a later frame.
        skeleton.lastUsed = Viewport.getFrameCounter();
        return skeleton;
    }

    // Converts a time into a frame position: x is the frame with its fraction, y the frame within the module.
    private void computeFrame(int moduleIndex, int time, Vector2 out) {
        // An out-of-range module index throws here, while getModuleLength returns 0 for the same
        // input.
        if (moduleIndex < 0 || moduleIndex >= modules.length) {
            throw new GameException("Module index error " + name + ":" + moduleIndex);
        }
        final Module module = modules[moduleIndex];
        final int moduleStart = module.startFrame;
        final int moduleEnd = module.endFrame;
        final int moduleLength = moduleEnd - moduleStart;
        // Time is scaled to frames at roughly 100 time units per frame; for example start 10, end
        // 14 and time 550 give 5.50055, so integerFrame 5 and fraction about 0.50055.
        final float scaledTime = time * 0.010001F;
        int integerFrame = (int) scaledTime;
        float fraction = scaledTime - integerFrame;
        int emittedFrame = moduleStart + integerFrame;
        // Continuing the example, frame 15 passes end 14: a looping module wraps 5 % 4 = 1 to give
        // x about 11.50055 and y 1, while a non-looping one holds at x 14 and y 3 with no
        // fraction.
        if (emittedFrame >= moduleEnd) {
            if (module.looping && moduleEnd > moduleStart) {
                integerFrame %= moduleLength;
                emittedFrame = moduleStart + integerFrame;
            } else {
                integerFrame = moduleLength - 1;
                emittedFrame = moduleEnd;
                fraction = 0.0F;
            }
        }
        // A one-frame module always reports its start frame with no fraction, whatever the time.
        if (moduleLength == 1) {
            integerFrame = 0;
            emittedFrame = moduleStart;
            fraction = 0.0F;
        }
        out.x = emittedFrame + fraction;
        out.y = integerFrame;
    }

    /**
     * Walks the tag array in (bone index, key) pairs, rebuilding each attached bone's world
     * transform from boneData; entries with a negative bone index attach to nothing and are
     * skipped.
     */
    private void loadBoneTransforms(short[] curveData) {
        int index = 0;
        while (index < curveData.length) {
            final int boneIndex = curveData[index];
            if (boneIndex >= 0) {
                Matrix4 cached = (Matrix4) boneMap.get(boneKey.setValue(boneIndex));
                if (cached == null) {
                    cached = new Matrix4();
                    boneMap.put(new IntHolder(boneIndex), cached);
                }
                // The read order of the twelve floats has to match the layout toArray writes in
                // computeBoneMatrices; the bottom row is reset to 0, 0, 0, 1.
                int offset = boneIndex * 12;
                float[] buf = boneData;
                cached.m00 = buf[offset++];
                cached.m10 = buf[offset++];
                cached.m20 = buf[offset++];
                cached.m03 = buf[offset++];
                cached.m01 = buf[offset++];
                cached.m11 = buf[offset++];
                cached.m21 = buf[offset++];
                cached.m13 = buf[offset++];
                cached.m02 = buf[offset++];
                cached.m12 = buf[offset++];
                cached.m22 = buf[offset++];
                cached.m23 = buf[offset];
                cached.m30 = 0.0F;
                cached.m31 = 0.0F;
                cached.m32 = 0.0F;
                cached.m33 = 1.0F;
                // bindTransform already holds the inverted bind pose, so inverting a copy and
                // multiplying cancels the factor computeBoneMatrices packed in and leaves the
                // bone's animated world transform.
                resultTransform.set(bones[boneIndex].bindTransform);
                cached.multiply(resultTransform.invert());
            }
            index += 2;
        }
    }

    /**
     * A null command returns false, which lets dispatchEvents draw; otherwise slots 0 to 3 of the
     * shared root node receive version, path, version again and extra, and a true result
     * suppresses the draw.
     */
    private boolean evaluateCondition(String condCmd, String resourcePath, int version, Variant extra) {
        boolean passed = false;
        if (condCmd != null) {
            final Variant root = SpriteBase.rootNode;
            root.arrayElementAt(0).setInt(version);
            root.arrayElementAt(1).setString(resourcePath);
            root.arrayElementAt(2).setInt(version);
            root.arrayElementAt(3).assign(extra);
            passed = RenderContext.getPaint(condCmd, root).asCondition();
        }
        return passed;
    }

    /**
     * Empties both the cache and any queued preloads, so skeletons still waiting in the queue are
     * dropped as well.
     */
    public static void clearCache() {
        cache.clear();
        synchronized (pendingQueue) {
            pendingQueue.clear();
        }
    }

    /**
     * Any cached entry with the same name is removed first so the preloaded instance replaces it;
     * each moved skeleton is charged to the budget and marked used this frame.
     */
    public static void flushPending() {
        synchronized (pendingQueue) {
            while (pendingQueue.getSize() > 0) {
                Skeleton pending = (Skeleton) pendingQueue.removeFirst();
                cache.remove(pending.name);
                cache.addBlock(pending);
                MemoryBudget.allocate(pending.memorySize);
                pending.lastUsed = Viewport.getFrameCounter();
            }
        }
    }

    /**
     * Bones go in array order at 12 floats each; the 1536-float buffer has room for 128 bones.
     */
    private void computeBoneMatrices() {
        int offset = 0;
        for (int i = 0; i < bones.length; i++) {
            resultTransform.set(bones[i].worldTransform);
            resultTransform.multiply(bones[i].bindTransform);
            resultTransform.toArray(boneData, offset);
            offset += 12;
        }
    }

    /**
     * Reported to the cache as this block's cost; it becomes 0 after release.
     */
    @Override
    public int size() {
        return memorySize;
    }

    /**
     * For example a module from frame 10 to 14 has length 4; an out-of-range index gives 0.
     */
    public int getModuleLength(int moduleIndex) {
        int length;
        if (moduleIndex < 0 || moduleIndex >= modules.length) {
            length = 0;
        } else {
            Module module = modules[moduleIndex];
            length = module.endFrame - module.startFrame;
        }
        return length;
    }

    /**
     * Uses the module's shapeIndices table and, unlike computeFrame, does not scale time; a
     * looping module wraps it, for example time 9 over length 4 becomes 1, and an empty table
     * returns the shared empty list.
     */
    public IntList sampleModule(int moduleIndex, int time) {
        final Module module = modules[moduleIndex];
        final short[] curveData = module.shapeIndices;
        IntList result;
        if (curveData.length < 1) {
            result = SpriteBase.emptyList;
        } else {
            final int moduleLength = module.endFrame - module.startFrame;
            final int evalTime = (module.looping && moduleLength > 0) ? (time % moduleLength) : time;
            result = SpriteBase.buildListForKey(curveData, evalTime);
        }
        return result;
    }

    public String getMeshPath() {
        return meshPath;
    }

    public int getBoneCount() {
        return bones.length;
    }

    public float[] getBoneMatrices(int moduleIndex, int time) {
        float[] result;
        if (outline) {
            result = emptyFloats;
        } else {
            final int moduleFrameCount = getModuleLength(moduleIndex);
            // Results come from the CachedMatrix store only when CachedMatrix.isWithinLimit
            // accepts the frame count and looping flag and the playback position is at least 100.
            boolean loopable = CachedMatrix.isWithinLimit(moduleFrameCount, isModuleLooping(moduleIndex));
            if (SpriteBase.getPlaybackPosition() < 100) {
                loopable = false;
            }
            computeFrame(moduleIndex, time, frameInfoA);
            // The store is keyed by the integer frame inside the module, so every time that falls
            // in the same frame reuses the matrices first computed for it, fraction included.
            final int frameIndex = (int) frameInfoA.y;
            // Recorded so getBlendedTransform can recompute this frame later.
            lastArgs[0] = moduleIndex;
            lastArgs[1] = time;
            if (!loopable || !CachedMatrix.load(name, moduleIndex, frameIndex, boneData)) {
                // The frame position is scaled into bone key time and truncated, for example
                // timeScale 2 and x 11.5 give 23; bones update in array order so each parent's
                // world transform is current before its children read it.
                int intFrame = (int) (timeScale * frameInfoA.x);
                for (int i = 0; i < bones.length; i++) {
                    bones[i].update(intFrame);
                }
                computeBoneMatrices();
                if (loopable) {
                    CachedMatrix.store(name, moduleIndex, frameIndex, boneData);
                }
            }
            // The shared static buffer is returned, not a copy.
            result = boneData;
        }
        return result;
    }

    /**
     * Composes the transform of the bone attached by the latest dispatchEvents, sampled
     * blendFactor frames earlier, so dispatchEvents must have attached a bone first; the chain is
     * rebuilt only when that bone changed, and otherwise frameInfoA keeps whatever it last held.
     */
    public Matrix4 getBlendedTransform(float blendFactor) {
        if (lastArgs[3] != lastArgs[2]) {
            computeFrame(lastArgs[0], lastArgs[1], frameInfoA);
            Bone leaf = bones[lastArgs[2]];
            boneStack.clear();
            while (true) {
                boneStack.add(leaf);
                if (leaf.parentIndex < 0) {
                    break;
                }
                leaf = bones[leaf.parentIndex];
            }
        }
        // For example timeScale 2, x 11.5 and blendFactor 1.5 give 23 - 3 = 20.
        int frame = (int) (timeScale * frameInfoA.x - timeScale * blendFactor);
        // Runs from the root end of the stack down to the leaf so each parent is updated before
        // its child reads it.
        for (int i = boneStack.size() - 1; i >= 0; i--) {
            ((Bone) boneStack.get(i)).update(frame);
        }
        // Index 0 of the stack is the leaf bone.
        Bone leaf = (Bone) boneStack.get(0);
        if (lastArgs[3] != lastArgs[2]) {
            // Computed once per attachment: the inverse of the matrix right after the attach times
            // the current render matrix, that is, what has been applied since the attach.
            tmpTransform2.set(savedTransform);
            tmpTransform2.invert();
            tmpTransform2.multiply(RenderContext.getCurrentMatrix());
        }
        resultTransform.set(tmpTransform);
        resultTransform.multiply(leaf.worldTransform);
        resultTransform.multiply(tmpTransform2);
        RenderContext.getLayerMatrix().multiplyInto(resultTransform, resultTransform);
        // Marks the chain and tmpTransform2 as built for this bone, so later calls skip both
        // rebuilds until another bone is attached.
        lastArgs[3] = lastArgs[2];
        return resultTransform;
    }

    /**
     * Reads the eventData table with a stride of 7 and scales time to frames first; for example
     * time 550 over a 4-frame module gives 5 % 4 = 1.
     */
    public IntList sampleModuleShape(int moduleIndex, int time) {
        final Module module = modules[moduleIndex];
        final short[] curveData = module.eventData;
        IntList result;
        if (curveData.length < 1) {
            result = SpriteBase.emptyList;
        } else {
            final int moduleLength = module.endFrame - module.startFrame;
            // Unlike sampleModule, this wraps whether or not the module loops; a zero-length
            // module is not wrapped.
            final int modTime = (int) (time * 0.010001F);
            result = SpriteBase.buildListForKeyStride(curveData, moduleLength > 0 ? modTime % moduleLength : modTime, 7);
        }
        return result;
    }

    /**
     * Only bone 0 is blended and read, giving the blended translation of the root; the weight
     * works as in getBoneMatricesBlended.
     */
    public void applyRootBlend(int moduleA, int timeA, int moduleB, int timeB, float blend, Vector3 outPos) {
        if (outline) {
            // The outline form has no bones, so its root stays at the origin.
            outPos.set(0.0F, 0.0F, 0.0F);
            return;
        }
        computeFrame(moduleA, timeA, frameInfoA);
        computeFrame(moduleB, timeB, frameInfoB);
        int frameA = (int) (timeScale * frameInfoA.x);
        int frameB = (int) (timeScale * frameInfoB.x);
        bones[0].blend(frameA, frameB, blend);
        bones[0].worldTransform.getTranslation(outPos);
    }

    /**
     * Draws each resolved tag entry with rendering disabled, so the layer is flushed before each
     * draw and closed afterwards, then restores the previous enabled flag.
     */
    public void dispatchEvents(int moduleIndex, int time, PooledIntList eventTags, int shapeTime, ObjectList symbolHash, Variant extra, String condCmd) {
        if (!outline) {
            final short[] curveData = modules[moduleIndex].tags;
            // Refreshes boneMap from boneData, which must already hold this skeleton's current
            // pose.
            loadBoneTransforms(curveData);
            final Skeleton previousSkel = Skeleton.current;
            Skeleton.current = this;
            for (int i = 0; i < curveData.length; i += 2) {
                final short boneIndex = curveData[i + 0];
                int resourceKey = curveData[i + 1];
                int usedTime = time;
                // a negative key is encoded as -(key + 2) and plays with the shape time
                if (resourceKey < 0) {
                    // For example a stored key of -5 decodes to 3.
                    resourceKey = -resourceKey - 2;
                    usedTime = shapeTime;
                }
                ReplaceRule.resolve(meshPath, resourceKey, symbolHash, resolvedRef);
                if (resolvedRef.key != null) {
                    final boolean wasEnabled = RenderContext.isEnabled();
                    RenderContext.setEnabled(false);
                    RenderContext.flushLayer();
                    if (boneIndex >= 0) {
                        // Saves the render matrix before the bone's world transform is multiplied
                        // in; both it and savedTransform feed getBlendedTransform.
                        tmpTransform.set(RenderContext.getCurrentMatrix());
                        RenderContext.getCurrentMatrix().multiply((Matrix4) boneMap.get(boneKey.setValue(boneIndex)));
                        savedTransform.set(RenderContext.getCurrentMatrix());
                        lastArgs[2] = boneIndex;
                        // -1 never equals a bone index, so the next getBlendedTransform rebuilds
                        // its chain.
                        lastArgs[3] = -1;
                    } else {
                        // This replaces shapeTime for the rest of the loop as well, so later
                        // entries that use the shape time see this value.
                        shapeTime = usedTime;
                    }
                    // The bone index is pushed onto eventTags only for the duration of the draw
                    // and popped right after.
                    if (!evaluateCondition(condCmd, resolvedRef.key, resolvedRef.version, extra)) {
                        Composite composite = Composite.load(resolvedRef.key);
                        eventTags.push(boneIndex);
                        composite.drawFrame(resolvedRef.version, usedTime, eventTags, shapeTime, 1, resolvedRef.symbols, null, null);
                        eventTags.pop();
                    }
                    RenderContext.finishLayer();
                    RenderContext.setEnabled(wasEnabled);
                }
            }
            Skeleton.current = previousSkel;
        }
    }

    /**
     * Only bone 0 is updated, so this gives the root's translation for one module and time without
     * touching the other bones.
     */
    public void applyRootFrame(int moduleIndex, int time, Vector3 out) {
        if (outline) {
            // The outline form has no bones, so its root stays at the origin.
            out.set(0.0F, 0.0F, 0.0F);
            return;
        }
        computeFrame(moduleIndex, time, frameInfoA);
        int frame = (int) (timeScale * frameInfoA.x);
        final Bone root = bones[0];
        root.update(frame);
        root.worldTransform.getTranslation(out);
    }

    /**
     * Does nothing without a mesh path; otherwise each part's commands of the mesh composite write
     * into output in part order.
     */
    public void loadMeshes(ObjectHashMap output) {
        if (meshPath != null) {
            Composite composite = Composite.load(meshPath);
            for (int i = 0; i < composite.getPartCount(); i++) {
                composite.runPartCommands(output, i, null);
            }
        }
    }

    /**
     * A skeleton becomes reclaimable once a later frame has started than the one in which it was
     * last touched.
     */
    @Override
    public boolean isReclaimable() {
        return lastUsed < Viewport.getFrameCounter();
    }

    /**
     * No range check is made, so a bad index throws from the array access.
     */
    public boolean isModuleLooping(int moduleIndex) {
        return modules[moduleIndex].looping;
    }

    /**
     * Never reads or writes the CachedMatrix store; slots 0 and 1 of lastArgs record module B, so
     * getBlendedTransform later follows module B's frame.
     */
    public float[] getBoneMatricesBlended(int modIdxA, int timeA, int modIdxB, int timeB, float blend) {
        float[] result;
        if (outline) {
            result = emptyFloats;
        } else {
            computeFrame(modIdxA, timeA, frameInfoA);
            computeFrame(modIdxB, timeB, frameInfoB);
            final int frameA = (int) (timeScale * frameInfoA.x);
            final int frameB = (int) (timeScale * frameInfoB.x);
            lastArgs[0] = modIdxB;
            lastArgs[1] = timeB;
            for (int i = 0; i < bones.length; i++) {
                // In Bone.blend, blend 0 gives module B's pose and 1 module A's; for example 0.25
                // mixes position and scale 75% from B and 25% from A.
                bones[i].blend(frameA, frameB, blend);
            }
            computeBoneMatrices();
            result = boneData;
        }
        return result;
    }

    /**
     * The event table of module 0, not a copy.
     */
    public short[] getRootSequence() {
        return modules[0].eventData;
    }

    /**
     * Equality is decided by name hash codes alone, and a String argument is compared through its
     * own hash code; any other argument type fails the cast.
     */
    @Override
    public boolean equals(Object obj) {
        String otherName = (obj instanceof Skeleton) ? ((Skeleton) obj).name : (String) obj;
        return name.hashCode() == otherName.hashCode();
    }

    /**
     * Matches equals by using the name's hash code.
     */
    @Override
    public int hashCode() {
        return name.hashCode();
    }

    /**
     * The module and bone arrays are dropped, so the skeleton cannot sample afterwards; zeroing
     * the size means a second call hands nothing more back to the budget.
     */
    @Override
    public void release() {
        modules = null;
        bones = null;
        MemoryBudget.addRemaining(memorySize);
        memorySize = 0;
    }

    /**
     * Runs the module's curve table at the wrapped time, as sampleModule does; outline modules
     * have an empty table, so nothing runs for them.
     */
    public void updateModuleShape(int moduleIndex, int time) {
        final Module module = modules[moduleIndex];
        final short[] curveData = module.curveData;
        if (curveData.length >= 1) {
            final int moduleLength = module.endFrame - module.startFrame;
            final int evalTime = (module.looping && moduleLength > 0) ? (time % moduleLength) : time;
            SpriteBase.runFromTable(curveData, evalTime);
        }
    }

    /**
     * One animated joint: keyed position, rotation and scale curves on top of a rest pose, chained
     * to a parent through the outer bones array.
     */
    final class Bone {
        /**
         * Parent bind times local at load, inverted once every bone is read.
         */
        public Matrix4 bindTransform = new Matrix4();
        public Matrix4 localTransform = new Matrix4();
        /**
         * Rewritten by each update or blend as local pose times animated offset, then
         * premultiplied by the parent's world transform.
         */
        public Matrix4 worldTransform = new Matrix4();
        public int parentIndex;
        public float[] posKeys;
        public float[] rotKeys;
        public float[] scaleKeys;
        /**
         * Cost estimate from the position and rotation key floats plus 128; for example 10 of each
         * gives 160 + 250 + 128 = 538.
         */
        public int dataSize;

        public Bone(DataInputStream in) throws IOException {
            // -1 marks a root; any other value must index a bone already read, since its
            // bindTransform is used at once.
            this.parentIndex = in.readShort();
            this.localTransform.setTranslation(in.readFloat(), in.readFloat(), in.readFloat());
            this.localTransform.setEulerAngles(in.readFloat(), in.readFloat(), in.readFloat());
            this.localTransform.scaleDiagonal(in.readFloat(), in.readFloat(), in.readFloat());
            if (parentIndex != -1) {
                bones[parentIndex].bindTransform.multiplyInto(localTransform, bindTransform);
            } else {
                bindTransform.set(localTransform);
            }
            final float[] posBase = new float[3];
            final float[] posScale = new float[3];
            for (int j = 0; j < 3; j++) {
                posBase[j] = in.readFloat();
                posScale[j] = in.readFloat();
            }
            // Each position key is 4 floats: an unsigned short time doubled (raw 65535 gives
            // 131070), then base plus scale times a signed short for each axis.
            final int posKeyCount = in.readShort() * 4;
            posKeys = new float[posKeyCount];
            for (int j = 0; j < posKeyCount; ) {
                posKeys[j++] = (in.readShort() & 65535) * 2.0F;
                for (int touchAttr = 0; touchAttr < 3; touchAttr++) {
                    posKeys[j++] = posBase[touchAttr] + posScale[touchAttr] * in.readShort();
                }
            }
            // Each rotation key is 5 floats: the doubled time and four quaternion components from
            // signed shorts, with raw 32767 mapping to about 1.0.
            final int rotKeyCount = in.readShort() * 5;
            rotKeys = new float[rotKeyCount];
            for (int j = 0; j < rotKeyCount; ) {
                rotKeys[j++] = (in.readShort() & 65535) * 2.0F;
                for (int touchAttr = 0; touchAttr < 4; touchAttr++) {
                    rotKeys[j++] = in.readShort() * 3.051851E-5F;
                }
            }
            final float[] sBase = new float[3];
            final float[] sScale = new float[3];
            for (int j = 0; j < 3; j++) {
                sBase[j] = in.readFloat();
                sScale[j] = in.readFloat();
            }
            // Scale keys use the same 4-float layout as position keys, with their own base and
            // scale.
            final int scaleKeyCount = in.readShort() * 4;
            scaleKeys = new float[scaleKeyCount];
            for (int j = 0; j < scaleKeyCount; ) {
                scaleKeys[j++] = (in.readShort() & 65535) * 2.0F;
                for (int k = 0; k < 3; k++) {
                    scaleKeys[j++] = sBase[k] + sScale[k] * in.readShort();
                }
            }
            dataSize = posKeyCount * 4 + rotKeyCount * 5 + 128;
        }

        // Binary search over key times; returns the key offset, or the negated insertion offset if not found.
        private int findKeyIndex(float[] keys, int stride, float time) {
            // With key times 0, 10 and 20 at stride 4, time 10 returns 4 and time 15 returns -8; a
            // time before the first key returns 0, the same as an exact hit on key 0, so it holds
            // the first key.
            int lo = 0;
            int hi = keys.length / stride - 1;
            int mid = 0;
            while (hi >= lo) {
                mid = lo + (hi - lo >> 1);
                final float keyTime = keys[mid * stride];
                if (time == keyTime) {
                    return mid * stride;
                }
                if (time > keyTime) {
                    lo = mid + 1;
                } else {
                    hi = mid - 1;
                }
            }
            return -lo * stride;
        }

        private void samplePosition(float time) {
            // A single key skips the search and is used for every time.
            int index = posKeys.length == 4 ? 0 : findKeyIndex(posKeys, 4, time);
            if (index >= 0) {
                scratchA[0] = posKeys[index + 1];
                scratchA[1] = posKeys[index + 2];
                scratchA[2] = posKeys[index + 3];
            } else {
                // The negated offset points at the first key after the time; it is clamped to the
                // last key so a time past the end extrapolates from the final pair.
                index = Math.min(posKeys.length - 4, -index);
                final int a = index - 4;
                final int b = index;
                final float t = (time - posKeys[a]) / (posKeys[b] - posKeys[a]);
                lerpKeys(posKeys, a, b, t);
            }
        }

        private void sampleScale(float time) {
            int index = scaleKeys.length == 4 ? 0 : findKeyIndex(scaleKeys, 4, time);
            if (index >= 0) {
                scratchA[0] = scaleKeys[index + 1];
                scratchA[1] = scaleKeys[index + 2];
                scratchA[2] = scaleKeys[index + 3];
            } else {
                // Same clamping and extrapolation as positions: a time past the last key continues
                // along the final pair.
                index = Math.min(scaleKeys.length - 4, -index);
                final int from = index - 4;
                final int to = index;
                final float t = (time - scaleKeys[from]) / (scaleKeys[to] - scaleKeys[from]);
                lerpKeys(scaleKeys, from, to, t);
            }
        }

        private void sampleRotation(float time) {
            int index = rotKeys.length == 5 ? 0 : findKeyIndex(rotKeys, 5, time);
            if (index >= 0) {
                tmpQuat.set(rotKeys[index + 1], rotKeys[index + 2], rotKeys[index + 3], rotKeys[index + 4]);
            } else {
                // Five floats per key, so the clamp stops at the start of the last key.
                index = Math.min(rotKeys.length - 5, -index);
                final int from = index - 5;
                final int to = index;
                final float t = (time - rotKeys[from]) / (rotKeys[to] - rotKeys[from]);
                slerpQuat(rotKeys, from, to, t);
            }
        }

        /**
         * Position, rotation and scale are each applied only when that curve has keys; the
         * parent's worldTransform must already be updated for the same time, which callers ensure
         * by updating parents first.
         */
        public void update(float time) {
            worldTransform.setIdentity();
            if (posKeys.length > 0) {
                samplePosition(time);
                worldTransform.setTranslation(scratchA[0], scratchA[1], scratchA[2]);
            }
            if (rotKeys.length > 0) {
                sampleRotation(time);
                worldTransform.set(tmpQuat);
            }
            if (scaleKeys.length > 0) {
                sampleScale(time);
                worldTransform.scaleDiagonal(scratchA[0], scratchA[1], scratchA[2]);
            }
            // The animated offset is applied after the rest pose, then the parent's world
            // transform is applied on top.
            localTransform.multiplyInto(worldTransform, worldTransform);
            if (parentIndex != -1) {
                bones[parentIndex].worldTransform.multiplyInto(worldTransform, worldTransform);
            }
        }

        /**
         * Fills tmpQuat and tmpQuat3 with the two keys, then calls Quaternion.lerp with t; the
         * result is left in tmpQuat.
         */
        private void slerpQuat(float[] keys, int from, int to, float t) {
            tmpQuat.set(keys[from + 1], keys[from + 2], keys[from + 3], keys[from + 4]);
            tmpQuat3.set(keys[to + 1], keys[to + 2], keys[to + 3], keys[to + 4]);
            tmpQuat.lerp(tmpQuat3, t);
        }

        /**
         * Samples both times for each curve, keeping the first result in scratchB or tmpQuat2
         * while the second overwrites scratchA or tmpQuat, then mixes them with the blend weight.
         */
        public void blend(float time, float time2, float blend) {
            worldTransform.setIdentity();
            final float invBlend = 1.0F - blend;
            if (posKeys.length > 0) {
                samplePosition(time);
                scratchB[0] = scratchA[0];
                scratchB[1] = scratchA[1];
                scratchB[2] = scratchA[2];
                samplePosition(time2);
                worldTransform.setTranslation(scratchA[0] * invBlend + scratchB[0] * blend, scratchA[1] * invBlend + scratchB[1] * blend, scratchA[2] * invBlend + scratchB[2] * blend);
            }
            if (rotKeys.length > 0) {
                sampleRotation(time);
                tmpQuat2.copyFrom(tmpQuat);
                sampleRotation(time2);
                tmpQuat.lerp(tmpQuat2, blend);
                worldTransform.set(tmpQuat);
            }
            if (scaleKeys.length > 0) {
                sampleScale(time);
                scratchB[0] = scratchA[0];
                scratchB[1] = scratchA[1];
                scratchB[2] = scratchA[2];
                sampleScale(time2);
                worldTransform.scaleDiagonal(scratchA[0] * invBlend + scratchB[0] * blend, scratchA[1] * invBlend + scratchB[1] * blend, scratchA[2] * invBlend + scratchB[2] * blend);
            }
            localTransform.multiplyInto(worldTransform, worldTransform);
            if (parentIndex != -1) {
                bones[parentIndex].worldTransform.multiplyInto(worldTransform, worldTransform);
            }
        }

        /**
         * Writes into the shared scratchA; with t above 1 from the clamped search it extrapolates
         * past key b.
         */
        private void lerpKeys(float[] keys, int a, int b, float t) {
            scratchA[0] = keys[a + 1] * (1.0F - t) + keys[b + 1] * t;
            scratchA[1] = keys[a + 2] * (1.0F - t) + keys[b + 2] * t;
            scratchA[2] = keys[a + 3] * (1.0F - t) + keys[b + 3] * t;
        }
    }

    /**
     * One animation clip: a frame range, a looping flag and short tables used for shapes, curves,
     * events and bone-attached tags.
     */
    final class Module {
        public int startFrame;
        public int endFrame;
        public short[] tags;
        public short[] curveData;
        public short[] eventData;
        public short[] shapeIndices;
        public boolean looping;

        /**
         * Full-form layout: shapeIndices, curveData, eventData and tags, each a short count then
         * shorts, followed by start frame, end frame and the looping flag.
         */
        public Module(DataInputStream in) throws IOException {
            short tagCount = in.readShort();
            shapeIndices = new short[tagCount];
            for (int idxA = 0; idxA < tagCount; idxA++) {
                shapeIndices[idxA] = in.readShort();
            }
            short numA = in.readShort();
            curveData = new short[numA];
            for (int idxA = 0; idxA < numA; idxA++) {
                curveData[idxA] = in.readShort();
            }
            numA = in.readShort();
            eventData = new short[numA];
            for (int idxA = 0; idxA < numA; idxA++) {
                eventData[idxA] = in.readShort();
            }
            numA = in.readShort();
            tags = new short[numA];
            for (int idxA = 0; idxA < numA; idxA++) {
                tags[idxA] = in.readShort();
            }
            startFrame = in.readShort();
            endFrame = in.readShort();
            looping = in.readBoolean();
        }

        /**
         * Outline layout: eventData then shapeIndices, then the frame range and looping flag; tags
         * stays null and curveData empty, so updateModuleShape does nothing and dispatchEvents is
         * skipped by the outline check.
         */
        public Module(DataInputStream in, boolean lightweight) throws IOException {
            short tagCount = in.readShort();
            eventData = new short[tagCount];
            for (int idxB = 0; idxB < tagCount; idxB++) {
                eventData[idxB] = in.readShort();
            }
            tagCount = in.readShort();
            shapeIndices = new short[tagCount];
            for (int idxB = 0; idxB < tagCount; idxB++) {
                shapeIndices[idxB] = in.readShort();
            }
            startFrame = in.readShort();
            endFrame = in.readShort();
            looping = in.readBoolean();
            curveData = new short[0];
        }
    }

}
