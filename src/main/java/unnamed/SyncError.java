/*
 * Sync error type with a single constant, usable as a FilterOption.
 */
package unnamed;

public enum SyncError implements FilterOption
{
    SYNC_FAILURE_MAX_LIMIT_REACHED,
}
