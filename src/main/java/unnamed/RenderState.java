package unnamed;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * RenderState - per-draw state handed to the renderer, taken from a fixed pool
 */
public final class RenderState {
    public float[] boneMatrices;
    public Matrix4 transform;
    public float depth;
    public float zOffset;

    // Render flags
    public int flags;
    public boolean flipped;

    public FloatBuffer vertexData;
    public ByteBuffer byteData;
    public int dataSize;
    public int dataOffset;
    public int vertexOffset;           // Offset within vertex data
    public int attributes;

    // Buffer IDs
    public int vao;                    // Vertex Array Object
    public int positionBuffer;
    public int uvBuffer;
    public int uvComponents;           // Number of UV components
    public int normalBuffer;
    public int tangentBuffer;
    public int colorBuffer;
    public int boneBuffer;
    public int indexBuffer;
    public int indexCount;

    public int index;                  // Shader type index
    public SpriteDef material;           // Associated material

    public float[] tint = new float[4];

    // Ready flag
    public boolean ready;

    public float[] clipRect = new float[4];

    public int textureIds[] = new int[8];

    /**
     * Reset state for reuse
     */
    public void reset() {
        this.material = null;
        this.ready = false;
        this.flipped = false;
        // One UV set is the default; only the listed fields are cleared, so buffer IDs, counts and
        // tint keep values from the previous draw until overwritten.
        this.uvComponents = 1;
        this.zOffset = 0;
        this.flags = 0;
        for(int i = 0; i < 8; i++)
            this.textureIds[i] = 0;
        this.vertexData = null;
        this.byteData = null;
        this.boneMatrices = null;
    }
    // Pool of reusable RenderState objects
    private static RenderState[] pool  = new RenderState[0x10];
    private static int poolIndex = 0;

    static {
        for (int i = 0; i < pool.length; i++) {
            pool[i] = new RenderState();
        }
        // Charges the budget 8 KB per pooled state, 16 * 8 * 1024 = 131072 bytes, once at class
        // load.
        MemoryBudget.allocate( pool.length * 8 * 1024);
    }

    /**
     * Get a RenderState from the pool
     */
    public static RenderState obtain() {
        // Hands out the pool's 16 objects in turn and wraps to the first, so a state obtained 16
        // calls earlier is reset and reused; callers must finish with a state before that many
        // more are taken.
        RenderState state = pool[poolIndex++];
        if(poolIndex == pool.length)
            poolIndex = 0;
        state.reset();
        return state;
    }
}
