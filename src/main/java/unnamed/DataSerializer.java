/*
 * Turns pairs, maps, lists of events, messages, tags, attachments and settings into serialized
 * forms, reads strings and lists back, and joins values into strings. Most serialize methods
 * return Object, so the concrete form depends on the implementation.
 */
package unnamed;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface DataSerializer {
    Object serializePair(String s1, String s2);
    Object serializeMap(Map<String, Object> map);
    String serializeItems(List<AnalyticsEvent> items);
    Object serializeEvents(List<EventItem> list);

    Object deserializeString(String s);
    <T> Object deserializeList(List<T> list);

    String joinStrings(String s1, String s2);
    String joinCollection(Collection collection);
    String joinMap(Map<String, Object> map);

    Object serializeMessages(List<MessageItem> messages);
    Object serializeTags(List<TagItem> tags);
    Object serializeAttachments(List<AttachmentItem> attachments);
    Object serializeSettings(Map<String, Serializable> settings);
}
