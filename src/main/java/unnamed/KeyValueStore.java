package unnamed;

import java.io.Serializable;
import java.util.Map;

/**
 * Keys are Strings. Values are {@link Serializable}. Supports the subset
 * of boxed primitives listed here, as well as any {@link Serializable} object.
 */
public interface KeyValueStore {
    Boolean getBooleanOr(String key, Boolean dfltVal) ;
    Float getFloatOr(String key, Float dfltVal) ;
    Long getLongOr(String key, Long dfltVal) ;
    Object getObject(String key) ;
    String getStringOr(String key, String dfltVal) ;
    Integer getIntOr(String key, Integer dfltVal) ;
    String getString(String key);

    void clear();
    void putObject(String key, Serializable val) ;
    void putBoolean(String key, Boolean val) ;
    void putFloat(String key, Float val) ;
    void putLong(String key, Long val) ;
    void putString(String key, String val) ;

    void putAll(Map<String, Serializable> values);
}
