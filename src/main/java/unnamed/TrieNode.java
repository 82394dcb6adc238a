/*
 * A trie node holds one character and an end-of-word flag. For each document id it keeps a pair:
 * the frequency added up over all adds, and the position given on the first add. clearCounts and
 * clearChildren set those fields to null to release memory once a node has been consumed.
 */
package unnamed;

import android.util.Pair;
import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable; its counts, an android SparseArray, are written by writeObject; children are kept
 * in a list scanned linearly.
 */
public class TrieNode implements Serializable
{
	public final char ch;
	public boolean endOfWord;

	private List<TrieNode> children;
	private transient SparseArray<Pair<Integer, Integer>> counts;

	public TrieNode(char ch)
	{
		this.ch = ch;
		children = new ArrayList<TrieNode>();
		counts = new SparseArray<Pair<Integer, Integer>>();
	}

	public List<TrieNode> getChildren()
	{
		return children;
	}

	public TrieNode getChild(char ch)
	{
		// children is null after clearChildren, so every lookup then returns null.
		if (children != null)
		{
			for (TrieNode candidate : children)
			{
				if (candidate.ch == ch)
				{
					return candidate;
				}
			}
		}

		return null;
	}

	public int getCountSize()
	{
		return counts.size();
	}

	public SparseArray<Pair<Integer, Integer>> getCounts()
	{
		return counts;
	}

	public int getMaxCount()
	{
		// Returns 0 when there are no counts.
		int max = 0;

		for (int idx = 0; idx < counts.size(); idx++)
		{
			max = Math.max(max, counts.valueAt(idx).first);
		}

		return max;
	}

	public void addCount(int id, int frequency, int position)
	{
		// A repeated id adds to the frequency but keeps the first position. Adding id 5 with (2,
		// 40) and then with (3, 90) stores (5, 40).
		Pair<Integer, Integer> priorCount = counts.get(id);

		if (priorCount == null)
		{
			priorCount = new Pair<Integer, Integer>(frequency, position);
		}
		else
		{
			int newCount = priorCount.first + frequency;
			priorCount = new Pair<Integer, Integer>(newCount, priorCount.second);
		}

		counts.put(id, priorCount);
	}

	public void addChild(TrieNode node)
	{
		children.add(node);
	}

	public void clearCounts()
	{
		counts = null;
	}

	public void clearChildren()
	{
		children = null;
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
		// A size of -1 marks counts cleared by clearCounts; otherwise each entry follows as three
		// ints: key, first and second.
		int size = counts == null ? -1 : counts.size();
		out.writeInt(size);
		for (int idx = 0; idx < size; idx++)
		{
			out.writeInt(counts.keyAt(idx));
			out.writeInt(counts.valueAt(idx).first);
			out.writeInt(counts.valueAt(idx).second);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		int size = in.readInt();
		// Mirrors writeObject. A negative size restores null counts; otherwise the triples are
		// read back in the same order.
		if (size < 0)
		{
			counts = null;
			return;
		}
		counts = new SparseArray<Pair<Integer, Integer>>(size);
		for (int idx = 0; idx < size; idx++)
		{
			int key = in.readInt();
			int first = in.readInt();
			int second = in.readInt();
			counts.put(key, new Pair<Integer, Integer>(first, second));
		}
	}
}
