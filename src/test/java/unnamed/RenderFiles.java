package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Small game files in the engine's own formats, written to the patch directory that FileStore
 * reads first. The game's content is not in the project, so the render tests make their own.
 */
final class RenderFiles {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    private RenderFiles() {
    }

    private byte[] done() {
        return bytes.toByteArray();
    }

    static void write(String name, byte[] data) {
        FileStore.setPatchEnabled(true);
        FileStore.writeFile("patch/" + name, data);
    }

    /**
     * A gzip-compressed entry of an update pack that is never unpacked, as a download leaves it
     * before the full file is fetched.
     */
    static void packed(String name, byte[] data) throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(data);
        }
        // one entry: name hash, offset, length, then the data
        RenderFiles pack = new RenderFiles();
        pack.out.writeInt(1);
        pack.out.writeInt(name.hashCode());
        pack.out.writeInt(0);
        pack.out.writeInt(zipped.size());
        pack.out.write(zipped.toByteArray());
        FileStore.writeFile("out/1001/update.out", pack.done());
        FileStore.writeFile("version.json", "{\"1001\":[\"update.out\"]}".getBytes());
        FileStore.initialize(FileStore.getContext());
        FileStore.deleteFile("version.json");
    }

    /** A compiled script whose only function, Main_0, returns at once. */
    static void emptyScript(String name) throws IOException {
        RenderFiles payload = new RenderFiles();
        payload.out.writeShort(1);
        payload.out.writeUTF("Main_0");
        payload.out.writeShort(1);
        payload.out.writeShort(0);
        // one row each of strings, floats, ints and code, all empty
        for (int table = 0; table < 4; table++) {
            payload.out.writeShort(1);
            payload.out.writeShort(0);
        }
        byte[] body = payload.done();
        RenderFiles file = new RenderFiles();
        file.out.writeInt(body.length);
        file.out.write(body);
        write(name, file.done());
    }

    /** A ".te" table of two columns: a short, then the item's strings. */
    static void table(int id, String[][] items) throws IOException {
        List<String> strings = new ArrayList<String>();
        RenderFiles data = new RenderFiles();
        int[] offsets = new int[items.length * 2];
        for (int i = 0; i < items.length; i++) {
            offsets[i * 2 + 1] = data.bytes.size();
            data.out.writeShort(2);
            data.out.writeShort(items[i].length * 2);
            data.out.writeShort(i + 1);
            for (String s : items[i]) {
                if (!strings.contains(s)) {
                    strings.add(s);
                }
                data.out.writeShort(strings.indexOf(s));
            }
        }
        RenderFiles file = new RenderFiles();
        file.out.writeInt(strings.size());
        for (String s : strings) {
            file.out.writeShort(s.length());
            file.out.writeChars(s);
        }
        file.out.writeInt(2);
        file.out.writeShort(1);
        file.out.writeShort(3);
        file.out.writeShort(1);
        file.out.writeShort(0);
        file.out.writeInt(offsets.length);
        for (int offset : offsets) {
            file.out.writeInt(offset);
        }
        byte[] body = data.done();
        file.out.writeInt(body.length);
        file.out.write(body);
        write(ValueUtil.formatName(id, ".te"), file.done());
    }

    static void text(String name, String content) {
        write(name, content.getBytes());
    }

    /**
     * An RGBA image of two slices (u0, v0, u1, v1, w, h) and one frame that draws slice 0, with
     * width x height pixels stored gzip-compressed.
     */
    static void image(String name, int width, int height, byte[] pixels) throws IOException {
        RenderFiles file = new RenderFiles();
        file.out.write(new byte[17]);
        file.out.writeBoolean(false);
        file.out.writeBoolean(false);
        file.out.writeBoolean(true);
        file.out.writeBoolean(true);
        file.out.writeShort(2);
        file.out.writeShort(1);
        file.out.writeShort(1);
        float[] slices = {0, 0, 0.5f, 1, 2, 2, 0.5f, 0, 1, 1, 2, 2};
        float[] frame = {0, 0, 0, 4, 2, 1};
        float[] command = {0, 0, 0, 1, 1, 0, 1};
        for (float[] row : new float[][] {slices, frame, command}) {
            for (float f : row) {
                file.out.writeFloat(f);
            }
        }
        file.out.writeInt(width);
        file.out.writeInt(height);
        file.out.writeInt(pixels.length);
        GZIPOutputStream gzip = new GZIPOutputStream(file.out);
        gzip.write(pixels);
        gzip.finish();
        write(name, file.done());
    }

    /** A mesh of one part: 3 positions, one UV set of 1 component, 1 triangle. */
    static void mesh(String name) throws IOException {
        RenderFiles file = new RenderFiles();
        file.out.writeShort(1);
        file.out.writeFloat(1);
        file.out.writeFloat(2);
        file.out.writeFloat(3);
        file.out.writeFloat(5);
        file.out.writeInt(1);
        file.out.writeInt(0);
        file.out.writeInt(0);
        file.out.writeInt(3);
        file.out.writeInt(0);
        file.out.writeShort(2);
        file.out.writeByte(7);
        file.out.writeByte(9);
        file.out.writeInt(3);
        file.out.writeShort(0);
        file.out.writeShort(1);
        file.out.writeShort(2);
        int[] counts = {3, 1, 1, 0, 0, 0, 0, 1};
        for (int count : counts) {
            file.out.writeInt(count);
        }
        // vertex block after the counts: (offset, scale) pairs and quantized values
        for (int i = 0; i < 3; i++) {
            file.out.writeFloat(0);
            file.out.writeFloat(0.5f);
        }
        for (int i = 0; i < 9; i++) {
            file.out.writeShort(i);
        }
        for (int i = 0; i < 2; i++) {
            file.out.writeFloat(0);
            file.out.writeFloat(1);
        }
        file.out.writeShort(1);
        file.out.writeShort(1);
        file.out.writeShort(0);
        file.out.writeShort(1);
        file.out.writeShort(2);
        write(name, file.done());
    }
}
