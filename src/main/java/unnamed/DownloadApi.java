/*
 * Retrofit interface that fetches a file by its full URL, streaming the body instead of buffering
 * it.
 */
package unnamed;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit 的接口类
 */

public interface DownloadApi {

    @GET
    @Streaming
    Call<ResponseBody> fetchFile(@Url String url);

}
