/*
 * State of the user sync stage; NOT_STARTED and FAILED both allow another attempt.
 */
package unnamed;

public enum SyncStatus {
	NOT_STARTED,
	IN_PROGRESS,
	COMPLETED,
	FAILED;
}
