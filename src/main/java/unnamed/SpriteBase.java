package unnamed;

/**
 * Base class for sprite and animation objects.
 * <p>
 * Holds shared frame, child and bounds state. Subclasses supply the frame
 * data lookups.
 * </p>
 */
public abstract class SpriteBase {
    /**
     * Shared empty result; returned by the default lookups and when a cached scale is unchanged,
     * so callers must never add to it.
     */
    public static IntList emptyList = new IntList();
    /**
     * One list shared by every caller of the key lookups; each lookup clears and refills it, so a
     * caller must copy the values before the next lookup.
     */
    public static IntList scratchList = new IntList();
    public static Variant rootNode = new Variant();
    private static int idCounter;

    static {
        // The root node holds nine fresh Variant entries, built once when the class loads.
        ObjectList initial = new ObjectList();
        for (int i = 0; i < 9; i++) {
            initial.add(new Variant());
        }
        rootNode.setArray(initial);
        idCounter = 0;
    }

    /**
     * Each instance takes the next id from a shared counter; the counter is not synchronized.
     */
    public int instanceId = idCounter++;
    public int frame;
    public int frameCount;
    public boolean looping;
    public int speed = 1;
    public boolean tracking = true;
    public int lastKey = -1;
    public int lastScale = -1;
    public ObjectList children;
    public String label;
    public Variant parentState;
    public int layer;
    public boolean hidden = false;
    public boolean enabled = true;
    public ObjectPicker bounds;
    public Variant savedState;
    public String tag;
    public int slot;

    /**
     * Sets the sprite's slot number.
     *
     * @param i slot number
     */
    public void setSlot(int i) {
        slot = i;
    }

    /**
     * Handles button/key press from table.
     * <p>
     * Looks up the key in the table and plays the paired sound effect if found.
     * </p>
     *
     * @param table key/effect pairs
     * @param key key code
     */
    public static void runFromTable(short[] table, int key) {
        // With the "OS" setting at 1, keys are shifted down by one and must stay non-negative
        if (GameSettings.getIntSetting("OS") != 1 || --key >= 0) {
            // The sound is played only while the primary animation is active; nothing happens
            // otherwise.
            ScriptHost engine = RenderContext.getScene().getHost();
            if (engine.getEngine().isFinished()) {
                // The table holds pairs of key and effect, so keys sit at even offsets; an
                // odd-length table leaves a last key with no effect and reading it would overrun.
                for (int i = 0; i < table.length; i += 2) {
                    if (table[i] == key) {
                        i++;
                        MusicPlayer.playEffect(table[i]);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Gets current video playback position.
     *
     * @return frame position
     */
    public static int getPlaybackPosition() {
        ScriptHost engine = RenderContext.getScene().getHost();
        return engine.getEngine().getVolume();
    }

    /**
     * Searches a float array of strided records for a key.
     * <p>
     * Returns the offset of the matching record, or of the record before
     * where the key would be.
     * </p>
     *
     * @param array float array to search
     * @param key key value to find
     * @param stride element stride
     * @return offset of matching record or of its predecessor
     */
    public static int binarySearchFloatKeys(float[] array, int key, int stride) {
        // When the key is below the first record, both paths can return -stride, so callers must
        // check for a negative offset.
        int i = 0;
        // If array is small, do linear search
        if (array.length <= stride << 4) {
            for (; i < array.length; i += stride) {
                int keyVal = (int) array[i];
                if (keyVal == key) {
                    return i;
                }
                if (keyVal > key) {
                    break;
                }
            }
            // Gives the record before the first larger key, or the last record when every key is
            // smaller; records are taken to be sorted by key.
            return i - stride;
        }
        // Otherwise do binary search
        int count = array.length / stride;
        // High starts one past the last record, so the first probes may land on index count, and
        // the exit test guards against that.
        int high = count;
        int low = 0;
        while (true) {
            // The loop ends when the range is empty or shrinks to a single out-of-range index.
            if (high < low || high == low && (high < 0 || high >= count)) {
                // Key greater than every record: return the last record.
                if (low >= count) {
                    i = array.length - stride;
                    break;
                }
                // Otherwise high is the record before the insertion point; if high is -1 the
                // result stays 0.
                if (high >= 0) {
                    i = high * stride;
                }
                break;
            }
            // Halving the difference avoids the overflow of (low + high) / 2 on large counts.
            int mid = low + (high - low >> 1);
            int offset = mid * stride;
            int keyVal = (int) array[offset];
            if (key == keyVal) {
                i = offset;
                break;
            }
            if (key > keyVal) {
                low = mid + 1;
                continue;
            }
            high = mid - 1;
        }
        return i;
    }

    /**
     * Finds list matching exact key.
     * <p>
     * Searches for exact key match, filling the shared scratch list with its values.
     * </p>
     *
     * @param table key table
     * @param key key to search for
     * @return IntList of the key's values
     */
    public static IntList buildListForKey(short[] table, int key) {
        scratchList.clear();
        int i = 0;
        while (i < table.length) {
            // Each header short holds an 11-bit key in bits 5 to 15 and a 5-bit value count in
            // bits 0 to 4; for example 0x0043 is key 2 with 3 values.
            int keyVal = table[i] >>> 5 & 2047;
            int length = table[i] & 31;
            // Early exit if key too large
            if (keyVal > key) {
                // Entries are taken to be in ascending key order, so a larger key ends the search
                // with an empty list.
                break;
            }
            // Skip entries with smaller keys
            if (keyVal < key) {
                // Skips the header and its values to reach the next header.
                i = i + length + 1;
                continue;
            }
            // Key found, collect its values
            for (int j = 0; j < length; j++) {
                // A length running past the end of the table would throw.
                scratchList.add(table[i + j + 1]);
            }
            break;
        }
        return scratchList;
    }

    /**
     * Finds list with stride matching key.
     * <p>
     * Searches for key, accounting for stride-based data layout.
     * </p>
     *
     * @param table key table
     * @param key key to search for
     * @param stride data stride
     * @return IntList of associated values
     */
    public static IntList buildListForKeyStride(short[] table, int key, int stride) {
        scratchList.clear();
        int i = 0;
        while (i < table.length) {
            int keyVal = table[i] >>> 5 & 2047;
            int entryCount = table[i] & 31;
            // Unless this is the key or the end of the table, skip forward or step back
            if (keyVal != key && i < table.length - stride - 1) {
                if (keyVal < key) {
                    i = i + entryCount * stride + 1;
                    continue;
                }
                // On passing a larger key the index moves back by this entry's own length, not the
                // previous entry's, and its data is then read from there.
                i -= entryCount * stride;
            }
            // Collect matched entries
            for (int j = 0; j < entryCount * stride; j++) {
                scratchList.add(table[i + j + 1]);
            }
            break;
        }
        return scratchList;
    }

    /**
     * Gets the slot number.
     *
     * @return slot
     */
    public int getSlot() {
        return slot;
    }

    /**
     * Computes the scaled key for an update.
     *
     * @param frameScale frame scale
     * @return the new scaled key, or -1 if tracking is off or it is unchanged
     */
    protected int computeDelta(int frameScale) {
        // Returns -1 when tracking is off or the scaled key is the same as last time.
        int delta = -1;

        if (tracking) {
            // Multiplying by about 0.01 maps a scale in hundredths to a whole key, e.g. 250 gives
            // 2 and 99 gives 0; the small extra part keeps exact multiples of 100 from rounding
            // down.
            int scaleValue = (int) (frameScale * 0.010001F);
            // Only update on scale change
            if (lastKey != scaleValue) {
                lastKey = scaleValue;
                delta = scaleValue;
            }
        }
        return delta;
    }

    /**
     * Returns the frame data for a key.
     * <p>
     * The base implementation returns the empty list.
     * </p>
     *
     * @param key search key
     * @param stride data stride
     * @return IntList of matched values
     */
    public IntList findEmptyList(int key, int stride) {
        // Subclasses override with actual logic
        return emptyList;
    }

    /**
     * Enables or disables frame tracking.
     *
     * @param value tracking state
     */
    public void setTracking(boolean value) {
        tracking = value;
    }

    /**
     * Gets total frame count.
     *
     * @return frame count
     */
    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Finds or creates list for key and scale.
     * <p>
     * Retrieves or generates list based on key-scale pair.
     * </p>
     *
     * @param key key value
     * @param scale scale value
     * @param force force creation even if cached
     * @return IntList result
     */
    public IntList getListForScale(int key, int scale, boolean force) {
        IntList result;
        // Same scaling as computeDelta; for example 300 gives 3.
        int scaleVal = (int) (scale * 0.010001F);
        // Check cache first
        if (!force && lastScale == scaleVal) {
            // An unchanged scale returns the shared empty list instead of building again.
            result = SpriteBase.emptyList;
        } else {
            lastScale = scaleVal;
            // Remembers the scaled value so the next call with the same scale is skipped unless
            // forced.
            result = createEmptyList(key, lastScale);
        }
        return result;
    }

    /**
     * Handles position transformation.
     *
     * @param x position X offset
     * @param y position Y offset
     * @param z position Z offset
     */
    public void onTransform(float x, float y, float z) {
        // Subclasses implement transformation logic
    }

    /**
     * Sets playback speed.
     *
     * @param value speed multiplier
     */
    public void setSpeed(int value) {
        speed = value;
    }

    /**
     * Sets bounds from sprite frame.
     *
     * @param index frame index
     * @param state associated state variant
     */
    public void setBounds(int index, Variant state) {
        IntList frameData = findEmptyList(index, 0);
        // Seven values are read even though only one is checked for, so a shorter list depends on
        // IntList.get for the missing indexes.
        if (frameData.getSize() >= 1) {
            // Construct ObjectPicker from frame data
            bounds = new ObjectPicker(
                frameData.get(0),
                frameData.get(1),
                frameData.get(2),
                frameData.get(3),
                frameData.get(4),
                frameData.get(5),
                frameData.get(6)
            );
            // The state is copied into a new Variant, so later changes to the argument do not
            // reach the saved state.
            savedState = new Variant(state);
        }
    }

    /**
     * Updates parent reference and label.
     *
     * @param parent parent state
     * @param label label
     */
    public void setOwner(Variant parent, String label) {
        parentState = parent;
        this.label = label;
    }

    /**
     * Applies list state to sprite.
     *
     * @param list child list containing state
     */
    public void setChildren(ObjectList list) {
        children = list;
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                // Every child must be a Variant wrapping a ReplaceRule, or the casts throw.
                Variant child = (Variant) children.get(i);
                // Get child object and set its index to the sprite's layer
                ReplaceRule rule = (ReplaceRule) child.getObject();
                // The sprite's current layer is copied in here; changing layer later does not
                // update the children.
                rule.index = layer;
            }
        }
    }

    /**
     * Sets enabled state.
     *
     * @param value enabled flag
     */
    public void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * Retrieves horizontal advance metric.
     *
     * @param index frame index
     * @return horizontal advance
     */
    public float getHorizontalAdvance(int index) {
        IntList frameData = findEmptyList(index, 0);
        float result;
        // Check for minimum data
        if (frameData.getSize() < 1) {
            result = 0.0F;
        // If multiple of 7, use twice the larger of the fifth and seventh values
        } else if (frameData.getSize() % 7 == 0) {
            int max = Math.max(frameData.get(4), frameData.get(6));
            result = max * 2;
        // Otherwise use the fourth value
        } else {
            result = frameData.get(3);
        }
        return result;
    }

    /**
     * Clears bounds collision state.
     */
    public void clearBounds() {
        bounds = null;
        savedState = null;
    }

    /**
     * Retrieves vertical advance metric.
     *
     * @param index frame index
     * @return vertical advance
     */
    public float getVerticalAdvance(int index) {
        IntList frameData = findEmptyList(index, 0);
        float result;
        // Check for minimum data
        if (frameData.getSize() < 1) {
            result = 0.0F;
        // If multiple of 7, use twice the sixth value
        } else if (frameData.getSize() % 7 == 0) {
            // For seven-value records the height is twice the sixth value, e.g. 5 gives 10.
            result = frameData.get(5) * 2;
        // Otherwise use the fifth value
        } else {
            result = frameData.get(4);
        }
        return result;
    }

    /**
     * Checks if sprite is hidden.
     *
     * @return true if hidden
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Gets frame index wrapped by count.
     *
     * @return frame index
     */
    public int getWrappedFrame() {
        // Loop and wrap frame if looping
        if (looping) {
            // A looping sprite with frameCount 0 throws ArithmeticException here.
            return frame % frameCount;
        }
        return frame;
    }

    /**
     * Creates empty list result.
     * <p>
     * Subclasses override to generate meaningful list data.
     * </p>
     *
     * @param key lookup key
     * @param scale scale value
     * @return IntList result
     */
    protected IntList createEmptyList(int key, int scale) {
        return emptyList;
    }

    /**
     * Sets current frame position.
     *
     * @param value frame position
     */
    public void setFrame(int value) {
        frame = value;
    }
}
