/*
 * Builds new collections for FAQ items, reopen requests, select options and messages. Each element
 * is replaced by the result of its own copy method, so adding to or removing from a copy leaves
 * the source collection untouched. The ObservableList overload reuses copyMessages and wraps its
 * result in a new observable list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Deep copies of message lists.
 */
public class MessageListUtils {

    public static List<FaqListMessage.FaqItem> copyList(List<FaqListMessage.FaqItem> items) {
        List<FaqListMessage.FaqItem> copy = new ArrayList<>();
        for (FaqListMessage.FaqItem item : items) {
            copy.add(item.copyItem());
        }
        return copy;
    }

    public static Map<String, ReopenRequestMessage> copyOf(Map<String, ReopenRequestMessage> map) {
        Map<String, ReopenRequestMessage> copy = new HashMap<>();
        for (Map.Entry<String, ReopenRequestMessage> entry : map.entrySet()) {
            // The cast is needed because copy returns a broader message type. Keys are reused as
            // they are, and HashMap does not keep the source map's order.
            copy.put(entry.getKey(), (ReopenRequestMessage) entry.getValue().copy());
        }
        return copy;
    }

    public static ObservableList<Message3> copyOf(ObservableList<Message3> list) {
        // The new list holds copied messages, not the originals.
        return new ObservableList<>(copyMessages(list));
    }

    public static List<SelectField.Option> deepCopy(List<SelectField.Option> options) {
        List<SelectField.Option> copy = new ArrayList<>();
        for (SelectField.Option option : options) {
            copy.add(option.copy());
        }
        return copy;
    }

    public static List<Message3> copyMessages(List<Message3> messages) {
        List<Message3> copy = new ArrayList<>();
        for (Message3 message : messages) {
            copy.add(message.copy());
        }
        return copy;
    }
}
