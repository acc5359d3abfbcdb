/*
 * Part of the backend stand-in (see BackendServer): the phone-configuration packet of the log and
 * panic settings.
 *
 * SPC (Send Phone Configuration; built by PacketizeAndPostSendPhoneConfiguration, sent by
 * CWhizService when a settings screen broadcasts WhizPSM_action_upload_config_settings):
 *   "WZ" "SPC" | phone int64 | length uint16 | timestamp int64 | then one byte 0/1 each:
 *   panic, audio, call [when 1: string, the ';'-joined call numbers], SMS [when 1: string, the
 *   ';'-joined SMS numbers], email [when 1: string, the address], video, position log,
 *   contact log, call log, battery log, network log, visible to all.
 *   Reply: <RESPONSE>1</RESPONSE>. The stand-in keeps the last configuration of each phone.
 */
package backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SettingsPackets {

	/** One phone's configuration as its last SPC packet carried it. */
	public static class PhoneConfiguration {
		public boolean panic, audio, call, sms, email, video;
		public boolean positionLog, contactLog, callLog, batteryLog, networkLog, visibleToAll;
		public String callNumbers = "", smsNumbers = "", emailAddress = "";
	}

	/** By phone number. */
	public static final Map<Long, PhoneConfiguration> configurations = new ConcurrentHashMap<Long, PhoneConfiguration>();

	public static void register(BackendServer server) {
		server.onPacket("SPC", SettingsPackets::sendPhoneConfiguration);
	}

	static String sendPhoneConfiguration(Packet packet) {
		packet.readLong();
		PhoneConfiguration c = new PhoneConfiguration();
		c.panic = packet.readByte() == 1;
		c.audio = packet.readByte() == 1;
		if (c.call = packet.readByte() == 1)
			c.callNumbers = packet.readString();
		if (c.sms = packet.readByte() == 1)
			c.smsNumbers = packet.readString();
		if (c.email = packet.readByte() == 1)
			c.emailAddress = packet.readString();
		c.video = packet.readByte() == 1;
		c.positionLog = packet.readByte() == 1;
		c.contactLog = packet.readByte() == 1;
		c.callLog = packet.readByte() == 1;
		c.batteryLog = packet.readByte() == 1;
		c.networkLog = packet.readByte() == 1;
		c.visibleToAll = packet.readByte() == 1;
		configurations.put(packet.phone, c);
		return "<RESPONSE>1</RESPONSE>";
	}
}
