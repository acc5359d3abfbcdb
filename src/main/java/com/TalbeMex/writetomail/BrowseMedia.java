/*
 * Browses the external storage tree as a list, starting at its root. getFiles shows the folder
 * held in parent and refills the name and path lists, which the adapter and click handler index by
 * position. It then moves parent one level up, so the Up button, Back and the next such getFiles
 * call list that upper folder. Tapping a folder lists it, and tapping a file returns it through
 * okClick. The list is only filled when storage is mounted read-write.
 */
package com.TalbeMex.writetomail;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalbeMex.locationtracker.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists files under the external storage (/sdcard). Picking a file returns its absolute path as
 * the "file_path" extra with RESULT_OK.
 */
public class BrowseMedia extends ListActivity {

	private final String TAG = "BrowseMedia";
	/**
	 * listFileNames and listFilePaths are filled together, so index i in both is the same file,
	 * and both match list position i.
	 */
	private ArrayList<String> listFileNames = null;
	private ArrayList<String> listFilePaths = null;
	private ImageButton btnUp = null;	
	private ImageButton btnClose = null;
	private TextView txtPath = null;
	// The external storage folder, which /sdcard names on a device.
	private final String root = Environment.getExternalStorageDirectory().getPath();
	private String parent = root;
	/**
	 * Overwritten with the tapped file's absolute path before okClick reads it.
	 */
	private String path = "/sdcard";
	MyListener listener = null;
	
	SharedPreferences sharedPref = null;
	SharedPreferences.Editor editor = null;
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.d(TAG,"onCreate()"+" "+parent);
		
			setContentView(R.layout.browse_media);
			btnUp = (ImageButton)findViewById(R.id.go_up);
			btnClose = (ImageButton)findViewById(R.id.close);
			txtPath = (TextView)findViewById(R.id.parent_directory);
			
			listener = new MyListener();
			btnUp.setOnClickListener(listener);
			btnClose.setOnClickListener(listener);
			
			boolean mediaAvailable = checkExternalMedia();
			if(mediaAvailable){
				getFiles(new File(parent).listFiles());				
			}
	}
	
	

	protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.d(TAG, "onListItemClick()-----");
		// ArrayAdapter's item id is the row position, so it indexes listFilePaths directly.
		int selectedRow = (int)id;
		File file = new File(listFilePaths.get(selectedRow));
		Log.d(TAG, "file = " + file.getAbsolutePath()+" , "+(file.isDirectory() ? "is a directory." : "not "+"a directory"));
		path = file.getAbsolutePath();
		if(file.isDirectory()){
			Log.d(TAG, "onListItemClick()-----if(file.isDirectory() enters");
			parent = listFilePaths.get(selectedRow);
			getFiles(file.listFiles());
			Log.d(TAG, "onListItemClick()-----if(file.isDirectory() ends");
		}
		else{
			okClick();
		}
	}	
	@Override
	public void onBackPressed() {
		// Back leaves the screen only when the shown path is the root; otherwise it lists parent,
		// which getFiles has already moved one level above the shown folder.
		if(txtPath.getText().equals(root)){
			super.onBackPressed();
		}
		else{
			getFiles(new File(parent).listFiles());
		}
	}

	/**
	 * txtPath is set before parent changes, so it shows the folder being listed, not the one the
	 * Up button will open.
	 */
	private void getFiles(File[] files) {
		int i=0;
		txtPath.setText(parent);
		if(!parent.equals(root)){
			btnUp.setEnabled(true);
			// For example, showing "/sdcard/DCIM/Camera" leaves parent as "/sdcard/DCIM". A result
			// of "" from a top-level path is reset to root.
			int lastSlash = parent.lastIndexOf("/");
			parent = parent.substring(0, lastSlash);
			if(parent.equals("")){
				parent = root;
			}
		}else{
			btnUp.setEnabled(false);
		}
		listFileNames = new ArrayList<String>();
		listFilePaths = new ArrayList<String>();
		// listFiles gives null for an unreadable path or a non-directory, which leaves the list
		// empty.
		if(files != null){
			int length = files.length;			
			for (; i < length; i++) {
				File file = files[i];
				listFileNames.add(file.getName());
				listFilePaths.add(file.getPath());
			}
		}
		else{
			Log.d(TAG,"files object in getFiles(File[] files)is null ");
		}
		FileListViewAdapter fileList = new FileListViewAdapter(BrowseMedia.this,R.layout.browse_filelist,listFileNames);
		setListAdapter(fileList);
	}
	
	private boolean checkExternalMedia(){
	    boolean mExternalStorageAvailable = false;
	    boolean mExternalStorageWriteable = false;
	    String state = Environment.getExternalStorageState();

	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	    	mExternalStorageAvailable = mExternalStorageWriteable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	    	// A read-only mount counts as available but not writable, so the method returns false
	    	// and nothing is listed.
	    	mExternalStorageAvailable = true;
	    	mExternalStorageWriteable = false;
	    } else {
	    	// Something else is wrong. It may be one of many other states, but all we need
	    	//  to know is we can neither read nor write
	    	mExternalStorageAvailable = mExternalStorageWriteable = false;
	    }

	    Log.d(TAG,"external storage available ? "+mExternalStorageAvailable);
	    Log.d(TAG,"external storage writable ? "+mExternalStorageWriteable);
	    
	    return mExternalStorageAvailable && mExternalStorageWriteable;
	}
	
	private class FileListViewAdapter extends ArrayAdapter{
		
		ArrayList<String> items = null;
		 
		FileListViewAdapter(Context ctxt,int resource, ArrayList<String> items) {
	    	super(ctxt, resource, items);
	    	this.items = items;
	      }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, and its name comes from items at this
			// position.
			View list_item = LayoutInflater.from(BrowseMedia.this).inflate(R.layout.list_row, null);
			RelativeLayout row = (RelativeLayout)list_item;
			TextView fileName = (TextView)row.findViewById(R.id.name);
			fileName.setText(items.get(position));
			ImageView fileIcon = (ImageView)row.findViewById(R.id.icon);
			// The icon is chosen from listFilePaths at the same position, so items and
			// listFilePaths must stay in step; plain files keep the layout's default icon.
			File file = new File(listFilePaths.get(position));
			if(file.isDirectory()){
				fileIcon.setImageResource(R.drawable.folder_icon);
			}
			return row;
		}
	}
	
	private void okClick(){
		Log.d(TAG, "OK clicked , path "+path);
		Intent intent = new Intent();
		// The returned path is absolute, taken from the tapped file.
		intent.putExtra("file_path",path);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private class MyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {			
			int id = v.getId();
			switch(id){
			case R.id.go_up:
				// Since parent already names the folder above the one shown, Up lists that folder
				// and getFiles moves parent up one more level.
				getFiles(new File(parent).listFiles());
				break;
			case R.id.close:
				finish();
			}
		}
	}
}
