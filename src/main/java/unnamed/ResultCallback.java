/*
 * Receives a BillingResult together with a list of messages that may be null.
 */
package unnamed;

import android.support.annotation.Nullable;

import java.util.List;

public interface ResultCallback {
    void onResult(BillingResult result, @Nullable List<Message2> messages);
}
