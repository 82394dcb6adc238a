package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Global rendering system — manages render passes, draw entries, effects, and flush.
 * <p>
 * Pools DrawObjects, ModelStates, SpriteDefs and float buffers.
 */
public final class Renderer {

    /** Clear color. */
    public float[] clearColor = {0.0f, 0.0f, 0.0f, 1.0f};

    // --- Draw object pool (1024, round-robin) ----------------------------

    public DrawObject[] objects = new DrawObject[1024];
    /**
     * Wraps at 1024, so more than 1024 requests in a frame reuse entries still in use.
     */
    public int objectCursor;

    // --- ModelState pool (96) -------------------------------------------

    public ModelState[] states = new ModelState[96];
    public int layerCursor;

    // --- Float arrays (512 of 4 floats) and a shared 512 KB direct buffer -

    public float[][] floatPool;
    /**
     * Not bounds-checked; more than 512 requests per frame throw.
     */
    public int floatCursor;

    public FloatBuffer floatBuffer;
    /**
     * Counted in floats; allocBytes converts it to bytes by multiplying by 4.
     */
    public int bufferPos;
    public ByteBuffer byteBuffer;
    public SpriteDef[] defs;
    public int defCursor;

    public ObjectHashMap effects; // ObjectHashMap<Effect>


    // --- Render pass slots (24 total, 6 pre-populated) -------------------

    public RenderPass[] slots;
    public int spriteCursor;
    public boolean isBatchStarted;

    public Renderer() {
        effects = new ObjectHashMap();

        slots = new RenderPass[24];
        spriteCursor = 0;

        // Pre-allocate draw objects
        MemoryBudget.allocate(objects.length * 196);
        for (int i = 0; i < objects.length; i++) {
            objects[i] = new DrawObject();
        }

        // Pre-allocate model states
        MemoryBudget.allocate(states.length * 128);
        for (int i = 0; i < states.length; i++) {
            states[i] = new ModelState();
        }

        // Pre-allocate float arrays (512 slots of 4 floats = 16 bytes each)
        floatPool = new float[512][];
        MemoryBudget.allocate(floatPool.length * 16);
        for (int i = 0; i < floatPool.length; i++) {
            floatPool[i] = new float[4];
        }

        // Pre-allocate sprite definitions
        defs = new SpriteDef[64];
        MemoryBudget.allocate(160 * defs.length);
        for (int i = 0; i < defs.length; i++) {
            defs[i] = new SpriteDef();
        }

        // Shared direct buffer: 512 KB
        byteBuffer = ValueUtil.allocateBuffer(512 * 1024);
        MemoryBudget.allocate(byteBuffer.capacity());
        floatBuffer = byteBuffer.asFloatBuffer();

        // Create all render pass slots
        for (int i = 0; i < 24; i++) {
            slots[i] = new RenderPass(i);
        }
    }

    // --- Pool accessors --------------------------------------------------

    /**
     * Take the next draw entry from the pool.
     * Cycles through all 1024 entries, clearing stale references.
     */
    public DrawObject nextObject() {
        // The cursor advances before wrapping so index 1023 is handed out, then returns to 0.
        DrawObject obj = objects[objectCursor++];
        obj.buffer = null;
        obj.cachedData = null;
        obj.userData = null;
        if (objectCursor >= objects.length) {
            objectCursor = 0;
        }
        return obj;
    }

    /** Reserve floats in the shared buffer (bump allocation), positioned at their start. */
    public FloatBuffer allocFloats(int numFloats) {
        FloatBuffer buf = floatBuffer;
        ((Buffer) buf).position(bufferPos);
        // No capacity check; exceeding 128K floats per frame makes the next position call throw.
        bufferPos += numFloats;
        return buf;
    }

    /** Get next float array from the pool (512 slots, reset each frame). */
    public float[] nextFloatArray() {
        return floatPool[floatCursor++];
    }

    // --- Render pass recycling -------------------------------------------

    /** Get render pass by slot (0-23). */
    public RenderPass getSprite(int slot) {
        return slots[slot];
    }

    /** Get the render pass at a slot and set its layer key. */
    public RenderPass setSpriteFrame(int layer, int key) {
        RenderPass child = slots[layer];
        child.layerKey = key;
        return child;
    }

    /**
     * Take the next free render pass and target it at the named image space.
     */
    public RenderPass addSprite(String name) {
        ImageSpace parent = ImageSpace.get(name);
        // Slots 0-5 are reserved after reset, so addSprite hands out 6-23; more than 18 calls per
        // frame throw.
        RenderPass child = slots[spriteCursor++];
        child.renderTarget = parent;
        return child;
    }

    // --- Reset -----------------------------------------------------------

    /**
     * Reset all pools for a new frame.
     */
    public void reset() {
        bufferPos = 0;
        defCursor = 0;
        floatCursor = 0;
        layerCursor = 0;

        // Get screen space reference for parent default
        ImageSpace screen = ImageSpace.get("screen");

        // Reset all 24 render passes
        for (int i = 0; i < 24; i++) {
            slots[i].reset();
            // Only the first six passes default to the screen; the rest get a target from
            // addSprite.
            if (i < 6) {
                slots[i].renderTarget = screen;
            }
        }
        spriteCursor = 6;

        // Effects are registered anew each frame.
        effects.clear();

        isBatchStarted = false;
    }

    // --- Main render pipeline --------------------------------------------

    /**
     * Execute the full render pipeline:
     * <ol>
     *   <li>Set default GL state (blend off, depth on, cull off)</li>
     *   <li>Apply GL effects callbacks</li>
     *   <li>Flush pending shader batches</li>
     *   <li>Flush GL state cache</li>
     *   <li>Render slots 0-5 (game scene)</li>
     *   <li>Call RenderContext.endFrame()</li>
     * </ol>
     *
     * @param gl GL state cache
     */
    public void render(GLStateCache gl) {
        // 1. Set default state
        gl.setBlend(0);
        gl.setCullMode(0);
        gl.setDepth(1);
        // 3042, 2929 and 2884 are GL_BLEND, GL_DEPTH_TEST and GL_CULL_FACE.
        gl.disableCap(3042); // GL_BLEND
        gl.enableCap(2929); // GL_DEPTH_TEST
        gl.setDepthMask(true);
        gl.disableCap(2884); // GL_CULL_FACE

        // 2. Apply GL effects
        if (effects.size() > 0) {
            ObjectHashMap.MapView it = effects.values();
            while (it.hasNext()) {
                Effect fx = (Effect) it.next();
                fx.apply(gl);
            }
        }

        // 3. Flush pending shader batches
        ShaderManager.getGraphics().resetBoundBuffers();

        // 4. Flush GL state cache
        gl.flush();

        // 5. Render slots 0-5 (game scene)
        for (int i = 0; i < 6; i++) {
            renderSprite(gl, slots[i], 0);
        }

        // 6. endFrame
        RenderContext.endFrame();
    }

    /**
     * Render a single render pass: bind its target, clear, and draw its commands.
     *
     * @param gl GL state cache
     * @param space render pass to render
     * @param clearMode for passes with capacity 6 or more: 0=transparent black,
     *                  1=transparent white, 2=opaque black, 3=opaque white
     */
    public void renderSprite(GLStateCache gl, RenderPass space, int clearMode) {
        // Passes with no commands are skipped unless their capacity is 0 or less.
        if (space.commandList.size() >= 1 || space.capacity <= 0) {
            ImageSpace render = space.renderTarget;
            render.begin(gl);

            if (space.capacity < 6) {
                // First such pass clears color and depth, later ones only depth
                if (!isBatchStarted) {
                    gl.clearColor(
                        clearColor[0],
                        clearColor[1],
                        clearColor[2],
                        1.0f
                    );
                    gl.setColor(RenderContext.unitColor);
                    // 16640 is GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT (0x4000 | 0x100).
                    gl.clear(16640);
                    // Reset per frame in reset(), so only the first scene pass per frame clears
                    // color.
                    isBatchStarted = true;
                } else if (!space.useDepthPass) {
                    gl.setBlend(0);
                    // Blend is set and flushed before clearing so the depth clear runs under the
                    // cached state.
                    gl.flush();
                    // 256 is GL_DEPTH_BUFFER_BIT alone, keeping earlier passes' colors.
                    gl.clear(256);
                }
            } else {
                // Any clearMode outside 0-3 clears nothing.
                switch (clearMode) {
                    case 0: // Transparent black
                        gl.clearColor(0.0f, 0.0f, 0.0f, 0.0f);
                        gl.clear(16640);
                        break;
                    case 1: // Transparent white
                        gl.clearColor(1.0f, 1.0f, 1.0f, 0.0f);
                        gl.clear(16640);
                        break;
                    case 2: // Opaque black
                        gl.clearColor(0.0f, 0.0f, 0.0f, 1.0f);
                        gl.clear(16640);
                        break;
                    case 3: // Opaque white
                        gl.clearColor(1.0f, 1.0f, 1.0f, 1.0f);
                        gl.clear(16640);
                        break;
                }
            }

            space.drawCommands(gl, this);
            render.end(gl);
        }
    }

    public SpriteDef nextDef() {
        // Not bounds-checked; more than 64 per frame throw.
        return defs[defCursor++];
    }

    /** Get next ModelState from the pool, reset. */
    public ModelState nextState() {
        ModelState state = states[layerCursor++];
        // Reset clears flags, textures and name, so no state leaks from the last user.
        state.reset();
        return state;
    }

    /** Reserve bytes in the shared buffer, rounded up to whole floats, positioned at their start. */
    public ByteBuffer allocBytes(int numBytes) {
        ByteBuffer buf = byteBuffer;
        // Rounds up to whole floats: 10 bytes reserve 3 floats (12 bytes).
        int alignedBytes = (int) Math.ceil(numBytes / 4.0F); // Number of 4-byte words
        ((Buffer) buf).position(bufferPos * 4);
        bufferPos = alignedBytes + bufferPos;
        return buf;
    }
}
