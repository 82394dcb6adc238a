/*
 * Builds a character trie of words tagged with document ids, then walks it depth-first and turns
 * each marked node into a scored term entry for the store. Entries are sent to the store in
 * batches. All addWord calls must come before build, because build empties the trie as it goes.
 */
package unnamed;

import android.util.Pair;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("FieldCanBeLocal")
public class TrieBuilder
{
	/** number of pending entries after which they are written out */
	private static final int writeThreshold = 1000;

	private TrieNode root;
	private IndexStore writer;
	private List<TermEntry> pending;

	private final int maxLength;

	public TrieBuilder(int maxLength)
	{
		this.maxLength = maxLength;
		root = new TrieNode('\0');
		pending = new ArrayList<TermEntry>();
	}

	public void addWord(String value, int docLen, int docId)
	{
		// Words longer than 50 characters are skipped, so every path fits the 50-char stack used
		// in build.
		if (value == null || 50 < value.length())
		{
			return;
		}

		int len = value.length();
		TrieNode parent = root;

		for (int idx = 0; idx < len; idx++)
		{
			char ch = value.charAt(idx);
			TrieNode child = parent.getChild(ch);

			if (child == null)
			{
				child = new TrieNode(ch);
				parent.addChild(child);
			}

			// prefixes of the word are indexed too, with a reduced weight
			if (docLen != 50 && idx > 1 && idx < 10 && idx + 1 != len)
			{
				child.endOfWord = true;
				// Integer math: in a 7-letter word, the node at idx 3 (the 4-letter prefix) gets
				// positionScore times 3, divided by 7 and truncated.
				int slice = (Scoring.positionScore(idx, docLen) * idx) / len;
				child.addCount(docId, slice, docLen);
			}

			parent = child;
		}

		parent.endOfWord = true;
		int slice = Scoring.positionScore(len, docLen);
		parent.addCount(docId, slice, docLen);
	}

	public void build()
	{
		writer = IndexStoreFactory.getStore();
		char[] stack = new char[50];

		for (TrieNode child : root.getChildren())
		{
			collect(child, stack, 0);
		}

		if (pending.size() > 0)
		{
			writer.write(pending);
		}
	}

	private void collect(TrieNode node, char[] stack, int depth)
	{
		if (node != null)
		{
			stack[depth] = node.ch;

			if (node.endOfWord)
			{
				String word = new String(stack, 0, depth + 1);
				TermEntry data = createEntry(word, node);
				pending.add(data);

				// A batch is written only after it passes 1000 entries, so full batches hold 1001.
				if (pending.size() > writeThreshold)
				{
					writer.write(pending);
					pending.clear();
				}
			}

			for (TrieNode child : node.getChildren())
			{
				collect(child, stack, depth + 1);
			}

			// The children are dropped once their subtree is collected, which frees the trie while
			// it is being walked.
			node.clearChildren();
		}
	}

	private TermEntry createEntry(String word, TrieNode node)
	{
		int max = node.getMaxCount();
		int count = node.getCountSize();

		Map<Integer, Double> values = new HashMap<Integer, Double>();
		SparseArray<Pair<Integer, Integer>> counts = node.getCounts();
		int total = -1;

		for (int idx = 0; idx < counts.size(); idx++)
		{
			int docId = counts.keyAt(idx);
			Pair<Integer, Integer> temp = counts.valueAt(idx);

			// Example: a maxLength of 1000 and a term found in 10 documents give an idf of 1. A
			// frequency of 3 against a maximum of 6 gives a tf of 0.5, so the score is 0.5 times
			// the length boost.
			double idf = Math.log10((double) maxLength / count);
			double tf = (double) temp.first / max;
			double score = tf * idf * Scoring.lengthBoost(temp.second);
			values.put(docId, score);

			// total ends as the largest stored second value; it stays -1 only if the node has no
			// counts.
			total = Math.max(total, temp.second);
		}

		node.clearCounts();
		TermEntry data = new TermEntry(word, total, values);

		return data;
	}
}
