package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Retrofit;

/**
 * Adapts a {@link Call2} with response type {@code R} into the type of {@code T}.
 */

public interface CallAdapter<T> {

  /**
   * The value type the adapted call carries.
   */
  Type responseType();
  <R> T adapt(Call2<R> call);

  /**
   * Factories pick an adapter for a method return type. getRawType defers to ConverterUtils.
   */
  abstract class CallAdapterFactory {
    public abstract CallAdapter<?> getCallAdapter(Type returnType, Annotation[] annotations,
        Retrofit retrofit);
      protected static Class<?> getRawType(Type type) {
          return ConverterUtils.getRawType(type);
      }
  }
}
