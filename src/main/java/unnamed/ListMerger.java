/*
 * merge filters one list: accepted issues are copied, in input order, into a new list, and the
 * input is left unchanged.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the issues a filter accepts.
 */
public class ListMerger {
    public static List<Issue> merge(List<Issue> issues, Filter<Issue> filter) {
        List<Issue> result = new ArrayList<>();
        for (Issue issue : issues) {
            if (filter.accept(issue)) {
                result.add(issue);
            }
        }
        return result;
    }
}
