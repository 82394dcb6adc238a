/*
 * Masks or detects blocked words in text using tries loaded from seven CSV resources, each holding
 * a JSON object after its first comma. loadWordLists fills a shared static list; containsBlackWord
 * and filterBlackWords run every loaded trie over the input, which splitCharacters first breaks
 * into UTF-8 characters. A trie node has children under "nodes", a character "c" and a "flag" of 1
 * where a word ends. The entry points that touch the list are synchronized on the class, so a
 * reload never interleaves with a scan.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class BlackWordFilter {
	/**
	 * Null until loadWordLists runs; meanwhile containsBlackWord reports false and
	 * filterBlackWords returns its input unchanged.
	 */
	private static ArrayList<JsonObject> wordTries = null;

	public synchronized static void loadWordLists() {
		String[] files = new String[] { "blackword1.csv", "blackword2.csv", "blackword3.csv", "blackword4.csv", "blackword5.csv",
				"blackword6.csv", "blackword7.csv" };
		// A fresh list replaces the old one, so a second call reloads rather than appends.
		wordTries = new ArrayList<JsonObject>(files.length);
		for (String filename : files) {
			// A file that fails to load is left out.
			JsonObject trie = loadWordTrie(filename);
			if (trie != null) {
				wordTries.add(trie);
			}
		}
	}

	public synchronized static boolean containsBlackWord(String input) {
		if (wordTries != null) {
			int len = wordTries.size();
			for (int i = 0; i < len; i++) {
				if (matchBlackWords(wordTries.get(i), input)) {
					return true;
				}
			}
			return false;
		}
		else {
			return false;
		}
	}

	public synchronized static String filterBlackWords(String input) {
		if (wordTries != null) {
			int len = wordTries.size();
			for (int i = 0; i < len; i++) {
				// Each trie works on the previous trie's output.
				input = maskBlackWords(wordTries.get(i), input);
			}
		}
		return input;
	}
	
	/**
	 * Splits UTF-8 text into characters; the lead byte of a sequence gives its length.
	 */
	public static ArrayList<String> splitCharacters(String input) {
		ArrayList<String> chars = new ArrayList<>();
		try {
			byte[] data = input.getBytes("UTF-8");
			int len = data.length;
			int i = 0;
			while (i < len) {
				if (data[i] < 0) {
					// The length comes from the lead byte's high bits: 110xxxxx gives 2, 1110xxxx
					// gives 3, anything else 4.
					int n = (data[i] & 0xE0) == 0xC0 ? 2 : (data[i] & 0xF0) == 0xE0 ? 3 : 4;
					chars.add(new String(data, i, n, "UTF-8"));
					i += n;
				}
				else {
					chars.add(new String(data, i, 1));
					i++;
				}
			}
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace(System.out);
		}
		return chars;
	}

	/**
	 * Stars every character of each matched word, including spaces inside it; after a match the
	 * walk restarts at the root, so matches never overlap. With the word "ab", the input "a bc"
	 * becomes "***c".
	 */
	public static String maskBlackWords(JsonObject root, String input) {
		ArrayList<String> chars = splitCharacters(input);
		ArrayList<Integer> tempList = new ArrayList<>();
		int len = chars.size();
		JsonObject node = root;
		for (int i = 0; len > i; i++) {
			String c = chars.get(i);
			// 空格不移动匹配节点
			if (!c.equals(" ")) {
				JsonArray children = node.getAsJsonArray("nodes");
				int cLen = children.size();
				JsonObject found = null;
				for (int j = 0; j < cLen; j++) {
					JsonObject child = children.get(j).getAsJsonObject();
					if (child.get("c").getAsString().equals(c)) {
						found = child;
						break;
					}
				}
				node = found;
			}
			if (node == null) {
				// 匹配失败，从上次起点的下一个字符重新开始
				i -= tempList.size();
				// Example: the word "abc" and the input "abd" fail at index 2 with two pending
				// indices, so i drops to 0 and the loop goes on at index 1.
				tempList = new ArrayList<>();
				node = root;
			}
			else if (node.get("flag").getAsInt() == 1) {
				tempList.add(i);
				int cLen = tempList.size();
				for (int j = 0; j < cLen; j++) {
					chars.set(tempList.get(j), "*");
				}
				tempList = new ArrayList<>();
				node = root;
			}
			else {
				tempList.add(i);
			}
		}
		String output = "";
		len = chars.size();
		for (int i = 0; i < len; i++) {
			output += chars.get(i);
		}
		return output;
	}

	/**
	 * Same walk as maskBlackWords, but it returns true at the first completed word.
	 */
	public static boolean matchBlackWords(JsonObject root, String input) {
		ArrayList<String> chars = splitCharacters(input);
		ArrayList<Integer> tempList = new ArrayList<>();
		int len = chars.size();
		JsonObject node = root;
		for (int i = 0; len > i; i++) {
			String c = chars.get(i);
			// 空格不移动匹配节点
			if (!c.equals(" ")) {
				JsonArray children = node.getAsJsonArray("nodes");
				int cLen = children.size();
				JsonObject found = null;
				for (int j = 0; j < cLen; j++) {
					JsonObject child = children.get(j).getAsJsonObject();
					if (child.get("c").getAsString().equals(c)) {
						found = child;
						break;
					}
				}
				node = found;
			}
			if (node == null) {
				// 匹配失败，从上次起点的下一个字符重新开始
				i -= tempList.size();
				tempList = new ArrayList<>();
				node = root;
			}
			else if (node.get("flag").getAsInt() == 1) {
				return true;
			}
			else {
				tempList.add(i);
			}
		}
		return false;
	}

	private static JsonObject loadWordTrie(String path) {
		InputStream input = null;
		JsonObject root = null;
		try {
			input = FileStore.openStream(path);
			byte[] content = new byte[input.available()];
			input.read(content);
			String text = new String(content, "UTF-8");
			int index = text.indexOf(",");
			if (index == -1) {
				return null;
			}
			// Only the text after the first comma is parsed as JSON.
			text = text.substring(index + 1);
			text = new String(text.getBytes("UTF-8"), "UTF-8");
			Gson gson = new Gson();
			root = gson.fromJson(text, JsonObject.class);
			return root;
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
		finally {
			if (input != null) {
				try {
					input.close();
				}
				catch (Exception e) {
				}
			}
		}
	}
}
