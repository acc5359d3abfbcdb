/*
 * Browses the app's private files directory. parent holds the shown folder relative to that root
 * ("" for the root itself, "a/b" deeper), and path holds the current selection, also relative.
 * Tapping a folder descends into it, tapping a file selects it, and Up climbs one level. OK
 * returns path as "file_path" and saves the folder to reopen (dir_path, absolute) together with
 * parent in the "wimax" preferences, so the next launch resumes in that folder.
 */
package com.TalbeMex.writetomail;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.TalbeMex.locationtracker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BrowsePhone extends ListActivity {

	private final String TAG = "BrowsePhone";
	private File root;
	private List<String> items = null;
	private Button btnUp = null;
	private Button btnOk = null;
	private Button btnCancel = null;
	private TextView txtPath = null;
	private String path = "";
	private String parent = "";
	MyListener listener = null;
	
	SharedPreferences sharedPref = null;
	SharedPreferences.Editor editor = null;
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Every absolute path here is root plus the relative parent or path.
		root = getFilesDir();
		parent = "";
		Log.d(TAG,"root : "+root);
		
		sharedPref = getSharedPreferences("wimax", MODE_PRIVATE);
		editor = sharedPref.edit();
		
			setContentView(R.layout.wimax_locate);
			btnUp = (Button)findViewById(R.id.wimax_log_back);
			btnOk = (Button)findViewById(R.id.wimax_log_ok);
			btnCancel = (Button)findViewById(R.id.wimax_log_cancel);
			txtPath = (TextView)findViewById(R.id.wimax_log_path);
			
			listener = new MyListener();
			btnUp.setOnClickListener(listener);
			btnOk.setOnClickListener(listener);
			btnCancel.setOnClickListener(listener);
			
			// get it from shared preferences
			String dir_path = sharedPref.getString("dir_path", "");
			// parent is restored together with dir_path, so the relative paths built from parent
			// match the folder that gets listed.
			parent = sharedPref.getString("parent", "");
			// The listed directory is the selection until the user picks, as after opening one.
			path = parent;
			Log.d(TAG,"dir_path from prefs. "+dir_path);
			Log.d(TAG,"parent from prefs. "+parent);
			// if it is empty (first time that app is being used) set to root
			if(dir_path.equals("")){
				dir_path = root.toString();
			}
			Log.d(TAG,"Browsing to the location : "+dir_path);			
			getFiles(new File(dir_path).listFiles());
			
	}
	
	

	protected void onListItemClick(ListView l, View v, int position, long id) {
		int selectedRow = (int)id;
		Log.d(TAG, "onListItemClick()-----selected row : " + selectedRow);
		String selectedPath = "";
		// For example, with parent "a" and item "b.txt" the file is root/a/b.txt; at the root the
		// item is joined to root directly.
		if (parent.equals("")) {
			selectedPath = root.toString() + File.separator+ items.get(selectedRow);
		} else {
			selectedPath = root.toString() + File.separator + parent+ File.separator + items.get(selectedRow);
		}
		File file = new File(selectedPath);
		Log.d(TAG, "onListItemClick()-----selected file : " + file.getAbsolutePath());

		if (file.isDirectory()) {
			Log.d(TAG,"selected item : "+ items.get(selectedRow));

			if (parent.equals("")) {
				parent = items.get(selectedRow);
			} else {
				parent = parent + File.separator + items.get(selectedRow);
			}
			Log.d(TAG,"parent : "+parent);
			getFiles(file.listFiles());
			// Opening a folder makes that folder the selection, so OK right after returns the
			// folder itself.
			path = parent;
			Log.d(TAG,path + " is a directory.");
		} 
		else {
			if (parent.equals("")) {
				// Selecting a file leaves parent unchanged, so the same folder stays listed.
				path = file.getName();
			}else{
				path = parent + File.separator + file.getName();
			}
			Log.d(TAG,path + " is not a directory");
		}
		txtPath.setText("Address : "+path);
	}	

	private void okClick() {

		String dir_path = "";

		Log.d(TAG, "OK Button clicked");
		Log.d(TAG, "parent : "+parent);
		// With an empty path dir_path is saved as "", which onCreate treats as the root on the
		// next launch.
		if(!path.equals("")){
			dir_path = root + File.separator + path;
			boolean bFile = new File(dir_path).isFile();
			Log.d(TAG,dir_path+" is a file ? "+bFile);

			if (bFile) {		
				Log.d(TAG,"dir_path before slashing file name : "+ dir_path);
				// For a file the folder holding it is saved: "logs/x.txt" gives root/logs, and
				// "x.txt" with no separator gives the root.
				int lastIndex = path.lastIndexOf(File.separator);
				if(lastIndex != -1){
					dir_path = root + File.separator + path.substring(0, lastIndex);
				}else{
					dir_path = root.toString();
				}
				Log.d(TAG,"dir_path after slashing file name : "+ dir_path);			
			}	
		}

		Log.d(TAG,"dir_path : "+ dir_path);
		editor.putString("dir_path", dir_path);
		editor.putString("parent", parent);
		editor.commit();

		Log.d(TAG,"Selected File/Dir : " + path);

		Intent intent = new Intent();
		// The path is relative to the app's files directory, not absolute.
		intent.putExtra("file_path",path);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void cancelClick(){
		finish();
	}


	private void getFiles(File[] files) {
		// getFiles only enables the Up button; it is enabled as soon as parent is non-empty.
		if (!parent.equals("")) {
			btnUp.setEnabled(true);
		}
		txtPath.setText("Address : "+parent);
		items = new ArrayList<String>();
		if(files != null){
			for (File file : files) {
				items.add(file.getName());
			}
		}
		else{
			Log.d(TAG,"files object in getFiles()is null ");
		}

		ArrayAdapter<String> fileList = new ArrayAdapter<String>(BrowsePhone.this,R.layout.browse_filelist,items);		
		setListAdapter(fileList);
	}

	private class MyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {

			Log.d(TAG,"Button clicked");

			switch (v.getId()) {

			case R.id.wimax_log_back:
				Log.d(TAG,"parent : "+ parent);
				Log.d(TAG,"parent.lastIndexOf(File.seprator) : "+ parent.lastIndexOf(File.separator));

				// At the root, Up just lists the root again.
				if(parent.equals("")){
					Log.d(TAG,"if()...");
					getFiles(root.listFiles());
				}else{
					Log.d(TAG,"else...");
					// Drops the last segment: "a/b" becomes "a", and "a" becomes "".
					int index = parent.lastIndexOf(File.separator);					
					if(index != -1){
						parent = parent.substring(0, index);						
					}
					else{
						parent = "";
					}
					getFiles(new File(root+File.separator+parent).listFiles());
				}
				// Up resets the selection to the folder now listed.
				path = parent;
				txtPath.setText("Address : "+path);
				break;

			case R.id.wimax_log_ok:
				okClick();
				break;

			case R.id.wimax_log_cancel:
				cancelClick();
				break;
			}
		}
	}


}
