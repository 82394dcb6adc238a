package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * The desktop browser login (ActionDispatcher "login" -> BrowserBridge): an SWT browser window on
 * an Xvfb display, whose page answers through GsJavaAPI. SWT reads DISPLAY when it starts, so the
 * window runs in a child JVM started with the Xvfb display.
 */
public class NetBrowserTest {

    /** The child JVM: opens the login page and prints the state and results it ends with. */
    public static void main(String[] args) throws Exception {
        // args[0] is the page URL passed by the parent test.
        ActionDispatcher.setAction("login", new Object[] {args[0]});
        // The wait is bounded at 30 seconds, and the state is printed even on timeout so the
        // parent's assert message shows it.
        long end = System.currentTimeMillis() + 30000;
        while (ActionDispatcher.getState() != ActionDispatcher.STATE_PENDING && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        System.out.println("state=" + ActionDispatcher.getState() + " results=" + Arrays.toString(ActionDispatcher.getParams()));
        // Exit explicitly: a non-daemon thread left by the browser would otherwise keep the child
        // alive and the parent's read waiting.
        System.exit(0);
    }

    @Test
    public void loginPageAnswersThroughGsJavaApi() throws Exception {
        File page = File.createTempFile("login", ".html");
        Files.write(page.toPath(), ("<html><body>login<script>"
                + "setTimeout(function () { GsJavaAPI('token-42'); }, 200);</script></body></html>")
                .getBytes(StandardCharsets.UTF_8));
        Process xvfb = new ProcessBuilder("Xvfb", ":87", "-screen", "0", "1280x1024x24")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            // Gives Xvfb time to open display :87 before the child connects to it.
            Thread.sleep(1500);
            ProcessBuilder child = new ProcessBuilder(
                    new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"), NetBrowserTest.class.getName(),
                    page.toURI().toString()).redirectErrorStream(true);
            // Only the child sees this DISPLAY; the test JVM's own environment is unchanged.
            child.environment().put("DISPLAY", ":87");
            Process run = child.start();
            // All output is read before waitFor, so the child cannot stall on a full pipe.
            String out = new String(run.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            run.waitFor();
            assertTrue(out, out.contains("state=" + ActionDispatcher.STATE_PENDING + " results=[token-42]"));
        } finally {
            // Xvfb and the temp page are removed even when the assert fails.
            xvfb.destroy();
            page.delete();
        }
    }
}
