package unnamed;

/**
 * Routing ids of an issue: title is the preissue id, subtitle the issue id.
 */
public interface TextProvider {
    boolean isSelectable();

    String getTitle();

    String getSubtitle();

    String getDescription();
}
