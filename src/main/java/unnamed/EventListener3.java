package unnamed;

/**
 * Script extension: answers script calls the engine does not know and hears when a run starts and
 * stops.
 */
public interface EventListener3 {
    /** args is a Variant[], result the Variant to fill; false when the name is not handled. */
    boolean onEvent(Effect2 sender, String name, Object args, Object result);

    /**
     * Called when a run starts; onStop pairs with it when the run stops.
     */
    void onStart();

    void onStop();
}
