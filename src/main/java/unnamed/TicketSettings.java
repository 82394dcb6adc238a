/*
 * Mutable holder of a single enabled flag, which is false until setEnabled is called.
 */
package unnamed;

/**
 * Per-user conversation flags.
 */
public class TicketSettings {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
