/*
 * Contract for loading a raw ArrayList of items from a named resource, with a separate clear
 * operation.
 */
package unnamed;

import java.util.ArrayList;

public interface ListProvider {

    void clear();

    ArrayList loadItems(String resource);
}
