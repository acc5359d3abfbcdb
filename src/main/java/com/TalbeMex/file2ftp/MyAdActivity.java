/*
 * Uploads a list of files over FTP on a worker thread and reports progress to the UI thread
 * through message codes. SendFTP resolves the host, logs in, switches to passive binary mode,
 * stores each file, and then sends a single result code. The handler turns that code into text, or
 * finishes the screen on success. The FTP settings are read from the shared settings once in
 * onCreate.
 */
package com.TalbeMex.file2ftp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.MailSettings;
import com.TalbeMex.quickcommunicationpro.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Sending screen of FileFtpHome: uploads the ticked files (extra MAIL_FILEPATH) to the FTP server
 * of the settings, the way the draw2mail and voice2mail senders do, and shows the result codes
 * 101 to 106. The picked files stay on the phone.
 */
public class MyAdActivity extends Activity {

	final String TAG = "File2Ftp-Send";
	private MailSettings mailSettings;
	private ArrayList<String> mListFileToSend;
	private Handler mProgressHandler;
	private ProgressBar progressBar;
	private TextView textMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sending);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		textMessage = (TextView) findViewById(R.id.txtMsg);

		mailSettings = new MailSettings();
		Utility.getMailSettings(mailSettings, getSharedPreferences(
				Utility.QUICK_MESSAGE_PRO_PREF, Activity.MODE_PRIVATE));
		mListFileToSend = getIntent().getStringArrayListExtra(Utility.MAIL_FILEPATH);
		final String strSendBy = getIntent().getStringExtra(Utility.SEND_BY);

		// Created in onCreate on the main thread, so the worker thread's messages are handled on
		// the UI thread and can touch the views.
		mProgressHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int n = mListFileToSend.size();
				// For example, one file gives "1 file" while zero or three give "0 files" and "3
				// files".
				String files = n + ((n < 2) ? " file" : " files");
				switch (msg.what) {
				case Utility.SEND_FTP_FILE:
					textMessage.setText("Sending " + files + "...");
					return;
				case Utility.FTP_SENT_SUCCESSFUL:
					// FileFtpHome.onResume empties its list and closes when it sees the flag.
					Utility.clearFtpFileList = true;
					Toast.makeText(MyAdActivity.this, files + " sent successfully.", Toast.LENGTH_SHORT).show();
					finish();
					return;
				case Utility.FTP_SENT_FAILED:
					textMessage.setText("File not sent!");
					break;
				case Utility.FTP_SERVER_NOT_FOUND:
					textMessage.setText("FTP Server not found, Please check FTP Settings!");
					break;
				case Utility.FTP_COULD_NOT_CONNECT:
					textMessage.setText("Unable to connect with FTP Server, please verify FTP settings.");
					break;
				case Utility.FTP_AUTHENTICATION_FAILURE:
					textMessage.setText("FTP Server authentication failed! please verify FTP credentials.");
					break;
				case Utility.FTP_FOLDER_NOT_FOUND:
					textMessage.setText("Folder '" + mailSettings.ftpFolderName + "' not found on FTP server, please verify FTP Settings.");
					break;
				}
				// Only the failure codes reach this line. The start and success cases return
				// above, so the bar keeps spinning during the upload.
				progressBar.setVisibility(View.INVISIBLE);
			}
		};

		// Network work cannot run on the main thread. Any other SEND_BY value starts nothing and
		// leaves the screen as it is.
		new Thread(new Runnable() {
			public void run() {
				if (Utility.SEND_BY_FTP.equals(strSendBy)) {
					SendFTP();
				}
			}
		}).start();
	}

	public void SendFTP() {
		mProgressHandler.sendEmptyMessage(Utility.SEND_FTP_FILE);
		try {
			InetAddress inetAddress;
			try {
				// The host is resolved separately so that an unknown name gets its own code before
				// any connection is tried.
				inetAddress = InetAddress.getByName(mailSettings.ftpServerName);
			} catch (UnknownHostException e) {
				Log.i(TAG, "Unknown host exception.");
				mProgressHandler.sendEmptyMessage(Utility.FTP_SERVER_NOT_FOUND);
				return;
			}

			FTPClient con = new FTPClient();
			con.connect(inetAddress);
			boolean loginSuccess = con.login(mailSettings.ftpUserId, mailSettings.ftpUserPwd);
			Log.i(TAG, "Login success " + loginSuccess);
			if (!loginSuccess) {
				con.disconnect();
				mProgressHandler.sendEmptyMessage(Utility.FTP_AUTHENTICATION_FAILURE);
				return;
			}
			// Passive mode has the client open the data connection, and binary type keeps the file
			// bytes unchanged.
			con.enterLocalPassiveMode();
			con.setFileType(FTP.BINARY_FILE_TYPE);

			// An empty folder name stores into the login directory; "up" turns "a.txt" into
			// "up/a.txt". Every file must be stored for the upload to count as done.
			String folderName = mailSettings.ftpFolderName.equals("") ? "" : mailSettings.ftpFolderName + "/";
			boolean ftpSent = true;
			for (String filepath : mListFileToSend) {
				File file = new File(filepath);
				FileInputStream srcFileStream = new FileInputStream(file);
				boolean stored;
				try {
					stored = con.storeFile(folderName + file.getName(), srcFileStream);
				} finally {
					srcFileStream.close();
				}
				Log.i(TAG, "Ftp..." + file.getName() + " sent " + stored);
				// A single failed store marks the whole upload as failed, but the remaining files
				// are still tried.
				ftpSent = ftpSent && stored;
			}
			con.logout();
			con.disconnect();
			// A failed store is reported as a missing folder, because storeFile returning false is
			// the case of an unknown target path.
			mProgressHandler.sendEmptyMessage(ftpSent ? Utility.FTP_SENT_SUCCESSFUL : Utility.FTP_FOLDER_NOT_FOUND);
		} catch (SocketException e) {
			Log.i(TAG, "Socket Exception");
			mProgressHandler.sendEmptyMessage(Utility.FTP_COULD_NOT_CONNECT);
			e.printStackTrace();
		} catch (IOException e) {
			Log.i(TAG, "IOException");
			mProgressHandler.sendEmptyMessage(Utility.FTP_SENT_FAILED);
			e.printStackTrace();
		}
	}
}
