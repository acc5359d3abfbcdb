/*
 * Part of the backend stand-in (see BackendServer): the trip tools' packets (quickcommunicationpro).
 * What they use and store is kept in the sender's Account (found by its phone):
 *   Account.meetings       the day's meetings, as an administrator plans them (GMS answers them);
 *   Account.meetingEvents  trip start/stop events (MEI); HomePackets' trip report page shows them;
 *   Account.notes          trip notes (MSI).
 * Integers are little-endian, strings a 1-byte byte count + bytes, times local ms (UTC + raw zone offset).
 *
 * GMS (the day's meetings, OrderIdEntryActivity over http://):
 *   "WZ" "GMS" | phone int64 | length uint16 (31) | time int64 | the same time again.
 *   Reply: <DATA>entry<#>entry...</DATA>, each entry with all seven tags <Id> <Name> <Time> <Address>
 *   <Desc> <Latitude> <Longitude> (raw text) of one of Account.meetings; <DATA></DATA> when there are
 *   none or the phone belongs to no account.
 *
 * MSI (trip notes, QcpService over https://). Its header order differs from the others:
 *   "WZ" "MSI" | length uint16 | time int64 | phone int64 | email | count (1 byte) | per note: meeting
 *   id | status int16 (1 success) | comment byte count int16 + bytes | note time int64.
 *   Reply: <RESPONSE>1</RESPONSE> once stored; the app deletes the notes on HTTP 200. The phone of no
 *   account is refused (404), a length that does not match too (500), so the app keeps the notes.
 *
 * MEI (trip start/stop events, QcpService over https://; built by PostDataHandler):
 *   "WZ" "MEI" | phone int64 | length uint16 | time int64 | email | count (1 byte) | per event: meeting
 *   id | type int16 (1 start, 0 stop) | event time int64 | latitude double | longitude double |
 *   location source int16 (1 GPS, 2 network, 3 none enabled, ...) | location time int64.
 *   Reply and refusals: as MSI.
 */
package backend;

import java.util.ArrayList;
import java.util.List;

public class TripPackets {

	/** One meeting of the day, as GMS sends it. Empty strings for what is not known. */
	public static class Meeting {
		public final String id, name, time, address, description, latitude, longitude;

		public Meeting(String id, String name, String time, String address, String description,
				String latitude, String longitude) {
			this.id = id;
			this.name = name;
			this.time = time;
			this.address = address;
			this.description = description;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		String entry() {
			return "<Id>" + id + "</Id><Name>" + name + "</Name><Time>" + time + "</Time><Address>" + address
					+ "</Address><Desc>" + description + "</Desc><Latitude>" + latitude + "</Latitude><Longitude>"
					+ longitude + "</Longitude>";
		}
	}

	/** One trip note (MSI). */
	public static class Note {
		public final long phone;
		public final String meetingId;
		/** 1 = success, 0 = not. */
		public final int status;
		public final String comment;
		/** The note's time (ms) as the phone sent it. */
		public final long time;

		public Note(long phone, String meetingId, int status, String comment, long time) {
			this.phone = phone;
			this.meetingId = meetingId;
			this.status = status;
			this.comment = comment;
			this.time = time;
		}
	}

	public static void register(final BackendServer server) {
		server.onPacket("GMS", packet -> {
			checkLength(packet.length, packet);
			Account account = server.accountOfPhone(packet.phone);
			List<String> entries = new ArrayList<String>();
			if (account != null)
				for (Meeting meeting : account.meetings)
					entries.add(meeting.entry());
			return "<DATA>" + String.join("<#>", entries) + "</DATA>";
		});
		server.onPacket("MSI", packet -> {
			packet.seek(5);
			checkLength(packet.readShort(), packet);
			packet.readLong();
			long phone = packet.readLong();
			Account account = server.accountOfPhone(phone);
			if (account == null)
				return null;
			packet.readString();
			List<Note> notes = new ArrayList<Note>();
			for (int count = packet.readByte(); count > 0; count--) {
				String meetingId = packet.readString();
				int status = packet.readShort();
				String comment = packet.readString(packet.readShort());
				notes.add(new Note(phone, meetingId, status, comment, packet.readLong()));
			}
			account.notes.addAll(notes);
			return "<RESPONSE>1</RESPONSE>";
		});
		server.onPacket("MEI", packet -> {
			checkLength(packet.length, packet);
			packet.readLong();
			Account account = server.accountOfPhone(packet.phone);
			if (account == null)
				return null;
			packet.readString();
			List<Account.MeetingEvent> events = new ArrayList<Account.MeetingEvent>();
			for (int count = packet.readByte(); count > 0; count--) {
				String meetingId = packet.readString();
				int type = packet.readShort();
				long time = packet.readLong();
				double latitude = packet.readDouble();
				double longitude = packet.readDouble();
				packet.readShort();
				packet.readLong();
				events.add(new Account.MeetingEvent(packet.phone, meetingId, type, time, latitude, longitude));
			}
			account.meetingEvents.addAll(events);
			return "<RESPONSE>1</RESPONSE>";
		});
	}

	private static void checkLength(int length, Packet packet) {
		if (length != packet.size())
			throw new IllegalArgumentException("Length " + length + " but " + packet.size() + " bytes");
	}
}
