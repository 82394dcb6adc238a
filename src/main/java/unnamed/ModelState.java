package unnamed;

/**
 * Dynamic matrix state — holds 7 value slots and two texture handles.
 * Used for runtime shader uniform overrides.
 */
public final class ModelState {

    /** Value slots: 7 slots of 4 floats plus a flag at index 4; 0 = inactive. */
    public float[][] values;

    /**
     * Texture handles — either {@link CachedImage} (file name) or {@link ImageSpace} (named space).
     * Slot i is written to render state texture id i + 1.
     */
    public SortKeyed[] textures;

    /** Name set by {@link #setName(String)}. */
    public String name;

    public ModelState() {
        // Index 4 of each slot is the active flag; slots 0-2 hold 4-vectors and slots 3-6 the rows
        // of a 4x4 matrix.
        values = new float[7][5];
        textures = new SortKeyed[2];
    }

    /** Clear all slot flags and the texture/name refs. */
    public void reset() {
        for (int i = 0; i < values.length; i++) {
            // Only the flags are cleared; old component values stay until overwritten.
            values[i][4] = 0.0f;
        }
        name = null;
        for (int i = 0; i < textures.length; i++) {
            textures[i] = null;
        }
    }

    /**
     * Set matrix values for a layer.
     * @param layer slot index (0-6)
     * @param x, y, z, w matrix components
     */
    public void setValues(int layer, float x, float y, float z, float w) {
        float[] slot = values[layer];
        slot[0] = x;
        slot[1] = y;
        slot[2] = z;
        slot[3] = w;
        // Any value above 0 marks the slot active in applyTo.
        slot[4] = 1.0f; // flag
    }

    /**
     * Read matrix values from a 4-element array.
     * @param layer slot index (0-6)
     * @param vec array with 4 elements (x, y, z, w)
     */
    public void readValues(int layer, Variant vec) {
        float[] slot = values[layer];
        ObjectList arr = vec.getArray();
        // The array must have at least 4 elements, each readable as a float.
        slot[0] = ((Variant) arr.get(0)).getFloat();
        slot[1] = ((Variant) arr.get(1)).getFloat();
        slot[2] = ((Variant) arr.get(2)).getFloat();
        slot[3] = ((Variant) arr.get(3)).getFloat();
        slot[4] = 1.0f;
    }

    /**
     * Set a texture binding.
     * @param slot texture slot (0 or 1)
     * @param path file path or image space name
     */
    public void setTexture(int slot, String path) {
        // If path has no '.', it's an ImageSpace name, otherwise load as CachedImage
        textures[slot] = (SortKeyed) (path.indexOf('.') < 0
                ? ImageSpace.get(path) : CachedImage.load(path));
    }

    /** Set the name. */
    public void setName(String s) {
        name = s;
    }

    /**
     * Apply this state's values to a render state entry.
     * Slots 0-2 are applied only when their flag is set; slots 3-6 go to
     * matrix 3 whenever the GL state has it.
     *
     * @param gl GL state cache
     * @param entry render state entry to update
     */
    public void applyTo(GLStateCache gl, RenderState entry) {
        // Apply textures that are set
        for (int i = 0; i < 2; i++) {
            if (textures[i] != null) {
                // Offset by one: texture id 0 belongs to the sprite's own first texture.
                entry.textureIds[i + 1] = textures[i].computeSortKey(gl);
            }
        }

        // Apply matrices (flag-checked)
        for (int i = 0; i < 3; i++) {
            // A slot is skipped if its location is absent or its flag is 0, leaving the earlier GL
            // value.
            if (gl.hasArgLocation(i + 3) && values[i][4] > 0.0f) {
                gl.setMatrixValues(i + 3, values[i]);
            }
        }

        // Apply 4x4 matrix if present
        if (gl.hasMatLocation(3)) {
            for (int i = 0; i < 4; i++) {
                float[] row = values[i + 3];
                // Rows are sent without checking flags, so reset matrix rows still carry their
                // previous values.
                gl.setMatrixRow(3, i, row[0], row[1], row[2], row[3]);
            }
        }
    }

}
