/*
 * Part of the backend stand-in (see BackendServer): one account as the stand-in keeps it.
 */
package backend;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Account {

	public final String email;
	public String password = "";
	public String firstName = "", lastName = "", country = "";
	public boolean active;
	public final String activationKey = UUID.randomUUID().toString();
	/** The account's phones; the first is the admin phone. */
	public final List<Long> phones = new CopyOnWriteArrayList<Long>();
	/**
	 * What the server sets for the app as an administrator would (isDashboardEnabled, the
	 * is*Visible locks, ACCOUNT_EXPIRE, ...), sent with the login and activation replies.
	 */
	public final Map<String, String> flags = new ConcurrentHashMap<String, String>();
	/** The phones whose activation link was opened, and the links' keys of those still waiting. */
	public final java.util.Set<Long> activePhones = ConcurrentHashMap.newKeySet();
	public final Map<String, Long> activationKeys = new ConcurrentHashMap<String, Long>();
	/** Geofence radius (metres) per phone, as the dashboard's GeofencingSettingsUI.aspx saved it. */
	public final Map<Long, String> geofences = new ConcurrentHashMap<Long, String>();
	/**
	 * The trip (meeting) start and stop events that the account's phones posted, oldest first: the
	 * meeting-events packet (TripPackets) adds them, the trip report page (HomePackets) shows them.
	 */
	public final List<MeetingEvent> meetingEvents = new CopyOnWriteArrayList<MeetingEvent>();
	/** The day's meetings an administrator planned for the account: GMS answers them (TripPackets). */
	public final List<TripPackets.Meeting> meetings = new CopyOnWriteArrayList<TripPackets.Meeting>();
	/** The trip notes (MSI) that the account's phones posted, oldest first (TripPackets). */
	public final List<TripPackets.Note> notes = new CopyOnWriteArrayList<TripPackets.Note>();

	public static class MeetingEvent {
		public final long phone;
		public final String meetingId;
		/** 1 = start, 0 = stop. */
		public final int type;
		/** The event's time (ms) as the phone sent it. */
		public final long time;
		public final double latitude, longitude;

		public MeetingEvent(long phone, String meetingId, int type, long time, double latitude, double longitude) {
			this.phone = phone;
			this.meetingId = meetingId;
			this.type = type;
			this.time = time;
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	public Account(String email) {
		this.email = email;
		flags.put("isDashboardEnabled", "true");
	}
}
