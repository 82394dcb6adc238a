package unnamed;

/**
 * Draw queue entry — pooled slot for a single render submission.
 * Entries are recycled round-robin by {@link Renderer}.
 */
public final class DrawObject {

    /**
     * Only nextObject clears buffer, cachedData and userData; other fields keep values from the
     * entry's previous use.
     */
    public ModelState state;

    /** Cleared when the entry is handed out again. */
    public Object buffer;

    /** Cleared when the entry is handed out again. */
    public Object cachedData;

    public float[] matrixValues;

    public boolean isActive;

    public int drawOrder;

    public int priority;

    public int depth;

    public Matrix4 transform = new Matrix4();

    public boolean isDirty;

    public int bankSlot;

    /** Shown by toString; cleared when the entry is handed out again. */
    public Object userData;

    public int layerIndex;

    // --- Sort fields -----------------------------------------------------

    public int stepIndex;

    public int groupId;

    public boolean isFlipped;

    public boolean isVisible;

    public boolean isLocked;

    // --- Draw pipeline fields --------------------------------------------

    public float offsetY;

    public float alphaValue;

    public float zoomLevel;

    public float fadeWeight;

    public int frameIndex;

    public int frameTotal;

    public int vertexCount;

    public float edgeRatio;

    public float angle;

    // --- Per-frame snapshot fields ---------------------------------------

    public int slotNumber;

    public int anchorX;

    public int tileIndex;

    public int tickCount;

    public float lineWeight;

    @Override
    public String toString() {
        // Shows slot number and userData only, for debugging.
        return slotNumber + ":" + userData;
    }
}
