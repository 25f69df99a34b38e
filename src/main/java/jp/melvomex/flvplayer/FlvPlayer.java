/*
 * Copies bundled assets to external storage on first run or after an upgrade, then sets up a
 * fullscreen WebView that loads index.html from localhost on PORT, with the video name as the v
 * parameter. checkVersion decides whether copyFile runs, and copyFile resets the stored version
 * when a copy fails so that the next start copies again. appExists gates playback on an installed
 * FLASHPACKAGE; without it, a dialog opens a market search and finishes the activity. mFilename,
 * taken from the launch intent, is reused by the shortcut and share menu items.
 */
package jp.melvomex.flvplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public class FlvPlayer extends Activity {
	/**
	 * Created in onCreate with PORT and the storage root; it stays null if the constructor throws.
	 */
	Httpd server;
	private static final String TEMPDIR = "";
	private static final int PORT = 8080;
	private static final String FLASHPACKAGE = "com.adobe.flashplayer";
	/**
	 * Data string of the launch intent; it stays null when the activity starts without data.
	 */
	private String mFilename;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set Fullscreen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to be called before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);

		// checkVersion returns false on first run or after an upgrade, so the assets are copied
		// then and skipped on later starts.
		if (!checkVersion()) {

			copyFile("expressinstall.swf");
			copyFile("flvplayer.swf");
			copyFile("index.css");
			copyFile("index.html");
			copyFile("sample.flv");
			copyFile("swfaddress.js");
			copyFile("swfobject.js");
		}

		// onPause also uses webView, so it relies on onCreate reaching this line.
		webView = findViewById(R.id.WebVew1);

		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);

		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();

		webView.getSettings().setJavaScriptEnabled(true);

		String path = Environment.getExternalStorageDirectory().getPath();
		path += File.separator;
		try {
			// The storage root with a trailing separator is the same directory that copyFile
			// writes into.
			server = new Httpd(PORT, path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (appExists()) {
			Intent i = getIntent();
			Bundle extras = i.getExtras();
			mFilename = i.getDataString();
			// With extras present, the first 19 characters of the data string are dropped; without
			// extras, only the first 15 are. For example, a 25-character string keeps its last 6
			// or its last 10 characters.
			if (extras != null) {
				mFilename = getIntent().getDataString();
				webView.loadUrl("http://localhost:" + PORT + "/index.html?v="
						+ mFilename.substring(19));
			} else {
				if (mFilename == null) {
					// No file given: let the user pick one
					Intent intent = new Intent(this, Finder.class);
					// onActivityResult finishes this activity whatever the picker returns.
					startActivityForResult(intent, 0);
				} else {
					webView.loadUrl("http://localhost:" + PORT + "/index.html?v="
							+ mFilename.substring(15));
				}
			}
		} else {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle("Please install Flash plugin.");
			ad.setMessage("FLVPlyer needs Flash plugin.");
			ad.setPositiveButton("OK", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					String uri = "market://search?q=pname:" + FLASHPACKAGE;
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					startActivity(it);
					finish();
				}
			});
			ad.create();
			ad.show();
		}

	}

	/**
	 * requestCode, resultCode and data are all ignored; any return from the picker closes this
	 * activity.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		finish();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();

		// Replaces the current page with empty content whenever the activity pauses.
		webView.loadData("", "", "");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Item ids 0, 1 and 99 must match the cases in onOptionsItemSelected.
		MenuItem item1 = menu.add(Menu.NONE, 0, Menu.NONE,
				"Create Shortcut");
		MenuItem item2 = menu.add(Menu.NONE, 1, Menu.NONE, "Share");
		MenuItem item4 = menu.add(Menu.NONE, 99, Menu.NONE, "Help");

		item1.setIcon(android.R.drawable.ic_menu_agenda);
		item2.setIcon(android.R.drawable.ic_menu_share);
		item4.setIcon(android.R.drawable.ic_menu_info_details);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			Intent shortcutIntent = new Intent(Intent.ACTION_VIEW);
			shortcutIntent.setDataAndType(Uri.parse(mFilename),
					"application/flv");

			Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Flash Video");
			Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
					this, R.drawable.icon);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

			// The shortcut is requested by broadcasting the launcher install action; the wrapped
			// intent views mFilename as application/flv.
			intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			sendBroadcast(intent);
			break;

		case 1:
			Intent sndInt = new Intent(Intent.ACTION_SEND);
			sndInt.putExtra(Intent.EXTRA_TEXT, "Flash video : " + mFilename);
			sndInt.setType("text/plain");
			startActivity(sndInt);
			break;
		case 99:
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle("Help");
			ad.setMessage("To fullscreen, long tap then tapleft top corner icon.");
			ad.setPositiveButton("OK", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			ad.create();
			ad.show();
			break;
		}
		return true;
	}

	/**
	 * Returns true only when a stored version code exists and is at least the installed one. A
	 * stored 0 (missing, or reset by copyFile) or an older code stores the installed code and
	 * returns false. For example, stored 3 with installed 4 stores 4 and returns false; the next
	 * start compares 4 with 4 and returns true. If the package lookup fails, versioncode stays 0.
	 */
	private boolean checkVersion() {

		boolean res = false;

		// get preference
		SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);

		int nowversioncode = pref.getInt("versioncode", 0);
		int versioncode = 0;

		PackageManager pm = getPackageManager();
		try {
			versioncode = pm.getPackageInfo("jp.melvomex.flvplayer", 0).versionCode;
		} catch (NameNotFoundException e) {

		}
		if (nowversioncode == 0 || nowversioncode < versioncode) {
			SharedPreferences.Editor e = pref.edit();

			e.putInt("versioncode", versioncode);
			e.commit();
		} else {
			res = true;
		}

		return res;
	}

	private void copyFile(String resname) {

		OutputStream output = null;
		InputStream in = null;
		try {
			String sdcard = Environment.getExternalStorageDirectory()
					.getPath();
			File dstFile = new File(sdcard + File.separator + resname);
			in = getResources().getAssets().open(resname);
			output = new FileOutputStream(dstFile);
			// Copies in 4096-byte chunks until read returns -1; each write covers only the n bytes
			// actually read, so the last partial chunk is not padded.
			int DEFAULT_BUFFER_SIZE = 1024 * 4;
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
			int n = 0;
			while (-1 != (n = in.read(buffer))) {
				output.write(buffer, 0, n);
			}
			output.close();

		} catch (Exception e) {
			e.printStackTrace();
			// Not copied: copy again at the next start
			getPreferences(Context.MODE_PRIVATE).edit().putInt("versioncode", 0).commit();
		} finally {
			// Closing both streams here also covers the failure path; errors from close are
			// ignored.
			try {
				if (in != null)
					in.close();
				if (output != null)
					output.close();
			} catch (IOException e) {
			}
		}

	}

	/**
	 * Scans every activity that answers ACTION_MAIN and returns true at the first one whose
	 * package is FLASHPACKAGE; an empty list gives false.
	 */
	private boolean appExists() {
		boolean result = false;
		List<ResolveInfo> appList;

		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);

		appList = getPackageManager().queryIntentActivities(mainIntent, 0);
		Iterator<ResolveInfo> i = appList.iterator();

		while (i.hasNext()) {
			ResolveInfo info = i.next();
			ActivityInfo ai = info.activityInfo;
			if (ai.packageName.equals(FLASHPACKAGE)) {
				result = true;
				break;
			}
		}

		return result;
	}
}
