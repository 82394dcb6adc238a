/*
 * Holds one substitution rule, or the result of resolving a key against a list of rules. Rules
 * built with a replacement map a key and version to a replacement key and version, with a target
 * and a symbol list. Rules built with a source carry comma-split tag lists instead, and resolve()
 * skips them. resolve() writes into a rule the caller supplies, so one instance can be reused
 * across lookups.
 */
package unnamed;

public final class ReplaceRule {

    public int index;
    public int replacementVersion;
    /**
     * In a replacement rule, a negative value matches any requested version.
     */
    public int version;
    public ObjectList symbols;
    public Variant source;
    public Variant target;
    public String key;
    public String replacement;
    public String replacementKey;
    /**
     * Filled by splitting the tag string on commas, so "a,b" gives {"a","b"}; null when no tags
     * were given.
     */
    public String[] sourceTags;
    public String[] targetTags;

    public ReplaceRule() {}

    public ReplaceRule(String key, int version, String replacement, int replacementVersion, Variant target, String replacementKey, ObjectList symbols) {
        this.key = key;
        this.version = version;
        this.replacement = replacement;
        this.replacementVersion = replacementVersion;
        this.target = target;
        this.replacementKey = replacementKey;
        this.symbols = symbols;
    }

    public ReplaceRule(String key, Variant source, String sourceTags, String targetTags) {
        this.source = source;
        this.key = key;
        if (sourceTags != null) {
            this.sourceTags = sourceTags.split(",");
        }
        if (targetTags != null) {
            this.targetTags = targetTags.split(",");
        }
    }

    public static Variant findItem(int index, ObjectList list) {
        // Resolves the entry at index, or returns null when list is null or index is not below its
        // size.
        return list != null && index < list.size() ? ((Variant) list.get(index)).resolve() : null;
    }

    /**
     * Fill {@code rule} with {@code key} and {@code version}, replaced by the first rule in {@code symbols} with the
     * same key and no source whose version is negative (any) or equal to {@code version}.
     */
    public static void resolve(String key, int version, ObjectList symbols, ReplaceRule rule) {
        // Starts from the request unchanged, with target and replacementKey cleared, which is the
        // result when no rule matches.
        rule.key = key;
        rule.version = version;
        rule.symbols = symbols;
        rule.target = null;
        rule.replacementKey = null;
        if (key != null && symbols != null) {
            for (int i = 0; i < symbols.size(); i++) {
                ReplaceRule other = (ReplaceRule) ((Variant) symbols.get(i)).getObject();
                // Keys are compared by hashCode, and each list entry is a Variant wrapping a
                // ReplaceRule.
                if (key.hashCode() == other.key.hashCode() && other.source == null) {
                    // A key match adopts that rule's symbols even when the version tests below
                    // fail and the search goes on.
                    rule.symbols = other.symbols;
                    // A negative version matches any request and keeps the requested version, so
                    // asking for 5 against a rule with version -1 leaves 5; an exact match takes
                    // replacementVersion instead.
                    if (other.version < 0) {
                        rule.key = other.replacement;
                        rule.replacementKey = other.replacementKey;
                        rule.target = other.target;
                        return;
                    }
                    if (other.version == version) {
                        rule.key = other.replacement;
                        rule.version = other.replacementVersion;
                        rule.replacementKey = other.replacementKey;
                        rule.target = other.target;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Produces text such as "Replace k : 1 to r : 2".
        buffer.append(key).append(" : ").append(version).append(" to ");
        buffer.append(replacement).append(" : ").append(replacementVersion);
        return "Replace " + buffer.toString();
    }
}
