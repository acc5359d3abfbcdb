/*
 * Lets an admin pick one phone of the account to delete. It shows the passed array as a plain list
 * and asks for confirmation on a tap. Only a confirmed choice returns a result to the caller;
 * Cancel leaves the list open.
 */
package com.TalbeMex.WhizPSM.actionbar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.TalbeMex.locationtracker.R;

/**
 * Lists the phones of the account (extra "phone_list", from the GPL reply) for an admin phone. The
 * confirmed phone goes back to MainActivity as req_type 1 with "UserPhone", which deletes it.
 */
public class DeletePhoneListActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_phone_list);
		setTitle("Delete Phone");

		// The extra must be present, because ArrayAdapter wraps the array as a list.
		final String[] phoneList = getIntent().getStringArrayExtra("phone_list");
		ListView listView = (ListView) findViewById(R.id.phoneList);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, phoneList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same array the adapter shows, so the tapped row and the
				// phone returned always match.
				confirmDelete(phoneList[position]);
			}
		});
	}

	private void confirmDelete(final String phone) {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_delete)
				.setTitle("Delete Phone")
				.setMessage("Are you sure to delete " + phone + " from account?")
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent();
						intent.putExtra("req_type", 1);
						intent.putExtra("UserPhone", phone);
						// RESULT_OK is set only from the OK button, so backing out returns no
						// result and deletes nothing.
						setResult(RESULT_OK, intent);
						finish();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
