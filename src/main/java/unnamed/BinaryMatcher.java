package unnamed;

/**
 * Two-operand match test.
 */
public interface BinaryMatcher {
    /**
     * Returns whether the two operands match.
     */
    boolean matches(Object left, Object right);
}
