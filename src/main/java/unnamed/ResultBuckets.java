package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Events of one issue found by a merge: archivedItems are to be inserted, activeItems updated.
 */
public class ResultBuckets {
    /**
     * Both lists start empty and are final; callers fill them in place.
     */
    public final List<Message3> archivedItems = new ArrayList<>();
    public final List<Message3> activeItems = new ArrayList<>();
}
