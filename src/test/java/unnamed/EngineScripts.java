/*
 * Assembles script images as a fluent builder. Each function call adds one entry to each of four
 * parallel lists and interns its name and string constants into a shared table. build serializes
 * the tables in a fixed section order with every count written as a short, and prefixes the result
 * with its byte length. write stores the image under patch/.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Compiled scripts in the format ScriptResource reads, assembled by the engine tests and written
 * to the patch directory that FileStore looks in first.
 */
final class EngineScripts {
    /**
     * Index order is insertion order; these indices are what the constant rows and name entries
     * refer to.
     */
    private final List<String> strings = new ArrayList<String>();
    private final List<String> names = new ArrayList<String>();
    private final List<int[]> stringRows = new ArrayList<int[]>();
    private final List<float[]> floatRows = new ArrayList<float[]>();
    private final List<short[]> code = new ArrayList<short[]>();

    /** One instruction: the opcode in the low 5 bits, the operand biased by 1024 above. */
    static short op(int opcode, int operand) {
        // Operands from -1024 to 1023 fit in the eleven bits above the opcode. op(5, 0) is (1024
        // << 5) | 5 = 32773, which the short cast stores as -32763.
        return (short) (((operand + 1024) << 5) | opcode);
    }

    /** Name(a, b, c) { return builtin(a, b, c); } for a built-in taking argc arguments. */
    static short[] forward(int argc) {
        // Layout for argc 2: 22:1, 22:0, 5:0, 5:1, then 2:2, 13:0 and 14:0. Here 13:0 refers to
        // constant 0, which the caller sets to the built-in's name. The length is always 2 * argc
        // + 3.
        short[] code = new short[argc * 2 + 3];
        for (int i = 0; i < argc; i++) {
            code[i] = op(22, argc - 1 - i);
            code[argc + i] = op(5, i);
        }
        code[argc * 2] = op(2, argc);
        code[argc * 2 + 1] = op(13, 0);
        code[argc * 2 + 2] = op(14, 0);
        return code;
    }

    /**
     * A repeated string returns its existing index, so functions that share a constant share one
     * table entry.
     */
    private int string(String s) {
        if (!strings.contains(s)) {
            strings.add(s);
        }
        return strings.indexOf(s);
    }

    /** A function with its string and float constants and its code. */
    EngineScripts function(String name, String[] consts, float[] floats, short... ops) {
        names.add(name);
        int[] row = new int[consts.length];
        for (int i = 0; i < consts.length; i++) {
            row[i] = string(consts[i]);
        }
        stringRows.add(row);
        floatRows.add(floats);
        code.add(ops);
        // The name is interned after the constants, so a function's constants take lower indices
        // than its own name.
        string(name);
        return this;
    }

    /**
     * Sections are written in this order: strings as UTF, name indices, string-constant rows,
     * float rows, one zero per function, and code rows. The whole body is then prefixed with a
     * four-byte length.
     */
    byte[] build() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeShort(strings.size());
        for (String s : strings) {
            out.writeUTF(s);
        }
        out.writeShort(names.size());
        for (String n : names) {
            out.writeShort(strings.indexOf(n));
        }
        out.writeShort(stringRows.size());
        for (int[] row : stringRows) {
            out.writeShort(row.length);
            for (int i : row) {
                out.writeShort(i);
            }
        }
        out.writeShort(floatRows.size());
        for (float[] row : floatRows) {
            out.writeShort(row.length);
            for (float f : row) {
                out.writeFloat(f);
            }
        }
        out.writeShort(names.size());
        for (int i = 0; i < names.size(); i++) {
            out.writeShort(0);
        }
        out.writeShort(code.size());
        for (short[] row : code) {
            out.writeShort(row.length);
            for (short s : row) {
                out.writeShort(s);
            }
        }
        byte[] payload = body.toByteArray();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(file);
        f.writeInt(payload.length);
        f.write(payload);
        return file.toByteArray();
    }

    void write(String fileName) throws IOException {
        // Patch lookup is switched on before the image is written under patch/.
        FileStore.setPatchEnabled(true);
        FileStore.writeFile("patch/" + fileName, build());
    }
}
