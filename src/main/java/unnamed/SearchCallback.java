/*
 * Receives search events from SearchController: started, cleared, no results, selection and result
 * lists.
 */
package unnamed;

import java.util.List;

public interface SearchCallback {


    void onSearchStarted();


    void onQueryCleared();


    void onNoResults();


    void onResultSelected(OptionInputMessage library, SelectField.Option name, boolean forced);


    void onResults(List<Comment> results);
}
