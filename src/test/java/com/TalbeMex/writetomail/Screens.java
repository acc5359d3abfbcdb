/*
 * Holds the Robolectric steps that the write-to-mail and FTP tests share. startNext turns the last
 * intent an activity started into a running activity. pick uses startNext to open a file picker,
 * clicks through it and hands its result back to the activity that asked for it. waitUntil pumps
 * the main looper while the sending threads finish, and ftpServer starts a local FTP server with
 * one user who may write.
 */
package com.TalbeMex.writetomail;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** Steps the write-to-mail and file-to-FTP tests share: the file pickers, the sending threads, the FTP server. */
public final class Screens {

	/** Starts Apache FtpServer on 127.0.0.1:21 (the app sets no port) with user ftpuser/ftppass at home. */
	public static FtpServer ftpServer(File home) throws Exception {
		// The user manager is created without a properties file, and the single test user is saved
		// into it.
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("ftpuser");
		user.setPassword("ftppass");
		user.setHomeDirectory(home.getPath());
		// WritePermission lets clients upload into the home folder.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		users.save(user);
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Binding port 21 fails if another server already holds it, or if the process may not bind
		// ports below 1024.
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		factory.setUserManager(users);
		FtpServer server = factory.createServer();
		// The server is listening once start returns, and the caller must stop the returned
		// server.
		server.start();
		return server;
	}

	/** Starts the activity that caller started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> startNext(Activity caller) throws Exception {
		// Takes the next recorded start off the queue, so each call moves one screen along.
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertTrue("nothing started", intent != null);
		// The intent is passed on so the new activity sees its extras; the cast is unchecked, so a
		// wrong T fails only where the caller uses the result.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
	}

	/** In the picker that caller started for a result, opens each folder of names and picks the last one. */
	public static void pick(Activity caller, String... names) throws Exception {
		// Kept so the original request can be paired with the picker's result.
		ShadowActivity.IntentForResult browse = shadowOf(caller).getNextStartedActivityForResult();
		ListActivity picker = Screens.<ListActivity>startNext(caller).get();
		for (String name : names) {
			// Idles before each click so the list refreshed by the previous click is filled.
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(picker.getListView()).clickFirstItemContainingText(name);
		}
		// The last name must be a file, which finishes the picker with a result; a folder leaves
		// it open and fails here.
		assertTrue(picker.isFinishing());
		// Delivers the picker's result code and intent to the caller's onActivityResult.
		shadowOf(caller).receiveResult(browse.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Runs the main looper until done holds (the sending threads post to it). */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Gives up after 30 seconds of wall-clock time.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			// Sleeps briefly so the sending threads can post before the next idle.
			Thread.sleep(20);
		}
	}
}
