/*
 * Part of the backend stand-in (see BackendServer): registration, activation, login and the
 * account tools of the login screen. Every packet starts "WZ" + code + the sender's phone (int64)
 * + total length (uint16) + timestamp (int64); strings are a 1-byte length + ASCII.
 *
 * GVS (server look-up, Choice): no fields. Reply <SERVER_NAME>localhost</SERVER_NAME>: this stand-in
 *   keeps every account itself.
 * CNU (registration, Choice): type (1 byte: 1 new account, 2 this phone added to an account) | email |
 *   first name | last name | country. Reply <RESPONSE>n</RESPONSE>: 2 the email is not valid (new
 *   account) or not registered (added phone), 1 a new account's email is already registered, 3 the
 *   phone is already registered, 7 the account already has MAX_PHONES phones, 4 new account created
 *   (this phone is its admin phone), 5 phone added. Each new phone gets an activation link, which the
 *   stand-in prints (the real server mails it):
 * Activate.aspx?key=... (the activation link page): marks the phone and its account active. An
 *   account gets its password here: the registration has no password field, and the code's texts
 *   say the server mails it ("An email has been sent to registered email id with instructions to
 *   activate", "Please check your email for new password"), so the page, standing in for that mail,
 *   shows the user name (the account's email) and the password, generated on the first activation.
 * GAS (activation poll, CWhizService): no fields. Reply <RESPONSE>1</RESPONSE><FLAGS>...</FLAGS>
 *   once the phone is active, else <RESPONSE>0</RESPONSE>.
 * VLG (login): user | password | dashboard URL type. Reply <RESPONSE>n</RESPONSE><URL>dashboard
 *   address</URL><FLAGS>...</FLAGS>: 0 accepted; 3 refused (wrong user or password, phone not in the
 *   account or not active, or the account's flag ACCOUNT_EXPIRE or multiple_login is set).
 *   FLAGS is key=value;... of the account's flags (Account.flags: isDashboardEnabled, the is*Visible
 *   locks, ACCOUNT_EXPIRE, multiple_login, dashboard_url_type, ...), which the app stores.
 * GSU (dashboard address, settings-out mode): url type (1 byte). Reply
 *   <CONFIG_START>URL_http://localhost/Dashboard.aspx$Password_<password><CONFIG_STOP>, or
 *   <CONFIG_START>failure<CONFIG_STOP> for a phone no account holds.
 * RFP (forgot password): email. Reply <RESPONSE>n</RESPONSE>: 2 not registered, 3 not activated,
 *   4 the email's account does not hold this phone, 1 a new password was made and "mailed" (printed).
 * CAP (change password): user | old password | new password. Reply <RESPONSE>n</RESPONSE>: 2 the
 *   user is not registered, 0 the old password is wrong, 1 changed.
 * DPA (delete phone): phone to delete (int64). Reply <RESPONSE>n</RESPONSE>: 0 the sender is in no
 *   account, 3 the phone is registered nowhere, 4 it is in another account, 2 it is the admin phone,
 *   1 deleted (the phone is removed at once; the real server waits for the admin's confirmation).
 * DAR (delete account): user | password. Reply <RESPONSE>n</RESPONSE>: 0 wrong user or password (or
 *   the sender is not in that account), 4 the sender is not the admin phone, 2 the account still has
 *   other phones, 1 deleted (the account is removed at once).
 */
package backend;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

public class AccountPackets {

	static final int MAX_PHONES = 5;

	public static void register(final BackendServer server) {
		server.onPacket("GVS", packet -> "<SERVER_NAME>localhost</SERVER_NAME>");
		server.onPacket("CNU", packet -> registration(server, packet));
		server.onPage("Activate.aspx", query -> activate(server, query.get("key")));
		server.onPacket("GAS", packet -> {
			Account account = server.accountOfPhone(packet.phone);
			return account != null && account.activePhones.contains(packet.phone)
					? "<RESPONSE>1</RESPONSE>" + flags(account) : "<RESPONSE>0</RESPONSE>";
		});
		server.onPacket("VLG", packet -> {
			packet.readLong();
			Account account = server.account(packet.readString());
			boolean ok = account != null && account.password.length() > 0 && account.password.equals(packet.readString())
					&& account.activePhones.contains(packet.phone) && account.phones.contains(packet.phone)
					&& !"true".equals(account.flags.get("ACCOUNT_EXPIRE")) && !"true".equals(account.flags.get("multiple_login"));
			return "<RESPONSE>" + (ok ? 0 : 3) + "</RESPONSE>"
					+ (account == null ? "" : "<URL>" + dashboard() + "</URL>" + flags(account));
		});
		server.onPacket("GSU", packet -> {
			Account account = server.accountOfPhone(packet.phone);
			return "<CONFIG_START>" + (account == null ? "failure"
					: "URL_" + dashboard() + "$Password_" + account.password) + "<CONFIG_STOP>";
		});
		server.onPacket("RFP", packet -> {
			packet.readLong();
			Account account = server.account(packet.readString());
			int status;
			if (account == null)
				status = 2;
			else if (!account.active)
				status = 3;
			else if (!account.phones.contains(packet.phone))
				status = 4;
			else {
				account.password = newPassword();
				System.out.println("[backend] Mail to " + account.email + ": your new password is " + account.password);
				status = 1;
			}
			return response(status);
		});
		server.onPacket("CAP", packet -> {
			packet.readLong();
			Account account = server.account(packet.readString());
			String oldPassword = packet.readString();
			String newPassword = packet.readString();
			if (account == null)
				return response(2);
			if (account.password.length() == 0 || !account.password.equals(oldPassword))
				return response(0);
			account.password = newPassword;
			return response(1);
		});
		server.onPacket("DPA", packet -> {
			packet.readLong();
			long phone = packet.readLong();
			Account account = server.accountOfPhone(packet.phone);
			Account holder = server.accountOfPhone(phone);
			if (account == null)
				return response(0);
			if (holder == null)
				return response(3);
			if (holder != account)
				return response(4);
			if (account.phones.get(0) == phone)
				return response(2);
			account.phones.remove(Long.valueOf(phone));
			account.activePhones.remove(phone);
			account.activationKeys.values().remove(phone);
			return response(1);
		});
		server.onPacket("DAR", packet -> {
			packet.readLong();
			Account account = server.account(packet.readString());
			String password = packet.readString();
			if (account == null || account.password.length() == 0 || !account.password.equals(password)
					|| !account.phones.contains(packet.phone))
				return response(0);
			if (account.phones.get(0) != packet.phone)
				return response(4);
			if (account.phones.size() > 1)
				return response(2);
			server.accounts.remove(account.email.toLowerCase());
			return response(1);
		});
	}

	static String registration(BackendServer server, Packet packet) {
		packet.readLong();
		int type = packet.readByte();
		String email = packet.readString().trim();
		String firstName = packet.readString(), lastName = packet.readString(), country = packet.readString();
		Account account = server.account(email);
		if (type == 1) {
			if (!email.matches("[^@\\s]{2,}@[^@\\s.]+(\\.[^@\\s.]+)+"))
				return response(2);
			if (account != null)
				return response(1);
		} else if (account == null)
			return response(2);
		if (server.accountOfPhone(packet.phone) != null)
			return response(3);
		if (type == 1) {
			account = new Account(email);
			account.firstName = firstName;
			account.lastName = lastName;
			account.country = country;
			account.flags.put("dashboard_url_type", "1");
			server.accounts.put(email.toLowerCase(), account);
		} else if (account.phones.size() >= MAX_PHONES)
			return response(7);
		account.phones.add(packet.phone);
		String key = account.phones.size() == 1 ? account.activationKey : UUID.randomUUID().toString();
		account.activationKeys.put(key, packet.phone);
		System.out.println("[backend] Activation link for " + email + ", phone " + packet.phone + ": "
				+ activationLink(server, packet.phone));
		return response(type == 1 ? 4 : 5);
	}

	/** The activation link of a phone waiting for activation (null when there is none). */
	public static String activationLink(BackendServer server, long phone) {
		Account account = server.accountOfPhone(phone);
		if (account != null)
			for (Map.Entry<String, Long> entry : account.activationKeys.entrySet())
				if (entry.getValue() == phone)
					return "http://localhost/Activate.aspx?key=" + entry.getKey();
		return null;
	}

	static String activate(BackendServer server, String key) {
		Account account = null;
		Long phone = null;
		for (Account each : server.accounts.values())
			if (key != null && (phone = each.activationKeys.remove(key)) != null) {
				account = each;
				break;
			}
		if (account == null)
			return "<html><body><h1>Activation</h1><p>This activation link is not valid.</p></body></html>";
		account.activePhones.add(phone);
		account.active = true;
		if (account.password.length() == 0)
			account.password = newPassword();
		return "<html><body><h1>Activation</h1><p>Phone " + phone + " of account " + account.email
				+ " is active.</p><p>User name: " + account.email + "<br>Password: " + account.password + "</p></body></html>";
	}

	static String flags(Account account) {
		StringBuilder flags = new StringBuilder();
		for (Map.Entry<String, String> flag : account.flags.entrySet())
			flags.append(flags.length() == 0 ? "" : ";").append(flag.getKey()).append('=').append(flag.getValue());
		return "<FLAGS>" + flags + "</FLAGS>";
	}

	static String dashboard() {
		return "http://localhost/Dashboard.aspx";
	}

	static String response(int status) {
		return "<RESPONSE>" + status + "</RESPONSE>";
	}

	static String newPassword() {
		String letters = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		SecureRandom random = new SecureRandom();
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < 8; i++)
			password.append(letters.charAt(random.nextInt(letters.length())));
		return password.toString();
	}
}
