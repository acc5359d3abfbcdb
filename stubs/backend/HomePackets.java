/*
 * Part of the backend stand-in (see BackendServer): the home screen's packet and the dashboard pages.
 *
 * GPL (get phone list, MainActivity on an admin phone):
 *   "WZ" "GPL" | phone int64 | length uint16 | email (1-byte length + ASCII). No timestamp.
 *   Reply: <PhoneList>p1$p2$...</PhoneList> with the phones of the account (found by the email, else
 *   by the sender's phone) other than its admin (first) phone, or <PhoneList>No_Device</PhoneList>
 *   when there are none.
 *
 * Dashboard pages (DashBoard POSTs username=..&password=..&userphone=..&pagename=.. to website_url):
 *   Dashboard.aspx             the entry page that website_url names: answers the page named by pagename.
 *   ShareVenueReport.aspx      the trips this phone posted (Account.meetingEvents, which TripPackets fills).
 *   GeofencingSettingsUI.aspx  this phone's geofence setting; its form sends radius=<metres> to save it.
 *   login.aspx                 the login page. A user name, password or phone that does not match an
 *                              account is redirected here (DashBoard then says "Current session expired.").
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class HomePackets {

	public static void register(final BackendServer server) {
		server.onPacket("GPL", packet -> {
			String email = packet.readString();
			Account account = server.account(email);
			if (account == null)
				account = server.accountOfPhone(packet.phone);
			List<String> others = new ArrayList<String>();
			if (account != null)
				for (Long phone : account.phones.subList(1, account.phones.size()))
					others.add(String.valueOf(phone));
			return "<PhoneList>" + (others.isEmpty() ? "No_Device" : String.join("$", others)) + "</PhoneList>";
		});
		server.onPage("Dashboard.aspx", query -> page(server, query, query.get("pagename")));
		server.onPage("ShareVenueReport.aspx", query -> page(server, query, "ShareVenueReport.aspx"));
		server.onPage("GeofencingSettingsUI.aspx", query -> page(server, query, "GeofencingSettingsUI.aspx"));
		server.onPage("login.aspx", query -> html("Login",
				"<form action=\"login.aspx\">User name <input name=\"username\"> Password "
						+ "<input name=\"password\" type=\"password\"> <input type=\"submit\" value=\"Log in\"></form>"));
	}

	private static String page(BackendServer server, Map<String, String> query, String pageName) {
		Account account = server.account(query.get("username"));
		long phone;
		try {
			phone = Long.parseLong(query.get("userphone"));
		} catch (RuntimeException e) {
			phone = 0;
		}
		if (account == null || !account.password.equals(query.get("password")) || !account.phones.contains(phone))
			return BackendServer.redirect("login.aspx?ReturnUrl=" + pageName);
		if ("ShareVenueReport.aspx".equals(pageName))
			return tripReport(account, phone);
		if ("GeofencingSettingsUI.aspx".equals(pageName))
			return geofence(account, phone, query);
		return null;
	}

	private static String tripReport(Account account, long phone) {
		// Phones send their local time as ms (UTC + zone offset), so it is shown as is.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuilder rows = new StringBuilder();
		for (Account.MeetingEvent event : account.meetingEvents)
			if (event.phone == phone)
				rows.append("<tr><td>").append(event.meetingId).append("</td><td>")
						.append(event.type == 1 ? "Start" : "Stop").append("</td><td>")
						.append(format.format(new Date(event.time))).append("</td><td>")
						.append(event.latitude).append(", ").append(event.longitude).append("</td></tr>");
		return html("Trips of " + phone, rows.length() == 0 ? "<p>No trips.</p>"
				: "<table><tr><th>Route id</th><th>Event</th><th>Time</th><th>Location</th></tr>" + rows + "</table>");
	}

	private static String geofence(Account account, long phone, Map<String, String> query) {
		String radius = query.get("radius");
		if (radius != null && radius.trim().matches("\\d{1,3}"))
			account.geofences.put(phone, radius.trim());
		String current = account.geofences.get(phone);
		StringBuilder hidden = new StringBuilder();
		for (String name : new String[] { "username", "password", "userphone", "pagename" })
			if (query.get(name) != null)
				hidden.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
						.append(query.get(name)).append("\">");
		return html("Geofence of " + phone,
				"<p>" + (current == null ? "No geofence set." : "Geofence radius: " + current + " m") + "</p>"
						+ "<form method=\"post\">" + hidden + "Radius (m) <input name=\"radius\"> <input type=\"submit\" value=\"Save\"></form>");
	}

	private static String html(String title, String body) {
		return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}
}
