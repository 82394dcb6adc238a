package unnamed;

/**
 * Wraps tasks so that running them schedules them after a delay.
 */
public interface ScheduledRunner {
    /**
     * Running the returned task only schedules task to run after delayMillis.
     */
    Task wrap(Task task, long delayMillis);
}
