/*
 * Asynchronous call whose outcome is delivered to a Callback3.
 */
package unnamed;

public interface Call2<T> extends Cloneable {
  boolean isExecuted();
  void enqueue(Callback3<T> callback);
  Call2<T> cloneCall();
}
