/*
 * Callback contract for an operation reporting start, a typed result, or a DialogBaseException.
 */
package unnamed;

public interface ResultCallback2<RESULT> {
    void onError(DialogBaseException exception);

    void onStart();

    void onSuccess(RESULT result);
}
