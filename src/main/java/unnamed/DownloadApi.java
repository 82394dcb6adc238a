package unnamed;

/**
 * Retrofit 的接口类
 */

public interface DownloadApi {

    /**
     * The full URL is passed per call and overrides the base URL.
     */
    @dlf
    @dlu
    dkm<ddh> fetchFile(@dlv String url);

}
