/*
 * Starts the game the way its launcher activity does, under Robolectric with native graphics and
 * shadowed GL and EGL, and checks frames, settings, dialogs, the input bar, the web panel, saved
 * screenshots and the SDK bridge. SDK calls are read back from log lines under the tag
 * "SdkInvoker", so setUp clears the log before each test. Tests that script the first scene write
 * start.cs through EngineScripts and delete patch/start.cs in a finally block. tearDown destroys
 * whatever controller is left, so a test that destroys its own sets the field to null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/** The game as its launcher activity starts it, with the overlays and the SDK bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Gl.class, AppEglShadow.class}, instrumentedPackages = "adapter")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncherTest {
    // Null until a test launches; tests that destroy the activity themselves null it so tearDown
    // does not destroy it twice.
    private ActivityController<Activity> controller;
    private Activity app;

    @Before
    public void setUp() {
        StandInServer.start();
        // Cleared so sdkActions sees only this test's log lines.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            AppHost.destroy(controller);
        }
    }

    private void start() throws Exception {
        // The surface is 1280 by 720 and five frames run, which the frame-count check of the first
        // test relies on.
        controller = AppHost.launch(true);
        app = controller.get();
        AppHost.giveSurface(app, 1280, 720);
        AppHost.runFrames(5);
    }

    private static List<String> sdkActions() {
        List<String> actions = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SdkInvoker")) {
            if (item.msg.startsWith("doAction ")) {
                // The "doAction " prefix is 9 characters long, so "doAction Exit" yields "Exit".
                actions.add(item.msg.substring(9));
            }
        }
        return actions;
    }

    // Depth-first search for the first visible view of the type; the root is tested before its
    // children, and children of a hidden group are still searched. Returns null when none is
    // found, which tests use to assert a view is gone.
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private Button button(int text) {
        ArrayList<View> found = new ArrayList<View>();
        app.getWindow().getDecorView().findViewsWithText(found, app.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view showing the string and casts it to Button; with no match get(0)
        // throws.
        return (Button) found.get(0);
    }

    private void back() {
        // Only a key-down event is sent, straight to the activity.
        app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper runs work the button's listener posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static short op(int opcode, int operand) {
        return EngineScripts.op(opcode, operand);
    }

    private PlatformHost host() {
        return (PlatformHost) app;
    }

    @Test
    public void startsTheGameAndRunsItsFrames() throws Exception {
        start();
        assertTrue(Viewport.getFrameCounter() >= 5);
        // settings from edition.cs, the layout of the surface, and InitializeConfig from the SDK
        assertEquals(30, GameSettings.getIntSetting("FramesPerSecond"));
        assertEquals(960, GameSettings.getIntSetting("ScreenW"));
        assertEquals(540, GameSettings.getIntSetting("ScreenH"));
        assertTrue(GameSettings.getStringSetting("ProductionTime") != null);
        assertEquals("start.cs", Dialog2.frameNameAt(0));
    }

    @Test
    public void sceneTextIsDrawnWithTheShippedFont() throws Exception {
        // a first scene that makes font 0, then each frame shows layer 0 and draws "AB" on it at
        // config.cs's font size (a jump's operand is not biased)
        FileStore.initialize(RuntimeEnvironment.getApplication());
        new EngineScripts().function("Main_0", new String[] {"createFont_6", NetScriptTest.named(-1927375779, 1), "AB",
                "drawText_2", NetScriptTest.named(1252859529, 0)}, new float[0],
            op(2, 0), op(2, 256), op(2, 256), op(2, 16), op(2, 1), op(2, 1), op(2, 0), op(13, 0), op(9, 0),
            op(2, 0), op(2, 0), op(13, 1), op(9, 0),
            op(4, 2), op(2, 1), op(2, 0), op(13, 3), op(9, 0),
            op(2, 0), op(13, 4), op(9, 0), op(16, 9 - 1024)).write("start.cs");
        try {
            // Reset before launch so only pixels written in this run count.
            AppHost.Gl.litBytes = 0;
            start();
            // the glyphs' cells reached the atlas texture with pixels in them, once the render
            // thread, which may lag the counted frames, has drawn the text
            NetTcpTest.waitFor(() -> AppHost.Gl.litBytes > 0);
        } finally {
            // Deleted even when an assertion fails, so later tests start from their own scene.
            FileStore.deleteFile("patch/start.cs");
        }
    }

    @Test
    public void deviceQueriesAreAnsweredFromTheSdk() throws Exception {
        start();
        ScriptBridge2 sdk = (ScriptBridge2) app;
        sdk.dispatch("DeviceInfo", new Object[] {"devid"});
        // The dispatch's first result is the device id the bridge answers below are compared with.
        String devid = (String) sdk.getResults()[0];
        assertFalse(devid.isEmpty());
        JsBridge extension = new JsBridge();
        String[] names = {NetJsBridgeTest.named(491580797), NetJsBridgeTest.named(491580797), "getMAC_0",
            "udid_0", "getFreeMemory_0"};
        Variant[] answers = new Variant[names.length];
        for (int i = 0; i < names.length; i++) {
            answers[i] = new Variant();
            // onEvent must report every name as handled, and each answer lands in its own Variant.
            assertTrue(names[i], extension.onEvent(null, names[i], new Variant[] {new Variant()}, answers[i]));
        }
        assertEquals(devid, answers[0].getString());
        assertEquals(devid, answers[1].getString());
        assertEquals(SdkPlatform.deviceInfo.get("mac"), answers[2].getString());
        assertEquals("", answers[3].getString());
        assertEquals(2, answers[4].getType());
    }

    @Test
    public void missingStorageShowsTheErrorAndOkFinishes() throws Exception {
        // Launched with false, the activity opens the card dialog instead of starting the game;
        // its positive button finishes the activity.
        controller = AppHost.launch(false);
        app = controller.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.app_info_card), shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.isFinishing());
    }

    @Test
    public void closingBeforeTheGameViewHasASurfaceEndsTheGame() throws Exception {
        // Destroyed before any surface or frame, the SDK still receives Destroy.
        controller = AppHost.launch(true);
        AppHost.destroy(controller);
        controller = null;
        assertTrue(sdkActions().contains("Destroy"));
    }

    @Test
    public void backAsksBeforeExitingUnlessTheSdkChecks() throws Exception {
        start();
        // InitializeConfig from the SDK turns AppWillCheckExit on: BACK goes to the SDK
        assertTrue(GameSettings.getBooleanSetting("AppWillCheckExit"));
        back();
        // With the setting on, BACK opens no dialog and only the SDK's Exit action is logged.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(sdkActions().contains("Exit"));

        GameSettings.setBooleanSetting("AppWillCheckExit", false);
        back();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.app_info_exit), shadowOf(ask).getTitle().toString());
        // Negative leaves the game running; a second BACK shows the dialog again and positive
        // finishes it.
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(app.isFinishing());
        back();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.isFinishing());
    }

    @Test
    public void inputBarLimitsLengthAndReturnsTextOrOriginal() throws Exception {
        start();
        // The last argument is the length limit of 4 seen below: "abcd" fits, and pollResult stays
        // null until the confirm button is pressed.
        host().showInput("abc", "name", 0, 4);
        AppHost.run(50);
        EditText edit = find(app.getWindow().getDecorView(), EditText.class);
        assertEquals("abc", edit.getText().toString());
        edit.getText().append("\u4e2d");     // counts two: 5 > 4, refused
        assertEquals("abc", edit.getText().toString());
        edit.getText().append("d");
        assertNull(host().pollResult());
        button(R.string.app_info_y).performClick();
        assertEquals("abcd", host().pollResult());

        host().showInput("a\nb", "note", 1, 0);
        AppHost.run(50);
        find(app.getWindow().getDecorView(), EditText.class).setText("changed");
        // This button returns the text first given, not the edited "changed", with its newline
        // turned into the platform line separator.
        button(R.string.app_info_e).performClick();
        assertEquals("a\nb".replace("\n", System.getProperty("line.separator")), host().pollResult());
    }

    @Test
    public void webPanelTurnsCallbackLinksIntoTheResultAndBackCloses() throws Exception {
        start();
        host().showWebPage(StandInServer.httpBase() + "/page", "400,300");
        AppHost.run(50);
        WebView web = find(app.getWindow().getDecorView(), WebView.class);
        // A gscallback link is intercepted and its percent-decoded form becomes the result, while
        // an ordinary http link is left to the WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "gscallback:pay%20ok"));
        assertEquals("gscallback:pay ok", host().pollResult());
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, StandInServer.httpBase() + "/next"));

        // BACK removes the WebView and leaves an empty string as the result.
        back();
        assertNull(find(app.getWindow().getDecorView(), WebView.class));
        assertEquals("", host().pollResult());
    }

    @Test
    public void screenshotIsAnOpaquePngInStorage() throws Exception {
        start();
        byte[] rgba = {(byte) 255, 0, 0, 0, 0, (byte) 255, 0, 10, 0, 0, (byte) 255, 20, 1, 2, 3, 4};
        host().saveBitmap("shot.png", 2, 2, rgba);
        byte[] file = Files.readAllBytes(Paths.get(FileStore.getBaseDir() + "shot.png"));
        Bitmap png = BitmapFactory.decodeByteArray(file, 0, file.length);
        // Every expected colour carries full alpha, which is how the test checks that the saved
        // PNG is opaque.
        assertEquals(0xff0000ff, png.getPixel(0, 1));
        assertEquals(0xff010203, png.getPixel(1, 1));
        assertEquals(0xff00ff00, png.getPixel(1, 0));
    }

    @Test
    public void scriptPlatformActionReachesTheSdkAndItsResultComesBack() throws Exception {
        // a first scene that asks the platform SDK for the machine state and keeps what it answers
        FileStore.initialize(RuntimeEnvironment.getApplication());
        new EngineScripts().function("Main_0", new String[] {"ActionResult", "getActionResult_0", "MachineState",
                "Array_0", "doPlatformAction_2", "ActionState", "getActionState_0", "EngineVersion", "getEngineVersion_0"},
            new float[0],
            op(4, 0), op(2, 1), op(2, 0), op(13, 1), op(8, -2),
            op(4, 2), op(2, 0), op(13, 3), op(2, 0), op(13, 4), op(9, 0),
            op(4, 5), op(2, 1), op(2, 0), op(13, 6), op(8, -2),
            op(4, 7), op(2, 1), op(2, 0), op(13, 8), op(8, -2),
            op(14, 0)).write("start.cs");
        try {
            start();
            // The first run logs the MachineState action and stores 1 in both ActionState and
            // EngineVersion.
            assertTrue(sdkActions().contains("MachineState"));
            assertEquals(1, GameSettings.getIntSetting("ActionState"));
            assertEquals(1, GameSettings.getIntSetting("EngineVersion"));
            AppHost.run(100);
            // the scene runs again after a restart and reads the answer of the first run
            ((ResultListener2) app).onResult(new Object[] {"RestartGame"});
            AppHost.runFrames(3);
            // After the restart the scene finds two elements in ActionResult.
            assertEquals(2, GameSettings.getSettingValue("ActionResult").getArray().size());
        } finally {
            FileStore.deleteFile("patch/start.cs");
        }
    }

    @Test
    public void lifecycleReachesTheSdkAndSdkResultsDriveTheGame() throws Exception {
        start();
        // Pause, resume, a new intent and an activity result each must appear among the SDK
        // actions checked below.
        controller.pause().resume();
        controller.newIntent(new Intent("again"));
        Intent pick = new Intent("pick");
        app.startActivityForResult(pick, 5);
        shadowOf(app).receiveResult(pick, Activity.RESULT_OK, new Intent());
        List<String> actions = sdkActions();
        for (String a : new String[] {"Start", "Resume", "Pause", "Intent", "Result"}) {
            assertTrue(a, actions.contains(a));
        }

        Effect2.setGlobalAsync("round", new Variant(3));
        ((ResultListener2) app).onResult(new Object[] {"RestartGame"});
        AppHost.runFrames(3);
        // A restart clears the global set before it and reloads settings such as the frame rate.
        assertNull(Effect2.getGlobalAsync("round"));
        assertEquals(30, GameSettings.getIntSetting("FramesPerSecond"));

        ((ResultListener2) app).onResult(new Object[] {"ExitGame"});
        AppHost.run(200);
        // ExitGame only finishes the activity after the run time passes; the test destroys it
        // itself and nulls the controller, then checks Stop and Destroy.
        assertTrue(app.isFinishing());
        AppHost.destroy(controller);
        controller = null;
        actions = sdkActions();
        assertTrue(actions.contains("Stop"));
        assertTrue(actions.contains("Destroy"));
    }
}
