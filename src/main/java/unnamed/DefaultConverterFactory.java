/*
 * Supplies built-in converters for raw body and string types, each a stateless singleton. A
 * response body becomes either the live ResponseBody or a fully buffered copy, depending on a
 * Streaming annotation; a Void response closes the body. Request bodies and strings pass through
 * unchanged. Any other type gets null, so another factory can handle it.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.http.Streaming;

final class DefaultConverterFactory extends Converter.ConverterFactory {
  @Override public Converter<ResponseBody, ?> responseBodyConverter(Type type,
      Annotation[] annotations, Retrofit retrofit) {
    // Comparison is by identity, so only exactly ResponseBody matches, not a parameterized or
    // subclass type.
    if (type == ResponseBody.class) {
      // A Streaming-annotated method keeps the live body for incremental reading. Otherwise the
      // whole body is read into memory.
      return ConverterUtils.isAnnotationPresent(annotations, Streaming.class)
          ? IdentityBodyConverter.INSTANCE //
          : BufferedBodyConverter.INSTANCE;
    }
    if (type == Void.class) {
      return VoidConverter.INSTANCE;
    }
    return null;
  }

  @Override public Converter<?, RequestBody> requestBodyConverter(Type type,
      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    // Unlike the response side, any RequestBody subtype is accepted here, because the raw class is
    // tested with isAssignableFrom.
    Class<?> typeClass = ConverterUtils.getRawType(type);
    if (RequestBody.class.isAssignableFrom(typeClass)) {
      return IdentityRequestConverter.INSTANCE;
    }
    return null;
  }

  @Override public Converter<?, String> stringConverter(Type type, Annotation[] annotations,
      Retrofit retrofit) {
    if (type == String.class) {
      return StringConverter.INSTANCE;
    }
    return null;
  }

  /**
   * Raw-typed converter returning value.toString(); a null value throws NullPointerException.
   */
  static final class ToStringConverter implements Converter {
    static final ToStringConverter INSTANCE = new ToStringConverter();

      @Override public Object convert(Object value) {
      return toText(value);
    }
      public String toText(Object value) {
          return value.toString();
      }
  }

  /** Converter which buffers the whole body and closes the original. */
  static final class BufferedBodyConverter implements Converter<ResponseBody, ResponseBody> {
    static final BufferedBodyConverter INSTANCE = new BufferedBodyConverter();

    @Override public ResponseBody convert(ResponseBody in) {
      try {
        // The finally block closes the original even when buffering throws, so the caller only
        // ever holds the in-memory copy.
        return ConverterUtils.buffer(in);
      } finally {
        in.close();
      }
    }
  }

  /** Converter which returns the response body unchanged. */
  static final class IdentityBodyConverter implements Converter<ResponseBody, ResponseBody> {
    static final IdentityBodyConverter INSTANCE = new IdentityBodyConverter();

    @Override public ResponseBody convert(ResponseBody in) {
      return in;
    }
  }

  static final class IdentityRequestConverter implements Converter<RequestBody, RequestBody> {
    static final IdentityRequestConverter INSTANCE = new IdentityRequestConverter();

    @Override public RequestBody convert(RequestBody value) {
      return value;
    }
  }

  /** Converter which closes the body and always returns {@code null}. */
  static final class VoidConverter implements Converter<ResponseBody, Void> {
    static final VoidConverter INSTANCE = new VoidConverter();

    @Override public Void convert(ResponseBody value) {
      // Closing releases the body, because a Void result never reads it.
      value.close();
      return null;
    }
  }

  static final class StringConverter implements Converter<String, String> {
    static final StringConverter INSTANCE = new StringConverter();

    @Override public String convert(String value) {
      return value;
    }
  }
}
