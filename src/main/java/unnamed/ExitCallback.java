/*
 * Marker type with no methods; implementers need provide nothing.
 */
package unnamed;

public interface ExitCallback {
}
