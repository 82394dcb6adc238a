/*
 * Declares what a screen must be able to show: errors, empty and loading states, a result list,
 * details for one item and a sort order. It also receives list events as a ListListener of
 * Message3.
 */
package unnamed;

import java.util.List;

public interface BookView extends ListListener<Message3> {

    void showError(String code, String message);

    boolean isLoading();

    void clearResults();

    void showEmpty();

    void setSortOrder(ConversationStatus sort);

    void showDetails(String id, String title);

    void showResults(List<Issue> results, boolean refreshing);

    void setBusy(boolean busy);

    void hideProgress();

    void showProgress();

    void refreshList();

    void focusSearch();
}
