/*
 * Turns SDK values into JSON text with org.json: maps become objects, lists and collections become
 * arrays, and item lists become arrays of objects built from each item's fields map. Most methods
 * return the text as a String, while deserializeList returns the JSONArray object itself and
 * deserializeString parses text back into a JSON value. joinStrings flattens one nested object
 * into its parent.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes the values the SDK sends as JSON text.
 */
public class DefaultDataSerializer implements DataSerializer {
    @Override
    public Object serializePair(String s1, String s2) {
        // For example, s1 "a" and s2 "b" give the text ["a","b"].
        return new JSONArray().put(s1).put(s2).toString();
    }

    @Override
    public Object serializeMap(Map<String, Object> map) {
        return joinMap(map);
    }

    /**
     * Each event as {"id", "t" (its type), "ts" (its time), "d" (its properties, when any)}.
     */
    @Override
    public String serializeItems(List<AnalyticsEvent> items) {
        JSONArray array = new JSONArray();
        try {
            for (AnalyticsEvent event : items) {
                JSONObject json = new JSONObject();
                json.put("id", event.id);
                json.put("t", event.type.name());
                json.put("ts", event.timestamp);
                if (event.properties != null) {
                    // An event with null properties gets no "d" key at all, not a null one.
                    json.put("d", new JSONObject(event.properties));
                }
                array.put(json);
            }
        } catch (JSONException e) {
            // A JSONException is rethrown through ApiException.wrap instead of returning partial
            // output.
            throw ApiException.wrap(e);
        }
        return array.toString();
    }

    @Override
    public Object serializeEvents(List<EventItem> list) {
        JSONArray array = new JSONArray();
        for (EventItem item : list) {
            array.put(new JSONObject(item.fields));
        }
        return array.toString();
    }

    @Override
    public Object deserializeString(String s) {
        try {
            // Text that parses gives its JSON value, such as 42 giving a number or {"a":1} a
            // JSONObject; text that fails to parse is returned unchanged as the string itself.
            return new JSONTokener(s).nextValue();
        } catch (JSONException e) {
            return s;
        }
    }

    @Override
    public <T> Object deserializeList(List<T> list) {
        return new JSONArray(list);
    }

    /**
     * Moves the entries of the object under key s2 of the JSON object s1 up into s1.
     */
    @Override
    public String joinStrings(String s1, String s2) {
        if (s1 == null) {
            return null;
        }
        try {
            JSONObject meta = new JSONObject(s1);
            // Trace: s1 {"a":1,"m":{"b":2}} with s2 "m" gives {"a":1,"b":2}, and inner keys
            // overwrite outer keys of the same name.
            JSONObject inner = meta.optJSONObject(s2);
            // The key is removed even when its value is not an object, and in that case nothing is
            // merged.
            meta.remove(s2);
            if (inner != null) {
                Iterator<String> keys = inner.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    meta.put(key, inner.get(key));
                }
            }
            return meta.toString();
        } catch (JSONException e) {
            // Invalid JSON in s1 comes back unchanged.
            return s1;
        }
    }

    @Override
    public String joinCollection(Collection collection) {
        return new JSONArray(collection).toString();
    }

    @Override
    public String joinMap(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }

    @Override
    public Object serializeMessages(List<MessageItem> messages) {
        JSONArray array = new JSONArray();
        for (MessageItem item : messages) {
            array.put(new JSONObject(item.fields));
        }
        return array.toString();
    }

    @Override
    public Object serializeTags(List<TagItem> tags) {
        JSONArray array = new JSONArray();
        for (TagItem item : tags) {
            array.put(new JSONObject(item.fields));
        }
        return array.toString();
    }

    @Override
    public Object serializeAttachments(List<AttachmentItem> attachments) {
        JSONArray array = new JSONArray();
        for (AttachmentItem item : attachments) {
            array.put(new JSONObject(item.fields));
        }
        return array.toString();
    }

    @Override
    public Object serializeSettings(Map<String, Serializable> settings) {
        // The settings are copied into a HashMap of Object values to fit the JSONObject map
        // constructor.
        return new JSONObject(new HashMap<String, Object>(settings)).toString();
    }
}
