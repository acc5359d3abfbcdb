/*
 * The callback a hosted fragment uses to tell its activity to close.
 */
package com.TalbeMex.WhizPSM.actionbar;

/**
 * Implemented by the activity that hosts PanicSettingFragment: Save and Cancel both tell it that
 * the fragment is done.
 */
public interface OnFragmentItemListener {
	void onCancelClicked();
}
