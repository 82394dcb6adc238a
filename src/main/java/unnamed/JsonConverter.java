package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;

/**
 * 轻量级 JSON 解析器和序列化器，JSON 值与 {@link Variant} 双向转换。
 * <p>基于 Gson 库实现 JSON 字符串到 Variant 树形结构的转换，
 * 支持对象、数组、字符串、数值、布尔值和 null 值。</p>
 * <ul>
 *   <li>{@link #parse(String)} — JSON 字符串 → Variant</li>
 *   <li>{@link #parse(byte[], String)} — 从字节流解析（指定字符编码）</li>
 *   <li>{@link #toJsonString(Variant)} — Variant → JSON 字符串</li>
 *   <li>{@link #toJsonString(Variant, String)} — 按指定字段选择性输出</li>
 * </ul>
 * <p><b>数值类型推断：</b>非整数值解析为 float，
 * 整数值解析为 int，超出 int 范围的整数以 double 表示。</p>
 */
public class JsonConverter {
    /**
     * 将 Gson JsonArray 转换为 Variant 列表。
     * 按类型分发：对象→fromJsonObject，数组→递归，null→空Variant，原始值→fromJsonPrimitive。
     */
    private static Variant fromJsonArray(JsonArray array) {
        // Each element matches exactly one type test, so each adds exactly one value.
        ObjectList result = new ObjectList();
        for (int i = 0; i < array.size(); ++i) {
            JsonElement element = array.get(i);
            if (element.isJsonObject()) {
                result.add(fromJsonObject(element.getAsJsonObject()));
            }
            if (element.isJsonArray()) {
                result.add(fromJsonArray(element.getAsJsonArray()));
            }
            if (element.isJsonNull()) {
                result.add(new Variant());
            }
            if (element.isJsonPrimitive()) {
                result.add(fromJsonPrimitive(element.getAsJsonPrimitive()));
            }
        }
        return new Variant(result);
    }

    /**
     * 将 Gson JsonObject 转换为 Variant 映射。
     * 每个 key 构建为字符串 Variant，value 按类型映射。
     */
    private static Variant fromJsonObject(JsonObject object) {
        Iterator<Map.Entry<String, JsonElement>> iter = object.entrySet().iterator();
        ObjectHashMap map = new ObjectHashMap();
        while (iter.hasNext()) {
            Map.Entry<String, JsonElement> entry = iter.next();
            Variant key = new Variant(entry.getKey());
            JsonElement element = entry.getValue();
            if (element.isJsonObject()) {
                map.put(key, fromJsonObject(element.getAsJsonObject()));
            }
            if (element.isJsonArray()) {
                map.put(key, fromJsonArray(element.getAsJsonArray()));
            }
            if (element.isJsonNull()) {
                map.put(key, new Variant());
            }
            if (element.isJsonPrimitive()) {
                map.put(key, fromJsonPrimitive(element.getAsJsonPrimitive()));
            }
        }
        return new Variant(map);
    }

    /**
     * 将 JSON 原始值转换为 Variant。
     * <p>类型推断：布尔→bool，非整数→float，整数→int（越界用 double），
     * 字符串→经 StringTranslator 处理后存入，其他→空 Variant。</p>
     */
    private static Variant fromJsonPrimitive(JsonPrimitive primitive) {
        Variant result;
        if (primitive.isBoolean()) {
            result = new Variant(primitive.getAsBoolean());
        } else if (primitive.isNumber()) {
            double num = primitive.getAsDouble();
            // 2.5 becomes a float and 3.0 an int. 3e9 becomes a double, and so does 2147483647
            // itself, because both bounds are exclusive.
            result = Math.floor(num) != num
                    ? new Variant((float) num)
                    : (!(num >= 2.147483647E9) && !(num <= -2.147483648E9)
                    ? new Variant((int) num)
                    : new Variant(num));
        } else if (primitive.isString()) {
            String str = primitive.getAsString();
            // Strings pass through StringTranslator before they are stored.
            result = new Variant(StringTranslator.translate(str));
        } else {
            result = new Variant();
        }
        return result;
    }

    /**
     * 解析 JSON 字符串为 Variant 树。
     *
     * @param json 合法的 JSON 字符串（顶层必须为对象 {}）
     * @return 构建的 Variant 树，解析失败时返回空 Variant
     */
    public static Variant parse(String json) {
        Variant result;
        try {
            // A top-level array or other non-object fails the cast, and the catch then returns an
            // empty Variant.
            JsonObject root = (JsonObject) new Gson().fromJson(json, JsonObject.class);
            result = fromJsonObject(root);
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
            result = new Variant();
        }
        return result;
    }

    /**
     * 从字节数组解析 JSON（指定字符编码）。
     * <p>使用 InputStreamReader 包装字节数组，再通过 Gson 解析。</p>
     *
     * @param data  JSON 字节数据
     * @param charset 字符编码名称（如 "UTF-8"）
     * @return 构建的 Variant 树，解析失败时返回 null
     */
    public static Variant parse(byte[] data, String charset) {
        Variant result;
        try {
            Reader reader = new InputStreamReader(new ByteArrayInputStream(data), charset);
            // Unlike parse(String), failure here returns null.
            JsonObject root = (JsonObject) new Gson().fromJson(reader, JsonObject.class);
            result = fromJsonObject(root);
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
            result = null;
        }
        return result;
    }

    /**
     * 将 Variant 序列化为 JSON 字符串（递归）。
     * <p>null→"null"，bool→"true"/"false"，数组与映射递归输出，
     * 其他类型以字符串形式加引号输出。</p>
     *
     * @param v 待序列化的 Variant
     * @return 对应的 JSON 字符串
     */
    public static String toJsonString(Variant v) {
        String result;
        switch (v.getType()) {
            case 0: // null
                result = "null";
                break;
            case 1: // bool
                result = v.isTrue() ? "true" : "false";
                break;
            case 2: // int
                result = String.valueOf(v.asInt());
                break;
            case 5: // 数组
                result = toJsonString(v.getArray());
                break;
            case 7:
                result = String.valueOf(v.getFloat());
                break;
            case 8: // 映射
                result = toJsonString(v.getMap());
                break;
            case 9:
                result = ValueUtil.format(v, 0);
                break;
            default:
                // Other types print their toString as a quoted, escaped JSON string.
                result = new JsonPrimitive(v.getObject().toString()).toString();
                break;
        }
        return result;
    }

    /**
     * 选择性序列化：按字段名列表筛选映射中的字段。
     * <p>当 keys 为 null 时输出完整 Map 的 JSON，否则仅输出列出的字段。
     * 输出格式：{"key1":value1,"key2":value2}</p>
     *
     * @param v     待序列化的 Variant（必须是 Map 类型）
     * @param keys  逗号分隔的字段名列表，null 表示全部
     * @return 筛选后的 JSON 字符串
     */
    public static String toJsonString(Variant v, String keys) {
        String result;
        if (keys == null) {
            result = toJsonString(v.getMap());
        } else {
            StringBuffer sb = new StringBuffer("{");
            String[] keyNames = keys.split(",");
            ObjectHashMap map = v.getMap();
            // One key Variant is reused for every lookup instead of creating a new one per field.
            Variant searchKey = new Variant();
            for (int i = 0; i < keyNames.length; ++i) {
                // Field names are trimmed, so "a, b" selects a and b.
                String keyName = keyNames[i].trim();
                searchKey.setString(keyName);
                Variant value = (Variant) map.get(searchKey);
                sb.append("\"").append(keyName).append("\"").append(":")
                        .append(value != null ? toJsonString(value) : "null");
                if (i < keyNames.length - 1) {
                    sb.append(",");
                }
            }
            result = sb.append("}").toString();
        }
        return result;
    }

    /**
     * 递归序列化 Map 为 JSON 字符串。
     * <p>遍历所有键值对，构建 {"key":value,"key2":value2} 格式。</p>
     */
    private static String toJsonString(ObjectHashMap map) {
        StringBuffer sb = new StringBuffer();
        sb.append('{');
        ObjectHashMap.MapView view = map.keys();
        while (view.hasNext()) {
            Variant key = (Variant) view.next();
            Variant value = (Variant) map.get(key);
            // Keys go through toJsonString too, so string keys come out quoted.
            sb.append(toJsonString(key)).append(":").append(toJsonString(value));
            if (view.hasNext()) {
                sb.append(',');
            }
        }
        return sb.append('}').toString();
    }

    /**
     * 递归序列化 ObjectList 为 JSON 字符串。
     * <p>格式为 [value1,value2,...]。</p>
     */
    private static String toJsonString(ObjectList list) {
        StringBuffer sb = new StringBuffer();
        sb.append('[');
        int count = list.size();
        for (int i = 0; i < count; ++i) {
            sb.append(toJsonString((Variant) list.get(i)));
            if (i < count - 1) {
                sb.append(',');
            }
        }
        return sb.append(']').toString();
    }
}
