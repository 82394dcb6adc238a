package unnamed;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses an XML reply into nodes: child elements become children, an element with only text gets
 * that text as its value.
 */
public class ResponseParser {
	public Json parse(InputStream in) throws Exception {
		// Only the document element is kept; the parser uses the factory's default settings.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		return new Json(toNode(root));
	}

	/**
	 * An element with any child element gets no value, so text beside child elements is dropped. A
	 * text-only element gets its text, and an empty one gets "".
	 */
	private ResponseNode toNode(Element element) {
		NodeList list = element.getChildNodes();
		boolean hasElements = false;
		for (int i = 0; i < list.getLength(); i++)
			hasElements |= list.item(i).getNodeType() == Node.ELEMENT_NODE;
		ResponseNode node = new ResponseNode(element.getTagName(), hasElements ? null : element.getTextContent());
		// Only element children are kept; text, comment and other node types are skipped.
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
				node.getChildren().add(toNode((Element) list.item(i)));
		}
		return node;
	}
}
