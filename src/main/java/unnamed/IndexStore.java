/*
 * Store that accepts batches of term entries, looks one up by word, and finishes.
 */
package unnamed;

import java.util.List;

public interface IndexStore
{
  void finish();

  void write(List<TermEntry> entries);

  TermEntry getWordEntry(String value);
}
