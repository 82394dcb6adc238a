/*
 * Receives the outcome of an enqueued Call: either a response or an IOException.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Response;

public interface Callback2 {

    void onResponse(Call call, Response response);

    void onFailure(Call call, IOException e);
}
