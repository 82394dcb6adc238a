/*
 * Reflection and body helpers for the converter and call-adapter factories: they reduce any
 * java.lang.reflect.Type to its raw class, check for an annotation by type, and copy a response
 * body into memory.
 */
package unnamed;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Type and body helpers for the converter and call-adapter factories.
 */
final class ConverterUtils {

    private ConverterUtils() {
    }

    static Class<?> getRawType(Type type) {
        if (type instanceof Class<?>) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            Type component = ((GenericArrayType) type).getGenericComponentType();
            // Builds a zero-length array of the component's raw class to get the array class;
            // List<String>[] gives List[].class.
            return java.lang.reflect.Array.newInstance(getRawType(component), 0).getClass();
        }
        if (type instanceof TypeVariable) {
            // A type variable has no known class here, so Object is used.
            return Object.class;
        }
        if (type instanceof WildcardType) {
            // Uses the first upper bound: "? extends Number" gives Number, and "? super Integer"
            // gives Object.
            return getRawType(((WildcardType) type).getUpperBounds()[0]);
        }
        throw new IllegalArgumentException("Unexpected type: " + type);
    }

    static boolean isAnnotationPresent(Annotation[] annotations, Class<? extends Annotation> cls) {
        for (Annotation annotation : annotations) {
            if (cls.isInstance(annotation)) {
                return true;
            }
        }
        return false;
    }

    /** Reads the whole body into memory. */
    static ResponseBody buffer(ResponseBody body) {
        Buffer buffer = new Buffer();
        try {
            // This consumes the original body's source. An IOException is rethrown unchecked.
            body.source().readAll(buffer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The copy keeps the original content type and declared length.
        return ResponseBody.create(body.contentType(), body.contentLength(), buffer);
    }
}
