package unnamed;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses a JSON reply into nodes: an object's members and an array's items become children named
 * by their key (array items take the array's key), other values become the node's text.
 */
public class JsonParser {
	public static Json parse(String text) throws ParseException {
		try {
			Object root = new JSONTokener(text).nextValue();
			// Only an object or an array is accepted. A bare string, number or literal is
			// rejected, with the full text in the message.
			if (!(root instanceof JSONObject) && !(root instanceof JSONArray))
				throw new ParseException("not a JSON document: " + text, null);
			return new Json(toNode("", root));
		} catch (JSONException e) {
			// The message is kept and the JSON exception becomes the cause.
			throw new ParseException(e.getMessage(), e);
		}
	}

	private static ResponseNode toNode(String name, Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			ResponseNode node = new ResponseNode(name, null);
			// Children follow the key order JSONObject yields, which need not match the document
			// order.
			for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
				String key = keys.next();
				node.getChildren().add(toNode(key, object.get(key)));
			}
			return node;
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ResponseNode node = new ResponseNode(name, null);
			for (int i = 0; i < array.length(); i++)
				node.getChildren().add(toNode(name, array.get(i)));
			return node;
		}
		// JSON null becomes the text "null" through String.valueOf.
		return new ResponseNode(name, String.valueOf(value));
	}
}
