/*
 * One indexed term: its text, an int count, and a map from document id to score.
 */
package unnamed;

import java.util.Map;

public class TermEntry
{
  public final String word;
  public final int count;
  public final Map<Integer, Double> weights;

  public TermEntry(String word, int count, Map<Integer, Double> weights)
  {
    this.word = word;
    this.count = count;
    this.weights = weights;
  }

}
