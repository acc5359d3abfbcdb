/*
 * Wraps one MediaRecorder session that writes microphone audio to a file descriptor. Calls must go
 * start, then stop. stopRecording also cleans up after a failed start, so each instance records
 * one file at a time.
 */
package com.TalbeMex.audiorecorder;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone into one file with MediaRecorder (AAC in MPEG-4).
 */
public class WhizAudioRecorder {

	private MediaRecorder recorder;
	private FileOutputStream outStream;

	/**
	 * Answers false, with nothing left open, when the file cannot be created or the recorder
	 * cannot start.
	 */
	public boolean startRecording(String path) {
		try {
			outStream = new FileOutputStream(path);
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// The recorder writes through the stream's descriptor, so outStream must stay open
			// until stopRecording closes it after the recorder.
			recorder.setOutputFile(outStream.getFD());
			recorder.prepare();
			recorder.start();
			return true;
		} catch (Exception e) {
			Log.w("WhizAudioRecorder", "Unable to record into " + path, e);
			// Releases whatever was opened before the failure, so a failed start leaves no
			// recorder or file handle behind.
			stopRecording();
			return false;
		}
	}

	/** Safe to call more than once, and when nothing was started. */
	public void stopRecording() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stop() throws when the recorder never started or got no data.
			}
			// release runs even when stop threw, so the native recorder is always freed.
			recorder.release();
			recorder = null;
		}
		if (outStream != null) {
			try {
				outStream.close();
			} catch (IOException e) {
			}
			outStream = null;
		}
	}
}
