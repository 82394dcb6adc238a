/*
 * Overall startup state sent to listeners, derived from setup, migration and sync.
 */
package unnamed;

public enum StartupStatus {
	NON_STARTED,
	IN_PROGRESS,
	COMPLETED,
	FAILED;
}
