/*
 * Checks that CWhizHelp hides a help section once every item in it is locked by the visibility
 * flags, and keeps showing sections with something left.
 */
package com.TalbeMex.WhizPSM.Contents;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.locationtracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CWhizHelpTest {

	@Test
	public void showsOnlySectionsWithSomethingLeftVisible() {
		// Every device log and the panic settings locked; of the location items only the position log.
		CUtility.mySharedPreferences.edit().putBoolean(CUtility.isCallLogVisible, true)
				.putBoolean(CUtility.isContectLogVisible, true).putBoolean(CUtility.isNetworkLogVisible, true)
				.putBoolean(CUtility.isBatteryLogVisible, true).putBoolean(CUtility.isPanicSettingLogVisible, true)
				.putBoolean(CUtility.isPositionLogVisible, true).commit();
		CWhizHelp help = Robolectric.setupActivity(CWhizHelp.class);
		// Call, contact, network and battery logs are all locked, so the device section goes. The
		// panic lock removes the emergency section.
		assertEquals(View.GONE, help.findViewById(R.id.linDevice).getVisibility());
		assertEquals(View.GONE, help.findViewById(R.id.linEmergency).getVisibility());
		// Location stays because only its position log is locked. The admin and map sections have
		// no locks set.
		assertEquals(View.VISIBLE, help.findViewById(R.id.linLocation).getVisibility());
		assertEquals(View.VISIBLE, help.findViewById(R.id.linAdmin).getVisibility());
		assertEquals(View.VISIBLE, help.findViewById(R.id.linMap).getVisibility());
	}
}
