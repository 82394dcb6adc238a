/*
 * Immutable serializable value holding one stored record's fields in public final members.
 */
package unnamed;

import java.io.Serializable;

public class PersistedRecord implements Serializable {
    /**
     * Boxed Long, so the id may be null, for example before the record has been assigned one.
     */
    public final Long id;
    public final String name;
    public final String value;
    public final String category;
    public final String detail;
    public final String source;
    public final String target;
    public final String note;
    public final boolean completed;


    /**
     * Parameter order puts value before name, unlike the field order, so callers must pass them in
     * that order to avoid swapping the two strings.
     */
    public PersistedRecord(Long id, String value, String name, String category, String detail, String source, String target, String note, boolean completed) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.category = category;
        this.detail = detail;
        this.source = source;
        this.target = target;
        this.note = note;
        this.completed = completed;
    }
}
