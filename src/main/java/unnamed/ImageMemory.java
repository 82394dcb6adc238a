package unnamed;

import java.nio.ByteBuffer;

/**
 * 视频显存池管理，追踪 GPU 纹理 + 顶点缓冲区总占用。
 *
 * <p>像素缓冲区大小和显存总量由 GameSettings 键 {@code "OS"} 和 {@code "VideoMemory"} 决定。</p>
 *
 * <p><b>回收策略：</b></p>
 * <ul>
 *   <li>{@link #reserve} 超出可用空间时调用 {@link #evict} 回收</li>
 *   <li>{@link #evict} 从列表尾部向头部扫描，
 *       释放 {@link ExtendedBlock#isReclaimable} 为 true 的图像</li>
 *   <li>回收时不立即释放 GPU 资源，而是将图像放入 pendingImages 列表
 *       等待 {@link #flushAll} 调用 visit</li>
 * </ul>
 */
public final class ImageMemory {
    private static LruMap liveImages = new LruMap(0x4000);
    private static ObjectList pendingImages = new ObjectList();
    public static ByteBuffer buffer;

    private static int vramSize;
    private static int vramUsed;

    /**
     * 卸载所有图像，清空已加载列表。
     * 不释放 GPU 资源，需配合 {@link #flushAll} 执行。
     */
    public static void unloadAll() {
        // Each image is unloaded and its quota returned before the map is cleared.
        for (int idx = 0; idx < liveImages.getSize(); ++idx) {
            unload((ExtendedBlock) liveImages.get(idx));
        }
        liveImages.clear();
    }

    /**
     * 释放指定数量的字节。
     * 用于外部手动释放显存配额。
     *
     * @param bytes 要释放的字节数
     */
    public static void releaseBytes(int bytes) {
        vramUsed -= bytes;
    }

    /**
     * 释放所有图像并刷新 GPU 资源。
     *
     * @param a GL 状态缓存
     */
    public static void releaseAll(GLStateCache a) {
        unloadAll();
        flushAll(a);
    }

    /**
     * 卸载一个图像：归还配额后放入 pendingImages，等待 GPU 资源释放。
     * 调用方负责将其从 liveImages 中移除。
     *
     * @param image 待卸载的图像
     */
    private static void unload(ExtendedBlock image) {
        // The size is read before release, because release zeroes it.
        int imageSize = image.size();
        image.release();                      // 归还内存配额
        vramUsed -= imageSize;                // 归还显存配额
        synchronized (pendingImages) {
            pendingImages.add(image);          // 放入待释放列表
        }
    }

    /**
     * 按键移除并卸载图像。
     *
     * @param key 图像路径或标识
     */
    public static void removeImage(Object key) {
        ExtendedBlock image = (ExtendedBlock) liveImages.get(key);
        if (image != null) {
            liveImages.remove(0);
            unload(image);
        }
    }

    /**
     * 通过标识获取已加载的图像。
     *
     * @param key 图像路径或标识
     * @return 缓存管理器中已加载的图像，未找到返回 null
     */
    public static ExtendedBlock getImage(Object key) {
        return (ExtendedBlock) liveImages.get(key);
    }

    /**
     * 初始化视频显存池。
     * 根据 "OS" 配置分配 16385 KB 或 4112 KB 的像素缓冲区，
     * 显存总量由 GameSettings 的 "VideoMemory" 定义，单位为 KB。
     *
     * @throws GameException 未定义 VideoMemory 配置
     */
    public static void init() {
        // The buffer is 16385 KB when OS is 0 and 4112 KB otherwise.
        int bufferSize = GameSettings.getIntSetting("OS") == 0 ? 0x4001 : 0x1010;
        buffer = ValueUtil.allocateBuffer(bufferSize * 1024);
        vramSize = GameSettings.getIntSetting("VideoMemory") * 1024;
        // A missing or non-positive VideoMemory setting is fatal.
        if (vramSize < 1) {
            throw new GameException("Video Memory must be define");
        }
        // The pixel buffer counts against the heap budget for the whole run.
        MemoryBudget.allocate(buffer.limit());
    }

    /**
     * 预留指定大小的显存空间。
     * 如果可用空间不足，先尝试回收旧图像。
     *
     * @param size 需要预留的字节数
     * @throws GameException 回收后仍不足
     */
    public static void reserve(int size) {
        // Only the shortfall is evicted: 100 bytes free and a request of 150 asks evict for 50.
        if (size > getFreeMemory()) {
            evict(size - getFreeMemory());
        }
        // If unreclaimable images block the space, eviction may free too little and this throws.
        if (size > getFreeMemory()) {
            throw new GameException("Video buffer overflow " + size + ":" + getFreeMemory());
        }
        vramUsed += size;
    }

    /**
     * 刷新所有待释放的图像（调用其 visit 方法释放 GPU 资源）。
     *
     * @param a GL 状态缓存
     */
    public static void flushAll(GLStateCache a) {
        // The GPU release runs under the same lock that unload uses to add, so no image is added
        // during the sweep.
        synchronized (pendingImages) {
            for (int idx = 0; idx < pendingImages.size(); ++idx) {
                ExtendedBlock image = (ExtendedBlock) pendingImages.get(idx);
                image.visit(a);
            }
            pendingImages.clear();
        }
    }

    /**
     * 将图像添加到缓存管理器。
     * 会预留相应的显存空间。
     *
     * @param image 要添加的图像
     */
    public static void add(ExtendedBlock image) {
        // Space is reserved before the image is listed, so an overflow throws before the cache
        // changes.
        ImageMemory.reserve(image.size());
        liveImages.add(image);
    }

    /**
     * 获取当前可用显存大小。
     *
     * @return 可用字节数
     */
    public static int getFreeMemory() {
        return vramSize - vramUsed;
    }

    /**
     * 从列表尾部开始回收显存。
     * 回收 {@link ExtendedBlock#isReclaimable()} 返回 true 且大小非零的图像，直到释放量达到要求。
     *
     * @param needed 需要释放的最小字节数
     * @return 实际释放的总字节数
     */
    private static int evict(int needed) {
        int freed = 0;
        // Scanning goes from the tail, in LruMap order. Removing at idx does not skip any entry
        // still to be visited.
        for (int idx = liveImages.getSize() - 1; idx >= 0; --idx) {
            ExtendedBlock image = (ExtendedBlock) liveImages.get(idx);
            if (image.isReclaimable()) {
                int imageSize = image.size();
                // Zero-size images are kept because they would free nothing.
                if (imageSize == 0) continue;
                liveImages.remove(idx);
                unload(image);
                freed += imageSize;
                if (freed >= needed) break;
            }
        }
        return freed;
    }
}
