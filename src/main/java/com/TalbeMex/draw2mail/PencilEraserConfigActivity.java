/*
 * Lets the user choose pencil and eraser thicknesses with two seek bars, preview each on a small
 * Paper pad, and keep both values in the shared preferences. onCreate builds the pads and wires up
 * the bars. onResume loads the stored values into the fields, bars and previews, and onPause
 * writes the fields back. The two int fields are the state shared by the listeners and the save
 * step, and a stored thickness is always the bar progress plus one.
 */
package com.TalbeMex.draw2mail;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.Utility;
import com.TalbeMex.scratchpad.Paper;

public class PencilEraserConfigActivity extends Activity {
	
	private SeekBar sbPencilStrokeThickness;
	private SeekBar sbEraserThickness;
	Paper pencilSP , eraserSP;
	private int pencilThickness;
	private int eraserThickness;
	SharedPreferences mySharedPreferences;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pencil_eraser_config);

        mySharedPreferences = getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);
    	
        LinearLayout pencilPadHolder = (LinearLayout)this.findViewById(R.id.pencilPadHolder);
		 pencilSP = new Paper(this, 200, 50, null);
		pencilPadHolder.addView(pencilSP);
		
		LinearLayout eraserPadHolder = (LinearLayout)this.findViewById(R.id.eraserPadHolder);
		 eraserSP = new Paper(this, 200, 50, null, "#000000", "#ffffff");
		eraserPadHolder.addView(eraserSP);
		
		sbPencilStrokeThickness = (SeekBar) this.findViewById(R.id.sbPencilThickness);
		sbEraserThickness = (SeekBar) this.findViewById(R.id.sbEraserThickness);
		
		// Progress runs from 0 to 10 for the pencil and from 0 to 15 for the eraser, so with the
		// +1 offset the thicknesses span 1 to 11 and 1 to 16.
		sbPencilStrokeThickness.setMax(10);
		sbEraserThickness.setMax(15);
		
		sbPencilStrokeThickness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Only drags by the user change the field, because setProgress in onResume reports
				// fromUser as false. For example, progress 4 gives a thickness of 5, previewed as
				// a line.
				if (fromUser) {
					Log.i("Draw2Mail", "seek bar:" + progress);
					pencilThickness = progress + 1;
					pencilSP.drawSampleLine(pencilThickness);

				}
			}

		});
		
		sbEraserThickness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				if (fromUser) {
					Log.i("Draw2Mail", "eraser seek bar:" + progress);
					eraserThickness = progress + 1;
					// The eraser preview is drawn at the thickness plus Utility.ERASER_MARGIN, but
					// only the bare thickness is kept in the field and saved.
					eraserSP.drawSamplePoint(eraserThickness + Utility.ERASER_MARGIN);
				}
			}

		});
        
        String testDeviceId=getResources().getString(R.string.testDeviceId);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Loading here rather than in onCreate refreshes the fields, bars and previews each time
		// the screen comes back to the front.
		pencilThickness = Utility.getPencilStrokeThickness(mySharedPreferences);
		eraserThickness = Utility.getEraserStrokeThickness(mySharedPreferences);

		Log.i("Draw2Mail","pen:" + pencilThickness + " eraser:" + eraserThickness);
		
		// Setting progress in code reports fromUser as false, so the listeners do not overwrite
		// the loaded thickness fields. The stored thickness is progress + 1.
		sbPencilStrokeThickness.setProgress(pencilThickness - 1);
		sbEraserThickness.setProgress(eraserThickness - 1);
		pencilSP.drawSampleLine(pencilThickness);
		eraserSP.drawSamplePoint(eraserThickness + Utility.ERASER_MARGIN);
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		Log.i("Draw2Mail","Saved: pen:" + pencilThickness + " eraser:" + eraserThickness);
		
		// This saves whatever the fields hold, whether a drag changed them or onResume just loaded
		// them, so leaving without touching a bar writes the same values back.
		Utility.setPencilStrokethickness(pencilThickness,mySharedPreferences);
		Utility.setEraserStrokethickness(eraserThickness,mySharedPreferences);
	}
}
