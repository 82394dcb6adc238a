/*
 * Single no-argument callback, called once an image has been set or found.
 */
package unnamed;

public interface LoadCallback {
  void onComplete();
}
