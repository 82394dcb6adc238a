/*
 * Events the smart intent panel sends its owner: item choices, search edits, send and close
 * requests, sheet movement, hiding, and the ready sheet view.
 */
package unnamed;

import android.view.View;

public interface SmartIntentListener {
    void onArticleSelected(ArticleEvent articleEvent);

    void onCloseRequested();

    void onContactSelected(ContactEvent contactEvent);

    void onPickerHidden();

    void onSearchTextChanged(CharSequence charSequence);

    void onSectionSelected(SectionEvent sectionEvent);

    void onSendRequested();

    void onSheetCollapsed();

    void onSheetExpanded();

    void onSheetReady(View view, int peekHeight);
}
