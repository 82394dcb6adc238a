/*
 * A serializable search query pairs a logical operator with an array of tag strings. The
 * constructor keeps the operator only when it is one of "and", "or" or "not"; otherwise it stays
 * "undefined". toMap turns a valid query into a map and returns null otherwise. equals and
 * hashCode compare the operator and the contents of the tag array.
 */
package unnamed;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class SearchQuery2 implements Serializable {
    private static final long serialVersionUID = 7526472295622776147L;
    /**
     * "undefined" is not in the operator set, so a query left with this default gets null from
     * toMap.
     */
    private String operator = "undefined";
    private String[] tags;

    public SearchQuery2(String operator, String[] tags) {
        if (Operators.operators.contains(operator)) {
            this.operator = operator;
        }
        // The array reference is stored as passed, so later changes by the caller show up in this
        // query.
        this.tags = tags;
    }

    public String getOperator() {
        return operator;
    }

    public String[] getTags() {
        return tags;
    }

    /**
     * This method builds map out of a valid search query object
     *
     * @return Map of String and Object, or null if the query is not valid
     */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = null;
        // For example, ("or", {}) fails the length check and yields null, while ("and", {"x"})
        // yields a two-entry map.
        if (operator != null && Operators.operators.contains(operator)
                && tags != null && tags.length > 0) {
            map = new HashMap<>();
            map.put("operator", operator);
            map.put("tags", tags);
        }
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SearchQuery2)) return false;

        return operator.equals(((SearchQuery2) o).operator) && Arrays.equals(tags, ((SearchQuery2) o).tags);
    }

    @Override
    public int hashCode() {
        // Combines the operator hash with an element-wise array hash, matching the fields equals
        // compares.
        return 31 * operator.hashCode() + Arrays.hashCode(tags);
    }

    public static class Operators {
        public static final HashSet<String> operators = buildOperators();

        private static HashSet<String> buildOperators() {
            HashSet<String> operators = new HashSet<>();
            operators.add("and");
            operators.add("or");
            operators.add("not");
            return operators;
        }
    }
}
