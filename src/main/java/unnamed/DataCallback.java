/*
 * Single-method callback that hands a listener an arbitrary data object.
 */
package unnamed;

public interface DataCallback {
	public void onData(Object data);
}
