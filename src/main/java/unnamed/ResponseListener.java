/*
 * Callback that receives a ResultCode carrying a numeric code and a message.
 */
package unnamed;

public interface ResponseListener {
    void onResponse(ResultCode resultCode);
}
