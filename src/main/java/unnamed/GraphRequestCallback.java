/*
 * Callback that receives a Facebook GraphRequest when a result arrives.
 */
package unnamed;

import com.facebook.GraphRequest;

public interface GraphRequestCallback {
    public void onResult(GraphRequest facebookInfo);
}
