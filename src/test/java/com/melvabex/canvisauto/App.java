package com.melvabex.canvisauto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as a phone would and plays the GL render thread's part: the renderer that
 * MyGLSurfaceView holds gets onSurfaceCreated, onSurfaceChanged and onDrawFrame.
 */
public final class App {

	public final ActivityController<OpenGLES20Activity> controller;
	public final MyGLSurfaceView view;
	public final MyGLRenderer renderer;

	private App(File externalStorage) throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(externalStorage.toPath());
		// A new process: the one-time setup in onSurfaceCreated runs again.
		setStatic(MyGLRenderer.class, "firstCreation", true);
		Support.CodeScriptFault = false;
		Script.TimerValueChange = 0;
		Script.CurrentPage = 1;
		CAN.connectPort = 42360;
		controller = Robolectric.buildActivity(OpenGLES20Activity.class).setup();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		view = (MyGLSurfaceView) content.getChildAt(0);
		Field field = MyGLSurfaceView.class.getDeclaredField("renderer");
		field.setAccessible(true);
		renderer = (MyGLRenderer) field.get(view);
		renderer.onSurfaceCreated(null, null);
		CAN.initThread.join();
		renderer.onSurfaceChanged(null, 1080, 1920);
	}

	/** Launches the activity with its storage under the given folder, on a 1080x1920 screen. */
	public static App launch(File externalStorage) throws Exception {
		return new App(externalStorage);
	}

	/** Runs one frame after the given number of milliseconds. */
	public void frame(int elapsedMs) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsedMs));
		renderer.onDrawFrame(null);
	}

	public void frames(int count, int elapsedMs) {
		for (int i = 0; i < count; i++)
			frame(elapsedMs);
	}

	/** Writes a file into the app's storage folder. */
	public static File write(String name, byte[] data) throws IOException {
		File file = Storage.GetFilePath(name);
		Files.write(file.toPath(), data);
		return file;
	}

	public static String read(String name) throws IOException {
		return new String(Files.readAllBytes(Storage.GetFilePath(name).toPath()), StandardCharsets.ISO_8859_1);
	}

	/** Writes a user script from its lines and loads it the app's way, then runs one frame. */
	public void run(String... lines) throws IOException {
		write("TEST.CSC", String.join("\n", lines).getBytes(StandardCharsets.ISO_8859_1));
		Script.LoadUserScript("TEST.CSC");
		frame(0);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
