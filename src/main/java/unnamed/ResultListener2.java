/*
 * Callback that receives a result as an array of response fields.
 */
package unnamed;

public interface ResultListener2 {

	public void onResult(Object[] responseFields);

}
