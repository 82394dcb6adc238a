/*
 * Loads a mesh header from a binary file: the bounding sphere, a table of parts with their bone
 * lists, and short index data, plus the offset where the vertex section starts. Vertex data is
 * read again and uploaded into GL buffers only on the first apply or render. Meshes are cached in
 * ImageMemory, charged to MemoryBudget through memorySize, and stamped with the frame counter on
 * each lookup. preload fills a shared synchronized queue that unloadPending moves into the cache.
 * draw culls parts and hands them to RenderContext, packing bone matrices per material run with
 * writeBones, while render turns one part into a pooled RenderState for the ModelRenderer.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Mesh - renderable 3D mesh
 */
public final class Mesh implements ExtendedBlock, Effect
{
    /**
     * Short data read after the part table; getBounds(i) returns the empty list when it holds
     * fewer than i * 8 values.
     */
    private short[] indices;
    /**
     * Model-space bounding sphere used by the sphere test in isVisible, where the radius is scaled
     * by the largest world-matrix axis.
     */
    private Vector3 boundsCenter;
    private float radius;

    /**
     * GL object names; 0 means not created, and positionBuffer == 0 is what makes apply and render
     * upload the vertex data.
     */
    private int positionBuffer;
    private int uvBuffer;
    /**
     * Count of two-float UV sets per vertex, which gives the size 2 * uvComponents of vertex
     * attribute 1.
     */
    private int uvComponents;
    private int normalBuffer;
    private int tangentBuffer;
    private int colorBuffer;
    private int boneBuffer;
    private int indexBuffer;
    private int vao;
    /**
     * Byte size of the decoded vertex section (float components times 4), returned by size();
     * outline meshes read it straight from the file.
     */
    private int dataSize;
    /**
     * Number of bytes of header before the vertex section, skipped by uploadBuffers before it
     * reads the counts.
     */
    private int dataOffset;
    /**
     * Bytes charged to MemoryBudget when the mesh enters the cache and handed back by release.
     */
    private int memorySize;
    /**
     * Frame counter at the last getMesh or unloadPending; isReclaimable is true once the counter
     * has moved past it.
     */
    private int lastFrame;

    /**
     * Set when the vertex section declares at least one bone vertex.
     */
    private boolean hasBones;
    /**
     * True for meshes built by the header-only loader; they are never uploaded, draw does nothing
     * for them and visit skips them.
     */
    private boolean outline;

    // Per part: [material index, index count / 6, vertex offset / 3, bounds index]
    private int[] entries;

    private byte[][] boneIndices;
    private String path;

    // Meshes loaded by preload() and waiting to be registered
    private static LinkedQueue pending = new LinkedQueue();

    // Number of parts written by the last writeBones() call
    private static int groupCount;

    // Scratch vectors for visibility tests
    private static Vector3 scratchA = new Vector3();
    private static Vector3 scratchB = new Vector3();

    //  Private constructors
    // ------------------------------------------------------------------------------------------------------------------

    // Load mesh from a file
    private Mesh(String path)
    {
        try
        {
            DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(FileStore.openStream(path)));
            // dataOffset is the difference between this available() reading and a later one, which
            // is the number of header bytes consumed.
            int startPos = dataInputStream.available();
            // A leading short equal to 6 is rejected as a format error.
            if (dataInputStream.readShort() == 6)
                throw new GameException("format error");
            boundsCenter = new Vector3(dataInputStream.readFloat(), dataInputStream.readFloat(), dataInputStream.readFloat());
            radius = dataInputStream.readFloat();
            int entrySize = dataInputStream.readInt();
            // Four ints per part, read in the order material, index count, vertex offset, bounds
            // index.
            this.entries = new int[entrySize * 4];
            boneIndices = new byte[entrySize][];
            for (int i = 0; i < entrySize; i++)
            {
                int idx = i * 4;
                entries[ idx + 0 ] = dataInputStream.readInt();
                entries[ idx + 1 ] = dataInputStream.readInt();
                entries[ idx + 2 ] = dataInputStream.readInt();
                entries[ idx + 3 ] = dataInputStream.readInt();

                // Length of this part's bone list; each unsigned byte selects a 12-float block in
                // writeBones.
                int boneSize = dataInputStream.readShort();
                byte[] indices = new byte[boneSize];
                for (int k = 0; k < indices.length; k++)
                    indices[k] = dataInputStream.readByte();

                boneIndices[i] = indices;
                // memorySize adds one per bone byte here, two per entry value and two per index
                // short below.
                this.memorySize += indices.length;
            }
            this.memorySize += this.entries.length * 2;
            int indexSize = dataInputStream.readInt();

            this.indices = new short[indexSize];
            for (int i = 0; i < indexSize; i++)
                this.indices[i] = dataInputStream.readShort();

            this.memorySize += indexSize * 2;
            this.dataOffset = startPos - dataInputStream.available();
            int totalSize = 0;
            // The counts are read in the same order as uploadBuffers reads them: positions, UVs,
            // UV components, normals, tangents, colors, bones and index triangles, each multiplied
            // by its float components.
            int index = totalSize + dataInputStream.readInt() * 3;
            int uvCount = dataInputStream.readInt();
            this.uvComponents = dataInputStream.readInt();
            totalSize = index + (uvCount * this.uvComponents) * 2;
            index = totalSize + dataInputStream.readInt() * 3;
            totalSize = index + dataInputStream.readInt() * 4;
            index = totalSize + dataInputStream.readInt() * 4;
            int boneCount = dataInputStream.readInt();
            totalSize = index + boneCount * 4;
            this.hasBones = boneCount > 0;
            // Example: 100 positions, 100 UVs with 1 component, 100 normals, no others, 50
            // triangles gives 300 + 200 + 300 + 150 = 950 components, so 3800 bytes.
            this.dataSize = (totalSize + (dataInputStream.readInt() * 3)) * 4;
            dataInputStream.close();
            this.path = path;
        } catch (Exception e) {
            e.printStackTrace(System.out);
            // Any read failure, including a short or missing file, is reported as a GameException
            // naming the path.
            throw new GameException("Don't load mesh " + path);
        }
    }

    private Mesh(String s, boolean flag)
    {
        try
        {
            DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(FileStore.openStream(s)));
            if (dataInputStream.readShort() == 6)
                throw new GameException("format error");

            this.boundsCenter = new Vector3(dataInputStream.readFloat(), dataInputStream.readFloat(), dataInputStream.readFloat());
            this.radius = dataInputStream.readFloat();

            // The part table is skipped: 16 bytes of entry ints, then a short-prefixed bone list.
            int itemSize = dataInputStream.readInt();
            for (int i = 0; i < itemSize; i++)
            {
                dataInputStream.skipBytes(16);
                int skip = dataInputStream.readShort();
                dataInputStream.skipBytes(skip);
            }

            // This loader reads the index count as a short, whereas the full loader reads an int.
            this.indices = new short[dataInputStream.readShort()];
            for (int i = 0; i < this.indices.length; i++)
                this.indices[i] = dataInputStream.readShort();

            dataInputStream.readBoolean();
            // memorySize and dataSize are stored in the file for this format rather than derived
            // from counts.
            this.memorySize = dataInputStream.readInt();
            this.dataSize = dataInputStream.readInt();
            this.outline = true;
            dataInputStream.close();

            ValueUtil.markOutline(s);
            this.path = s;
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new GameException("Don't load mesh outline " + s);
        }
    }

    /**
     * Write bone matrices for skinned mesh
     */
    private int writeBones(float[] boneMatrices, int i)
    {
        // Material index of part i; the loop below covers the run of consecutive parts that share
        // it.
        int dstIndex = entries[(i * 4) + 0];
        // Size the buffer for the run of parts that share this part's material
        int totalEntries = (this.entries.length / 4);
        int bufferSize = 4 * 2;
        int j;
        for (j = i; j < totalEntries; j++) {
            // Each part costs 12 floats per bone plus 3 header floats; the size is added before
            // the material check, so the first part with a different material is counted too.
            bufferSize += this.boneIndices[j].length * 12 + 3;
            if(dstIndex == entries[(j * 4) + 0])
                continue;
            break;
        }

        FloatBuffer boneBuffer = RenderContext.getFloatBuffer(bufferSize);
        int pos = boneBuffer.position();
        // The first float is the number of parts in the run, also kept in groupCount; for example
        // parts 2 and 3 sharing a material, with part 4 different, give j = 4 and 2.
        boneBuffer.put(groupCount = (j - i));
        while (i < j)
        {
            int index = i * 4;
            byte[] bones = boneIndices[i];
            // Per-part header: index count (entry times 6), vertex offset (entry times 3) and bone
            // count, matching the values prepareRenderState derives.
            boneBuffer.put(entries[index + 1] * 6);
            boneBuffer.put(entries[index + 2] * 3);
            boneBuffer.put(bones.length);
            for (int k = 0; k < bones.length; k++)
                boneBuffer.put(boneMatrices, (bones[k] & 0xFF) * 12, 12);
            i++;
        }
        // Returns the buffer position before the block was written so the caller can locate it.
        return pos;
    }

    // Load a mesh and queue it for registration
    public static void preload(String path)
    {
        // The file is read outside the lock; only the queue insert is synchronized.
        Mesh mesh = new Mesh(path);
        synchronized (pending)
        {
            pending.add(mesh);
        }
    }

    /**
     * Create GL buffer
     */
    private int createBuffer(GLStateCache gl)
    {
        // 34962 = GL_ARRAY_BUFFER
        return ValueUtil.createBuffer(gl, 34962, ImageMemory.buffer);
    }

    /**
     * Drops queued meshes without registering them or charging the budget.
     */
    public static void flushPending()
    {
        synchronized (pending)
        {
            pending.clear();
        }
    }

    /**
     * Prepare render state for this mesh
     */
    private RenderState prepareRenderState(GLStateCache gl, FloatBuffer boneData, int modelEntry, int shaderType,
                                           SpriteDef material, float depth, boolean flipped)
    {
        int startIndex = modelEntry * 4;
        // Example: an entry of 10 gives 60 indices, the same times-6 factor that writeBones
        // writes.
        int indexCount = entries[startIndex + 1] * 2 * 3;
        int vertexOffset = entries[startIndex + 2] * 3;
        // The pool rotates through 16 objects and resets each one on obtain, so a state is reused
        // after 16 more obtain calls.
        RenderState state = RenderState.obtain();
        material.applyTextures(gl, state);
        // When the material's textures are not ready, null is returned and render skips the draw.
        if(state.ready)
        {
            // Slot 5 gets a sort key only for type 1 or 2 when flipped, and always for type 4;
            // other cases keep the 0 set by reset.
            switch (material.typeId)
            {
                case 1:
                    if (flipped) {
                        state.textureIds[5] = ShaderManager.getResourceLoader().parentBatch.renderTarget.computeSortKey(gl);
                        break;
                    } else {
                        break;
                    }
                case 2:
                    if (flipped) {
                        state.textureIds[5] = ShaderManager.getResourceLoader().parentBatch.backdrop.computeSortKey(gl);
                        break;
                    } else {
                        break;
                    }
                case 4:
                    state.textureIds[5] = RenderContext.postKey.computeSortKey(gl);
                    break;
            }
            state.vertexData = boneData;
            state.index = shaderType;
            state.material = material;
            state.positionBuffer = positionBuffer;
            state.uvBuffer = uvBuffer;
            state.uvComponents = uvComponents;
            state.normalBuffer = normalBuffer;
            state.tangentBuffer = tangentBuffer;
            state.colorBuffer = colorBuffer;
            state.boneBuffer = boneBuffer;
            state.indexBuffer = indexBuffer;
            state.vao = vao;
            state.vertexOffset = vertexOffset;
            state.indexCount = indexCount;
            state.depth = depth;
            return state;
        }else
        {
            return null;
        }
    }

    /**
     * Get mesh from cache or load it
     */
    public static Mesh getMesh(String path)
    {
        // On a cache miss, a full header load is used when FileStore.exists2 reports the path and
        // the outline loader is used otherwise.
        Mesh mesh = (Mesh)ImageMemory.getImage(path);
        if (mesh == null) {
            if (FileStore.exists2(path, false))
                mesh = new Mesh(path);
            else
                mesh = new Mesh(path, true);
            ImageMemory.add(mesh);
            // The budget is charged once, when the mesh is created and cached.
            MemoryBudget.allocate(mesh.memorySize);
        }
        // Every lookup, cache hits included, stamps the current frame so the mesh is not reclaimed
        // this frame.
        mesh.lastFrame = Viewport.getFrameCounter();
        return mesh;
    }

    /**
     * Process all pending mesh loads
     */
    public static void unloadPending()
    {
        synchronized (pending)
        {
            while (pending.getSize() > 0)
            {
                Mesh mesh = (Mesh)pending.removeFirst();
                // Any cached entry for the same path is removed first so the queued mesh takes its
                // place.
                ImageMemory.removeImage(mesh.path);
                ImageMemory.add(mesh);
                MemoryBudget.allocate(mesh.memorySize);
                mesh.lastFrame = Viewport.getFrameCounter();
            }
        }
    }

    /**
     * Upload vertex data to GPU buffers
     */
    private void uploadBuffers(GLStateCache gl)
    {
        RenderContext.markRendering();
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(new BufferedInputStream(FileStore.openStream(this.path)));
            // Skips the header to the counts block whose layout the constructor already read.
            stream.skipBytes(this.dataOffset);
            ByteBuffer byteData = ImageMemory.buffer;
            int posSize = stream.readInt();
            int uvSize = stream.readInt();
            int uvComponents = stream.readInt();
            int normalSize = stream.readInt();
            int tangentSize = stream.readInt();
            int colorSize = stream.readInt();
            int boneSize = stream.readInt();
            int indexSize = stream.readInt();
            // Offset and scale pairs are read interleaved per axis; each position component is
            // offset + scale * short, for example 1.0 + 0.01 * 250 = 3.5.
            float[] offsets = new float[3];
            float[] scale = new float[3];
            for (int i = 0; i < 3; i++)
            {
                offsets[i] = stream.readFloat();
                scale[i] = stream.readFloat();
            }
            ((Buffer) byteData).clear();
            for (int i = 0; i < posSize; i++)
            {
                for (int k = 0; k < 3; k++)
                    byteData.putFloat(offsets[k] + (scale[k] * stream.readShort()));
            }
            ((Buffer) byteData).flip();
            // A buffer is created only when the count is positive, so absent attributes keep the
            // name 0.
            if (posSize > 0)
                this.positionBuffer = createBuffer(gl);
            float[] uvOffsets = new float[2];
            float[] uvScales = new float[2];
            for (int i = 0; i < 2; i++)
            {
                uvOffsets[i] = stream.readFloat();
                uvScales[i] = stream.readFloat();
            }
            ((Buffer) byteData).clear();
            // Each vertex holds uvComponents sets of two floats, each decoded with the per-axis UV
            // offset and scale.
            for (int i = 0; i < uvSize; i++)
            {
                for (int k = 0; k < uvComponents; k++)
                    for (int j = 0; j < 2; j++)
                        byteData.putFloat(uvOffsets[j] + (uvScales[j] * stream.readShort()));
            }
            ((Buffer) byteData).flip();
            if (uvSize > 0)
                this.uvBuffer = createBuffer(gl);
            ((Buffer) byteData).clear();
            for (int i = 0; i < normalSize; i++)
            {
                for (int k = 0; k < 3; k++)
                    byteData.putFloat(stream.readByte() * 0.007874016F);
            }
            ((Buffer) byteData).flip();
            if (normalSize > 0)
                this.normalBuffer = createBuffer(gl);
            ((Buffer) byteData).clear();
            for (int i = 0; i < tangentSize; i++)
            {
                for (int k = 0; k < 4; k++)
                    byteData.putFloat(stream.readByte() * 0.007874016F);
            }
            ((Buffer) byteData).flip();
            if (tangentSize > 0)
                this.tangentBuffer = createBuffer(gl);
            ((Buffer) byteData).clear();
            for (int i = 0; i < colorSize; i++)
            {
                for (int k = 0; k < 4; k++)
                    byteData.putFloat(stream.readUnsignedByte() * 0.003921569F);
            }
            ((Buffer) byteData).flip();
            if (colorSize > 0)
                this.colorBuffer = createBuffer(gl);
            int boneValueCount = boneSize * 4;
            ((Buffer) byteData).clear();
            // Four values per bone vertex; odd positions are scaled by 0.01, so a byte of 50 in an
            // odd slot becomes 0.5.
            for (int i = 0; i < boneValueCount; i++)
            {
                float value = stream.readByte();
                if ((i & 1) == 1)
                    value *= 0.01F;
                byteData.putFloat(value);
            }
            ((Buffer) byteData).flip();
            if (boneSize > 0)
                this.boneBuffer = createBuffer(gl);
            // Three raw shorts per triangle entry, written as shorts and not converted to floats.
            int indexValueCount = indexSize * 3;
            ((Buffer) byteData).clear();
            for (int i = 0; i < indexValueCount; i++)
                byteData.putShort(stream.readShort());
            ((Buffer) byteData).flip();
            if (indexSize > 0)
                this.indexBuffer = createBuffer(gl);
            // Without VAO support only the separate buffers are kept.
            if (GLStateCache.vaoSupported)
                setupVertexArray(gl);
            return;
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new GameException("Don't load mesh " + this.path);
        } finally {
            // The stream is closed on both success and failure; close errors are ignored.
            if (stream != null)
                try { stream.close(); } catch (Exception ignored) { }
        }
    }

    /**
     * Set up the vertex array object
     */
    private void setupVertexArray( GLStateCache gl)
    {
        // Clears the renderer's record of bound buffers before this code changes the bindings
        // directly.
        ShaderManager.getGraphics().resetBoundBuffers();

        // 34962 = GL_ARRAY_BUFFER, 34963 = GL_ELEMENT_ARRAY_BUFFER, 5126 = GL_FLOAT
        int[] buffers = new int[1];
        // The call fills buffers[0], which is kept as the VAO name and bound below.
        gl.releaseBuffersNoop(1, buffers, 0);
        this.vao = buffers[0];
        gl.bindNoop(this.vao);

        // Positions (attribute 0) and UVs (attribute 1) are always set up, while attributes 2 to 5
        // only when their buffer exists.
        gl.bindBuffer(34962, this.positionBuffer);
        gl.enableVertexAttribArray(0);
        gl.setVertexAttribPointer(0, 3, 5126, false, 0, 0);

        gl.bindBuffer(34962, this.uvBuffer);
        gl.enableVertexAttribArray(1);
        gl.setVertexAttribPointer(1, this.uvComponents * 2, 5126, false, 0, 0);

        // Binding the element buffer while the VAO is bound stores it in the VAO's state.
        gl.bindBuffer(34963, this.indexBuffer);
        if (this.normalBuffer != 0)
        {
            gl.bindBuffer(34962, this.normalBuffer);
            gl.enableVertexAttribArray(2);
            gl.setVertexAttribPointer(2, 3, 5126, false, 0, 0);
        }
        if (this.tangentBuffer != 0)
        {
            gl.bindBuffer(34962, this.tangentBuffer);
            gl.enableVertexAttribArray(3);
            gl.setVertexAttribPointer(3, 4, 5126, false, 0, 0);
        }
        if (this.colorBuffer != 0)
        {
            gl.bindBuffer(34962, this.colorBuffer);
            gl.enableVertexAttribArray(4);
            gl.setVertexAttribPointer(4, 4, 5126, false, 0, 0);
        }
        if (this.boneBuffer != 0)
        {
            gl.bindBuffer(34962, this.boneBuffer);
            gl.enableVertexAttribArray(5);
            gl.setVertexAttribPointer(5, 4, 5126, false, 0, 0);
        }
        // Unbinds the VAO so later buffer binds do not change it.
        gl.bindNoop(0);
    }

    // Get memory size
    @Override
    public int size() {
        return this.dataSize;
    }

    @Override
    public void apply(GLStateCache gl)
    {
        // Lazy upload for meshes with a file-backed vertex section that have not been uploaded
        // yet.
        if(!this.outline && this.positionBuffer == 0)
        {
            uploadBuffers(gl);
        }
    }

    public IntList getBounds(int i)
    {
        return this.indices.length < i * 8 ? SpriteBase.emptyList :
                SpriteBase.buildListForKeyStride(this.indices, i, 7);
    }

    // Release GL buffers
    @Override
    public void visit(GLStateCache gl)
    {
        if(!outline)
        {
            // The VAO is last so the first seven names form the range passed to deleteBuffers.
            int[] buffers = new int[]{
                    positionBuffer,
                    normalBuffer,
                    tangentBuffer,
                    uvBuffer,
                    boneBuffer,
                    indexBuffer,
                    colorBuffer,
                    vao
            };
            // The array holds 8 IDs; only the first 7 buffers are passed to deleteBuffers, and the
            // VAO in slot 7 goes through the separate call.
            gl.genNoop(1, buffers, 7);
            gl.deleteBuffers(7, buffers, 0);
            // Names are zeroed so a later apply or render uploads again; with entries null, render
            // returns early.
            vao = 0;
            colorBuffer = 0;
            indexBuffer = 0;
            boneBuffer = 0;
            uvBuffer = 0;
            tangentBuffer = 0;
            normalBuffer = 0;
            positionBuffer = 0;
            entries = null;
            boneIndices = null;
        }
    }

    public void render(GLStateCache gl, FloatBuffer fbuff, int modelEntry, int shaderType,
                       SpriteDef animator, float rotY, float matWeights,
                       boolean flipped, boolean renderOnFrame)
    {
        if(this.entries != null)
        {
            // Nothing is drawn when the current GL color alpha is below about 0.01.
            if(!(gl.getColorValue()[3] < 0.010001F))
            {
                if(this.positionBuffer == 0)
                    uploadBuffers(gl);
                ModelRenderer renderer = ShaderManager.getGraphics();
                // rotY is stored as the state's depth, and matWeights is stored below as zOffset.
                RenderState renderState = prepareRenderState(gl, fbuff, modelEntry, shaderType, animator, rotY, flipped);
                if(renderState != null)
                {
                    try
                    {
                        renderState.flipped = flipped;
                        renderState.zOffset = matWeights;
                        if (renderOnFrame)
                        {
                            // In the frame pass only materials with fewer than 2 frames are drawn,
                            // using the skinned program selected for "depth".
                            if(renderState.material.frameCount < 2)
                            {
                                renderer.bindProgram(gl, renderer.selectSkinnedProgram(gl, "depth", renderState));
                                renderer.drawMesh(gl, renderState);
                            }
                        }else
                        {
                            renderer.drawPrimitive(gl, renderState);
                        }
                    }
                    catch (Exception exception)
                    {
                        exception.printStackTrace(System.out);
                        throw new GameException("Mesh render error " + path);
                    }
                }
            }
        }
    }

    // Draw all model parts
    public void draw(float[] boneMatrices, SpriteDef[] materials, float weight)
    {
        // A null matrix array means an unskinned draw; an empty non-null array draws nothing.
        if(!outline && (boneMatrices == null || boneMatrices.length != 0))
        {
            int meshGroupCount = this.entries.length / 4;
            ObjectPicker.tryAdd(this);
            for (int i = 0; i < meshGroupCount; i++)
            {
                int dstIndex = i * 4;
                int matIndex = this.entries[dstIndex + 0];
                SpriteDef mat = materials[matIndex];
                // Skinned parts are always drawn; unskinned parts are drawn when their type is 3
                // or when the box test on their bounds index passes.
                if(mat.typeId == 3 || boneMatrices != null || isVisible(boneMatrices, this.entries[dstIndex + 3]))
                {
                    RenderContext.updateSizeLimit(mat.widthHint);
                    // Passes the buffer position of the packed bone block, or -1 when there are no
                    // matrices.
                    RenderContext.drawAnimation(this, i, boneMatrices != null ? writeBones(boneMatrices, i) : -1, mat, weight);
                    if(boneMatrices != null)
                        i = (groupCount - 1) + i;
                }
            }
            // Resets the size limit after all parts have set their own.
            RenderContext.updateSizeLimit(0);
        }
    }

    public void updateBounds(
        float[] boneMatrices,
        short[] boundsData
    )
    {
        int size;
        // Does nothing when the quality setting is above 0 or RenderContext is disabled.
        if(Viewport.getQuality() > 0 || !RenderContext.isEnabled())
            return;
        if(boneMatrices == null)
        {
            size = this.entries.length / 4;
        
            // The unskinned path needs more than eight shorts per part, or it returns.
            if(boundsData.length / 8 <= size)
                return;
        } else if(boundsData.length < 1)
            return;
        // The larger of the values at positions 5 and 7 becomes the size limit.
        int extent = Math.max(boundsData[5], boundsData[7]);
        RenderContext.updateSizeLimit(extent);
    }

    @Override
    public boolean isReclaimable()
    {
        return this.lastFrame < Viewport.getFrameCounter();
    }

    /**
     * Test if mesh is visible in current view
     */
    public boolean isVisible(float[] boneMatrices, int matrixOffset)
    {
        // Uses the box bounds only for unskinned calls with a non-negative offset, and otherwise
        // the sphere.
        if(boneMatrices == null && matrixOffset >= 0)
        {
            return ObjectPicker.overlapsBox(getBounds(matrixOffset));
        }
        else
        { //use sphere bounds
            Matrix4 worldMatrix = RenderContext.getWorldMatrix();
            worldMatrix.getScaleInto(scratchB);
            // A near-zero scale on any axis makes the mesh invisible.
            if(scratchB.x < 0.0001F || scratchB.y < 0.0001F || scratchB.z < 0.0001F)
                return false;
            worldMatrix.transformPoint(scratchA.copyFrom(boundsCenter));
            // Example: radius 2 with axis scales (1, 3, 2) tests a sphere of radius 6 around the
            // transformed center.
            float scale = Math.max(Math.max(scratchB.x, scratchB.y), scratchB.z);
            return RenderContext.hitTest(scratchA, radius * scale);
        }
    }

    public short[] getIndices()
    {
        return this.indices;
    }

    /**
     * Equality check
     */
    @Override
    public boolean equals(Object other)
    {
        boolean equals;

        // A Mesh compares equal to its path string as well as to any Mesh whose path has the same
        // hash code.
        if (other instanceof String)
        {
            String path = (String)other;
            if (this.path.hashCode() == path.hashCode())
                equals = true;
            else
                equals = false;
        }
        else if (other instanceof Mesh)
        {
            String path = ((Mesh)other).path;
            if (this.path.hashCode() == path.hashCode())
                equals = true;
            else
                equals = false;
        }
        else
        {
            equals = false;
        }
        return equals;
    }

    /**
     * Hash code
     */
    @Override
    public int hashCode()
    {
        // Based on the path alone, like equals.
        int code = path.hashCode();
        return code;
    }

    @Override
    public void release() {
        // Returns the charged bytes and zeroes them, so a second release adds nothing.
        MemoryBudget.addRemaining(this.memorySize);
        this.memorySize = 0;
        this.dataSize = 0;
    }
}
