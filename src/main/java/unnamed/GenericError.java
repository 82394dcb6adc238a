/*
 * Single GENERIC error type; ApiException.wrapWithTypeAndMessage assigns it when wrapping a
 * non-ApiException with no type given.
 */
package unnamed;

public enum GenericError implements FilterOption
{
    GENERIC
}
