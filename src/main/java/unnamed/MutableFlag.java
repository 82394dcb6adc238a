/*
 * A flag that can be set, notifying through dispatch only on a real change.
 */
package unnamed;

public class MutableFlag extends Flag {
    public void setValue(boolean value) {
        if (state != value) {
            state = value;
            dispatch(this);
        }
    }
}
