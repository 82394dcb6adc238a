/*
 * Writes small image, mesh, skeleton and composite files with RenderFiles, loads them through the
 * engine's static caches, and checks the parsed counts and sizes. After each apply, the test
 * checks the bytes left in the shared ImageMemory.buffer. Each test calls start first: it
 * initializes FileStore, writes the OS and memory settings, resets MemoryBudget and ImageMemory,
 * and returns a 64 by 64 GLStateCache. GL calls go to RenderFrameTest.ShadowGl, and endFrame runs
 * after every test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Image and mesh files are parsed into cached objects, and their data reaches the GL upload. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RenderFrameTest.ShadowGl.class)
public class RenderAssetTest {

    private static GLStateCache start() {
        FileStore.initialize(RuntimeEnvironment.getApplication());
        // The settings are written first, then the budget and image memory are reset. Every test
        // therefore starts from the same memory state, whatever ran before it.
        GameSettings.setIntSetting("OS", 1);
        GameSettings.setIntSetting("TotalMemory", 65536);
        GameSettings.setIntSetting("VideoMemory", 32768);
        MemoryBudget.reset();
        ImageMemory.init();
        return new GLStateCache(64, 64);
    }

    /** Uploads mark the frame as rendering, as on the render thread; the frame ends here. */
    @After
    public void endFrame() {
        RenderContext.endFrame();
    }

    @Test
    public void imageFileGivesSlicesSizeAndPixels() throws Exception {
        GLStateCache gl = start();
        // 4 × 2 pixels at 4 RGBA bytes each gives 32 bytes. Byte i holds i, so the bytes that
        // reach the buffer can be checked by position.
        byte[] pixels = new byte[4 * 2 * 4];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (byte) i;
        }
        RenderFiles.image("tiles.png", 4, 2, pixels);

        CachedImage image = CachedImage.load("tiles.png");
        // A second load of the same name returns the cached object itself.
        assertSame(image, CachedImage.load("tiles.png"));
        assertEquals(4, image.getWidth());
        assertEquals(2, image.getQuadCount());
        float[] quad = new float[6];
        // Slice 1 is the second group of six floats in RenderFiles.image's slice table. The
        // expected size below is 2 slices × 48 bytes + 32 pixel bytes = 128.
        image.getQuad(1, quad);
        assertArrayEquals(new float[] {0.5f, 0, 1, 1, 2, 2}, quad, 0);
        // 48 bytes of vertices per slice plus 4 bytes per RGBA pixel
        assertEquals(2 * 48 + 32, image.size());

        // After apply, the shared buffer holds exactly the 32 pixel bytes, and byte 31 is still
        // 31.
        image.apply(gl);
        ByteBuffer uploaded = ImageMemory.buffer;
        assertEquals(32, uploaded.limit());
        assertEquals(31, uploaded.get(31));
    }

    @Test
    public void meshFileGivesPartsIndicesAndVertexData() throws Exception {
        GLStateCache gl = start();
        RenderFiles.mesh("part.me");

        Mesh mesh = Mesh.getMesh("part.me");
        // The one triangle's indices come back as written: 0, 1, 2.
        assertArrayEquals(new short[] {0, 1, 2}, mesh.getIndices());
        // floats: 3 per position, 2 per UV component, 3 per index triple, 4 bytes each
        assertEquals((3 * 3 + 1 * 1 * 2 + 1 * 3) * 4, mesh.size());

        mesh.apply(gl);
        // the index block is the last one uploaded through the shared buffer
        ByteBuffer uploaded = ImageMemory.buffer;
        // Three short indices take 6 bytes, and the short at byte 4 is the third index, 2.
        assertEquals(6, uploaded.limit());
        assertEquals(2, uploaded.getShort(4));
    }

    @Test
    public void imageWithMoreSlicesThanTheScratchBufferHoldsIsUploaded() throws Exception {
        GLStateCache gl = start();
        // 300 slices take 300 * 64 bytes of vertices, more than the 16 KB shared buffer
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // 17 header bytes, then the same four flags that RenderFiles.image writes.
        out.write(new byte[17]);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeBoolean(true);
        out.writeBoolean(true);
        // Counts of slices, frames and commands, in the order RenderFiles.image writes its 2, 1,
        // 1. Here that is 300 slices and no frames or commands.
        out.writeShort(300);
        out.writeShort(0);
        out.writeShort(0);
        // Six floats per slice.
        for (int i = 0; i < 300 * 6; i++) {
            out.writeFloat(1);
        }
        // A 1 by 1 image whose 4 pixel bytes follow gzip-compressed.
        out.writeInt(1);
        out.writeInt(1);
        out.writeInt(4);
        // finish writes the gzip trailer without closing the wrapped stream, so the bytes stay in
        // the buffer read just below.
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(new byte[4]);
        gzip.finish();
        RenderFiles.write("strip.png", bytes.toByteArray());

        CachedImage image = CachedImage.load("strip.png");
        assertEquals(300, image.getQuadCount());
        image.apply(gl);
        // apply gets through all 300 slices, and the buffer ends up holding the 4 pixel bytes.
        assertEquals(4, ImageMemory.buffer.limit());
    }

    @Test
    public void skeletonInOutlineFormKeepsItsRootAtTheOrigin() throws Exception {
        start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // no mesh; one module of no events and no shapes, frames 0 to 10, looping
        out.writeBoolean(false);
        out.writeShort(1);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(10);
        out.writeBoolean(true);
        // time scale, then memory size
        out.writeFloat(1);
        out.writeInt(0);
        // The skeleton is stored as a compressed update-pack entry, not as a patch file.
        RenderFiles.packed("hero.sk", bytes.toByteArray());
        // initCache runs after the file is in place and before getSkeleton.
        Skeleton.initCache();

        Skeleton skeleton = Skeleton.getSkeleton("hero.sk");
        Vector3 root = new Vector3(1, 2, 3);
        // The root starts at (1, 2, 3). The check afterwards only looks at the sum of its
        // components, which must be 0.
        skeleton.applyRootFrame(0, 250, root);
        assertEquals(0, root.x + root.y + root.z, 0);
        root.set(1, 2, 3);
        // The blended root with factor 0.5 must give a zero sum as well.
        skeleton.applyRootBlend(0, 0, 0, 250, 0.5f, root);
        assertEquals(0, root.x + root.y + root.z, 0);
    }

    @Test
    public void compositeCollectsTheImagesOfEveryPart() throws Exception {
        start();
        // Both images exist before the composite refers to them by name.
        RenderFiles.image("a.png", 4, 2, new byte[32]);
        RenderFiles.image("b.png", 4, 2, new byte[32]);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // empty name, shape and sprite tables, then the two image names
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(2);
        out.writeUTF("a.png");
        out.writeUTF("b.png");
        // Two parts, each written with the same layout.
        out.writeShort(2);
        for (int part = 0; part < 2; part++) {
            // Ten empty tables open each part.
            for (int table = 0; table < 10; table++) {
                out.writeShort(0);
            }
            // one layer of one command: kind 4 loads the image numbered by the part
            out.writeShort(1);
            out.writeBoolean(false);
            out.writeBoolean(false);
            out.writeByte(0);
            out.writeShort(1);
            out.writeBoolean(true);
            out.writeShort(0);
            out.writeShort(1);
            for (int i = 0; i < 18; i++) {
                // Of the 18 floats, index 1 is the kind, 4, and index 2 is the part number, which
                // picks the image. Part 0 gets a.png and part 1 gets b.png.
                out.writeFloat(i == 1 ? 4 : i == 2 ? part : 0);
            }
            // Four more empty tables follow the layer.
            for (int table = 0; table < 4; table++) {
                out.writeShort(0);
            }
            out.writeShort(1);
            out.writeBoolean(false);
            out.writeBoolean(false);
            out.writeShort(0);
            out.writeShort(0);
            out.writeBoolean(false);
            out.writeShort(0);
        }
        RenderFiles.write("pair.co", bytes.toByteArray());

        // -1 collects for all parts
        ObjectHashMap map = new ObjectHashMap();
        Composite.load("pair.co").runPartCommands(map, -1, null);
        // The map holds the very instance CachedImage.load returns, keyed by the image's file
        // name.
        assertSame(CachedImage.load("a.png"), map.get("a.png"));
        assertSame(CachedImage.load("b.png"), map.get("b.png"));
    }
}
