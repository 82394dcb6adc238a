/*
 * Checks under Robolectric that the generated R id for the exit string equals the id found by name
 * at run time, that this id resolves to the packaged English text, and that the application's
 * package name is the manifest's.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The aapt-made R, the packed resources and the manifest reach the app under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class BuildJoinsTest {

    @Test
    public void stringsResolveByIdAndByNameAsTheLauncherLooksThemUp() {
        Context context = RuntimeEnvironment.getApplication();
        Resources resources = context.getResources();
        int byName = resources.getIdentifier("app_info_exit", "string", context.getPackageName());
        assertEquals(R.string.app_info_exit, byName);
        assertEquals("Exit the game?", context.getString(byName));
        assertEquals("com.zenravio.engine10", context.getPackageName());
    }
}
