package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Sprite definition — sprite name, numeric settings and up to five
 * associated texture names.
 */
public final class SpriteDef {

    public int typeId;

    /** Sprite name. */
    public String name;

    public int frameCount;

    public int widthHint;

    public int heightHint;

    /** Texture names (up to 5 associated textures). */
    public String[] textureNames = new String[5];

    public int loopMode;

    public float scale;

    public float speed;

    /** Texture handles (resolved from textureNames). */
    public SortKeyed[] textures = new SortKeyed[5];

    /** Additional float parameters (4 slots). */
    public float[] params = new float[4];

    public SpriteDef() {}

    /**
     * Create from a binary data stream.
     * @param in input stream
     * @throws IOException if reading fails
     */
    public SpriteDef(DataInputStream in) throws IOException {
        typeId = in.readInt();
        // Stream order here must match the writer exactly: params come before loopMode, scale and
        // speed.
        name = readOptionalString(in);
        frameCount = in.readInt();
        widthHint = in.readInt();
        heightHint = in.readInt();
        for (int i = 0; i < 5; i++) {
            // Each texture slot has its own presence flag, so absent slots stay null.
            textureNames[i] = readOptionalString(in);
        }
        for (int i = 0; i < 4; i++) {
            params[i] = in.readFloat();
        }
        loopMode = in.readInt();
        scale = in.readFloat();
        speed = in.readFloat();
    }

    /**
     * Resolve a texture name to a SortKeyed texture handle.
     */
    private SortKeyed lookupTexture(String textureName) {
        SortKeyed tex = null;
        if (textureName != null) {
            // Only non-null names are loaded; null names leave the slot empty.
            tex = CachedImage.load(textureName);
        }
        return tex;
    }

    /** Read a UTF string preceded by a presence flag. Returns null if the flag is false. */
    private static String readOptionalString(DataInputStream in) throws IOException {
        String result = null;
        // The boolean flag comes first; readUTF reads a 2-byte length then modified UTF-8.
        if (in.readBoolean()) {
            result = in.readUTF();
        }
        return result;
    }

    /**
     * Resolve texture names for all 5 texture slots.
     */
    public void resolveTextures() {
        for (int i = 0; i < 5; i++) {
            textures[i] = lookupTexture(textureNames[i]);
        }
    }

    /**
     * Apply textures to a render state entry.
     * Sets textureIds[0..4] from the 5 texture slots; clears {@code entry.ready}
     * and stops at the first texture without a key.
     *
     * @param gl GL state cache for computing texture keys
     * @param entry render state entry to update
     */
    public void applyTextures(GLStateCache gl, RenderState entry) {
        // Assumed ready unless some texture reports key 0.
        entry.ready = true;
        for (int i = 0; i < 5; i++) {
            // Empty slots leave the entry's existing id at that position untouched.
            if (textures[i] != null) {
                entry.textureIds[i] = textures[i].computeSortKey(gl);
                // A 0 key marks the texture as not yet usable; the loop stops here, so later slots
                // keep old ids.
                if (entry.textureIds[i] == 0) {
                    entry.ready = false;
                    return;
                }
            }
        }
    }

    // --- Setters ---------------------------------------------------------

    /**
     * Read all fields from a Variant array; entries of type 0 are skipped.
     *
     * @param vals Variant array of sprite attributes
     */
    public void readFields(Variant vals) {
        ObjectList list = vals.getArray();
        int count = list.size();

        for (int i = 0; i < count; i++) {
            Variant v = (Variant) list.get(i);
            // Type 0 entries leave the current field value unchanged, so partial updates are
            // possible.
            if (v.getType() == 0) continue;

            // The index order differs from the stream order in the constructor; indices past 16
            // are ignored.
            switch (i) {
                case 0:  typeId = v.asInt();                break;
                case 1:  name = v.getString();              break;
                case 2:  frameCount = v.asInt();            break;
                case 3:  widthHint = v.asInt();             break;
                case 4:  heightHint = v.asInt();            break;
                case 5:  textureNames[0] = v.getString();   break;
                case 6:  textureNames[1] = v.getString();   break;
                case 7:  textureNames[2] = v.getString();   break;
                case 8:  textureNames[3] = v.getString();   break;
                case 9:  textureNames[4] = v.getString();   break;
                case 10: loopMode = v.asInt();              break;
                case 11: scale = v.getFloat();              break;
                case 12: speed = v.getFloat();              break;
                case 13: params[0] = v.getFloat();          break;
                case 14: params[1] = v.getFloat();          break;
                case 15: params[2] = v.getFloat();          break;
                case 16: params[3] = v.getFloat();          break;
            }
        }
    }

    /**
     * Copy from another SpriteDef.
     *
     * @param other source definition
     */
    public void copyFrom(SpriteDef other) {
        // Resolved texture handles are not copied; call resolveTextures afterwards.
        typeId = other.typeId;
        name = other.name;
        frameCount = other.frameCount;
        widthHint = other.widthHint;
        heightHint = other.heightHint;
        for (int i = 0; i < 5; i++) {
            // Strings are shared by reference, not duplicated.
            textureNames[i] = other.textureNames[i];
        }
        for (int i = 0; i < 4; i++) {
            params[i] = other.params[i];
        }
        loopMode = other.loopMode;
        scale = other.scale;
        speed = other.speed;
    }

}
