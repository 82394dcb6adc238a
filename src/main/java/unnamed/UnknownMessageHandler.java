/*
 * Fallback handler that prints a message's type and payload; it claims no message types.
 */
package unnamed;

import java.util.Arrays;

public class UnknownMessageHandler implements MessageHandler {

	@Override
	public boolean handle(Message4 m) {
		System.out.println(String.format("unrecognized message type=%d content=%s", m.getType(),
				Arrays.toString(m.getContent())));
		return true;
	}

	@Override
	public int[] getMessageTypes() {
		return new int[0];
	}
}
