package com.TalbeMex.file2ftp;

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
 * File picker rooted at the external storage (/sdcard). It returns the chosen file's absolute
 * path in the "file_path" extra with RESULT_OK.
 */
public class BrowseMedia extends ListActivity{
	private final String TAG = "BrowseMedia";
	private ArrayList<String> listFileNames = null;
	private ArrayList<String> listFilePaths = null;
	private ImageButton btnUp = null;
	private ImageButton btnClose = null;
	private TextView txtPath = null;
	
	// The external storage folder, which /sdcard names on a device.
	private final String root = Environment.getExternalStorageDirectory().getPath();
	//path of file to be attached
	private String parent = root;
	private String path = parent;
	
	MyListener listener = null;
	
	SharedPreferences sharedPref = null;
	SharedPreferences.Editor editor = null;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.d(TAG,"onCreate() "+ parent);
		setContentView(R.layout.browse_media);
		
		btnUp = (ImageButton) findViewById(R.id.go_up);
		btnClose = (ImageButton) findViewById(R.id.close);
		txtPath = (TextView) findViewById(R.id.parent_directory);
		listener = new MyListener();
		btnUp.setOnClickListener(listener);
		btnClose.setOnClickListener(listener);
		//check if external media is available
		boolean mediaAvailable = checkExternalMedia();
		if(mediaAvailable){
			// If media is not mounted read-write, nothing is listed and listFilePaths stays null.
			getFiles(new File(parent).listFiles());
		}
		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.d(TAG, "onListItemClick()-----");
		// ArrayAdapter uses the position as the item id, so id indexes listFilePaths directly.
		int selectedRow = (int) id;
		File file = new File(listFilePaths.get(selectedRow));
		Log.d(TAG , "file = " + file.getAbsolutePath() + " , " 
				+ ( (file.isDirectory() ) ? "is a directory." : "not a directory" )
		);
		
		//selected file is the file to be attached
		path = file.getAbsolutePath();
		
		if( file.isDirectory() ){
			Log.d(TAG , "onListItemClick()-----if(file.isDirectory() enters" );
			//getting the parent path for browse file list
			parent =  listFilePaths.get(selectedRow);
			getFiles(file.listFiles());
			Log.d(TAG, "onListItemClick()-----if(file.isDirectory() ends");
		} else {
			//user has selected the file , so return to caller
			okClick();// path variable contain the selected file to be attached
		}
	}
	
	@Override
	public void onBackPressed() {
		// At the root, Back leaves the picker. Elsewhere it lists parent, which already holds the
		// directory above the one shown.
		if(txtPath.getText().equals(root)){
			super.onBackPressed();
		} else {
			getFiles(new File(parent).listFiles());
		}
	}
	
	//method to list the files present in the specified directory
	private void getFiles(File[] files){
		// txtPath shows the directory being listed. After this method, parent holds that
		// directory's parent, which is what Go Up and Back list next. For example, listing
		// /sdcard/DCIM leaves parent at /sdcard.
		txtPath.setText(parent);
		//pointing the path one level up
		if(!parent.equals(root)){
			//enable the go up button
			btnUp.setEnabled(true);
			//calculating parent path
			int i = parent.lastIndexOf("/");
			parent = parent.substring( 0 , i);
			// A top-level path such as "/x" cuts to an empty string, so it falls back to the root.
			if (parent.equals("")){
				parent = root;
			}
		} else {
			btnUp.setEnabled(false);
		}
		listFileNames = new ArrayList<String>();
		listFilePaths = new ArrayList<String>();
		// listFiles returns null for unreadable directories. An empty list is shown in that case.
		if(files != null){
			for(File file : files){
				listFileNames.add( file.getName() );
				listFilePaths.add(file.getPath());
			}
		} else {
			Log.d(TAG , "files object in getFiles(File[] files)is null ");
		}
		FileListViewAdapter fileList = new FileListViewAdapter(this, R.layout.browse_filelist, listFileNames);
		setListAdapter(fileList);
	}
	
	private class MyListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch( v.getId() ){
			case R.id.go_up:
				getFiles(new File(parent).listFiles());
				break;
			case R.id.close:
				//close the activity
				finish();
				break;
			}
		}
	}
	
	private class FileListViewAdapter extends ArrayAdapter{
		ArrayList<String> items = null;
		FileListViewAdapter(Context ctxt, int resource, ArrayList<String> items){
			super(ctxt, resource, items);
			this.items = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated every time and convertView is never reused. Only directories
			// get an explicit icon.
			RelativeLayout list_item = (RelativeLayout) LayoutInflater.from(BrowseMedia.this).inflate(R.layout.list_row, null);
			 TextView fileName = (TextView) list_item.findViewById(R.id.name);
			 fileName.setText(items.get(position));
			 ImageView fileIcon = (ImageView) list_item.findViewById(R.id.icon);
			 // listFileNames and listFilePaths are filled together, so the same position refers to
			 // the same file.
			 File file = new File(listFilePaths.get(position));
			 if(file.isDirectory()){
				 fileIcon.setImageResource(R.drawable.folder_icon);
			 }
			 
			return list_item;
		}
	}//end of the FileListViewAdapter class -----
	
	//method check SD Card is available or not
	private boolean checkExternalMedia(){
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // Can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Can't read or write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        Log.d(TAG,"external storage available ? " + mExternalStorageAvailable);
        Log.d(TAG,"external storage writable ? " + mExternalStorageWriteable );
        // Read-only media counts as unavailable. Only a read-write mount returns true.
        return (mExternalStorageAvailable && mExternalStorageWriteable);
	}
	
	//method to return the picked file path to the caller
	private void okClick(){
		Log.d(TAG,"OK clicked , path " + path);
			Intent intent = new Intent();
			// The "file_path" key is the one FileFtpHome reads in onActivityResult.
			intent.putExtra("file_path", path);
	    	setResult(RESULT_OK, intent);
	    	finish();
	}
} //end of the class
