/*
 * Receives either the Response or the failure of a Call2.
 */
package unnamed;

import retrofit2.Response;

public interface Callback3<T> {
  void onResponse(Call2<T> call, Response<T> response);
  void onFailure(Call2<T> call, Throwable t);
}
