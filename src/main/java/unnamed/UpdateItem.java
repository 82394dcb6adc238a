package unnamed;

/**
 * One item delivered to an Updater.
 */
public class UpdateItem {
}
