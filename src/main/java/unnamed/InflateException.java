/*
 * Checked, so every decoding step must declare or handle it.
 */
package unnamed;

/**
 * Malformed DEFLATE data.
 */
class InflateException extends Exception {

  public InflateException(String message) {
    super(message);
  }
}
