/*
 * Starts the app's launcher activity under Robolectric with the GL shadow from AppHost and the EGL
 * shadow, gives its game view a 1280x720 surface and idles the main looper for three seconds. It
 * then prints the frame count, screen settings, view tree and shown dialogs, and saves a PNG of
 * the window. Next it calls the activity's doPlatformAction_2 with Initialize and then Login,
 * builds the activity that Login started for a result as LoginActivity, and prints and shoots that
 * too. Finally it destroys both activities, the launcher last through AppHost.destroy.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.zenravio.engine10.Application;
import com.zenravio.sdk.ui.LoginActivity;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: Robolectric, as the host, builds the manifest's launcher activity
 * (com.zenravio.engine10.Application), gives its game view a surface, lets it run, prints what
 * shows and the frames the loop ran, and writes a screenshot of the window to
 * target/app-start.png; then opens the login screen as a script's platform actions do, prints it
 * and writes target/login-screen.png. Run by `mvn test -Pstart`; not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Gl.class, AppEglShadow.class}, instrumentedPackages = "adapter")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    // Walks the tree depth first, adding two spaces of indent per level. A TextView line ends with
    // its text in quotes, and any view that is not VISIBLE, whether invisible or gone, is marked
    // hidden.
    private static void print(View v, String indent) {
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getName() + " " + v.getWidth() + "x" + v.getHeight()
            + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)") + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void start() throws Exception {
        StandInServer.start();
        // Passing true sets external storage to mounted before the launcher activity is built and
        // taken through setup.
        ActivityController<Activity> controller = AppHost.launch(true);
        Activity app = controller.get();
        System.out.println("launcher activity: " + app.getClass().getName());
        // Runs each surface callback's created step and then its changed step, so the game view
        // learns of a surface and its size.
        AppHost.giveSurface(app, 1280, 720);
        // Idles the main looper every 20 ms for three seconds, so the work the game threads post
        // runs before anything is read.
        AppHost.run(3000);

        System.out.println("frames the loop ran: " + Viewport.getFrameCounter());
        // These are read after the run, so they show what the app set while it ran.
        System.out.println("screen: " + GameSettings.getIntSetting("ScreenW") + "x" + GameSettings.getIntSetting("ScreenH")
            + " at " + GameSettings.getIntSetting("FramesPerSecond") + " fps, scene " + Dialog2.frameNameAt(0));
        View decor = app.getWindow().getDecorView();
        System.out.println("views:");
        print(decor, "  ");
        // ShadowDialog lists every dialog shown so far, including any already closed, hence the
        // showing or closed tag.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            System.out.println("dialog: " + (d.isShowing() ? "showing" : "closed"));
            print(d.getWindow().getDecorView(), "  ");
        }

        shoot(decor, "target/app-start.png");

        // the login screen, opened through the SDK bridge the way a script's platform actions are
        Application game = (Application) app;
        // Initialize goes before Login. Each call gets the same argument list and is followed by
        // 300 ms of looper runs.
        for (String action : new String[] {"Initialize", "Login"}) {
            ObjectList args = new ObjectList();
            // The pairs are flattened in key, value order into one ObjectList of Variant strings.
            for (String arg : new String[] {"appid", "1", "agent", "20", "channel", "2", "os", "1"}) {
                args.add(new Variant(arg));
            }
            // The third argument is a fresh Variant that the test does not read afterwards.
            game.invokeMethod("doPlatformAction_2", new Variant[] {new Variant(action), new Variant(args)}, new Variant());
            AppHost.run(300);
        }
        // Robolectric records the intent started for a result rather than starting it. If Login
        // started nothing, the call returns null and reading intent fails.
        Intent intent = shadowOf(app).getNextStartedActivityForResult().intent;
        // The recorded intent is built into a LoginActivity and set up by hand.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        AppHost.run(300);
        System.out.println("login screen: " + login.get().getClass().getName());
        View loginDecor = login.get().getWindow().getDecorView();
        print(loginDecor, "  ");
        shoot(loginDecor, "target/login-screen.png");
        // The login activity goes down through the plain lifecycle, because only the launcher's
        // onDestroy needs the exit guard.
        login.pause().stop().destroy();
        AppHost.destroy(controller);
    }

    private static void shoot(View view, String path) throws Exception {
        // A view that is not laid out has zero width or height, which createBitmap rejects, so
        // each side is at least 1 pixel.
        Bitmap shot = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        File file = new File(path);
        // Creates target/ when it is missing. The false that mkdirs returns when the folder
        // already exists is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
