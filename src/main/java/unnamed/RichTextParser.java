/*
 * Converts text into a two-element list: the text with line breaks as $N and url tags replaced by
 * markers, plus the list of extracted URLs. parseRichText splits the lines and passes one shared
 * URL list to convertUrlTags, so marker numbers keep counting across lines.
 */
package unnamed;

public class RichTextParser {
	private static String convertUrlTags(ObjectList urls, String msg) {
		if (urls != null && msg != null) {
			if (msg.length() == 0) {
				return "";
			} else {
				msg = msg.replaceAll("<br/>", "");
				msg = msg.replaceAll("</br>", "");
				msg = msg.replaceAll("<b>", "");
				msg = msg.replaceAll("</b>", "");

				int off;
				int pos;
				// search continues after the part already converted
				int start = 0;
				// Each [url=X]T[/url] becomes $Enn$C29T$C28$Enn, with nn the URL's two-digit list
				// index. For example, "go [url=a]here[/url]" with an empty list gives "go
				// $E00$C29here$C28$E00" and adds a. An unclosed tag ends the search.
				while (start < msg.length() && (off = msg.indexOf("[url=", start)) != -1) {
					if ((pos = msg.indexOf("]", off)) == -1) {
						break;
					}

					int end = msg.indexOf("[/url]", pos);
					if (end == -1) {
						break;
					}

					String url = msg.substring(off + "[url=".length(), pos);
					String text = msg.substring(pos + "]".length(), end);
					String tag = String.format("$E%02d", new Object[] {Integer.valueOf(urls.size())});
					String head = msg.substring(0, off) + tag + "$C29" + text + "$C28" + tag;
					msg = head + msg.substring(end + "[/url]".length());
					urls.add(new Variant(url));
					start = head.length();
				}

				return msg;
			}
		} else {
			return "";
		}
	}

	public static Variant parseRichText(String msg) {
		ObjectList result = new ObjectList(2);
		Variant text = new Variant();
		ObjectList urls = new ObjectList();
		Variant vUrls = new Variant(urls);
		if (msg != null && msg.length() != 0) {
			try {
				String[] umsg = msg.split("\n|\r\n");
				StringBuilder sb = new StringBuilder(512);
				int i = 0;

				String[] lines;
				int count;
				int index;
				for (lines = umsg, count = lines.length, index = 0; index < count; ++index) {
					String s = lines[index];
					sb.append(convertUrlTags(urls, s));
					// The separator goes only between lines, so a two-line input gives a$Nb.
					if (i < umsg.length - 1) {
						sb.append("$N");
					}
					++i;
				}

				text.setString(sb.toString());
			} catch (Exception e) {
				text.setString(msg + "$N");
				e.printStackTrace(System.err);
			}
		} else {
			text.setString("$N");
		}

		result.add(text);
		result.add(vUrls);
		Variant vResult = new Variant(result);
		return vResult;
	}
}
