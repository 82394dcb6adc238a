/*
 * Common contract for menu entries: a title, a type code and open.
 */
package unnamed;

public interface FlowItem {
    String getTitle();

    int getType();

    void open();
}
