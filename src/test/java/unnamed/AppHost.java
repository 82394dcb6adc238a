package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.Permission;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowGLES20;

/**
 * The host the app runs in under Robolectric: its launcher activity, the external storage state,
 * a surface for the game view, and a GL/EGL device that answers (Robolectric's natives do nothing
 * and answer null). Shared by AppStart and the App tests.
 */
public final class AppHost {
    /** Robolectric's GLES20 answers null for the extension string that GLStateCache reads. */
    @Implements(GLES20.class)
    public static class Gl extends ShadowGLES20 {
        @Implementation
        protected static String glGetString(int name) {
            return "";
        }

        /** Bytes not zero in the texture pieces uploaded, as the glyph atlas uploads its cells. */
        static volatile int litBytes;

        @Implementation
        protected static void glTexSubImage2D(int target, int level, int x, int y, int w, int h, int format, int type,
                Buffer pixels) {
            // Assumes uploads come as ByteBuffers; any other buffer type throws
            // ClassCastException.
            ByteBuffer b = (ByteBuffer) pixels;
            // Absolute reads leave the buffer's position unchanged.
            for (int i = b.position(); i < b.limit(); i++) {
                litBytes += b.get(i) != 0 ? 1 : 0;
            }
        }
    }

    static ActivityController<Activity> launch(boolean storageMounted) throws Exception {
        // Set before the activity is built, since its start reacts to the storage state.
        ShadowEnvironment.setExternalStorageState(storageMounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The launcher is taken from the manifest, so tests name no activity class. There is no
        // intent if the package has no launcher.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        @SuppressWarnings("unchecked")
        Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, resume and makes the activity visible.
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    static SurfaceView gameView(View root) {
        // Depth-first; the first SurfaceView found wins, and null if there is none.
        if (root instanceof SurfaceView) {
            return (SurfaceView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                SurfaceView v = gameView(((ViewGroup) root).getChildAt(i));
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The device hands the game view a surface of w x h. */
    static void giveSurface(Activity a, int w, int h) {
        SurfaceView view = gameView(a.getWindow().getDecorView());
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            // Created and then changed, in the order a device reports a new surface.
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, PixelFormat.RGBA_8888, w, h);
        }
    }

    /** Lets the app run: the main looper handles what the game threads post. */
    static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Idled every 20 ms so tasks posted by the game threads run while they work. One last
            // idle follows the deadline.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs until the engine has counted the frames, at most 20 s. */
    static void runFrames(int frames) throws InterruptedException {
        int start = Viewport.getFrameCounter();
        long end = System.currentTimeMillis() + 20000;
        // Counts frames from the call. It returns after 20 s even if short, so callers assert the
        // count themselves.
        while (Viewport.getFrameCounter() - start < frames && System.currentTimeMillis() < end) {
            run(50);
        }
    }

    /**
     * Destroys the activity. Its onDestroy stops the game threads and then ends the process with
     * System.exit, which the host refuses here so the JVM lives on.
     */
    static void destroy(ActivityController<Activity> c) {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception so that the JVM keeps running.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            c.pause().stop().destroy();
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally, so later code runs under the old manager.
            System.setSecurityManager(old);
        }
    }
}
