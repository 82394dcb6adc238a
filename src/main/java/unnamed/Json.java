package unnamed;

/**
 * A parsed reply document (JSON or XML) as a tree of nodes.
 */
public class Json {
	private ResponseNode root;

	public Json(ResponseNode root) {
		this.root = root;
	}

	/**
	 * When built by JsonParser, the root node's name is the empty string.
	 */
	public ResponseNode getRoot() {
		return root;
	}
}
