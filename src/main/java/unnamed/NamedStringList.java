/*
 * Immutable-looking holder for a name and a list of strings, filled only through its Builder. The
 * builder copies the list it is given, but getItems returns that copy itself, so callers can
 * change the stored list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class NamedStringList
{
    private String name;
    private List<String> items;

    public String getName()
    {
        return name;
    }

    public List<String> getItems()
    {
        return items;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private String name;
        private List<String> items;

        private Builder()
        {
        }

        public Builder setItems(List<String> items)
        {
            // Copies the argument, so later changes to the caller's list do not reach the built
            // object. Passing null throws NullPointerException.
            this.items = new ArrayList<>(items);
            return this;
        }

        public Builder setName(String name)
        {
            this.name = name;
            return this;
        }

        public NamedStringList build()
        {
            NamedStringList list = new NamedStringList();
            list.name = this.name;
            // Each build from the same builder shares one list instance, and items stays null if
            // setItems was never called.
            list.items = this.items;

            return list;
        }
    }
}
