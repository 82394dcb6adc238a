/*
 * Handler that MessageDispatcher registers under every type listed by getMessageTypes.
 */
package unnamed;

public interface MessageHandler {

	public boolean handle(Message4 m);

	public int[] getMessageTypes();
}
