package biz.pridevel.ravanello.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import biz.pridevel.ravanello.ResourceIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app update named by the sync agenda (extra e8) and hands the file to the installer.
 */
public class DownloadProgress extends Activity {

	File updateFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.Layouts.download_progress);
		final String url = getIntent().getStringExtra("e8");
		final TextView status = (TextView) findViewById(ResourceIds.ViewIds.status_text);
		status.setText(getText(ResourceIds.Strings.download_progress));
		updateFile = new File(getCacheDir(), "update.apk");
		new Thread(new Runnable() {
			public void run() {
				final boolean done = download(url);
				runOnUiThread(new Runnable() {
					public void run() {
						if (done) {
							Uri update = FileProvider.getUriForFile(DownloadProgress.this, getPackageName() + ".updates", updateFile);
							startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(update, "application/vnd.android.package-archive")
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
							finish();
						} else {
							status.setText(getText(ResourceIds.Strings.error_upg));
						}
					}
				});
			}
		}).start();
	}

	private boolean download(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(updateFile)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				connection.disconnect();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
