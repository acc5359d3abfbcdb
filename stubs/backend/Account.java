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
	/** Geofence radius (metres) per phone, as the dashboard's GeofencingSettingsUI.aspx saved it. */
	public final Map<Long, String> geofences = new ConcurrentHashMap<Long, String>();

	public Account(String email) {
		this.email = email;
		flags.put("isDashboardEnabled", "true");
	}
}
