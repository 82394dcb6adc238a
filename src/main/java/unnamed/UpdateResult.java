package unnamed;

/**
 * The outcome code of an update delivered to an Updater.
 */
public class UpdateResult {
}
