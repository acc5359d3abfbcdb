/*
 * Part of the backend stand-in (see BackendServer): one packet as the app sends it. Every packet
 * starts "WZ" + a 3-letter code + the sender's phone (int64) + the total length (uint16), all
 * little-endian; the readers then take the code's own fields in order (most codes go on with a
 * timestamp, int64). Strings are a 1-byte length and ASCII.
 */
package backend;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Packet {

	public final String code;
	public final long phone;
	public final int length;
	private final ByteBuffer buffer;

	private Packet(ByteBuffer buffer) {
		this.buffer = buffer;
		byte[] head = new byte[5];
		buffer.get(head);
		if (head[0] != 'W' || head[1] != 'Z')
			throw new IllegalArgumentException("Not a packet");
		code = new String(head, 2, 3);
		phone = buffer.getLong();
		length = buffer.getShort() & 0xFFFF;
	}

	public static Packet parse(byte[] data) {
		return new Packet(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
	}

	public long readLong() {
		return buffer.getLong();
	}

	public double readDouble() {
		return buffer.getDouble();
	}

	public int readShort() {
		return buffer.getShort() & 0xFFFF;
	}

	public int readByte() {
		return buffer.get() & 0xFF;
	}

	public String readString() {
		return readString(readByte());
	}

	/** A string of the given byte count, for a field whose length is not one byte (MSI's comment). */
	public String readString(int length) {
		byte[] text = new byte[length];
		buffer.get(text);
		return new String(text);
	}

	public int remaining() {
		return buffer.remaining();
	}

	/** Moves the reader to a byte offset, for a code whose header differs (MSI: length, date, phone). */
	public void seek(int offset) {
		buffer.position(offset);
	}

	/** The packet's size in bytes, to check a length field against. */
	public int size() {
		return buffer.limit();
	}
}
