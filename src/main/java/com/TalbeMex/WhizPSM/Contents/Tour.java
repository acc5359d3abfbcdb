/*
 * Displays tour text parsed from the help_content XML resource and, on exit, marks the tour as
 * shown and brings Choice forward. onCreate checks the licence agreement flag, reads the
 * "user_reg_submitted" preference into submitted, wires the exit button, and then calls readXml.
 * readXml appends one TextView per text node of the selected section. The submitted flag governs
 * both how much text readXml shows and whether exit continues to Choice.
 */
package com.TalbeMex.WhizPSM.Contents;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalbeMex.WhizPSM.AccountActivation.Choice;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.locationtracker.R;

import org.xmlpull.v1.XmlPullParser;

public class Tour extends ActionBarActivity
{
 private LinearLayout layout ;
 private Button btnExit;
 private boolean submitted = false;
 @Override
 public void onCreate(Bundle savedInstanceState)
 {
	 super.onCreate(savedInstanceState);
	 if(getIntent().getExtras() != null)
	 {
		String title = getIntent().getExtras().getString("title");
		setTitle(title);
	 }
	 // Redirects to Licence when the "i_agree_licence" value saved by Licence.setIAgree is false
	 // or missing.
	 if (!getIAgree())
	{
		Intent nextScreen = new Intent(Tour.this, Licence.class);
		startActivity(nextScreen);
		finish();
	}
	 SharedPreferences prefs = getSharedPreferences(CUtility.WHIZPREF,MODE_PRIVATE) ;
	 submitted =	 prefs.getBoolean("user_reg_submitted", false);
	 setContentView(R.layout.tour);
	 layout = (LinearLayout) findViewById(R.id.layoutTour) ;
	 btnExit = (Button) findViewById(R.id.btnExitTour);
	 btnExit.setOnClickListener(new OnClickListener()
	 {
		
		@Override
		public void onClick(View v) 
		{
			// Only users without a submitted registration get the full_tour_shown flag and Choice.
			// REORDER_TO_FRONT brings an already running Choice to the front of its task instead
			// of stacking a new one. In every case the tour closes.
			if(!submitted)
			{
				 FullTourShown() ;
				 Intent nextScreen = new Intent(Tour.this,Choice.class) ;
				 nextScreen.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) ;
				 startActivity(nextScreen) ;
			}
			finish(); 
		}
	 });
	 	 readXml() ;
 }
 
 public boolean getIAgree()
 {
 	SharedPreferences mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF, 0);
 	return mySharedPreferences.getBoolean("i_agree_licence", false);
 }
 
 public void FullTourShown()
 {
 	SharedPreferences mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF, MODE_PRIVATE);
 	CUtility.SetBooleanPreference("full_tour_shown",true, mySharedPreferences);
 }
 
 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event)
 {
	 return super.onKeyDown(keyCode, event);
 }
 
 private void readXml()
 {
	 String apkName="";
	 String appPackageName = "com.TalbeMex.locationtracker";
	 
	 // the last segment of the package name selects the section of the help content
	 if(appPackageName.contains("."))
	 {
		 String[] packageParts = appPackageName.split("\\.");
		 // "com.TalbeMex.locationtracker" splits into three parts, so index 2 makes apkName
		 // "locationtracker".
		 apkName = packageParts[packageParts.length-1];
	 }
	 
	 XmlResourceParser xrp = getResources().getXml(R.xml.help_content);
	 try 
	 {  
		 	String tagName = "";
		 	String apkTag = "";
			// Steps off the start-of-document event, so the loop begins at the first tag.
			xrp.next();  
			int eventType = xrp.getEventType();
			int count = 0;
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
			    if(eventType == XmlPullParser.START_TAG) 
			    {
			    	// count tallies start and end tag events together from the top of the
			    	// document, not only inside the selected section.
			    	count++;
			    	tagName = xrp.getName();
			    	if(tagName.equalsIgnoreCase(apkName))
			    	{
			    		// Once the section's start tag has been seen, apkTag stays set. Every
			    		// later text node is then shown until the matching end tag stops the loop
			    		// at the break below.
			    		apkTag = tagName;
			    	}
			    }
			    else if(eventType == XmlPullParser.END_TAG) 
			    {
			    	count++;
			    	 if(xrp.getName().equalsIgnoreCase(apkName))
				    	{
				    		break;
				    	}
			    } 
			    else if(eventType == XmlPullParser.TEXT)
			    {
			    	if(apkTag.equalsIgnoreCase(apkName)) 
				    {
				    	String tagValue = xrp.getText();
				    	TextView txtView = new TextView(Tour.this);
				    	txtView.setText(tagValue);
				    	// tagName holds the latest start tag, so text directly under a PH tag is
				    	// bolded.
				    	if(tagName.equalsIgnoreCase("PH"))
				    	{
				    		txtView.setTypeface(null, Typeface.BOLD);
				    	}
				    	
			    	txtView.setTextColor(Color.BLACK);
			    	txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			    	if(submitted)
					{
				    	// For submitted users, text is added only after more than 12 tag events.
				    	// For example, text following the 13th start or end tag is shown, and
				    	// anything earlier is skipped.
				    	if(count>12)
				    	{
				    		 layout.addView(txtView) ;	
				    	}
				   }
			    	else
			    	{
			    		layout.addView(txtView) ;
			    	}
				    	
				    }
				 }
			    eventType = xrp.next();
				
			}
			
	 } catch (Exception ex) {
	 // Any parse failure is printed and the views added so far remain. The finally block closes
	 // the parser in every case.
	 ex.printStackTrace();
	 } finally {
	 xrp.close();
	 }
  }
 
 
 
}
