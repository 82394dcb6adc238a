/*
 * Lazily creates one shared HandlerExecutor when getExecutor first loads the Holder class.
 */
package unnamed;

public class CallbackExecutors {
    public static TaskExecutor getExecutor() {
        return Holder.executor;
    }

    static class Holder {
        static final TaskExecutor executor = new HandlerExecutor("HS-cm-api-exec");
    }
}
