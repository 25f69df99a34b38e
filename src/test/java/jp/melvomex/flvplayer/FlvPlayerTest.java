/*
 * Robolectric tests that drive FlvPlayer and Finder against external storage. They fake the Flash
 * plugin, write files under sdcard and start activities from intents. They then check the URL the
 * WebView loaded, the files fetched over HTTP from localhost:8080, the menu results and Finder
 * navigation. Every player started is recorded so that its server is stopped after the test.
 */
package jp.melvomex.flvplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class FlvPlayerTest {
	/**
	 * Players started through start, so stopServers can shut down their servers.
	 */
	private final List<FlvPlayer> started = new ArrayList<FlvPlayer>();
	private final File sdcard = Environment.getExternalStorageDirectory();

	@After
	public void stopServers() {
		for (FlvPlayer p : started) {
			p.server.stop();
		}
	}

	// The host's part: the Flash plugin is installed
	private void flash() {
		// Registers an ACTION_MAIN activity in package com.adobe.flashplayer with the shadow
		// package manager, which these tests treat as Flash being installed.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.adobe.flashplayer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN), info);
	}

	private FlvPlayer start(Intent i) {
		FlvPlayer p = Robolectric.buildActivity(FlvPlayer.class, i).setup().get();
		started.add(p);
		return p;
	}

	private FlvPlayer play(String uri) {
		return start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	private String loaded(FlvPlayer p) {
		return shadowOf((WebView) p.findViewById(R.id.WebVew1)).getLastLoadedUrl();
	}

	private void write(String name) throws Exception {
		File f = new File(sdcard, name);
		f.getParentFile().mkdirs();
		// Each file holds its own name as bytes, so fetched content can be compared with the name.
		Files.write(f.toPath(), name.getBytes());
	}

	private byte[] get(String name) throws Exception {
		return new URL("http://localhost:8080/" + name).openStream().readAllBytes();
	}

	@Test
	public void playsGivenFileThroughServer() throws Exception {
		flash();
		write("a.flv");
		FlvPlayer p = play("file:///sdcard/a.flv");
		assertEquals("http://localhost:8080/index.html?v=a.flv", loaded(p));
		assertArrayEquals("a.flv".getBytes(), get("a.flv"));
		// The player files, copied to external storage and served from there
		for (String f : "index.html index.css sample.flv swfobject.js swfaddress.js expressinstall.swf flvplayer.swf".split(" ")) {
			assertArrayEquals(p.getAssets().open(f).readAllBytes(), get(f));
		}
		// Taken out of started and stopped here, which frees port 8080 for the next player.
		started.remove(0).server.stop();
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///mnt/sdcard/a.flv"));
		// A /mnt/sdcard URI with a from extra is expected to load the same page.
		assertEquals("http://localhost:8080/index.html?v=a.flv", loaded(start(i.putExtra("from", 1))));
	}

	@Test
	public void asksForFlashPluginWhenMissing() {
		// Without flash(), no Flash package is registered, so the dialog's positive button should
		// open the market search and the player should finish.
		FlvPlayer p = play("file:///sdcard/a.flv");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("market://search?q=pname:com.adobe.flashplayer",
				shadowOf(p).getNextStartedActivity().getDataString());
		assertTrue(p.isFinishing());
	}

	@Test
	public void menuCreatesShortcutSharesAndHelps() {
		flash();
		FlvPlayer p = play("file:///sdcard/a.flv");
		ShadowActivity s = shadowOf(p);
		// Item 0 should broadcast an install-shortcut intent for the video, item 1 should start a
		// send, and item 99 should show Help.
		s.clickMenuItem(0);
		Intent b = shadowOf(p.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", b.getAction());
		Intent shortcut = b.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("file:///sdcard/a.flv", shortcut.getDataString());
		assertEquals("application/flv", shortcut.getType());
		s.clickMenuItem(1);
		Intent send = s.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Flash video : file:///sdcard/a.flv", send.getStringExtra(Intent.EXTRA_TEXT));
		s.clickMenuItem(99);
		assertEquals("Help", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void copiesPlayerFilesOncePerVersion() throws Exception {
		flash();
		// Storage unavailable at first: copied at the next start
		sdcard.delete();
		// With sdcard deleted nothing can be copied, so the next start after mkdirs must do the
		// copy.
		play("file:///sdcard/a.flv").server.stop();
		sdcard.mkdirs();
		play("file:///sdcard/a.flv").server.stop();
		assertTrue(new File(sdcard, "index.html").exists());
		// index.css is overwritten with its own name before another start; keeping that content
		// shows the copy is not repeated.
		write("index.css");
		play("file:///sdcard/a.flv");
		assertEquals("index.css", new String(Files.readAllBytes(new File(sdcard, "index.css").toPath())));
	}

	@Test
	public void startsFinderWithoutFileAndFinishesOnItsResult() {
		flash();
		FlvPlayer p = start(new Intent(Intent.ACTION_MAIN));
		Intent finder = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(Finder.class.getName(), finder.getComponent().getClassName());
		// Result code 0 with no data should finish the player.
		shadowOf(p).receiveResult(finder, 0, null);
		assertTrue(p.isFinishing());
	}

	private View click(Finder f, int position) {
		ListView l = f.getListView();
		// A null row makes the adapter inflate a fresh one; performItemClick then reaches Finder's
		// onListItemClick.
		View row = l.getAdapter().getView(position, null, l);
		l.performItemClick(row, position, position);
		return row;
	}

	private void assertRow(View row, String name, int icon) {
		assertEquals(name, ((TextView) row.findViewById(R.id.firstLine)).getText());
		ImageView image = (ImageView) row.findViewById(R.id.icon);
		assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void finderListsFolders() throws Exception {
		// Position 0 of the root is expected to be sub, which sorts as b.flv, c.txt, empty.
		// Clicking a file also starts the player, but the list stays on sub, so the later clicks
		// still land there.
		write("sub/b.flv");
		write("sub/c.txt");
		new File(sdcard, "sub/empty").mkdirs();
		Finder f = Robolectric.buildActivity(Finder.class).setup().get();
		assertRow(click(f, 0), "sub", R.drawable.folder_48x48);
		assertRow(click(f, 0), "b.flv", R.drawable.video_48x48);
		assertRow(click(f, 1), "c.txt", R.drawable.unknown_48x48);
		click(f, 2);
		TextView empty = (TextView) f.findViewById(android.R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(f.getString(R.string.nodata), empty.getText());
		// Back from empty returns to sub with its three entries.
		f.onBackPressed();
		assertEquals(3, f.getListAdapter().getCount());
	}

	@Test
	public void finderPlaysPickedFile() throws Exception {
		flash();
		write("sub/b.flv");
		Finder f = Robolectric.buildActivity(Finder.class).setup().get();
		// Enter sub, then pick b.flv.
		click(f, 0);
		click(f, 0);
		Intent i = shadowOf(f).getNextStartedActivity();
		assertNull(i.getExtras());
		assertTrue(f.isFinishing());
		assertEquals("http://localhost:8080/index.html?v=sub/b.flv", loaded(start(i)));
	}
}
