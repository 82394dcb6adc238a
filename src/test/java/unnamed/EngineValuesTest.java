/*
 * Checks the Variant value model with plain JUnit and no Android runner. JSON goes through
 * JsonConverter.parse and toJsonString and must keep its type codes, nesting and escapes.
 * ObjectHashMap must survive growth and removal and must tell apart list keys that share a hash.
 * Variant.copy must be deep, and a reference that would loop back to itself must throw and leave
 * the value untouched.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class EngineValuesTest {
    @Test
    public void jsonRoundTripKeepsTypesAndStructure() {
        Variant v = JsonConverter.parse("{\"name\":\"kit\",\"level\":3,\"rate\":2.5,\"on\":true,"
            + "\"big\":3000000000,\"items\":[1,\"two\",{\"x\":null}]}");
        ObjectHashMap map = v.getMap();
        assertEquals("kit", ((Variant) map.get(new Variant("name"))).getString());
        assertEquals(2, ((Variant) map.get(new Variant("level"))).getType());
        assertEquals(7, ((Variant) map.get(new Variant("rate"))).getType());
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so it parses to type 9, not the type
        // 2 that "level" gets.
        assertEquals(9, ((Variant) map.get(new Variant("big"))).getType());

        String text = JsonConverter.toJsonString(v);
        assertTrue(text.contains("\"on\":true"));
        Variant again = JsonConverter.parse(text);
        assertTrue(((Variant) again.getMap().get(new Variant("on"))).isTrue());
        // The same key count after printing and parsing again means no field, including the null
        // one nested in the list, was lost at the top level.
        assertEquals(map.size(), again.getMap().size());
        // The large value prints back as its plain digits, with no exponent or fraction.
        assertEquals("3000000000", JsonConverter.toJsonString(((Variant) again.getMap().get(new Variant("big")))));
        ObjectList items = ((Variant) again.getMap().get(new Variant("items"))).getArray();
        // Parsed elements compare equal to freshly built Variants, so equals goes by value.
        assertEquals(new Variant(1), items.get(0));
        assertEquals(new Variant("two"), items.get(1));
        // JSON null becomes a Variant of type 0.
        assertEquals(0, ((Variant) ((Variant) items.get(2)).getMap().get(new Variant("x"))).getType());
        // a top-level array is not a script map
        assertEquals(0, JsonConverter.parse("[1,2]").getType());
    }

    @Test
    public void mapAndCopyKeepValuesApart() {
        // An initial capacity of 2 forces repeated growth over 100 puts, and every key must still
        // be found afterwards.
        ObjectHashMap map = new ObjectHashMap(2);
        for (int i = 0; i < 100; i++) {
            map.put(new Variant(i), new Variant("v" + i));
        }
        assertEquals(100, map.size());
        assertEquals("v42", ((Variant) map.get(new Variant(42))).getString());
        map.remove(new Variant(42));
        assertNull(map.get(new Variant(42)));
        // Removing key 42 must not cut off other keys, such as 99.
        assertTrue(map.containsKey(new Variant(99)));

        Variant list = new Variant(new ObjectList());
        list.append2(new Variant(new ObjectList()));
        Variant copy = list.copy();
        ((Variant) copy.getArray().get(0)).append2(new Variant(1));
        assertEquals(0, ((Variant) list.getArray().get(0)).getArray().size());

        // [1, 0] and [0, 31] share the 31-multiplier hash but are different keys
        ObjectHashMap byIds = new ObjectHashMap(2);
        byIds.put(new PooledIntList(2).push(1).push(0), new Variant("a"));
        // Both hash to 31: 1*31+0 and 0*31+31. The lookup must therefore compare elements and
        // return null.
        assertNull(byIds.get(new PooledIntList(2).push(0).push(31)));
    }

    @Test
    public void referringToItselfFailsAndKeepsTheValue() {
        Variant v = new Variant("x");
        Variant ref = new Variant();
        // ref already refers to v, so v referring to ref would close a loop through ref.
        ref.setRefer(v);
        // The loop tries the direct self-reference first, then the indirect one.
        for (Variant target : new Variant[] {v, ref}) {
            try {
                v.setRefer(target);
                fail();
            } catch (GameException e) {
                // Each failed setRefer must leave v holding "x".
                assertEquals("x", v.getString());
            }
        }
    }

    @Test
    public void jsonTextOfQuotedStringsAndMissingFieldsParsesBack() {
        // In JSON, the text is he said \"hi\"\n, with escaped quotes and a newline escape that
        // must survive the round trip.
        Variant v = JsonConverter.parse("{\"say\":\"he said \\\"hi\\\"\\n\"}");
        Variant again = JsonConverter.parse(JsonConverter.toJsonString(v));
        assertEquals("he said \"hi\"\n", ((Variant) again.getMap().get(new Variant("say"))).getString());
        // With a field list, output follows the listed names in order, and a name missing from the
        // map, "gone", is written as null.
        assertEquals("{\"say\":\"he said \\\"hi\\\"\\n\",\"gone\":null}", JsonConverter.toJsonString(v, "say, gone"));
    }
}
