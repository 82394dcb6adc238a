/*
 * Pairs an integer message type with a byte payload; the constructor stores the array and
 * getContent returns that same array.
 */
package unnamed;

import java.util.Arrays;

public class Message4 {

	private int type;
	private byte[] content;

	public Message4(int type, byte[] bytes) {
		this.type = type;
		this.content = bytes;
	}

	public int getType() {
		return type;
	}

	public byte[] getContent() {
		return content;
	}

	@Override
	public String toString() {
		return String.format("[type:%d content:%s]", type, Arrays.toString(content));
	}
}
