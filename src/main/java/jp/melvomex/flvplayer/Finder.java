package jp.melvomex.flvplayer;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

public class Finder extends ListActivity {
	private File mRoot;
	private File mDir;
	private File[] mFiles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finder);

		mRoot = Environment.getExternalStorageDirectory();
		list(mRoot);
	}

	private void list(File dir) {
		mDir = dir;
		mFiles = dir.listFiles();
		// listFiles gives null for an unreadable or non-directory path; an empty array keeps the
		// adapter and clicks working.
		if (mFiles == null) {
			mFiles = new File[0];
		}
		// Rows and click positions both follow this sorted order.
		Arrays.sort(mFiles);
		setListAdapter(new ArrayAdapter<File>(this, R.layout.row, mFiles) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				if (row == null) {
					row = getLayoutInflater().inflate(R.layout.row, parent, false);
				}
				File f = getItem(position);
				int icon = R.drawable.unknown_48x48;
				if (f.isDirectory()) {
					icon = R.drawable.folder_48x48;
				} else if (f.getName().endsWith(".flv")) {
					icon = R.drawable.video_48x48;
				}
				((ImageView) row.findViewById(R.id.icon)).setImageResource(icon);
				((TextView) row.findViewById(R.id.firstLine)).setText(f.getName());
				((TextView) row.findViewById(R.id.secondLine)).setText(f
						.isDirectory() ? "Folder" : f.length() + " bytes");
				return row;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = mFiles[position];
		if (f.isDirectory()) {
			list(f);
		} else {
			String path = f.getPath().substring(mRoot.getPath().length() + 1);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/"
					+ path), this, FlvPlayer.class));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// At the root, the default Back finishes the activity.
		if (mDir.equals(mRoot)) {
			super.onBackPressed();
		} else {
			list(mDir.getParentFile());
		}
	}
}
