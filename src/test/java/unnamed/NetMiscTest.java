/*
 * Drives Android-facing helpers under Robolectric. It uses a real activity for the exit dialog and
 * support-chat views, an in-memory SQLite database for migrations, and ZXing to read back a
 * generated QR bitmap. The main-thread part of the executor test keeps idling the shadow main
 * looper until the posted task has run or five seconds pass.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The leftover library calls: exit dialog, migrations, QR code, support-chat view helpers, executor. */
@RunWith(RobolectricTestRunner.class)
public class NetMiscTest {

    @Test
    public void exitDialogReportsTheChosenButton() {
        // Robolectric takes the activity through its lifecycle, so the dialog has a window to show
        // in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        ExitDialog2 dialog = new ExitDialog2(activity, new ExitDialog2.ConfirmListener() {
            public void onConfirm() {
                calls.add("confirm");
            }

            public void onCancel() {
                calls.add("cancel");
            }
        });
        dialog.show();
        // Cancel is reported to the listener, but the dialog stays showing.
        dialog.findViewById(R.id.cancelButton).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirmButton).performClick();
        // Confirm is reported and also dismisses the dialog.
        assertFalse(dialog.isShowing());
        // Both callbacks are recorded in click order.
        assertEquals("[cancel, confirm]", calls.toString());
    }

    @Test
    public void migrationsChangeAFreshDatabase() {
        // Passing null opens an in-memory database. The profiles table starts with only its
        // primary key, as on a fresh install.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE profiles (local_id INTEGER PRIMARY KEY)");
        new ProfileUidDidMigration().migrate(db);
        new PushTokenSyncMigration().migrate(db);
        new RedactionInfoMigration(new DatabaseHelper()).migrate(db);
        Cursor c = db.rawQuery("PRAGMA table_info(profiles)", null);
        List<String> columns = new ArrayList<>();
        while (c.moveToNext()) {
            columns.add(c.getString(1));
        }
        c.close();
        // uid and did come before push_token_sync, which matches the order the migrations ran.
        assertEquals("[local_id, uid, did, push_token_sync]", columns.toString());
        // This insert succeeds only if the redaction migration created redaction_info_table with
        // these three columns. Otherwise execSQL throws and the test fails.
        db.execSQL("INSERT INTO redaction_info_table (user_local_id, redaction_state, redaction_type) VALUES (?, ?, ?)",
                new Object[] {1, 2, 3});
    }

    @Test
    public void qrCodeReadsBack() throws Exception {
        Bitmap bitmap = DeviceHelper.createQrCode("https://127.0.0.1/login?code=42");
        // The generated code is 200 pixels wide; the pixel read below also assumes 200 high.
        assertEquals(200, bitmap.getWidth());
        int[] pixels = new int[200 * 200];
        // getPixels fills ARGB ints row by row with a stride of 200.
        bitmap.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        // HybridBinarizer turns luminance into black and white, and QRCodeReader decodes the
        // result. The text must match the input exactly.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(200, 200, pixels)))).getText();
        assertEquals("https://127.0.0.1/login?code=42", text);
    }

    @Test
    public void supportChatHelpersInflateAndShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app theme is set before inflating, so the layouts' theme attributes resolve.
        activity.setTheme(R.style.AppTheme);
        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder holder = new AgentTypingViewHolderFactory(activity).createViewHolder(parent);
        // The typing container's background must carry a color filter once the holder is created.
        assertNotNull(holder.itemView.findViewById(R.id.agent_typing_container).getBackground().getColorFilter());

        BottomSheetWrapper sheet = new BottomSheetWrapper.Builder(activity.getWindow())
                .setLayoutRes(R.layout.hs__msg_agent_typing).build();
        sheet.show();
        // show attaches the sheet's content view to the window, and dismiss below detaches it
        // again.
        assertTrue(sheet.getContentView().isAttachedToWindow());
        sheet.setHideable(true);
        BottomSheetBehavior behavior = sheet.getBottomSheetBehavior();
        // setHideable on the wrapper must reach the underlying BottomSheetBehavior.
        assertTrue(behavior.isHideable());
        sheet.dismiss();
        assertFalse(sheet.getContentView().isAttachedToWindow());

        // The dimmed variant is built with the same layout and must attach on show just as the
        // plain one does.
        BottomSheetWrapper dimmed = new BottomSheetWrapper.Builder(activity.getWindow())
                .setLayoutRes(R.layout.hs__msg_agent_typing).setDimBackground(true).build();
        dimmed.show();
        assertTrue(dimmed.getContentView().isAttachedToWindow());
    }

    @Test
    public void executorRunsInBackgroundAndOnMain() throws Exception {
        TaskExecutor executor = CallbackExecutors.getExecutor();
        final AtomicBoolean ran = new AtomicBoolean();
        final Thread test = Thread.currentThread();
        // The assertion right after relies on executeAndWait returning only once the task has run,
        // on a thread other than the test's.
        executor.executeAndWait(() -> ran.set(Thread.currentThread() != test));
        assertTrue(ran.get());
        final AtomicBoolean onMain = new AtomicBoolean();
        executor.executeOnMainThread(() -> onMain.set(Looper.myLooper() == Looper.getMainLooper()));
        // The main looper is idled every 10 ms, for up to 5000 ms, instead of once. A task that
        // reaches the queue later still runs, and a task that never runs fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 5000;
        while (!onMain.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(onMain.get());
    }
}
