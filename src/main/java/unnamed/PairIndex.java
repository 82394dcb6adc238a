/*
 * Serializable wrapper that exposes a map from string keys to lists of string pairs as a public
 * final field, kept exactly as passed in.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
public class PairIndex implements Serializable
{
  private static final long serialVersionUID = 2L;

  public final Map<String, List<StringPair>> index;

  public PairIndex(Map<String, List<StringPair>> index)
  {
    this.index = index;
  }
}
