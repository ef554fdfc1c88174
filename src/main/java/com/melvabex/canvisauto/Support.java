/*
 * Shared state for the script engine and for incoming messages. InitCodeScript loads script bytes
 * from the storage directory or from app assets, builds a CodeScript through Code.CreateScript and
 * runs its methods 0 and 1. UpdateCodeScript calls one method by index and stops calling after any
 * failure. Two bounded queues, one for the Wi-Fi port and one for every other port, hold received
 * CanMessage objects until they are dequeued.
 */
package com.melvabex.canvisauto;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.Stack;

public class Support {
	public static final String TAG = "CANvis.Support";

	/**
	 * Capacity of each queue; when a queue is full, its oldest message is dropped to make room for
	 * the new one.
	 */
	public static final int MAX_CAN_RECV = 256;

	public static Queue<CanMessage> messageQueueCan = null;
	public static Queue<CanMessage> messageQueueWifi = null;

	public static CodeScript mCodeScript = null;

	public static boolean CodeScriptFault = false;

	public static Context context = null;

	static {

		messageQueueCan = new ArrayDeque<CanMessage>();

		messageQueueWifi = new ArrayDeque<CanMessage>();

	}

	//-----------------------------------------------------------------------

	public static boolean InitCodeScript(String filename)
	{
		// Clears any earlier script and failure flag before loading, so a failed load leaves
		// mCodeScript null.
		mCodeScript = null;
		CodeScriptFault = false;

		byte[] CodeData = null;
		int CodeLength = 0;

		Log.v(TAG, String.format("Opening code script: %s", filename));

		if (Script.UserScript)
		{
			File filePath = Storage.GetFilePath(filename);

			// length() is 0 both for an empty file and for one that does not exist, so either case
			// returns false here.
			CodeLength = (int) filePath.length();

			if (CodeLength==0)
				return false;

			Log.v(TAG, String.format("CodeLength: %d", filePath.length()));

			CodeData = new byte[CodeLength];
			
            try {
                FileInputStream fileInputStream = new FileInputStream(filePath);

                fileInputStream.read(CodeData, 0, CodeLength);

                fileInputStream.close();
            }
			catch (FileNotFoundException e) {
				Log.v(TAG, e.getMessage());
				return false;
			}
			catch (IOException e) {
				Log.v(TAG, e.getMessage());
				return false;
			}

		}
		else
		{
			AssetManager mgr = context.getAssets();
			InputStream inputStream = null;

			try {
				inputStream = mgr.open(filename);

			    // available() only sizes the buffer; the loop reads byte by byte until -1, so the
			    // whole asset is collected.
			    ByteArrayOutputStream bos = new ByteArrayOutputStream(inputStream.available());

			    int bt = 0;

			    while(true) {

			    	bt = inputStream.read();

			    	if (bt==-1) break;

			    	bos.write(bt);

			    }

			    inputStream.close();

			    CodeLength = bos.size();	    
			    CodeData = bos.toByteArray();

			} catch (IOException e) {
		        Log.v(TAG, String.format("Unable to open asset image: %s\n%s", filename, e.toString()));
				return false;
			}
		}

		//----------------------------------------------

		mCodeScript = new CodeScript();

		if(!Code.CreateScript(mCodeScript, CodeData, CodeLength))
		{
			mCodeScript = null;

			CodeScriptFault = true;

			Log.v(TAG, "Error creating code script.");
			
			return false;
		}

		// Methods 0 and 1 run once, in that order, right after a successful build; a failure in
		// either sets CodeScriptFault and blocks later calls.
		UpdateCodeScript(0);

		UpdateCodeScript(1);

		return true;
	}

	//-----------------------------------------------------------------------

	public static void UpdateCodeScript(int index)
	{
		RefInt returnValue = new RefInt(0);

		Stack<Integer> params = new Stack<Integer>();

		if (mCodeScript==null) return;

		// Once set, the flag stays until the next InitCodeScript, so no further methods run.
		if (CodeScriptFault) return;

		if(!Code.CallMethod(mCodeScript, params, index, returnValue))
		{
			CodeScriptFault = true;
		}
	}

	//-----------------------------------------------------------------------

	public static void CloseCodeScript()
	{
		if (mCodeScript==null) return;

		Code.FreeScript(mCodeScript);

		mCodeScript = null;
	}

	//-----------------------------------------------------------------------

	public static void EnqueueCanMessage(int type, CanMessage message)
	{
		// The Wi-Fi port goes to the Wi-Fi queue. Every other type goes to the CAN queue.
		if (type==CAN.wifiCanPort)
		{
			if (messageQueueWifi.size() >= MAX_CAN_RECV)
			{

				// Drops the head; for example, with 256 queued, one add keeps the size at 256 and
				// the oldest message is gone.
				messageQueueWifi.remove();
			}

			messageQueueWifi.add(message);
		}
		else
		{
			if (messageQueueCan.size() >= MAX_CAN_RECV)
			{
				messageQueueCan.remove();
			}

			messageQueueCan.add(message);
		}
	}

	//-----------------------------------------------------------------------
	
	public static CanMessage DequeueCanMessage(int type)
	{
		if (type==CAN.wifiCanPort)
		{
			// Returns null on an empty queue instead of letting remove() throw.
			if (messageQueueWifi.size()==0) return null;

			return messageQueueWifi.remove();
		}
		else
		{
			if (messageQueueCan.size()==0) return null;

			return messageQueueCan.remove();
		}

	}

	//-----------------------------------------------------------------------

}
