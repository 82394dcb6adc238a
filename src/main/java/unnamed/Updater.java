/*
 * Callback receiving an update result code and the updated items.
 */
package unnamed;

import java.util.List;

public interface Updater {
    void onUpdate(UpdateResult responseCode, List<UpdateItem> results);
}
