/*
 * Shows the intent picker sheet in a bare Robolectric activity and checks what it reports through
 * a recording SmartIntentListener. Host makes the sheet the activity's content when it is ready
 * and logs callbacks in the order they arrive. The test therefore reads them by index: ready with
 * the peek height, the tapped article, the search text, send, and hidden. Between these steps it
 * switches to a list state, which allows back, and enables the send button.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ChatConvPickerTest {

    /** Records what the picker reports and puts its sheet on the screen. */
    static class Host implements SmartIntentListener {
        final Activity activity;
        final List<Object> events = new ArrayList<>();
        /**
         * Set when the sheet is ready and null before that.
         */
        View sheet;

        Host(Activity activity) {
            this.activity = activity;
        }

        public void onSheetReady(View view, int peekHeight) {
            sheet = view;
            // The sheet becomes the activity's whole content, so findViewById and performClick
            // reach its views.
            activity.setContentView(view);
            events.add("ready " + peekHeight);
        }

        public void onArticleSelected(ArticleEvent e) { events.add(e); }
        public void onSectionSelected(SectionEvent e) { events.add(e); }
        public void onContactSelected(ContactEvent e) { events.add(e); }
        public void onCloseRequested() { events.add("close"); }
        public void onPickerHidden() { events.add("hidden"); }
        public void onSearchTextChanged(CharSequence text) { events.add("search " + text); }
        public void onSendRequested() { events.add("send"); }
        /**
         * Collapse and expand are not logged, so they cannot shift the indexes that the test
         * reads.
         */
        public void onSheetCollapsed() { }
        public void onSheetExpanded() { }
    }

    @Test
    public void pickerShowsTheIntentsAndReportsTheOneTapped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.hs__ConversationTheme);
        Host host = new Host(activity);
        SmartIntentPanel panel = new SmartIntentPanel(activity, host, true);
        ArticleEvent article = new ArticleEvent("Reset my password");
        panel.showIntents(new Action("How can we help?", "Search", Arrays.<IntentEvent>asList(
                article, new SectionEvent("Billing"), new ContactEvent("Talk to us"))));
        // Runs the work posted to the main looper before the events are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Peek height: 112dp + 64dp a row, at most half the screen.
        int peek = Math.min(DensityUtils.dpToPx(activity, 112 + 3 * 64), DisplayUtil.getScreenHeight(activity) / 2);
        // Three intents give 112 + 3 × 64 = 304 dp, converted to pixels. On a screen shorter than
        // 608 dp the half-screen cap applies instead.
        assertEquals("ready " + peek, host.events.get(0));
        RecyclerView list = host.sheet.findViewById(R.id.hs__si_intents_recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 0 holds the article, so tapping it must report the very same ArticleEvent object.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertSame(article, host.events.get(1));

        // The top-level picker refuses back; a list state allows it.
        assertFalse(panel.isBackAllowed());
        panel.showState(new ListState("All topics", "Search", Arrays.<IntentEvent>asList(article)));
        assertTrue(panel.isBackAllowed());
        assertEquals(1, list.getAdapter().getItemCount());

        panel.setInputText("refund");
        assertEquals("refund", panel.getInputText());
        assertEquals("search refund", host.events.get(2));
        View send = host.sheet.findViewById(R.id.hs__si_send_button_view);
        // Typing alone leaves send disabled, and updateSendState(true, true) is what enables it.
        assertFalse(send.isEnabled());
        panel.updateSendState(true, true);
        assertTrue(send.isEnabled());
        send.performClick();
        assertEquals("send", host.events.get(3));

        // Dismissing clears the input text to null and reports hidden as the fifth event.
        panel.onDismissed(false);
        assertNull(panel.getInputText());
        assertEquals("hidden", host.events.get(4));
    }
}
