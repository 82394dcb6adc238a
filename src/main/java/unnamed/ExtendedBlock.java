/*
 * Block that can also be visited with a GLStateCache.
 */
package unnamed;

public interface ExtendedBlock extends Block {
    void visit(GLStateCache gLStateCache);
}
