/*
 * Callbacks for an event together with the state it came from, and for a StateOwner moving to a
 * next State.
 */
package unnamed;

public interface StateListener {
    public void onStateChange(Event type, int stateFrom);

    public void onTransition(StateOwner owner, State next);
}
