/*
 * Runs the script engine Effect2 on programs built with EngineScripts. It covers arithmetic, calls
 * between script functions and built-ins, the queue built-ins, more than sixteen sound effects in
 * one frame, line breaking in a text column, and calls that still work after failing ones. setUp
 * initializes FileStore with the application, so Effect2.create can load the scripts the tests
 * write.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineVmTest {
    private static short op(int opcode, int operand) {
        return EngineScripts.op(opcode, operand);
    }

    @Before
    public void setUp() {
        FileStore.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void runsArithmeticCallsAndBuiltIns() throws Exception {
        // Twice_1(x) = x + x; Calc_2(a, b) = Twice_1(a * b) + sqrt_1(16); Kind_1(x) = TypeOf_1(x)
        new EngineScripts()
            .function("Twice_1", new String[0], new float[0],
                op(22, 0), op(5, 0), op(5, 0), op(19, 11), op(14, 0))
            .function("Calc_2", new String[] {"Twice_1", "sqrt_1"}, new float[] {16f},
                op(22, 1), op(22, 0),
                op(5, 0), op(5, 1), op(19, 13),          // a * b
                op(2, 2), op(13, 0),                     // Twice_1, frame above a and b
                op(27, 0), op(2, 2), op(13, 1), op(19, 11),  // + sqrt_1(16)
                op(14, 0))
            .function("Kind_1", new String[] {"TypeOf_1"}, new float[0],
                op(22, 0), op(5, 0), op(2, 1), op(13, 0), op(14, 0))
            .write("vm.cs");
        Effect2 vm = Effect2.create(new ScriptHost(null, null), 0, 0, 0, "vm.cs", false);

        // Calc_2(3, 5) = Twice_1(15) + sqrt_1(16) = 30 + 4 = 34.
        assertEquals(34f, vm.call("Calc_2", new Variant[] {new Variant(3), new Variant(5)}).getFloat(), 0f);
        assertEquals("string", vm.call("Kind_1", new Variant[] {new Variant("x")}).getString());
    }

    @Test
    public void queueBuiltInsReachTheirEnds() throws Exception {
        // The arity comes from the name's last character, so "First_2" gives '2' - '0' = 2 and
        // forward(2); this only works for single-digit arities.
        String[][] builtIns = {{"New_0", "createQueue_0"}, {"First_2", "appendFirst_2"},
            {"Last_2", "appendLast_2"}, {"TakeFirst_1", "removeFirst_1"}, {"TakeLast_1", "removeLast_1"}};
        EngineScripts script = new EngineScripts();
        for (String[] b : builtIns) {
            script.function(b[0], new String[] {b[1]}, new float[0],
                EngineScripts.forward(b[0].charAt(b[0].length() - 1) - '0'));
        }
        script.write("queue.cs");
        Effect2 vm = Effect2.create(new ScriptHost(null, null), 0, 0, 0, "queue.cs", false);

        // Trace: appending 1 first and then 2 first gives [2, 1], and appending 3 last gives [2,
        // 1, 3]. Taking first then yields 2, and taking last yields 3.
        Variant queue = vm.call("New_0", null).copy();
        vm.call("First_2", new Variant[] {queue, new Variant(1)});
        vm.call("First_2", new Variant[] {queue, new Variant(2)});
        vm.call("Last_2", new Variant[] {queue, new Variant(3)});
        assertEquals(2, vm.call("TakeFirst_1", new Variant[] {queue}).asInt());
        assertEquals(3, vm.call("TakeLast_1", new Variant[] {queue}).asInt());
    }

    @Test
    public void playSeTakesMoreThanSixteenEffectsInOneFrame() throws Exception {
        // The player is initialized before any script can call playSE_1.
        MusicPlayer.init();
        new EngineScripts()
            .function("Se_1", new String[] {"playSE_1"}, new float[0], EngineScripts.forward(1))
            .write("se.cs");
        Effect2 vm = Effect2.create(new ScriptHost(null, new Dialog2(null, false, true)), 0, 0, 0, "se.cs", false);
        // rate 22050, four ADPCM bytes and four trailing bytes
        byte[] sound = {0, 0, 0x56, 0x22, 100, 0, 0x70, 0, 0, 0, 0, 0};
        // Each id gets its own file name from ValueUtil.formatName, so all seventeen calls play
        // distinct effects.
        for (int id = 1; id <= 17; id++) {
            FileStore.writeFile("patch/" + ValueUtil.formatName(id, ".we"), sound);
            // the seventeenth distinct effect before the frame's reset must not throw
            vm.call("Se_1", new Variant[] {new Variant(id)});
        }
        // The effect count is reset at the end so later frames start from zero.
        MusicPlayer.resetEffectCount();
    }

    @Test
    public void longWordInAColumnOffTheLeftEdgeBreaksAtTheColumnWidth() {
        FontRenderer.configure(48, "font.png", 48, 1.0F);
        FontRenderer.init(0, 512, 512, 64, 0F, 0F);
        // One em is the advance of 'm' rounded up, so the column edges sit at whole pixels: 0, 6
        // em and 15 em.
        int em = (int) Math.ceil(FontRenderer.getInstance(0).getGlyphAdvance('m'));
        ObjectList edges = new ObjectList();
        edges.add(new Variant(0));
        edges.add(new Variant(6 * em));
        edges.add(new Variant(15 * em));
        // column 2 spans 6 to 15 em: ten m's overflow its width but not its right edge
        TextArea area = new TextArea("$T01mmmmmmmmmm", new Variant(edges), 50, 0, 48, 0);
        assertEquals(2, area.getLineCount());
    }

    @Test
    public void callsAfterFailedCallsStillRun() throws Exception {
        // Bad_0 calls a built-in that does not exist; Twice_1(x) = x + x
        new EngineScripts()
            .function("Bad_0", new String[] {"noSuchBuiltIn_0"}, new float[0], EngineScripts.forward(0))
            .function("Twice_1", new String[0], new float[0],
                op(22, 0), op(5, 0), op(5, 0), op(19, 11), op(14, 0))
            .write("fails.cs");
        Effect2 vm = Effect2.create(new ScriptHost(null, null), 0, 0, 0, "fails.cs", false);

        // fail throws an AssertionError, which is not a RuntimeException, so a call that returns
        // normally escapes the catch and fails the test.
        for (int i = 0; i < 8; i++) {
            try {
                vm.call("Bad_0", null);
                fail("expected the script error");
            } catch (RuntimeException expected) {
                // a GameException, or a NullPointerException from the stack trace of a call made
                // from outside a script after an earlier frame ran
            }
        }
        // After eight failed calls, Twice_1(3) must still return 6.
        assertEquals(6f, vm.call("Twice_1", new Variant[] {new Variant(3)}).getFloat(), 0f);
    }
}
