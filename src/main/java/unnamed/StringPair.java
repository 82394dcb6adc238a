package unnamed;

import java.io.Serializable;

/**
 * A pair of elements, the values of which are accessed directly.
 * Two pairs are equal, if both their values equal.<P>
 */

@SuppressWarnings({"WeakerAccess", "SimplifiableIfStatement", "ConstantConditions"})
public class StringPair implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** first element */
	public final String first;

	/** second element */
	public final String second;

	public StringPair(String first, String second)
	{
		this.first = first;
		this.second = second;
	}

	// equals is overridden together with hashCode, so equal pairs hash alike in
	// hash-based collections.
	@Override
	public boolean equals(final Object o)
	{
		if (o == this) return true;
		// Null-safe on both fields; two pairs with null in the same slot are equal.
		if ((o == null) || !(o instanceof StringPair)) return false;
		StringPair p = (StringPair) o;
		return (first == null ? p.first == null : first.equals(p.first))
				&& (second == null ? p.second == null : second.equals(p.second));
	}

	@Override
	public int hashCode()
	{
		return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
	}
}
