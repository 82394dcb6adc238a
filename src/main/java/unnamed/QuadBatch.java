/*
 * Collects terrain-placed entries of four floats (x, y, z, scale) and submits them as one draw
 * command, and owns static GL buffers for 64 quads. addSprite appends entries, flush sends
 * vertices and count with the image named by setTextureName and resets count, and submit builds
 * the shared buffers on first use then draws through the graphics renderer with the caller's
 * matrices. release deletes the shared buffers and zeroes their ids so the next submit rebuilds
 * them.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class QuadBatch {

    /**
     * count is the number of floats written to vertices, four per accepted sprite.
     */
    private int count;

    private int layer;

    public float[] vertices;

    /**
     * These GL ids are shared by every batch; positionBuffer being 0 marks them as not yet
     * created.
     */
    private static int positionBuffer;

    private static int indexBuffer;

    private static int texCoordBuffer;

    private static int vertexArray;

    private static String textureName;

    public QuadBatch(int layer) {

        this.layer = layer;
    }

    private static void createVertexArray(GLStateCache gl) {

        ShaderManager.getGraphics().resetBoundBuffers();
        int[] list = new int[1];

        gl.releaseBuffersNoop(1, list, 0);

        // The id written into list[0] is used as the vertex array.
        vertexArray = list[0];

        // While vertexArray is bound, attribute 0 is set to 3 floats per vertex from
        // positionBuffer and attribute 1 to 2 floats from texCoordBuffer; each buffer is bound
        // before its pointer call, because the pointer takes the buffer bound at that moment, and
        // the element buffer binding is recorded last.
        gl.bindNoop(vertexArray);
        gl.bindBuffer(34962 /* GL_ARRAY_BUFFER */, positionBuffer);
        gl.enableVertexAttribArray(0);
        gl.setVertexAttribPointer(0, 3, 5126 /* GL_FLOAT */, false, 0, 0);
        gl.bindBuffer(34962 /* GL_ARRAY_BUFFER */, texCoordBuffer);
        gl.enableVertexAttribArray(1);
        gl.setVertexAttribPointer(1, 2, 5126 /* GL_FLOAT */, false, 0, 0);
        gl.bindBuffer(34963 /* GL_ELEMENT_ARRAY_BUFFER */, indexBuffer);
        gl.bindNoop(0);
    } // createVertexArray

    public static void release(GLStateCache gl) {

        if (positionBuffer != 0) {
            int[] ids = { positionBuffer, texCoordBuffer, indexBuffer, vertexArray };
            // deleteBuffers gets the first three ids, the buffers; the vertex array id at index 3
            // goes to genNoop.
            gl.genNoop(1, ids, 3);
            gl.deleteBuffers(3, ids, 0);
            positionBuffer = texCoordBuffer = indexBuffer = vertexArray = 0;
        }
    }

    public static void submit(GLStateCache gl, CachedImage image, float[] matrices, int count) {

        final RenderState state = RenderState.obtain();
        ModelRenderer graphics = ShaderManager.getGraphics();

        // Buffers are created lazily on the first submit and again after release.
        if (positionBuffer == 0) {
            createBuffers(gl);
        }

        state.boneMatrices = matrices;
        state.index = count;
        state.boneBuffer = 0;
        state.positionBuffer = positionBuffer;

        state.vao = vertexArray;
        state.uvBuffer = texCoordBuffer;
        state.indexBuffer = indexBuffer;

        state.textureIds[0] = image.computeSortKey(gl);

        graphics.drawShadow(gl, state);

    } // submit

    public static void setTextureName(String path) {

        textureName = path;
    }

    private static void createBuffers(GLStateCache gl) {

        int quadCount = 64;
        // 3 floats × 4 bytes × 64 quads × 4 vertices is 3072 bytes, exactly the positions; texture
        // coordinates (2048 bytes) and indices (768 bytes) later fit in the same buffer.
        ByteBuffer triangle = ValueUtil.allocateBuffer(3 * 4 * quadCount * 4);

        for (int f = 0; f < quadCount; f++) {
            // All four vertices of quad f carry x = f, with (y, z) at corners (-1,-1), (-1,1),
            // (1,1), (1,-1).
            triangle.putFloat(f);
            triangle.putFloat(-1f);
            triangle.putFloat(-1f);

            triangle.putFloat(f);
            triangle.putFloat(-1f);
            triangle.putFloat(1f);

            triangle.putFloat(f);
            triangle.putFloat(1f);
            triangle.putFloat(1f);

            triangle.putFloat(f);
            triangle.putFloat(1f);
            triangle.putFloat(-1f);
        }
        ((Buffer) triangle).flip();

        // The buffer is flipped so the upload covers only the written bytes, then cleared for
        // reuse.
        positionBuffer = ValueUtil.createBuffer(gl, 34962 /* GL_ARRAY_BUFFER */, triangle);

        ((Buffer) triangle).clear();

        for (int f = 0; f < quadCount; f++) {
            triangle.putFloat(0f);
            triangle.putFloat(1f);

            triangle.putFloat(0f);
            triangle.putFloat(0f);

            triangle.putFloat(1f);
            triangle.putFloat(0f);

            triangle.putFloat(1f);
            triangle.putFloat(1f);
        }
        ((Buffer) triangle).flip();

        texCoordBuffer = ValueUtil.createBuffer(gl, 34962 /* GL_ARRAY_BUFFER */, triangle);

        ((Buffer) triangle).clear();

        for (int f = 0; f < quadCount; f++) {

            // Quad f uses vertices 4f to 4f+3, split into triangles (0,1,2) and (0,2,3); quad 1
            // gives 4,5,6 and 4,6,7.
            short size = (short) (f * 4);

            short i0 = size;
            size++;
            short i1 = size;
            size++;
            short i2 = size;
            size++;
            short i3 = size;
            size++;

            triangle.putShort(i0);
            triangle.putShort(i1);
            triangle.putShort(i2);

            triangle.putShort(i0);
            triangle.putShort(i2);
            triangle.putShort(i3);

        }
        ((Buffer) triangle).flip();

        indexBuffer = ValueUtil.createBuffer(gl, 34963 /* GL_ELEMENT_ARRAY_BUFFER */, triangle);

        // Without vertex array support vertexArray stays 0 and submit passes 0 as the vao.
        if (GLStateCache.vaoSupported) {
            createVertexArray(gl);
        }

    } // createBuffers

    public void flush() {

        // An empty batch returns; when canDraw is false the collected entries are kept for a later
        // flush.
        if ((count < 1) || (!RenderContext.canDraw())) {
            return;
        }

        RenderContext.setViewport(layer, 0);

        DrawObject d = RenderContext.obtainCommand();

        d.slotNumber = 55;
        d.userData = CachedImage.load(textureName);
        // The command holds this same array, which addSprite writes again from index 0 after count
        // is reset.
        d.buffer = vertices;
        d.vertexCount = count;

        RenderContext.submit(d);

        count = 0;
    }

    public void addSprite(Terrain terrain, float x, float maxHeight, float z, float scale) {

        // The entry is placed one unit above the terrain height.
        float y = terrain.getHeight(x, z) + 1f;

        // Entries with height beyond ±16384 or more than 10 above maxHeight are dropped.
        if ((Math.abs(y) > 16384f) || ((maxHeight < y-10f))) {
            return;
        }

        // normalized is 200 + y - maxHeight capped at 200; with y = maxHeight - 50 it is 150, and
        // scale 100 becomes 100 × 150 × 0.010001 ≈ 150.02, which is kept.
        float normalized = Math.min(200f,200f + y - maxHeight);
        
        scale = scale*normalized *0.010001f;

        // Only scales from 10 to 200 are kept.
        if (scale < 10f) {
            return;
        }
        // too small
        if (scale > 200f) {
            return;
        }
        // too big

        if (vertices == null) {
            // 256 floats is room for 64 entries.
            vertices = new float[256];
        }
        vertices[count++] = x;
        vertices[count++] = y;
        vertices[count++] = z;
        vertices[count++] = scale;

    } // addSprite

} // class
/** EOF **/
