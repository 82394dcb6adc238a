/*
 * Callbacks the contact form raises for FAQ picks, description edits, attachment selection and
 * screenshot add or remove.
 */
package unnamed;

import com.helpshift.support.Faq;

import java.util.ArrayList;

public interface ContactFormListener {
    void onFaqsSelected(ArrayList<Faq> items);
    void onDescriptionChanged();
    void onAttachmentSelected(Notice notice);
    void onScreenshotRemoved();
    void onScreenshotAdded();
}
