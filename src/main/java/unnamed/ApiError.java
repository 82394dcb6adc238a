/*
 * Error type with one GENERIC constant, accepted wherever a FilterOption is.
 */
package unnamed;

public enum ApiError implements FilterOption
{
    GENERIC
}
