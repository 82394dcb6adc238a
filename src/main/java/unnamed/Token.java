/*
 * Plain holder for a token's name, value, kind and start and end positions.
 */
package unnamed;

public final class Token {

    public String name;

    public String value;

    public int    kind;

    public int    start, end;

    public Token(String name, String value) {

        this.name = name;
        this.value = value;
    }

}
/** EOF **/
