package unnamed;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL 编码解码工具，处理 URL 中的特殊字符转义。
 * {@link #urlDecode(String, String)} 将 %XX 转义还原为原始字符，
 * {@link #urlEncode(String, String)} 将特殊字符转义为 %XX 格式。
 *
 * <p><b>局限性：</b>编码参数被忽略，固定使用 UTF-8 编码。</p>
 */
public class UrlCodec {
    /**
     * URL 解码：将 %XX 百分号编码还原为原始字节序列，再按 UTF-8 解码为字符串。
     * 遇到错误时返回空字符串而非抛出异常。
     *
     * @param urlStr   待解码的 URL 字符串
     * @param encoding 编码名称（未使用，实际固定 UTF-8）
     * @return 解码后的原始字符串；解码失败返回 ""
     */
    public static String urlDecode(String urlStr, String encoding) {
        String result = "";
        try {
            // The encoding argument is ignored and UTF-8 is always used. Any failure yields "".
            result = URLDecoder.decode(urlStr, "UTF-8");
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * URL 编码：将非安全字符转义为 %XX 格式（固定使用 UTF-8 编码）。
     * 空格编码为 "+"。
     *
     * @param str      原始字符串
     * @param encoding 编码名称（未使用，实际固定 UTF-8）
     * @return URL 编码后的字符串；编码失败返回 ""
     */
    public static String urlEncode(String str, String encoding) {
        String result = "";
        try {
            // URLEncoder encodes spaces as "+", not "%20".
            result = URLEncoder.encode(str, "UTF-8");
        } catch (Exception ex) {
        }
        return result;
    }
}
