/*
 * Hosts one of two fragments, chosen by an intent extra, and finishes when the fragment reports it
 * is done.
 */
package com.TalbeMex.WhizPSM.actionbar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.TalbeMex.quickcommunicationpro.QcpService;

/**
 * Shows QCPFragment, or PanicSettingFragment when the extra EXTRA_FRAGMENT is FRAGMENT_PANIC; the
 * panic fragment's Save and Cancel close it.
 */
public class FragmentHostActivity extends FragmentActivity implements OnFragmentItemListener {

	public static final String EXTRA_FRAGMENT = "fragment";
	public static final String FRAGMENT_QCP = "qcp";
	public static final String FRAGMENT_PANIC = "panic";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean panic = FRAGMENT_PANIC.equals(getIntent().getStringExtra(EXTRA_FRAGMENT));
		if (!panic) {
			// QCPFragment's trip switch only broadcasts; QcpService records the trip, as MainActivity starts it.
			startService(new Intent(this, QcpService.class));
		}
		// After a recreation the fragment manager restores the existing fragment, so adding one
		// only on a fresh start avoids stacking a second copy.
		if (savedInstanceState == null) {
			Fragment fragment = panic ? new PanicSettingFragment() : new QCPFragment();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	public void onCancelClicked() {
		// Both Save and Cancel in the panic fragment end up here and close the screen.
		finish();
	}
}
