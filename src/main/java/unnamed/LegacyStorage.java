/*
 * Deprecated interface that declares nothing beyond what BaseCallback provides.
 */
package unnamed;

@Deprecated
public interface LegacyStorage extends BaseCallback {
}
