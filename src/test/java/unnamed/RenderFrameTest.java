/*
 * Boots the engine under Robolectric with a GL shadow and a no-op host, after writing minimal game
 * files and settings. The first test runs Viewport's update and render loop, records one frame of
 * draw calls into an offscreen pass and checks where each call landed. It then renders a
 * screenshot and inspects the shader sources that were compiled. The second test checks how touch
 * events change the gesture state. The host and the captured shader sources are static, so both
 * tests share them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * The game boots through Viewport as AdaContextImp drives it, records a frame of a rect, a line,
 * text and an image into an offscreen RenderPass, and the render thread executes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RenderFrameTest.ShadowGl.class)
public class RenderFrameTest {

    /** Robolectric's GL answers null for the extension string and drops shader sources. */
    @Implements(GLES20.class)
    public static class ShadowGl extends ShadowGLES20 {
        /**
         * Collects every shader source passed to glShaderSource; the first test clears it before
         * the frames whose programs it searches.
         */
        static final List<String> sources = new ArrayList<String>();

        @Implementation
        protected static String glGetString(int name) {
            // Any extension query gets this fixed string in place of null.
            return "GL_OES_depth_texture";
        }

        @Implementation
        protected static void glShaderSource(int shader, String source) {
            sources.add(source);
        }
    }

    /**
     * Answers every platform, protocol and event call with an empty or false result; only
     * saveBitmap keeps data, for the screenshot check.
     */
    static final class Host implements PlatformHost, ProtocolRequest, EventListener3 {
        String shotName;
        int shotBytes;

        public String pollResult() {
            return null;
        }

        public void showInput(String text, String title, int mode, int maxLength) {
        }

        public void showWebPage(String url, String size) {
        }

        public void playVideo(String filename, boolean closeOnTouch) {
        }

        public void closeOverlays() {
        }

        public void saveBitmap(String filename, int w, int h, byte[] rgba) {
            shotName = filename;
            shotBytes = rgba.length;
        }

        public boolean invokeMethod(String name, Object args, Object result) {
            return false;
        }

        public boolean supportsPlatformSdk() {
            return false;
        }

        public int[] getRunInfo() {
            return new int[3];
        }

        /**
         * The surface size that the scale and letterbox assertions are derived from.
         */
        public int[] getScreenSize() {
            return new int[] {720, 1600};
        }

        public Object queryObject(String key) {
            return null;
        }

        public void exitApp() {
        }

        public boolean openUrl(String url) {
            return false;
        }

        public boolean onEvent(Effect2 sender, String name, Object args, Object result) {
            return false;
        }

        public void onStart() {
        }

        public void onStop() {
        }
    }

    static final Host host = new Host();

    /**
     * The files and settings are all written before the Viewport is built, and shader parsing and
     * font set-up run after it. Minimum and maximum screen sizes are set equal, which matches the
     * ScreenH of 640 asserted later.
     */
    static Viewport boot() throws Exception {
        FileStore.initialize(RuntimeEnvironment.getApplication());
        RenderFiles.emptyScript("edition.cs");
        RenderFiles.emptyScript("config.cs");
        RenderFiles.emptyScript("start.cs");
        // what edition.cs would set
        GameSettings.setIntSetting("OS", 1);
        GameSettings.setIntSetting("TotalMemory", 65536);
        GameSettings.setIntSetting("VideoMemory", 32768);
        GameSettings.setIntSetting("Quality", 0);
        GameSettings.setIntSetting("Resolution", 1);
        GameSettings.setIntSetting("MinScreenW", 360);
        GameSettings.setIntSetting("MinScreenH", 640);
        GameSettings.setIntSetting("MaxScreenW", 360);
        GameSettings.setIntSetting("MaxScreenH", 640);
        Effect2.setGlobalAsync("MaxScreenRatio", new Variant(new ObjectList()));
        // shader table 7: item 1 holds the programs, items 2 and 3 are empty
        RenderFiles.table(7, new String[][] {
            {"standard", "-", "standard", "standard", "0",
             "shape", "standard", "shape", "-", "10;SHAPE_DEF",
             "quadrangle", "standard", "-", "-", "0"},
            {}, {}});
        RenderFiles.text("standard.vs", "void main() {}\n//MARK\n");
        RenderFiles.text("standard.fs", "void main() {}\n");
        // The child program's source: a MARK line between dashed lines, then the line that
        // identifies it among the captured sources.
        RenderFiles.text("shape.vs", "//--------------------------------------------\n//MARK\n"
                + "//--------------------------------------------\nshape_part();\n");
        // A 4x2 RGBA image needs 4 * 2 * 4 = 32 bytes; one nonzero byte is enough for the image to
        // have content.
        byte[] pixels = new byte[4 * 2 * 4];
        pixels[0] = 7;
        RenderFiles.image("digits.png", 4, 2, pixels);
        Viewport viewport = new Viewport(host, host, host);
        // what config.cs does through setShaderTable_1 and the font set-up built-in
        ShaderManager.parseSources(7);
        FontRenderer.configure(48, "digits.png", 32, 1.0F);
        return viewport;
    }

    /**
     * Scans the pass's commands in order and returns the first one with the slot number; a missing
     * slot fails with that number in the message.
     */
    private static DrawObject find(RenderPass pass, int slot) {
        for (int i = 0; i < pass.commandList.size(); i++) {
            DrawObject entry = (DrawObject) pass.commandList.get(i);
            if (entry.slotNumber == slot) {
                return entry;
            }
        }
        throw new AssertionError("no command in slot " + slot);
    }

    @Test
    public void recordedFrameReachesItsPassAndIsDrawn() throws Exception {
        Viewport viewport = boot();
        GLStateCache gl = new GLStateCache(360, 640);
        // Six update cycles, rendering only when a frame is ready, so that boot finishes before
        // anything is recorded.
        for (int i = 0; i < 6; i++) {
            viewport.update();
            if (viewport.isFrameReady()) {
                viewport.render(gl);
            }
        }
        // a 720x1600 surface for a 360x640 design: scale 2, letterboxed by 160 above and below
        assertEquals(2.0F, Viewport.getScale(), 0.0001F);
        // 720 / 360 = 2, the design height becomes 640 * 2 = 1280, and (1600 - 1280) / 2 = 160
        // remains above and below.
        assertEquals(160.0F, Viewport.getOffsetY(), 0.0001F);
        assertEquals(640, GameSettings.getIntSetting("ScreenH"));

        RenderContext.acquireFrame();
        RenderContext.setLayer(0, 0);
        CachedImage image = CachedImage.load("digits.png");
        // Everything drawn between loadLayer and popState is expected in this pass, as the find
        // calls below check.
        RenderPass pass = RenderContext.loadLayer("post2", null);
        RenderContext.drawLine(10, 20, 30, 40, true);
        RenderContext.drawQuad(1, 2, 3, 4, 5, 6);
        NinePanel.drawLabel(image, "10", 0, false, 1.0F, 0, 0, 0, 0);
        RenderContext.drawTile(image, 0);
        RenderContext.popState();
        RenderContext.drawLayer(pass, 0);
        RenderContext.releaseFrame();

        // drawLine's four coordinates arrive in offsetY, alphaValue, lineWeight and angle, and its
        // true flag in isFlipped.
        DrawObject rect = find(pass, 10);
        assertEquals(10, rect.offsetY, 0);
        assertEquals(20, rect.alphaValue, 0);
        assertEquals(30, rect.lineWeight, 0);
        assertEquals(40, rect.angle, 0);
        assertTrue(rect.isFlipped);
        // drawQuad lands in slot 12, with its last two arguments in fadeWeight and zoomLevel.
        DrawObject line = find(pass, 12);
        assertEquals(5, line.fadeWeight, 0);
        assertEquals(6, line.zoomLevel, 0);
        DrawObject text = find(pass, 20);
        assertTrue(text.buffer instanceof NinePanel);
        assertEquals("10", text.cachedData);
        assertSame(image, text.userData);
        // The tile refers to the same cached image and carries no vertices.
        DrawObject tile = find(pass, 22);
        assertSame(image, tile.userData);
        assertEquals(0, tile.vertexCount);

        ShadowGl.sources.clear();
        viewport.setScreenshotName("shot");
        // Renders until no frame is ready, so the screenshot is taken and any pending programs are
        // compiled.
        while (viewport.isFrameReady()) {
            viewport.render(gl);
        }
        assertEquals("shot", host.shotName);
        // The bitmap covers the whole surface, not the design size: 720 * 1600 * 4 = 4,608,000
        // bytes.
        assertEquals(720 * 1600 * 4, host.shotBytes);
        // the shape program: its defines, then the parent's source with the child's patch
        String shape = null;
        // When several sources match, the last one is kept.
        for (String source : ShadowGl.sources) {
            if (source.contains("shape_part")) {
                shape = source;
            }
        }
        assertNotNull(shape);
        assertTrue(shape.startsWith("#define SHAPE_DEF \r\n"));
        // The expected text has the parent's MARK line followed by the child's remaining line; the
        // child's dashed lines and its own MARK line do not appear.
        assertTrue(shape.contains("void main() {}\n//MARK\r\n\nshape_part();\n"));
    }

    @Test
    public void touchesQueueByTheirActionCodes() throws Exception {
        Viewport viewport = boot();
        viewport.update();
        viewport.update();
        // Each event shows up only after the next update, so an update follows every touch.
        viewport.touchDown(0, 10, 20);
        viewport.update();
        assertEquals(1, TouchInput.getGestureState(0));
        viewport.touchMove(0, 100, 20);
        viewport.update();
        assertEquals(2, TouchInput.getGestureState(0));
        viewport.touchUp(0, 100, 20);
        viewport.update();
        assertEquals(0, TouchInput.getGestureState(0));
    }
}
