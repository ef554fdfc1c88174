package com.melvabex.canvisauto;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the app under Robolectric as a phone would, for -Dseconds (10 unless given), with its
 * external storage in -Dstorage (target/storage unless given). Not named like a test: only the
 * README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		File storage = new File(System.getProperty("storage", "target/storage")).getAbsoluteFile();
		storage.mkdirs();
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 10);

		App app = App.launch(storage);
		while (System.currentTimeMillis() < end) {
			Thread.sleep(16);
			app.frame(16);
		}
		app.controller.pause().stop().destroy();
	}
}
