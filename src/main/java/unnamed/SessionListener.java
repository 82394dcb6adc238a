/*
 * Callbacks that ListenerDispatcher delivers through executeOnMain: connection lifecycle,
 * messages, received files, errors with or without text, and auth failures.
 */
package unnamed;

import java.io.File;

public interface SessionListener {
    void onConnected();
    void onDisconnected();
    void onMessage(String message);
    void onStarted();
    void onDisconnected(String reason);
    void onError(int code, String message);
    void onFileReceived(File file);
    void onError(int code);
    void onAuthFailure(AuthParams params, AuthTokenError error);
}
