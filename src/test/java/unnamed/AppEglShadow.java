package unnamed;

import android.view.SurfaceHolder;

import javax.microedition.khronos.opengles.GL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The EGL of the stand-in device: Robolectric, the host here, has no EGL, so the game view's EGL
 * helper binds its window surface and swaps buffers here, doing nothing. Used with
 * instrumentedPackages = "adapter".
 */
@Implements(className = "adapter.AdaContextImp$EglHelper", isInAndroidSdk = false)
public class AppEglShadow {
    @Implementation
    protected void __constructor__(int[] attributes) {
    }

    @Implementation
    protected GL bindSurface(SurfaceHolder holder) {
        // No GL object is returned, and no surface is touched.
        return null;
    }

    @Implementation
    protected void swapBuffers() {
    }

    @Implementation
    protected void destroy() {
    }
}
