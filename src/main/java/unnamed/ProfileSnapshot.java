/*
 * Immutable value object holding a profile's display text, links, priority, enabled state, tags
 * and items, each assigned once in the constructor.
 */
package unnamed;

import java.util.List;

public final class ProfileSnapshot {
    public final String title;
    public final String subtitle;
    public final String description;
    public final String imageUrl;
    public final String actionUrl;
    public final String footer;
    public final int priority;
    /**
     * A boxed Boolean, so enabled can be null as well as true or false, unlike the primitive
     * priority.
     */
    public final Boolean enabled;
    /**
     * The constructor stores the caller's list references as given, so later changes through those
     * references show up here.
     */
    public final List<String> tags;
    public final List<String> items;

    public ProfileSnapshot(String title, String subtitle, String description, String imageUrl, String actionUrl, String footer, int priority, Boolean enabled, List<String> tags, List<String> items) {
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.imageUrl = imageUrl;
        this.actionUrl = actionUrl;
        this.footer = footer;
        this.priority = priority;
        this.enabled = enabled;
        this.tags = tags;
        this.items = items;
    }
}
