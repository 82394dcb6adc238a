/*
 * Callback with two hooks: one for a single key-value result, and one for a finished request's
 * ParamPair and its raw response object.
 */
package unnamed;

public interface ResultListener {

	public abstract void onResult(KeyValue kv);

	void onComplete(ParamPair pair, Object response);
}
