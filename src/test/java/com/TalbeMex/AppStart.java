/*
 * Runs the app by hand under Robolectric. It starts BackendServer and builds the launcher activity
 * with real service binding. It then repeatedly builds whatever activity the last one started,
 * printing its title, its visible texts and any showing dialog. The walk stops after five screens,
 * when nothing is started, or when the next intent names no component.
 */
package com.TalbeMex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.TalbeMex.WhizPSM.AccountActivation.Choice;
import com.TalbeMex.quickcommunicationpro.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/**
 * The README's start command (not part of the test run: its name matches none of surefire's test
 * patterns): brings up the backend stand-in on this machine, launches the app's launcher activity,
 * Choice (or HomeActivity with -Dlauncher=home), in Robolectric, follows the screens the app opens by
 * itself and prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		System.setProperty("robolectric.bindRealServices", "true");
		BackendServer.start();
		System.out.println("Backend stand-in on http://localhost/post.aspx and https://localhost/post.aspx;"
				+ " it prints activation links as registrations arrive.");
		Class<? extends Activity> launcher = "home".equals(System.getProperty("launcher")) ? HomeActivity.class : Choice.class;
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), launcher);
		// The limit of 5 ends walks whose screens start one another in a cycle.
		for (int screens = 0; intent != null && screens < 5; screens++) {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			// Idling runs tasks the new screen posted to the main looper, so their effect is
			// printed too.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("\n=== " + screen.getSimpleName() + (activity.isFinishing() ? " (closes)" : "")
					+ " - " + activity.getTitle());
			print(activity.getWindow().getDecorView(), "  ");
			// getLatestAlertDialog is not tied to this screen; the isShowing check drops a dialog
			// already dismissed.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing())
				System.out.println("  [dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
			intent = shadowOf(activity).getNextStartedActivity();
			// An intent without a component, such as an implicit view intent, cannot be built as
			// an activity here, so it is printed and ends the walk.
			if (intent != null && intent.getComponent() == null) {
				System.out.println("  opens " + intent);
				intent = null;
			} else if (intent != null)
				System.out.println("  opens " + intent.getComponent().getShortClassName());
		}
	}

	/** Prints the texts of the visible views, fields as [hint: text]. */
	static void print(View view, String indent) {
		// An invisible view hides its whole subtree, so this return also skips its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// EditText is tested before TextView because it is a TextView subclass. Clickable texts
		// such as buttons print in parentheses, and blank texts are left out.
		if (view instanceof EditText) {
			EditText field = (EditText) view;
			System.out.println(indent + "[" + (field.getHint() == null ? "" : field.getHint()) + ": " + field.getText() + "]");
		} else if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0)
				System.out.println(indent + (view.isClickable() ? "(" + text.toString().trim() + ")" : text.toString().trim()));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
