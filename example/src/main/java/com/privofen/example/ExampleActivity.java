/*
 * Shows, in a vertical layout, a text log above the player area. onCreate runs one sequence: init
 * the agent, take the CID from the file header, add the licence from the "cek" extra, show licence
 * state and remaining plays, and read the first 16 decrypted bytes through NcgFile. It then
 * registers the file with the loopback server and prepares a player on that URL; the prepared
 * listener starts playback. Any failure stops the sequence and is shown as "Failed: ..." instead
 * of crashing. onDestroy releases the player, then the agent.
 */
package com.privofen.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2SdkFactory;
import com.privofen.ncg2.playerlib.Ncg2Player;
import com.privofen.ncg2.playerlib.Ncg2PlayerLibFactory;

import java.io.File;

/**
 * The library's short example: plays a protected file whose path and content key come as the
 * intent extras "path" and "cek", and shows what it did.
 */
public class ExampleActivity extends Activity {
	private Ncg2Agent agent = Ncg2SdkFactory.getNcgAgentInstance();
	private Ncg2Player player;
	private TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		text = new TextView(this);
		FrameLayout playerArea = new FrameLayout(this);
		layout.addView(text);
		layout.addView(playerArea);
		setContentView(layout);

		String path = getIntent().getStringExtra("path");
		try {
			agent.init(this, new Ncg2Agent.OfflineSupportPolicy(true, 0));
			Ncg2Agent.HeaderInformation header = agent.getHeaderInfo(path);
			// Must come before checkLicenseValid, getLicenseInfo and NcgFile.open, which all need
			// the licence.
			agent.addLicense(header.contentID, getIntent().getStringExtra("cek"));
			show("CID: " + header.contentID);
			show("Licence: " + agent.checkLicenseValid(path) + ", plays left: " + agent.getLicenseInfo(path).playRemainCount);

			Ncg2Agent.NcgFile file = agent.createNcgFile();
			file.open(path);
			byte[] first = new byte[16];
			long read = file.read(first, first.length);
			file.close();
			// Only the bytes actually read are decoded. A file shorter than 16 bytes shows fewer
			// characters.
			show("First bytes: " + new String(first, 0, (int) read, "UTF-8"));

			// Passes the file's whole on-disk length, header included.
			String url = agent.getLocalWebServer().addLocalFilePathForPlayback(path, new File(path).length());
			show("Loopback URL: " + url);
			// The factory chooses the player type from the loopback URL, not from the file path.
			player = new Ncg2PlayerLibFactory(this, playerArea, "example-user").createNcg2PlayerByPath(url);
			player.setOnPreparedListener(p -> {
				try {
					p.start();
					show("Player: playing " + p.isPlaying());
				} catch (Exception e) {
					show("Player failed to start: " + e);
				}
			});
			player.setOnErrorListener((p, what, extra) -> {
				show("Player error: " + what);
				return true;
			});
			player.init();
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			show("Failed: " + e);
		}
	}

	private void show(String line) {
		text.append(line + "\n");
	}

	/**
	 * Package-private so ExampleLauncher can read the log after the activity has run.
	 */
	String getShownText() {
		return text.getText().toString();
	}

	@Override
	protected void onDestroy() {
		// player is still null if the sequence failed before it was created.
		if (player != null)
			player.release();
		agent.release();
		super.onDestroy();
	}
}
