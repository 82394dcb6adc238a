package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

/**
 * 核心图像资源类，负责 GPU 纹理、顶点缓冲区、动画区域数据的管理。
 * <p>
 * 该类实现了 {@link ExtendedBlock} 接口和 {@link SortKeyed} 接口。它支持两种模式：
 * <ul>
 *   <li><b>普通模式</b>：加载完整纹理数据和顶点几何，支持单帧和动画绘制</li>
 *   <li><b>轮廓模式</b>：仅加载顶点/区域数据，不上传纹理到 GPU</li>
 * </ul>
 * </p>
 * <p><b>纹理压缩格式：</b>
 * 通过 {@link #setCompressionFormat(String)} 选择 ASTC 或 ETC2 压缩格式。{@code formatInfo[0]} 标识
 * 当前使用的格式索引，{@code formatInfo[1..2]} 存储对应的 GL internal format（带 Alpha / 不带 Alpha）。</p>
 */
public final class CachedImage implements ExtendedBlock, SortKeyed {
    private String path;
    private int width;
    private boolean isOutline;
    private float[] quads;
    private int indexBufferId;
    private int height;
    private int textureId;
    private float[] texCoords;
    private boolean mipmapped;
    private int dataOffset;
    private boolean alpha;
    private int memorySize;
    private float[] drawCommands;
    private int byteSize;
    private static int[] formatInfo = new int[3];
    private int vertexBufferId;
    private boolean compressed;
    private boolean clampToEdge;
    private static LinkedQueue lock = new LinkedQueue();
    private int lastAccessTime;

    private static ByteBuffer scratchBuffer = ValueUtil.allocateBuffer(0x4000);
    private static byte[] chunkBuffer = new byte[0x4000];
    private static int[] tempIds = new int[2];

    /**
     * 构造一个完整模式的 CachedImage。
     * <p>从 DataInputStream 依次读取：格式标志、三个数组、图像尺寸，
     * 并记录像素数据的起始偏移（用于后续 readPixelData 时跳过头部）。</p>
     * <p><b>数据布局：</b>
     * <pre>
     *   [17B]跳过 [1B]compressed [1B]mipmapped [1B]clampToEdge [1B]alpha
     *   [2B]SliceCount [2B]UVCount [2B]CmdCount
     *   Slice数组 (float×6) | UV数组 (float×6) | 命令数组 (float×7)
     *   [4B]width [4B]height
     * </pre></p>
     *
     * @param path 图像文件虚拟路径
     * @throws GameException 文件不存在或读取失败时抛出
     */
    private CachedImage(String path) {
        try {
            DataInputStream stream = new DataInputStream(new BufferedInputStream(FileStore.openStream(path)));
            // The stream's available() is taken before any read, so that subtracting the later
            // available() gives the number of header bytes consumed.
            int fileSize = stream.available();

            // 跳过 17 字节头 + 读取格式标志
            stream.skipBytes(17);
            this.compressed = stream.readBoolean();
            this.mipmapped = stream.readBoolean();
            this.clampToEdge = stream.readBoolean();
            this.alpha = stream.readBoolean();

            // 读取三个数组长度
            short sliceCount = stream.readShort();
            short uvCount = stream.readShort();
            short commandCount = stream.readShort();

            // This is heap use of the three float arrays, 4 bytes per float. For example, 10
            // slices, 4 UV rows and 20 commands give 240 + 96 + 560 = 896 bytes.
            this.memorySize += sliceCount * 6 * 4;       // 每个 Slice 6 个 float
            this.memorySize += uvCount * 6 * 4;           // 每条 UV 数据 6 个 float
            this.memorySize += commandCount * 7 * 4;      // 每条命令 7 个 float

            // 读取 Slice 数据: 每个 Slice 6 个 float
            this.quads = new float[sliceCount * 6];
            for (int i = 0; i < sliceCount; ++i) {
                int base = i * 6;
                this.quads[base + 0] = stream.readFloat();
                this.quads[base + 1] = stream.readFloat();
                this.quads[base + 2] = stream.readFloat();
                this.quads[base + 3] = stream.readFloat();
                this.quads[base + 4] = stream.readFloat();
                this.quads[base + 5] = stream.readFloat();
            }

            // 读取 UV 数据: 每条 6 个 float
            this.texCoords = new float[uvCount * 6];
            for (int i = 0; i < uvCount; ++i) {
                int base = i * 6;
                this.texCoords[base + 0] = stream.readFloat();
                this.texCoords[base + 1] = stream.readFloat();
                this.texCoords[base + 2] = stream.readFloat();
                this.texCoords[base + 3] = stream.readFloat();
                this.texCoords[base + 4] = stream.readFloat();
                this.texCoords[base + 5] = stream.readFloat();
            }

            // 读取绘制命令（7 个 float/条）: [sliceIndex, tx, ty, scaleX, scaleY, rotation, opacity]
            this.drawCommands = new float[commandCount * 7];
            for (int i = 0; i < commandCount; ++i) {
                int base = i * 7;
                this.drawCommands[base + 0] = stream.readFloat();
                this.drawCommands[base + 1] = stream.readFloat();
                this.drawCommands[base + 2] = stream.readFloat();
                this.drawCommands[base + 3] = stream.readFloat();
                this.drawCommands[base + 4] = stream.readFloat();
                this.drawCommands[base + 5] = stream.readFloat();
                this.drawCommands[base + 6] = stream.readFloat();
            }

            // 估算顶点数据显存占用：每个 Slice 计 48 字节
            this.byteSize += (this.quads.length / 6) * 48;
            this.width = stream.readInt();
            this.height = stream.readInt();

            // 估算像素数据占用
            if (!this.compressed) {
                // 非压缩：RGBA=4 通道, RGB=3 通道
                int pixels = this.height * this.width;
                // Raw pixels take one byte per channel. A 256x128 image is 131072 bytes with alpha
                // and 98304 without.
                this.byteSize += alpha ? 4 * pixels : 3 * pixels;
            } else {
                // 压缩格式：按压缩块大小估算
                this.byteSize += this.computeDataSize();
            }

            // 记录像素数据在文件中的偏移量（头部已读取的字节数）
            this.dataOffset = fileSize - stream.available();
            stream.close();
            this.path = path;
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new GameException("Don't load image " + path);
        }
    }

    /**
     * 构造一个轮廓模式的 CachedImage。
     * <p>仅从文件读取顶点/UV 数据，不上传纹理到 GPU。</p>
     * <p><b>数据布局：</b>
     * <pre>
     *   [1B]compressed [1B]alpha [2B]sliceCount [2B]uvCount [short×N 顶点] [short×N UV] [2B]width [2B]height [4B]memorySize [4B]byteSize
     * </pre></p>
     *
     * @param path 图像文件虚拟路径
     * @param outline 固定为 {@code true}，仅为区分于普通构造函数
     * @throws GameException 文件不存在或读取失败时抛出
     */
    private CachedImage(String path, boolean outline) {
        try {
            DataInputStream stream = new DataInputStream(new BufferedInputStream(FileStore.openStream(path)));
            this.compressed = stream.readBoolean();
            this.alpha = stream.readBoolean();
            // Outline files store counts of records, not of values. Three slices give 12 shorts,
            // and each short is widened to float.
            int sliceCount = stream.readShort() * 4;     // 每个 Slice 4 个值 (x,y,w,h)
            int uvCount = stream.readShort() * 2;         // 每条 UV 2 个值
            this.quads = new float[sliceCount];
            for (int i = 0; i < this.quads.length; ++i) {
                this.quads[i] = stream.readShort();
            }
            this.texCoords = new float[uvCount];
            for (int i = 0; i < this.texCoords.length; ++i) {
                this.texCoords[i] = stream.readShort();
            }
            this.width = stream.readShort();
            this.height = stream.readShort();
            this.memorySize = stream.readInt();
            this.byteSize = stream.readInt();
            this.isOutline = true;
            stream.close();
            // Outline images never read the file again, so the file is released right after the
            // header.
            ValueUtil.markOutline(path);
            this.path = path;
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new GameException("Don't load image outline " + path);
        }
    }

    /**
     * 根据当前纹理压缩格式计算像素数据字节量。
     *
     * <ul>
     *   <li>ETC2 (formatInfo[0]=0)：每 4x4 块无 Alpha 占 8 字节，有 Alpha 占 16 字节</li>
     *   <li>ASTC (formatInfo[0]=1)：每 4x4 或 5x5 块固定 16 字节</li>
     * </ul>
     *
     * @return 像素数据的字节数
     */
    private int computeDataSize() {
        switch (formatInfo[0]) {
            case 0:
                // ETC2 uses one byte per pixel with alpha and half a byte without. A 64x64 image
                // is 4096 or 2048 bytes, which matches 16 or 8 bytes per 4x4 block when the sides
                // are multiples of 4.
                return this.height * this.width / (this.alpha ? 1 : 2);
            case 1:
                // ASTC uses 4x4 blocks with alpha and 5x5 without, always 16 bytes per block. A
                // 100x60 image without alpha needs 20*12*16 = 3840 bytes.
                int blockSize = this.alpha ? 4 : 5;
                int blocksX = (int) Math.ceil((float) this.width / blockSize);
                int blocksY = (int) Math.ceil((float) this.height / blockSize);
                return blocksX * blocksY * 16;
            default:
                return -1;
        }
    }

    /**
     * 获取锚点的偏移值（符号取决于锚点索引）。
     *
     * @param corner 锚点索引
     * @param value  基准偏移值
     * @return 实际偏移（3/7/8 为负半基准，4/5/6 为负基准，其余为 0）
     */
    public static float getCornerOffset(int corner, float value) {
        // Corners 3, 7 and 8 give half the value, negated: value 10 gives -5. Corners 4, 5 and 6
        // give -10, and all others give 0.
        return corner != 7 && corner != 8 && corner != 3 ? (corner != 6 && corner != 5 && corner != 4 ? 0.0F : -value) : -value / 2.0F;
    }

    /**
     * 设置当前使用的纹理压缩格式。
     * <p>格式选择影响 GPU 的 {@code glCompressedTexImage2D} 调用以及显存估算。</p>
     *
     * @param format 格式名称，{@code "astc"} 使用 ASTC 压缩，其余使用 ETC2
     */
    public static void setCompressionFormat(String format) {
        if (format.equals("astc")) {
            formatInfo[1] = 0x93b0;  // GL_COMPRESSED_RGBA_ASTC_4x4_KHR
            formatInfo[2] = 0x93b2;  // GL_COMPRESSED_RGBA_ASTC_5x5_KHR
            // formatInfo[1] is the internal format used when alpha is true and formatInfo[2] the
            // one used when it is false, as chosen in initTexture.
            formatInfo[0] = 1;
        } else {
            formatInfo[1] = 0x9278;  // GL_COMPRESSED_RGBA8_ETC2_EAC
            formatInfo[2] = 0x9274;  // GL_COMPRESSED_RGB8_ETC2
            formatInfo[0] = 0;
        }
    }

    /**
     * 从像素数据创建并绑定 GPU 纹理。
     * <p>根据 compressed 标志选择 {@code glCompressedTexImage2D} 或 {@code glTexImage2D}。
     * 环绕模式：若 clampToEdge 为 true 使用 CLAMP_TO_EDGE，否则 REPEAT。</p>
     *
     * @param a GL 状态缓存
     * @return GPU 纹理对象 ID
     */
    private int initTexture(GLStateCache a) {
        int wrapMode = this.clampToEdge ? 33071 : 10497;  // CLAMP_TO_EDGE : REPEAT
        // tempIds is a shared static array, and the new id is read back from it at return. No
        // other call may use it in between.
        a.genTextures(1, tempIds, 0);
        // The previously bound texture is kept and rebound at the end, so GL binding state is left
        // as it was.
        int boundTex = a.bindTexture(3553, tempIds[0]);
        a.setTexParameter(3553, 10241, 9729.0f);  // MIN_FILTER = LINEAR
        a.setTexParameter(3553, 10240, 9729.0f);  // MAG_FILTER = LINEAR
        a.setTexParameter(3553, 10242, (float) wrapMode);  // WRAP_S
        a.setTexParameter(3553, 10243, (float) wrapMode);  // WRAP_T
        if (this.compressed) {
            // The upload reads ImageMemory.buffer, so readPixelData must have filled and flipped
            // it just before. The byte count must equal the size used in the byteSize estimate.
            a.compressedTexImage2D(3553, 0, formatInfo[this.alpha ? 1 : 2], this.width, this.height, 0, this.computeDataSize(), ImageMemory.buffer);
        } else {
            int glFormat = this.alpha ? 6408 : 6407;  // RGBA : RGB
            a.texImage2D(3553, 0, glFormat, this.width, this.height, 0, glFormat, 5121, ImageMemory.buffer);
        }
        if (this.mipmapped) {
            a.generateMipmap(3553);
        }
        a.bindTexture(3553, boundTex);
        return tempIds[0];
    }

    /**
     * 清除所有通过 {@link #preload} 预加载等待登记的 CachedImage。
     */
    public static void clearAll() {
        synchronized (lock) {
            lock.clear();
        }
    }

    /**
     * 根据边缘索引获取偏移值（符号取决于边缘方向）。
     *
     * @param edge  边缘索引
     * @param value 基准偏移值
     * @return 实际偏移（1/5/8 为负半基准，2/3/4 为负基准，其余为 0）
     */
    public static float getEdgeOffset(int edge, float value) {
        return edge != 1 && edge != 8 && edge != 5 ? (edge != 2 && edge != 3 && edge != 4 ? 0.0F : -value) : -value / 2.0F;
    }

    /**
     * 为顶点缓冲区创建 Vertex Array Object（VAO）。
     * <p>VAO 封装了顶点属性指针配置。</p>
     *
     * @param a            GL 状态缓存
     * @param vertexBuffer 顶点缓冲区对象 ID
     * @return VAO ID
     */
    private int createVertexArray(GLStateCache a, int vertexBuffer) {
        // Bound buffer state in the renderer is reset before the vertex array is bound, so it is
        // not applied to whatever array was active.
        ShaderManager.getGraphics().resetBoundBuffers();
        a.releaseBuffersNoop(1, tempIds, 0);
        a.bindNoop(tempIds[0]);
        a.bindBuffer(34962, vertexBuffer);
        a.enableVertexAttribArray(0);
        // Four floats per vertex (x, y, u, v), tightly packed, match the layout written by
        // buildVertexBuffer.
        a.setVertexAttribPointer(0, 4, 5126, false, 0, 0);
        // The array is unbound so later buffer binds do not change it.
        a.bindNoop(0);
        return tempIds[0];
    }

    /**
     * 根据路径创建或获取 CachedImage 实例。
     * <p>若文件存在则创建普通模式图像（含纹理），否则创建轮廓模式。
     * 每次调用更新 {@link #lastAccessTime} 防止该图像在当前帧被 {@link ImageMemory} 回收。</p>
     *
     * @param path 图像文件虚拟路径
     * @return CachedImage 实例
     */
    public static CachedImage load(String path) {
        CachedImage image = (CachedImage) ImageMemory.getImage(path);
        if (image == null) {
            // A missing file falls back to the outline form, which reads only geometry and uploads
            // no texture.
            if (FileStore.exists2(path, false)) {
                image = new CachedImage(path);
            } else {
                image = new CachedImage(path, true);
            }
            ImageMemory.add(image);
            // Heap quota is taken only when a new image is created; a cache hit takes none.
            MemoryBudget.allocate(image.memorySize);
        }
        // Stamping the current frame keeps isReclaimable false until the counter moves on, so the
        // image cannot be evicted during the frame that uses it.
        image.lastAccessTime = Viewport.getFrameCounter();
        return image;
    }

    /**
     * 登记所有预加载的图像。
     * <p>每个预加载的 CachedImage 会替换 ImageMemory 中同路径的旧图像，
     * 并分配堆内存配额。</p>
     */
    public static void reloadAll() {
        synchronized (lock) {
            // The whole queue is drained under the lock, so preload calls from other threads wait
            // until registration is done.
            while (lock.getSize() > 0) {
                CachedImage image = (CachedImage) lock.removeFirst();
                // Any live image with the same path is unloaded first, so the preloaded copy
                // replaces it rather than sitting beside it.
                ImageMemory.removeImage(image.path);
                ImageMemory.add(image);
                MemoryBudget.allocate(image.memorySize);
                image.lastAccessTime = Viewport.getFrameCounter();
            }
        }
    }

    /**
     * 读取像素数据并创建纹理。
     * <p>调用前先调用 {@link RenderContext#markRendering()}。</p>
     *
     * @param a GL 状态缓存
     */
    private void ensureLoaded(GLStateCache a) {
        // Texture creation happens inside rendering, so the context is marked before any GL work.
        RenderContext.markRendering();
        this.readPixelData();
        this.textureId = this.initTexture(a);
    }

    /**
     * 构建顶点缓冲区。
     * <p>每个 Slice 由 quads 中的 6 个 float 生成 4 个顶点，每个顶点 4 个 float，
     * 写入复用的 scratchBuffer 后 {@code flip()} 并上传到 GPU。</p>
     *
     * @param a GL 状态缓存
     */
    private void buildVertexBuffer(GLStateCache a) {
        if (this.quads != null && this.texCoords != null) {
            int needed = (this.quads.length / 6) * 64;
            if (scratchBuffer.capacity() < needed) {
                scratchBuffer = ValueUtil.allocateBuffer(needed);
            }
            ByteBuffer buffer = scratchBuffer;
            ((Buffer) buffer).clear();
            for (int i = 0; i < this.quads.length; i += 6) {
                float sx = this.quads[i + 0];
                float sy = this.quads[i + 1];
                float sw = this.quads[i + 2];
                float sh = this.quads[i + 3];
                float ox = this.quads[i + 4];
                float oy = this.quads[i + 5];
                // 顶点 0: (0, 0)
                buffer.putFloat(0.0f); buffer.putFloat(0.0f); buffer.putFloat(sx); buffer.putFloat(sy);
                // 顶点 1: (0, oy)
                buffer.putFloat(0.0f); buffer.putFloat(oy); buffer.putFloat(sx); buffer.putFloat(sh);
                // 顶点 2: (ox, oy)
                buffer.putFloat(ox); buffer.putFloat(oy); buffer.putFloat(sw); buffer.putFloat(sh);
                // 顶点 3: (ox, 0)
                buffer.putFloat(ox); buffer.putFloat(0.0f); buffer.putFloat(sw); buffer.putFloat(sy);
            }

            ((Buffer) buffer).flip();
            this.vertexBufferId = ValueUtil.createBuffer(a, 34962, buffer);
            // The vertex array id is stored in indexBufferId only when VAOs are supported;
            // otherwise it stays 0.
            if (GLStateCache.vaoSupported) {
                this.indexBufferId = this.createVertexArray(a, this.vertexBufferId);
            }
        }
    }

    /**
     * 预加载一个图像到等待列表。
     * <p>立即读取图像头部，但直到 {@link #reloadAll()} 被调用才登记到 ImageMemory。</p>
     *
     * @param path 图像路径
     */
    public static void preload(String path) {
        // The file header is read outside the lock; only the queue append is synchronized.
        CachedImage image = new CachedImage(path);
        synchronized (lock) {
            lock.add(image);
        }
    }

    /**
     * 从文件读取像素数据到 ImageMemory.buffer。
     * <p>使用流程：定位到 dataOffset → 读取 int 大小（原始数据长度）→ GZIP 解压 →
     * 分块拷贝（每次 16KB）→ 关闭流 → flip 输出缓冲区。</p>
     */
    private void readPixelData() {
        try {
            DataInputStream stream = new DataInputStream(FileStore.openStream(this.path));
            // The header bytes are skipped, and then a 4-byte raw length comes before the gzip
            // stream.
            stream.skipBytes(this.dataOffset);
            ((Buffer) ImageMemory.buffer).clear();
            int totalBytes = stream.readInt();
            // Reads are capped at the bytes still expected. For example, 40000 bytes are read as
            // 16384, 16384 and 7232.
            int chunkSize = Math.min(chunkBuffer.length, totalBytes);
            GZIPInputStream gzipStream = new GZIPInputStream(stream);
            int bytesRead;
            do {
                bytesRead = gzipStream.read(chunkBuffer, 0, chunkSize);
                // An early end of the gzip stream stops the copy, leaving the buffer shorter than
                // totalBytes.
                if (bytesRead <= 0) break;
                ImageMemory.buffer.put(chunkBuffer, 0, bytesRead);
                totalBytes -= bytesRead;
                chunkSize = Math.min(chunkBuffer.length, totalBytes);
            } while (totalBytes >= 1);

            gzipStream.close();
            ((Buffer) ImageMemory.buffer).flip();
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new GameException("Don't load image " + this.path);
        }
    }

    /**
     * 获取指定 Slice 的高度。
     *
     * @param sliceIndex Slice 索引
     * @return 高度
     */
    public float getQuadX(int sliceIndex) {
        return !this.isOutline ? this.quads[sliceIndex * 6 + 5] : this.quads[sliceIndex * 4 + 3];
    }

    /**
     * 获取此 CachedImage 的 GPU 显存字节量。
     *
     * @return 字节数
     */
    @Override
    public int size() {
        return this.byteSize;
    }

    /**
     * 普通模式下若纹理尚未创建，则加载纹理并构建顶点缓冲区。
     *
     * @param a GL 状态缓存
     */
    @Override
    public void apply(GLStateCache a) {
        if (!this.isOutline && this.textureId == 0) {
            this.ensureLoaded(a);
            this.buildVertexBuffer(a);
        }
    }

    /**
     * 绘制图像的指定 Slice。
     * <p>若 {@link ShaderManager#isInitialized()} 为真则使用 {@link ModelRenderer#drawRange}；
     * 否则填充 {@link RenderState} 并调用 {@link ModelRenderer#drawQuad}。</p>
     *
     * @param a          GL 状态缓存
     * @param sliceIndex Slice 索引（顶点起始索引为 sliceIndex * 4）
     * @param zOffset    Z 深度偏移
     */
    public void drawTile(GLStateCache a, int sliceIndex, float zOffset) {
        int vertexIndex = sliceIndex * 4;
        // Out-of-range indices draw nothing instead of throwing.
        if (vertexIndex >= 0 && vertexIndex < this.quads.length) {
            if (ShaderManager.isInitialized()) {
                // Six vertices are drawn starting at the slice's first vertex, which is sliceIndex
                // * 4.
                ShaderManager.getGraphics().drawRange(a, 6, vertexIndex);
            } else {
                RenderState state = RenderState.obtain();
                ModelRenderer renderer = ShaderManager.getGraphics();
                // The texture and vertex buffer are created on first use if apply has not run yet.
                if (this.textureId == 0) this.ensureLoaded(a);
                if (this.vertexBufferId == 0) this.buildVertexBuffer(a);
                state.textureIds[0] = this.textureId;
                state.positionBuffer = this.vertexBufferId;
                state.vao = this.indexBufferId;
                state.dataSize = 6;
                state.indexCount = vertexIndex;
                state.zOffset = zOffset;
                renderer.drawQuad(a, state);
            }
        }
    }

    /**
     * 获取图像文件路径。
     */
    public String getPath() {
        return this.path;
    }

    /**
     * 获取图像宽度（像素）。
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * 获取 texCoords 中指定索引的 Y 分量。
     */
    public float getTexCoordY(int sliceIndex) {
        return !this.isOutline ? this.texCoords[sliceIndex * 6 + 4] : this.texCoords[sliceIndex * 2 + 1];
    }

    /**
     * 获取指定 Slice 的宽度。
     */
    public float getPointX(int sliceIndex) {
        return !this.isOutline ? this.quads[sliceIndex * 6 + 4] : this.quads[sliceIndex * 4 + 2];
    }

    /**
     * 在指定偏移处绘制指定帧。
     * <p>若 x 或 y 非零，先调用 {@link RenderContext#flushLayer()} 并按偏移变换，
     * 绘制图像后调用 {@link RenderContext#finishLayer()} 恢复。</p>
     *
     * @param frameIndex 帧索引
     * @param x          X 偏移
     * @param y          Y 偏移
     */
    public void drawAt(int frameIndex, float x, float y) {
        // A zero offset skips the layer push and pop entirely.
        boolean needsTransform = x != 0.0F || y != 0.0F;
        if (needsTransform) {
            RenderContext.flushLayer();
            RenderContext.rotate(x, y, 0.0F);
        }
        RenderContext.drawTile(this, frameIndex);
        if (needsTransform) {
            RenderContext.finishLayer();
        }
    }

    /**
     * 获取指定 Slice 的四边形数据到输出数组。
     * <p>非轮廓模式下直接输出 6 个 float，
     * 轮廓模式下输出 6 个 float（归一化后的 u0、v0、u1、v1、w、h）。</p>
     *
     * @param sliceIndex Slice 索引
     * @param out        输出数组，长度 &gt;= 6
     */
    public void getQuad(int sliceIndex, float[] out) {
        if (!this.isOutline) {
            int base = sliceIndex * 6;
            for (int i = 0; i < 6; ++i) {
                out[i] = this.quads[base + i];
            }
        } else {
            int base = sliceIndex * 4;
            float left = this.quads[base + 0];
            float top = this.quads[base + 1];
            float w = this.quads[base + 2];
            float h = this.quads[base + 3];
            float texWidth = (float) this.width;
            float texHeight = (float) this.height;
            // Outline mode turns pixels into 0..1 coordinates. For example, left 32 and w 16 in a
            // 128-wide image give u0 0.25 and u1 0.375.
            out[0] = left / texWidth;
            out[1] = top / texHeight;
            out[2] = (left + w) / texWidth;
            out[3] = (top + h) / texHeight;
            out[4] = w;
            out[5] = h;
        }
    }

    /**
     * 释放 GPU 资源（纹理、顶点缓冲区、顶点数组）并丢弃几何数据。
     * 仅对普通模式（非 outline）生效。
     *
     * @param a GL 状态缓存
     */
    @Override
    public void visit(GLStateCache a) {
        if (!this.isOutline) {
            // The GL resources are deleted and the geometry is dropped. The image must be loaded
            // again through apply before it can be drawn.
            a.deleteTextures(1, new int[]{this.textureId}, 0);
            int[] bufferIds = new int[]{this.vertexBufferId, this.indexBufferId};
            a.genNoop(1, bufferIds, 1);
            a.deleteBuffers(1, bufferIds, 0);
            this.textureId = 0;
            this.vertexBufferId = 0;
            this.quads = null;
            this.texCoords = null;
            this.drawCommands = null;
        }
    }

    /**
     * 绘制动画帧对应的绘制命令序列。
     * <p>每个命令 7 个 float：[sliceIndex, tx, ty, scaleX, scaleY, rotation, opacity]。
     * 帧数据存储于 texCoords 中，第 0 个值为 drawCommands 中的起始偏移，第 5 个值为命令条数。</p>
     * <p>非负 sliceIndex 表示绘制 Slice，负数 sliceIndex 表示递归绘制本图像的第 (-sliceIndex - 1) 帧。</p>
     *
     * @param a          GL 状态缓存
     * @param frameIndex 帧索引
     * @param zOffset    Z 深度偏移
     */
    public void drawRegions(GLStateCache a, int frameIndex, float zOffset) {
        int base = frameIndex * 6;
        // Each frame takes 6 values in texCoords, so frame 3 reads indices 18 to 23.
        if (base < 0 || base >= this.texCoords.length) {
            throw new GameException("Image index error " + this.path + ":" + frameIndex);
        }
        int cmdStart = (int) this.texCoords[base];                           // 命令数据起始偏移
        // Frame value 0 is the start offset and value 5 is the command count. Start 14 with count
        // 3 covers 14 up to 35.
        int cmdEnd = (int) (this.texCoords[base + 5] * 7.0f + cmdStart);     // 命令数据结束偏移（命令条数 * 7）
        while (cmdStart < cmdEnd) {
            int sliceIndex = (int) this.drawCommands[cmdStart + 0];
            int tx = (int) this.drawCommands[cmdStart + 1];
            int ty = (int) this.drawCommands[cmdStart + 2];
            float scaleX = this.drawCommands[cmdStart + 3];
            float scaleY = this.drawCommands[cmdStart + 4];
            float rotation = this.drawCommands[cmdStart + 5];
            float opacity = this.drawCommands[cmdStart + 6];
            float[] color = a.getColorValue();
            float savedAlpha = color[3];
            // Opacity multiplies the current alpha and is undone after drawing, so nested commands
            // compound their opacity.
            if (opacity < 1.0f) {
                a.setColorAlpha(savedAlpha * opacity);
            }
            // Each command's transform is pushed and popped, so commands do not affect each other.
            a.pushModel();
            if (tx != 0 || ty != 0) {
                a.setModelPosition((float) tx, (float) ty, 0.0f);
            }
            if (rotation != 0.0f) {
                a.setModelRotation(rotation, 0.0f, 0.0f, 1.0f);
            }
            if (scaleX != 1.0f || scaleY != 1.0f) {
                a.scaleModel(scaleX, scaleY, 1.0f);
            }
            if (sliceIndex < 0) {
                // A negative slice index refers to a frame: -1 draws frame 0. Nesting recurses
                // with no depth limit.
                this.drawRegions(a, -sliceIndex - 1, zOffset);
            } else {
                this.drawTile(a, sliceIndex, zOffset);
            }
            if (opacity < 1.0f) {
                a.setColorAlpha(savedAlpha);
            }
            a.popModel();
            cmdStart += 7;
        }
    }

    /**
     * 判断图像是否可被回收。
     * 当上次访问时间小于当前帧计数器时返回 true。
     */
    @Override
    public boolean isReclaimable() {
        // An image is reclaimable once any frame has passed since its last access.
        return this.lastAccessTime < Viewport.getFrameCounter();
    }

    /**
     * 获取 Slice 总数。
     */
    public int getQuadCount() {
        return !this.isOutline ? this.quads.length / 6 : this.quads.length / 4;
    }

    /**
     * 获取是否为轮廓模式。
     */
    public boolean isOutline() {
        return this.isOutline;
    }

    /**
     * 基于路径哈希码比较。支持 String 和 CachedImage 对象。
     */
    @Override
    public boolean equals(Object obj) {
        // Equality compares only path hash codes, and a plain String is accepted so that lookups
        // by path match.
        boolean result = true;
        if (obj instanceof String) {
            String otherPath = (String) obj;
            result = this.path.hashCode() == otherPath.hashCode();
        } else if (obj instanceof CachedImage) {
            String otherPath = ((CachedImage) obj).path;
            result = this.path.hashCode() == otherPath.hashCode();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 获取路径哈希码。
     */
    @Override
    public int hashCode() {
        return this.path.hashCode();
    }

    /**
     * 获取 texCoords 中指定索引的 X 分量。
     */
    public float getTexCoordX(int sliceIndex) {
        return !this.isOutline ? this.texCoords[sliceIndex * 6 + 3] : this.texCoords[sliceIndex * 2 + 0];
    }

    /**
     * 计算排序键。排序键为纹理 ID。
     * 对于未加载纹理的普通模式图像，在此处触发 ensureLoaded。
     *
     * @param a GL 状态缓存
     * @return 纹理 ID
     */
    @Override
    public int computeSortKey(GLStateCache a) {
        // Sorting by texture id creates the texture on first use; outline images always sort as 0.
        if (this.textureId == 0 && !this.isOutline) {
            this.ensureLoaded(a);
        }
        return this.textureId;
    }

    /**
     * 归还堆内存配额到预算，并清零尺寸统计。
     * 不释放 GPU 资源（GPU 资源通过 visit 释放）。
     */
    @Override
    public void release() {
        // byteSize is zeroed too, so size() returns 0 afterwards.
        MemoryBudget.addRemaining(this.memorySize);
        this.memorySize = 0;
        this.byteSize = 0;
    }

    /**
     * 获取图像高度（像素）。
     */
    public int getHeight() {
        return this.height;
    }
}
