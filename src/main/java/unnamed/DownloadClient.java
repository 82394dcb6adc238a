/*
 * Downloads a URL into a directory through Retrofit and OkHttp and reports the outcome to a
 * DownloadCallback. The constructor builds the Retrofit instance and the API. downloadFile creates
 * the directory and returns at once if the target file already exists; otherwise it enqueues the
 * request. On a response, a new thread streams the body into the file through writeResponseBody,
 * which reports start, progress and then success or error.
 */
package unnamed;

import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class DownloadClient {

    private DownloadApi api;//下载接口
    private Retrofit retrofit;
    /**
     * Shared by every Retrofit built here; connect, read and write each time out after 30 seconds.
     */
    private OkHttpClient httpClient = new OkHttpClient.Builder().
            connectTimeout(30L, TimeUnit.SECONDS).
            readTimeout(30L, TimeUnit.SECONDS).
            writeTimeout(30L, TimeUnit.SECONDS).
            build();

    private Call<ResponseBody> call;

    public DownloadClient(String url) {
        createRetrofit(url);
        this.api = createService(DownloadApi.class);
    }

    //build Retrofit对象，配置baseUrl和httpClient
    public Retrofit createRetrofit(String baseUrl) {
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .build();
        return retrofit;
    }

    //build service
    public <T> T createService(final Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * 文件下载
     *
     * @param url           下载文件的url
     * @param path          文件存储路径
     * @param callback      下载回调
     */
    public void downloadFile(final String url,
                             final String path,
                             final DownloadCallback callback) {
        if (!DirectoryUtil.createDirectory(path)) {
            Log.i("SdkInvoker", url + path + "  文件路径创建失败");
            callback.onError();
            return;
        }
        // 初始化下载文件名称,并检测文件是否存在
        String fileName = url;
        if (fileName.lastIndexOf("/") != -1) {
            fileName = fileName.substring(fileName.lastIndexOf("/"));
        }
        final String filePath = path + File.separator + fileName;
        final File file = new File(filePath);
        // Any file already at this path counts as a finished download and is reported as success
        // without a request.
        if (file.exists()) {
            Log.i("SdkInvoker", fileName + " 已经存在");
            callback.onSuccess(filePath);
            return;
        }

        this.api = createService(DownloadApi.class);
        call = api.fetchFile(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit leaves the body null on non-2xx responses, so HTTP errors also end in
                // onError.
                if (response.body() == null) {
                    Log.e("SdkInvoker", "response.body() == null");
                    callback.onError();
                    return;
                }
                // Retrofit delivers callbacks on Android's main thread, so the blocking copy runs
                // on a new thread. Every later callback fires from that thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        writeResponseBody(response, file, callback);
                    }
                }).start();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onError();
            }
        });
    }


    /**
     * 将文件写入到手机中
     */
    private void writeResponseBody(Response<ResponseBody> response,
                                   File file,
                                   DownloadCallback callback) {
        //提前回调开始下载
        callback.onStart();
        InputStream is = response.body().byteStream();
        // OkHttp returns -1 when the length is unknown, so the total passed to onProgress can be
        // -1.
        long fileSize = response.body().contentLength();
        OutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Copies in 4 KB chunks; downloadedSize sums the bytes written, so three full reads
            // give 12288.
            byte[] buff = new byte[1024 * 4];
            long downloadedSize = 0;
            //文件下载中
            while (true) {
                int readed = is.read(buff);
                if (readed == -1) {
                    break;
                }
                fos.write(buff, 0, readed);
                downloadedSize += readed;
                //实时回调下载进度
                callback.onProgress(downloadedSize, fileSize);
            }
            //文件下载完成回调
            callback.onSuccess(file.getAbsolutePath());
        } catch (FileNotFoundException e) {
            // Thrown when the file cannot be opened for writing.
            e.printStackTrace();
            callback.onError();
        } catch (IOException e) {
            e.printStackTrace();
            // The partial file would count as finished next time.
            file.delete();
            callback.onError();
        } finally {
            // Both streams are closed in every case; close failures are only logged and never
            // reach the callback.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
