/*
 * Searches the options of an OptionInputMessage and reports outcomes through a SearchCallback.
 * search() either returns every option without highlights, or splits the query into lower-case
 * terms and runs a composite of three regex matchers through CoreManager.executeParallel. Each
 * matched option is wrapped in a Comment that carries MatchRange highlights from findMatches. The
 * notify methods and onResults post through executeOnMain and skip a null callback; selectResult
 * calls the callback directly.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SearchController {

    /**
     * The lock is static, so every instance shares it, and it is held only while executeParallel
     * is called, not while the Task body runs.
     */
    private static final Object searchLock = new Object();
    private CoreManager handler;
    private final OptionInputMessage library;
    private final SearchCallback callback;

    SearchController(CoreManager handler,
                     OptionInputMessage library,
                     SearchCallback callback) {

        this.handler = handler;
        this.library = library;
        this.callback = callback;
    }

    /**
     * Passes null terms, so each Comment it builds has null match ranges.
     */
    List<Comment> getAllResults() {
        return filterResults(library.options.options, null);
    }

    /**
     * An empty query posts the full list and then onQueryCleared. Any other query first posts
     * onSearchStarted, then the full list, the matched results or onNoResults.
     */
    void search(final String query) {

        if (StringUtils.isEmpty(query)) {
            onResults(getAllResults());
            notifyQueryCleared();
        } else {
            notifySearchStarted();

            String trimmedText = query.trim();
            // A query such as " x " is shorter than two characters once trimmed, so it still
            // reports every option, after onSearchStarted has been posted.
            if (trimmedText.length() < 2) {
                onResults(getAllResults());
            } else {

                // Split on word boundaries and keep lower-cased terms of at least two characters
                final String[] names = trimmedText.split("\\b");

                // Splitting "red car" on \b gives "red", " " and "car"; the space trims to empty
                // and is dropped, which leaves the terms red and car.
                final List<String> terms = new ArrayList<>();
                for (String name : names) {

                    name = name.trim().toLowerCase();
                    if (name.length() >= 2) terms.add(name);
                }

                // This happens when every piece has one character: "a b" has length three after
                // trimming, but none of its terms reaches two characters.
                if (terms.size() == 0) {
                    onResults(getAllResults());
                } else {
                    synchronized (searchLock) {
                        handler.executeParallel(new Task() {

                            @Override
                            public void run() {

                                // The order of the matchers sets the order of the results. Options
                                // that start with a term come first, then options with the term at
                                // any word start, then options that contain it mid-word.
                                List<ResultMatcher> matchers = new ArrayList<>(Arrays.asList(
                                        new PrefixMatcher(),
                                        new WordStartMatcher(),
                                        new NotWordStartMatcher()));

                                CompositeMatcher matcher = new CompositeMatcher(matchers);

                                List<SelectField.Option> matches = matcher.match(library.options.options, terms);

                                if (matches.size() == 0) {

                                    notifyNoResults();
                                } else {

                                    List<Comment> results = new ArrayList<>();
                                    for (SelectField.Option entry : matches) {

                                        // An option matched only mid-word gets null ranges,
                                        // because findMatches highlights word starts only: with
                                        // the term ar, "red car" is listed but not highlighted.
                                        results.add(toResult(entry, terms));
                                    }

                                    onResults(results);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private void notifySearchStarted() {
        handler.executeOnMain(new Task() {
            @Override
            public void run() {
                if (callback != null) callback.onSearchStarted();
            }
        });
    }

    private void notifyQueryCleared() {
        handler.executeOnMain(new Task() {
            @Override
            public void run() {
                if (callback != null) callback.onQueryCleared();
            }
        });
    }

    private void notifyNoResults() {
        handler.executeOnMain(new Task() {
            @Override
            public void run() {
                if (callback != null) callback.onNoResults();
            }
        });
    }

    private void onResults(final List<Comment> filtered) {
        handler.executeOnMain(new Task() {
            @Override
            public void run() {
                if (callback != null) callback.onResults(filtered);
            }
        });
    }

    private List<Comment> filterResults(List<SelectField.Option> filtered, List<String> searchTerms) {

        List<Comment> results = new ArrayList<>();
        for (SelectField.Option name : filtered) {
            results.add(toResult(name, searchTerms));
        }

        return results;
    }

    private Comment toResult(SelectField.Option filteredName, List<String> searchTerms) {

        // Null or empty terms skip highlighting.
        List<MatchRange> matches = !CollectionUtils.isEmpty(searchTerms) ? findMatches(filteredName.value, searchTerms) : null;

        return new Comment(filteredName, matches);
    }

    void selectResult(Comment result, boolean forced) {

        // A forced selection passes a null option. The callback runs on the caller's thread and
        // must not be null here.
        SelectField.Option name = forced ? null : result.option;
        callback.onResultSelected(library, name, forced);
    }

    /**
     * Each term is taken in order, and each of its word-start hits in the lower-cased name adds a
     * range. Example: "Red Car" with the terms car then ca gives (4,3) from car; ca also starts at
     * 4 and is skipped, so one range is returned.
     */
    List<MatchRange> findMatches(String name, List<String> searchTerms) {

        if (StringUtils.isEmpty(name) || CollectionUtils.isEmpty(searchTerms)) {
            return null;
        } else {

            String chosenLower = name.toLowerCase();

            List<MatchRange> allMatches = new ArrayList<>();
            Set<Integer> usedStarts = new HashSet<>();

            for (String searchTerm : searchTerms) {

                if (!StringUtils.isEmpty(searchTerm)) {

                    // Pattern.quote keeps regex characters in the term literal, and \b ties each
                    // hit to a word boundary.
                    String matchString = "\\b" + Pattern.quote(searchTerm.toLowerCase());
                    Pattern pattern = Pattern.compile(matchString);

                    Matcher matcher = pattern.matcher(chosenLower);

                    while (matcher.find()) {

                        int start = matcher.start();
                        // The first term that starts at an offset keeps that offset, so a later
                        // term cannot add a second range at the same start.
                        if (usedStarts.contains(start)) continue;

                        int end = matcher.end();

                        int length = end - start;

                        allMatches.add(new MatchRange(start, length));
                        usedStarts.add(start);
                    }
                }
            }

            return CollectionUtils.isEmpty(allMatches) ? null : allMatches;
        }
    }

    interface ResultMatcher {
        List<SelectField.Option> match(List<SelectField.Option> names, List<String> searchTerms);
    }

    abstract class PatternMatcher implements ResultMatcher {

        private PatternMatcher() {}

        @Override
        public final List<SelectField.Option> match(List<SelectField.Option> names, List<String> searchTerms) {

            // The LinkedHashSet removes an option matched by several terms and keeps the order in
            // which options were first found, term by term.
            Set<SelectField.Option> results = new LinkedHashSet<>();
            for (String searchTerm : searchTerms) {

                String pattern = toPattern(Pattern.quote(searchTerm));
                List<SelectField.Option> matches = matchPattern(names, pattern);
                results.addAll(matches);
            }

            return new ArrayList<>(results);
        }

        private List<SelectField.Option> matchPattern(List<SelectField.Option> names, String pattern) {

            List<SelectField.Option> results = new ArrayList<>();

            Pattern regex = Pattern.compile(pattern);

            for (SelectField.Option name : names) {

                // Only the option value is lower-cased here. search supplies terms that are
                // already lower-cased, which makes its matching case-insensitive.
                Matcher matcher = regex.matcher(name.value.toLowerCase());
                if (matcher.find()) results.add(name);
            }

            return results;
        }

        abstract String toPattern(String openCodes);
    }

    class PrefixMatcher extends PatternMatcher {

        @Override
        String toPattern(String searchTerm) {

            // ^ needs the term at the very start: ca matches "Cat" but not "A car".
            return "^" + searchTerm;
        }
    }

    class WordStartMatcher extends PatternMatcher {

        @Override
        String toPattern(String searchTerm) {

            // \b accepts the term at any word start, so ca matches both "Cat" and "A car".
            return "\\b" + searchTerm;
        }
    }

    class NotWordStartMatcher extends PatternMatcher {

        @Override
        String toPattern(String searchTerm) {

            // \B needs the term to begin inside a word, so ca matches "Scab" but not "Cat".
            return "\\B" + searchTerm;
        }
    }

    class CompositeMatcher implements ResultMatcher {

        private List<ResultMatcher> matchers;

        CompositeMatcher(List<ResultMatcher> matchers) {
            this.matchers = matchers;
        }

        @Override
        public List<SelectField.Option> match(List<SelectField.Option> names, List<String> searchTerms) {

            // Takes the union in matcher order. With the term ca and the options Cat, Scab and A
            // car, the result is Cat, A car, Scab.
            Set<SelectField.Option> results = new LinkedHashSet<>();
            for (ResultMatcher matcher : matchers) {

                List<SelectField.Option> matches = matcher.match(names, searchTerms);
                results.addAll(matches);
            }

            return new ArrayList<>(results);
        }
    }
}
