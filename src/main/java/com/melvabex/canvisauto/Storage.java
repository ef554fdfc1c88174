/*
 * Keeps one directory, CANvis at the root of external storage, which Init fixes and GetFilePath
 * uses to resolve the script and image files read elsewhere. The renderer's first surface creation
 * calls Init before any script loads. The other helpers report the external storage mount state
 * and write a small test file.
 */
package com.melvabex.canvisauto;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class Storage {
	private static final String TAG = "CANvis.Storage";
	
	private static File storageDirectory;

	//-----------------------------------------------------------------------

	public static void Init()
	{
		// Logs only; Init goes on whether or not the storage is writable.
		Log.v(TAG, String.format("isExternalStorageWritable=%B", isExternalStorageWritable()));

		storageDirectory = getExternalStorageDir("CANvis");

		Log.v(TAG, String.format("storageDirectory=%s", storageDirectory.toString()));
	}

	//-----------------------------------------------------------------------

	public static File GetFilePath(String filename)
	{
		// Only meaningful after Init has set storageDirectory.
		return new File(storageDirectory, filename);
	}

	//-----------------------------------------------------------------------

	public static void WriteTestFile()
	{
		File testFile = new File( storageDirectory , "testfile.txt");

		Log.v(TAG, testFile.getPath());

		try {
		    boolean append = false;

		    // With append false, any existing file is truncated before writing.
		    FileOutputStream fos = new FileOutputStream(testFile, append);

		    PrintStream ps = new PrintStream(fos);

		    ps.print("Hello World!"); 

		    ps.close();

		    fos.close();

		} catch (IOException e) {}
	}

	//-----------------------------------------------------------------------

	// Checks if external storage is available for read and write
	public static boolean isExternalStorageWritable() {

	    String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state))
			return true;
	    
	    return false;
	    
	}

	//-----------------------------------------------------------------------

	// Checks if external storage is available to at least read
	public static boolean isExternalStorageReadable() {

	    String state = Environment.getExternalStorageState();

		// A read-only mount also counts as readable, unlike in isExternalStorageWritable.
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
			return true;
	    
	    return false;
	    
	}

	//-----------------------------------------------------------------------

	public static File getExternalStorageDir(String directoryName) {

	    // Directory with the given name in the root of external storage
	    File file = new File(Environment.getExternalStorageDirectory(), directoryName);
	    
	    // mkdirs also returns false when the directory already exists, so this log appears on
	    // later runs too; the File is returned either way.
	    if (!file.mkdirs())
	        Log.e(TAG, "Directory not created!");

	    return file;
	    
	}

	//-----------------------------------------------------------------------
	
}
