/*
 * Timeline entry with final fields, assembled through the nested EventBuilder. The builder gathers
 * values with chained with* setters and passes them to the thirteen-argument constructor in
 * build(). EventBuilder's copy constructor starts from an existing event, so changing one field
 * takes new EventBuilder(e), a with* call and build().
 */
package unnamed;

public class TimelineEvent {

    /**
     * Unset values keep Java defaults: 0 or false for primitives, and null for the strings,
     * payload, pinned and parentId.
     */
    public static final class EventBuilder {
        private long eventId;
        private String text;
        private String type;
        private String subtype;
        private long timestamp;
        private Notice payload;
        private int flags;
        private String source;
        private String subtitle;
        private String ref;

        private boolean system;
        private Boolean pinned;
        private Long parentId;

        /**
         * Only the id is required; every other value comes from the with* calls.
         */
        public EventBuilder(long id) {
            this.eventId = id;
        }

        /**
         * Copies all thirteen values, so calling build() with no further calls yields an event
         * equal, field for field, to e.
         */
        public EventBuilder(TimelineEvent e) {
            this.eventId = e.eventId;
            this.text = e.text;
            this.type = e.type;
            this.subtype = e.subtype;
            this.timestamp = e.timestamp;
            this.payload = e.payload;
            this.flags = e.flags;
            this.source = e.source;

            this.ref = e.ref;
            this.system = e.system;
            this.subtitle = e.subtitle;
            this.pinned = e.pinned;

            this.parentId = e.parentId;
        }

        public EventBuilder withText(String text) {
            this.text = text;
            return this;
        }

        public EventBuilder withType(String type) {
            this.type = type;
            return this;
        }

        public EventBuilder withSubtype(String subtype) {
            this.subtype = subtype;
            return this;
        }

        public EventBuilder withTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public EventBuilder withPayload(Notice payload) {
            this.payload = payload;
            return this;
        }

        public EventBuilder withFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public EventBuilder withSource(String source) {
            this.source = source;
            return this;
        }

        public EventBuilder withSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public EventBuilder withRef(String serverId) {
            this.ref = serverId;
            return this;
        }

        public EventBuilder withSystem(boolean system) {
            this.system = system;
            return this;
        }

        /**
         * Takes a primitive, so once pinned is set through the builder it cannot be put back to
         * null.
         */
        public EventBuilder withPinned(boolean pinned) {
            this.pinned = pinned;
            return this;
        }

        /**
         * Accepts null, which build passes on unchanged.
         */
        public EventBuilder withParentId(Long parentId) {
            this.parentId = parentId;
            return this;
        }

        /**
         * Arguments follow the constructor's order, in which subtitle comes before system and ref
         * comes after it. Swapping two neighbouring arguments of the same type would still
         * compile.
         */
        public TimelineEvent build() {
            return new TimelineEvent(eventId, text, type, subtype, timestamp, payload, flags, source, subtitle, system, ref, pinned, parentId);
        }
    }

    public final Long parentId;
    public final long eventId;
    public final String ref;

    public final String type;
    public final String subtype;

    public final long timestamp;
    public final String text;
    public final Notice payload;

    public final int flags;
    public final String source;
    public final boolean system;

    public final String subtitle;

    /**
     * Null when the builder never called withPinned.
     */
    public final Boolean pinned;

    /**
     * Stores every argument as given, with no checks or defaults.
     */
    public TimelineEvent(long eventId, String text, String type, String subtype, long timestamp, Notice payload, int flags, String source, String subtitle, boolean system, String ref, Boolean pinned, Long parentId) {
        this.eventId = eventId;
        this.text = text;
        this.type = type;
        this.subtype = subtype;
        this.timestamp = timestamp;
        this.payload = payload;
        this.flags = flags;
        this.source = source;
        this.subtitle = subtitle;
        this.system = system;

        this.ref = ref;

        this.pinned = pinned;
        this.parentId = parentId;
    }
}
