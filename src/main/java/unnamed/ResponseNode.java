package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a parsed JSON or XML reply: a name, a text value or child nodes.
 */
public class ResponseNode {
	private String name;
	private String value;
	private List<ResponseNode> children = new ArrayList<ResponseNode>();

	public ResponseNode(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public boolean hasValue() {
		return value != null;
	}

	/**
	 * Returns the first child whose name matches, or null when none does; later children with the
	 * same name are never reached.
	 */
	public ResponseNode getChild(String name) {
		for (ResponseNode child : children) {
			if (child.name.equals(name))
				return child;
		}
		return null;
	}

	/**
	 * The live list, not a copy: ResponseParser adds children through it.
	 */
	public List<ResponseNode> getChildren() {
		return children;
	}
}
