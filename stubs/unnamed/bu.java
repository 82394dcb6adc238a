/*
 * Stand-in for "bu", the obfuscated name of a library's result type that Listener receives. No
 * served library and no file of the project tells which type it is, so only the name is given.
 */
package unnamed;

public class bu {
}
