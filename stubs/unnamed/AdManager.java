/* Stand-in for the ad SDK (not rebuilt here): an ad slot and its loading state. */
package unnamed;

public class AdManager {
    public final State state = new State();

    public static class State {
        public boolean loading;
    }

    public void setLoading(boolean loading) {
        state.loading = loading;
    }
}
