/*
 * Packs sample.ncg in the app's files directory and starts ExampleActivity with its path and
 * content key as extras. It idles the main looper so preparation and the prepared listener run,
 * then prints what the activity showed. The activity is taken through pause, stop and destroy
 * before the asserts, so its player and agent are released even when an assert fails.
 */
package com.privofen.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.privofen.ncg.jni.NcgPackager;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of the example: packs a sample protected file, starts ExampleActivity under
 * Robolectric and prints what it shows. The media player's media info is the host's.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

	@Test
	public void runExample() throws Exception {
		File sample = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sample.ncg");
		NcgPackager.pack(sample, "Hello, protected world! This is the sample movie.".getBytes(StandardCharsets.UTF_8), "SAMPLE-CID-0001", "SITE",
				"http://license.example/license", "sample-content-key");
		// Gives every data source a 60000 ms duration with no preparation delay, so prepare
		// finishes on the next idle.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));

		// The "cek" extra must equal the content key used to pack the file, or the licence will
		// not decrypt it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class).putExtra("path", sample.getPath()).putExtra("cek", "sample-content-key");
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		String shown = controller.get().getShownText();
		System.out.println(shown);
		controller.pause().stop().destroy();
		// The prepared listener writes this line only after start succeeded.
		assertTrue(shown.contains("Player: playing true"));
		// Also pins the target SDK level that Robolectric runs the app at.
		assertEquals(34, RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion);
	}
}
