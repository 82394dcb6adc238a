package unnamed;

/**
 * Defines the interface in order to listen for commands.
 */
public interface CommandListener {
    /**
     * Callback fired to notify about commands
     *
     * @param command The name of the command
     * @param data    Data in support of the command.
     */
    void onCommand(String command, Object[] data);
}
