package com.melvabex.canvisauto;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Stack;

public class Library
{

	public static final int MAX_FILE_HANDLE = 16;

	public static Object[] formatParams = new Object[12];

	public static Rectangle targetRect = new Rectangle();
	public static Rectangle sourceRect = new Rectangle();
	public static Color tempColor = new Color(0, 0, 0, 0);

	//---------------------------------------------------------------------------
	// Define the list of open file handles.
	//---------------------------------------------------------------------------
	public static RandomAccessFile[] fileHandleList = new RandomAccessFile[MAX_FILE_HANDLE];

	//---------------------------------------------------------------------------
	// Shared variables.
	//---------------------------------------------------------------------------
	public static final String TAG = "CANvis.Library";
	public static CanMessage message = new CanMessage();

	//---------------------------------------------------------------------------
	// Initialize the library.
	//---------------------------------------------------------------------------
	public static void Init()
	{
		// Initialize the file handle list.
		for(int fileIndex = 0; fileIndex < MAX_FILE_HANDLE; fileIndex++)
		{
			fileHandleList[fileIndex] = null;
		}
	}

	//---------------------------------------------------------------------------
	// Close any file handles that have opened.
	//---------------------------------------------------------------------------
	public static void Close()
	{

		for(int fileIndex = 0; fileIndex < MAX_FILE_HANDLE; fileIndex++)
		{
			if(fileHandleList[fileIndex] != null)
			{
				try
				{
					fileHandleList[fileIndex].close();
				}
				catch(IOException e)
				{
					Log.v(TAG, e.getMessage());
				}

				fileHandleList[fileIndex] = null;
			}
		}
	}

	//---------------------------------------------------------------------------
	// Write text to screen at the following location.
	//---------------------------------------------------------------------------
	public static void GraphicsTextOut(CodeScript script, Stack<Integer> stack)
	{
		int stringAddress = stack.pop();
		int locY = stack.pop();
		int locX = stack.pop();

		// Now, write the string.
		Font.TextOut(locX, locY, Code.GetString(script, stringAddress), Script.ForeColor, Script.BackColor, Code.CodeScriptFont);
	}

	//---------------------------------------------------------------------------
	// Write text to the screen with the specified color.
	//---------------------------------------------------------------------------
	public static void GraphicsTextOutColor(CodeScript script, Stack<Integer> stack)
	{
		int backColor = stack.pop();
		int foreColor = stack.pop();
		int stringAddress = stack.pop();
		int locY = stack.pop();
		int locX = stack.pop();

		// Update the string.
		StringBuilder localString = Code.GetString(script, stringAddress);

		// Update the color.
		Script.ForeColor.setInt32(foreColor);
		Script.BackColor.setInt32(backColor);

		// Now, write the string.
		Font.TextOut(locX, locY, localString, Script.ForeColor, Script.BackColor, Code.CodeScriptFont);
	}

	//---------------------------------------------------------------------------
	// Remap format string so that they can be processed correctly.
	//---------------------------------------------------------------------------
	public static void RemapFormatStrings(CodeScript script, String formatString)
	{
		// Determine the parameter index.
		int paramIndex = 0;
		boolean formatReset = false;
		for(int charIndex = 0; charIndex < formatString.length(); charIndex++)
		{
			// Get the next character.
			char ch = formatString.charAt(charIndex);

			// Is the format reset true? If so, then the next characters that appear matter.
			if(formatReset)
			{
				switch(ch)
				{
					case 'A' : ;
					case 'E' : ;
					case 'F' : ;
					case 'G' : break;
					case 'X' : ;
					case 'a' : ;
					case 'c' : ;
					case 'd' : ;
					case 'e' : ;
					case 'f' : ;
					case 'g' : break;
					case 'i' : ;
					case 'o' : ;
					case 'p' : break;
					case 's' :
					{
						int memoryStringValue = (Integer)formatParams[paramIndex];
						String convertedValue = Code.GetString(script, memoryStringValue).toString();
						formatParams[paramIndex] = convertedValue;

						break;
					}
					case 'u' : ;
					case 'x' : break;
					case '%' : ;
					case 'n' :
					{
						// A literal percent or a line separator takes no parameter.
						formatReset = false;
						continue;
					}
					default  : continue;
				}

				// Increment the paramIndex.
				paramIndex++;

				// At this point, we've encountered a valid character.
				formatReset = false;
			}
			else if(ch == '%')
			{
				formatReset = true;
			}
		}
	}

	//---------------------------------------------------------------------------
	// Write a formatted string into the specified buffer.
	//---------------------------------------------------------------------------
	public static void TextFormat(CodeScript script, Stack<Integer> stack)
	{
		int numFormatParams = stack.pop();
		if(numFormatParams < 0 || numFormatParams > 12)
		{
			return;
		}

		// Get the parameters for the printf structure.
		for(int paramIndex = 0; paramIndex < numFormatParams; paramIndex++)
		{
			formatParams[numFormatParams - paramIndex - 1] = stack.pop();
		}

		// Finally, pass in the parameters for the printf statement.
		int formatAddress = stack.pop();
		int bufferAddress = stack.pop();

		// Turn each %s parameter (a memory address) into its string.
		String format = Code.GetString(script, formatAddress).toString();
		RemapFormatStrings(script, format);

		// Execute the string format code now.
		Code.SetString(script, bufferAddress,
			String.format(format,
				formatParams[0],
				formatParams[1],
				formatParams[2],
				formatParams[3],
				formatParams[4],
				formatParams[5],
				formatParams[6],
				formatParams[7],
				formatParams[8],
				formatParams[9],
				formatParams[10],
				formatParams[11]
			)
		);
	}

	//---------------------------------------------------------------------------
	// Render a bitmap on the screen at the specified location.
	//---------------------------------------------------------------------------
	public static void GraphicsDrawBitmap(CodeScript script, Stack<Integer> stack)
	{
		int imageAddress = stack.pop();
		int locY = stack.pop();
		int locX = stack.pop();

		// Get the full image name.
		StringBuilder fullImageName = Code.GetString(script, imageAddress);

		// Fetch the specified texture.
		Texture localTexture = Script.GetTextureAsset(fullImageName);

		// If not valid, then return immediately.
		if(localTexture == null)
		{
			return;
		}

		// Setup the target rectangle and draw the texture.
		targetRect.setRect(locX, locY, localTexture.mWidth, localTexture.mHeight);
		localTexture.draw(targetRect, Color.White);
	}

	//---------------------------------------------------------------------------
	// Display an ordinal source image from the following bitmap at the specified
	// destination location.  All sizes and positions are specified in pixel units.
	//---------------------------------------------------------------------------
	public static void GraphicsDrawBitmapSource(CodeScript script, Stack<Integer> stack)
	{
		int sourceY = stack.pop();
		int sourceX = stack.pop();
		int imageAddress = stack.pop();
		int destHeight = stack.pop();
		int destWidth = stack.pop();
		int destY = stack.pop();
		int destX = stack.pop();

		// Get the full image name.
		StringBuilder fullImageName = Code.GetString(script, imageAddress);

		// Fetch the specified texture.
		Texture localTexture = Script.GetTextureAsset(fullImageName);

		// If not valid, then return immediately.
		if(localTexture == null)
		{
			return;
		}

		// Setup the destination and source rectangles.
		targetRect.setRect(destX, destY, destWidth, destHeight);
		sourceRect.setRect(sourceX, sourceY, destWidth, destHeight);

		localTexture.draw(targetRect, sourceRect, Color.White);
	}

	//---------------------------------------------------------------------------
	// Display the specified background image.
	//---------------------------------------------------------------------------
	public static void GraphicsDrawBackground(CodeScript script, Stack<Integer> stack)
	{
		// Get next parameters from the stack.
		int imageAddress = stack.pop();

		// Get the full name of the image.
		StringBuilder fullImageName = Code.GetString(script, imageAddress);

		// Fetch the specified texture.
		Texture localTexture = Script.GetTextureAsset(fullImageName);

		// If not valid, then return immediately.
		if(localTexture == null)
		{
			return;
		}

		// Setup the target and source rectangles to be full screen.
		targetRect.setRect(0, 0, Script.ScriptDisplayWidth, Script.ScriptDisplayHeight);
		localTexture.draw(targetRect, Color.White);
	}

	//---------------------------------------------------------------------------
	// Set the background draw mode.
	//---------------------------------------------------------------------------
	public static void GraphicsSetBackgroundMode(CodeScript script, Stack<Integer> stack)
	{
		// Get next parameters from the stack.
		int backgroundMode = stack.pop();

		// Store the new background mode.
		Script.BackgroundMode = backgroundMode;
	}

	//---------------------------------------------------------------------------
	// Fill the following region with the specified color.
	//---------------------------------------------------------------------------
	public static void GraphicsFillRegion(CodeScript script, Stack<Integer> stack)
	{
		// Get next parameters from the stack.
		int colorValue = stack.pop();
		int height = stack.pop();
		int width = stack.pop();
		int locY = stack.pop();
		int locX = stack.pop();

		targetRect.setRect(locX, locY, width, height);
		tempColor.setInt32(colorValue);

		Font.white.draw(targetRect, tempColor);
	}

	//---------------------------------------------------------------------------
	// Erase the following region with the current background color/current
	// background image.
	//---------------------------------------------------------------------------
	public static void GraphicsEraseRegion(CodeScript script, Stack<Integer> stack)
	{
		// Get next parameters from the stack.
		int height = stack.pop();
		int width = stack.pop();
		int locY = stack.pop();
		int locX = stack.pop();

		// Target rect.
		targetRect.setRect(locX, locY, width, height);

		// Now erase the region.
		Script.EraseBackground(targetRect);
	}

	//---------------------------------------------------------------------------
	// Draw a line starting at one point and ending at another point (not
	// supported; the parameters are discarded).
	//---------------------------------------------------------------------------
	public static void GraphicsDrawLine(CodeScript script, Stack<Integer> stack)
	{
		int colorValue = stack.pop();
		int endX = stack.pop();
		int endY = stack.pop();
		int startX = stack.pop();
		int startY = stack.pop();

	}

	//---------------------------------------------------------------------------
	// Set the font size that will be used when writing the following text.
	//---------------------------------------------------------------------------
	public static void GraphicsSetFont(CodeScript script, Stack<Integer> stack)
	{
		// Get next parameters from the stack.
		int fontSize = stack.pop();

		Code.CodeScriptFont = fontSize;
	}

	//--------------------------------------------------------------------------
	// Open the following file for input/output operations.
	//--------------------------------------------------------------------------
	public static void FileOpen(CodeScript script, Stack<Integer> stack, RefInt returnValueRef)
	{
		// Get next parameters from the stack.
		int fileMode = stack.pop();
		int filePathAddress = stack.pop();

		returnValueRef.value = -1;

		// Look at the next available index.
		int handleIndex = 0;
		for(; handleIndex < MAX_FILE_HANDLE; handleIndex++)
		{
			if(fileHandleList[handleIndex] == null)
			{
				break;
			}
		}

		// If there are no available slots, then fail.
		if(handleIndex == MAX_FILE_HANDLE)
		{
			return;
		}

		// Generate the full path name and create a new file object.
		File localFile = Storage.GetFilePath(Code.GetString(script, filePathAddress).toString());

		// Modes 1 and 4 require the file to exist.
		if((fileMode == 1 || fileMode == 4) && !localFile.exists())
		{
			return;
		}

		// The file object to be created.
		RandomAccessFile fileObject = null;

		// Create the specified file object; mode 1 is read-only.
		if(fileMode == 1)
		{
			try
			{
				fileObject = new RandomAccessFile(localFile, "r");
			}
			catch(FileNotFoundException e)
			{
				return;
			}
		}
		else
		{
			try
			{
				fileObject = new RandomAccessFile(localFile, "rw");
			}
			catch(FileNotFoundException e)
			{
				return;
			}
		}

		// Mode 2 appends: update the seek position.
		if(fileMode == 2)
		{
			try
			{
				fileObject.seek(fileObject.length());
			}
			catch(IOException e)
			{
				Log.v(TAG, e.getMessage());
			}
		}
		// Mode 3 creates a new file: truncate the contents.
		else if(fileMode == 3)
		{
			try
			{
				fileObject.setLength(0);
			}
			catch(IOException e)
			{
				Log.v(TAG, e.getMessage());
			}
		}

		// Store the reference.
		fileHandleList[handleIndex] = fileObject;
		returnValueRef.value = handleIndex;
	}

	//--------------------------------------------------------------------------
	// Close the following file after all the write operations has been finished.
	//--------------------------------------------------------------------------
	public static void FileClose(CodeScript script, Stack<Integer> stack, RefInt returnValueRef)
	{
		// Get next parameters from the stack.
		int fileHandle = stack.pop();

		// Is there a valid file handle? If not, then return failure.
		if(fileHandle < 0 || fileHandle >= MAX_FILE_HANDLE)
		{
			returnValueRef.value = -1;
			return;
		}

		// Get the reference to the file.
		RandomAccessFile fileObject = fileHandleList[fileHandle];
		if(fileObject == null)
		{
			returnValueRef.value = -1;
			return;
		}

		// Close the specified file object.
		try
		{
			fileObject.close();
		}
		catch(IOException e)
		{
			Log.v(TAG, e.getMessage());
		}

		// Set the reference to null.
		fileHandleList[fileHandle] = null;
		returnValueRef.value = 1;
	}

	//--------------------------------------------------------------------------
	// Read data from the following file handle, storing this data in the specified
	// array buffer.
	//--------------------------------------------------------------------------
	public static void FileRead(CodeScript script, Stack<Integer> stack, RefInt returnValueRef)
	{
		// Get next parameters from the stack.
		int byteCount = stack.pop();
		int bufferAddress = stack.pop();
		int fileHandle = stack.pop();

		// Is there a valid file handle? If not, then return failure.
		if(fileHandle < 0 || fileHandle >= MAX_FILE_HANDLE)
		{
			returnValueRef.value = -1;
			return;
		}

		// Get the reference to the file.
		RandomAccessFile fileObject = fileHandleList[fileHandle];
		if(fileObject == null)
		{
			returnValueRef.value = -1;
			return;
		}

		// Read data from the specified file object.
		int returnValue = -1;
		try
		{
			returnValue = fileObject.read(script.memoryBuffer, bufferAddress, byteCount);
		}
		catch(IOException e)
		{
			Log.v(TAG, e.getMessage());
			returnValueRef.value = -1;
			return;
		}

		returnValueRef.value = returnValue;
	}

	//--------------------------------------------------------------------------
	// Read a line from a file that was separated by a <new line> character.
	//--------------------------------------------------------------------------
	public static void FileReadLine(CodeScript script, Stack<Integer> stack, RefInt returnValueRef)
	{
		// Get next parameters from the stack.
		int byteCount = stack.pop();
		int bufferAddress = stack.pop();
		int fileHandle = stack.pop();

		// Is there a valid file handle? If not, then return failure.
		if(fileHandle < 0 || fileHandle >= MAX_FILE_HANDLE)
		{
			returnValueRef.value = -1;
			return;
		}

		// Get the reference to the file.
		RandomAccessFile fileObject = fileHandleList[fileHandle];
		if(fileObject == null)
		{
			returnValueRef.value = -1;
			return;
		}

		byte currentByte;

		// Read data until we encounter any one of the following characters:
		//   1. Preceding carriage return (ignored).
		//   2. Line feed or null.
		int bufferIndex = 0;
		while(bufferIndex < byteCount)
		{
			currentByte = 0;
			try
			{
				currentByte = fileObject.readByte();
			}
			catch(IOException e)
			{
				// End of file or a read error terminates the line.
			}

			// Carriage returns are skipped without using a buffer slot.
			if(currentByte == '\r')
			{
				continue;
			}

			if(currentByte == '\n')
			{
				currentByte = 0;
			}

			// Write the current byte to the buffer.
			script.memoryBuffer[bufferAddress + bufferIndex] = currentByte;
			if(currentByte == 0)
			{
				break;
			}

			bufferIndex++;
		}

		returnValueRef.value = bufferIndex;
	}

	//--------------------------------------------------------------------------
	// Write data to the following file handle.
	//--------------------------------------------------------------------------
	public static void FileWrite(CodeScript script, Stack<Integer> stack, RefInt returnValueRef)
	{
		// Get next parameters from the stack.
		int byteCount = stack.pop();
		int bufferAddress = stack.pop();
		int fileHandle = stack.pop();

		// Is there a valid file handle? If not, then return failure.
		if(fileHandle < 0 || fileHandle >= MAX_FILE_HANDLE)
		{
			returnValueRef.value = -1;
			return;
		}

		// Get the reference to the file.
		RandomAccessFile fileObject = fileHandleList[fileHandle];
		if(fileObject == null)
		{
			returnValueRef.value = -1;
			return;
		}

		// Write data to the specified file object.
		try
		{
			fileObject.write(script.memoryBuffer, bufferAddress, byteCount);
		}
		catch(IOException e)
		{
			Log.v(TAG, e.getMessage());
			returnValueRef.value = -1;
			return;
		}

		returnValueRef.value = byteCount;
	}

	//--------------------------------------------------------------------------
	// Retrieve the file position for the following file handle.
	//--------------------------------------------------------------------------
	public static void FileGetPosition(CodeScript script, Stack<Integer> stack, RefInt returnValueRef)
	{
		// Get next parameters from the stack.
		int fileHandle = stack.pop();

		// Is there a valid file handle? If not, then return failure.
		if(fileHandle < 0 || fileHandle >= MAX_FILE_HANDLE)
		{
			returnValueRef.value = -1;
			return;
		}

		// Get the reference to the file.
		RandomAccessFile fileObject = fileHandleList[fileHandle];
		if(fileObject == null)
		{
			returnValueRef.value = -1;
			return;
		}

		// Retrieve the specified file position.
		try
		{
			returnValueRef.value = (int)(fileObject.getFilePointer());
		}
		catch(IOException e)
		{
			Log.v(TAG, e.getMessage());
			returnValueRef.value = -1;
		}
	}

	//--------------------------------------------------------------------------
	// Set the file position for the following file handle.
	//--------------------------------------------------------------------------
	public static void FileSetPosition(CodeScript script, Stack<Integer> stack, RefInt returnValueRef)
	{
		// Get next parameters from the stack.
		int positionIndex = stack.pop();
		int fileHandle = stack.pop();

		// Is there a valid file handle? If not, then return failure.
		if(fileHandle < 0 || fileHandle >= MAX_FILE_HANDLE)
		{
			returnValueRef.value = -1;
			return;
		}

		// Get the reference to the file.
		RandomAccessFile fileObject = fileHandleList[fileHandle];
		if(fileObject == null)
		{
			returnValueRef.value = -1;
			return;
		}

		// Set the current position of the specified file object.
		returnValueRef.value = 1;
		try
		{
			fileObject.seek(positionIndex);
		}
		catch(IOException e)
		{
			Log.v(TAG, e.getMessage());
			returnValueRef.value = -1;
		}
	}

	//--------------------------------------------------------------------------
	// Retrieve the file size for the following file handle.
	//--------------------------------------------------------------------------
	public static void FileGetSize(CodeScript script, Stack<Integer> stack, RefInt returnValueRef)
	{
		// Get next parameters from the stack.
		int fileHandle = stack.pop();

		// Is there a valid file handle? If not, then return failure.
		if(fileHandle < 0 || fileHandle >= MAX_FILE_HANDLE)
		{
			returnValueRef.value = -1;
			return;
		}

		// Get the reference to the file.
		RandomAccessFile fileObject = fileHandleList[fileHandle];
		if(fileObject == null)
		{
			returnValueRef.value = -1;
			return;
		}

		// Retrieve the size of the specified file object.
		try
		{
			returnValueRef.value = (int)(fileObject.length());
		}
		catch(IOException e)
		{
			Log.v(TAG, e.getMessage());
			returnValueRef.value = -1;
		}
	}

	//--------------------------------------------------------------------------
	// Set the video playback options (not supported; the parameter is
	// discarded).
	//--------------------------------------------------------------------------
	public static void VideoSetOptions(CodeScript script, Stack<Integer> stack)
	{
		int videoOptions = stack.pop();
	}

	//------------------------------------------------------------------------
	// Retrieve the currently touched coordinate(s).
	//------------------------------------------------------------------------
	public static void TouchRead(CodeScript script, Stack<Integer> stack, RefInt returnValueRef)
	{
		// Get the address of the different arguments.
		int locYAddress = stack.pop();
		int locXAddress = stack.pop();

		// Update the values now.
		Code.SetValue(script, locXAddress, 4, Script.CalTouchX);
		Code.SetValue(script, locYAddress, 4, Script.CalTouchY);

		returnValueRef.value = (Script.TouchActive) ? 1 : 0;
	}

	//---------------------------------------------------------------------------
	// Send a CAN message based on the specified parameters.
	//---------------------------------------------------------------------------
	public static void CANTransmitMessage(CodeScript script, Stack<Integer> stack)
	{
		// Get parameters from the stack.
		int dataAddr = stack.pop();
		int length   = stack.pop();
		int id       = stack.pop();
		int channel  = stack.pop();

		// if length of data is invalid, then quick return.
		if (length < 0) return;
		if (length > 8) length = 8;

		// Fill in the message.
		message.ID = id;
		message.length = length;
		for (int dataIndex = 0; dataIndex < length; dataIndex++)
		{
			message.data[dataIndex] = script.memoryBuffer[dataAddr + dataIndex];
		}

		// Send the message.
		CAN.SendMessage(channel, message);
	}

	//---------------------------------------------------------------------------
	// Receive a CAN message based on the specified parameters.
	//---------------------------------------------------------------------------
	public static void CANReceiveMessage(CodeScript script, Stack<Integer> stack, RefInt returnValueRef)
	{
		// Get parameters from the stack.
		int dataAddr = stack.pop();
		int lengthAddr   = stack.pop();
		int idAddr       = stack.pop();
		int channel  = stack.pop();

		// Update the received messages.
		Script.UpdateCanReceive();

		// Dequeue the next message for the channel.
		CanMessage message = Support.DequeueCanMessage(channel);
		if (message != null)
		{
			Code.SetValue(script, idAddr, 4, message.ID);
			Code.SetValue(script, lengthAddr, 4, message.length);

			for (int dataIndex = 0; dataIndex < message.length; dataIndex++)
			{
				Code.SetValue(script, dataAddr + dataIndex, 1, message.data[dataIndex]);
			}

			returnValueRef.value = 1;
		}
		else
		{
			returnValueRef.value = 0;
		}
	}

	//---------------------------------------------------------------------------
	// Set the CAN channel speed (not supported; the parameters are discarded).
	//---------------------------------------------------------------------------
	public static void CANSetSpeed(CodeScript script, Stack<Integer> stack)
	{
		// Get parameters from the stack.
		int channel   = stack.pop();
		int baudRate  = stack.pop();
	}

	//------------------------------------------------------------------------
	// Compute the square root of the following value.
	//------------------------------------------------------------------------
	public static void MathSqrt(CodeScript script, Stack<Integer> stack, RefInt returnValueRef)
	{
		// Retrieve parameter and compute square root.
		double tempValue = stack.pop();

		returnValueRef.value = (int)Math.sqrt(tempValue);
	}

	//--------------------------------------------------------------------------
	// Set the system date for the processor (not supported; the parameters are
	// discarded).
	//--------------------------------------------------------------------------
	public static void SetTime(CodeScript script, Stack<Integer> stack)
	{
		// Get the parameters from the stack.
		int seconds = stack.pop();
		int minutes = stack.pop();
		int hours = stack.pop();
		int day = stack.pop();
		int month = stack.pop();
		int year = stack.pop();
	}

	//--------------------------------------------------------------------------
	// Send email back to the following contact (not supported; always fails).
	//--------------------------------------------------------------------------
	public static void NetSendEmail(CodeScript script, Stack<Integer> stack, RefInt returnValueRef)
	{
		// Get the parameters from the stack.
		int subject = stack.pop();
		int message = stack.pop();
		int recipient = stack.pop();

		returnValueRef.value = 0;
	}

	//--------------------------------------------------------------------------
	// Display the following message to the console.
	//--------------------------------------------------------------------------
	public static void SystemTrace(CodeScript script, Stack<Integer> stack)
	{
		// Get the message address.
		int messageAddr = stack.pop();

		Log.v("Library.Trace", Code.GetString(script, messageAddr).toString());
	}

	//--------------------------------------------------------------------------
	// Write a value to the specified Bluetooth characteristic.
	//--------------------------------------------------------------------------
	public static void BluetoothWriteValue(CodeScript script, Stack<Integer> stack, RefInt returnValueRef)
	{
		// Get the parameters from the stack.
		int length = stack.pop();
		int valueAddr = stack.pop();
		int characteristic = stack.pop();

		returnValueRef.value = 0;

		// Write data to the command field.
		for (int byteIndex = 0; byteIndex < length; byteIndex++)
		{
			Script.bluetooth.characteristicData[characteristic][byteIndex] = (byte)Code.GetValue(script, valueAddr + byteIndex, 1);
		}

		// Create a new command.
		if (Script.bluetooth.WriteCommand(characteristic))
		{
			returnValueRef.value = 1;
		}
	}

	//--------------------------------------------------------------------------
	// Read a value from the specified Bluetooth characteristic.
	//--------------------------------------------------------------------------
	public static void BluetoothReadValue(CodeScript script, Stack<Integer> stack, RefInt returnValueRef)
	{
		// Get the parameters from the stack.
		int length = stack.pop();
		int valueAddr = stack.pop();
		int characteristic = stack.pop();

		returnValueRef.value = 0;

		// Request a read of the characteristic.
		if (Script.bluetooth.ReadCommand(characteristic))
		{
			returnValueRef.value = 1;
		}

		// Copy the characteristic data into script memory.
		for (int byteIndex = 0; byteIndex < length; byteIndex++)
		{
			Code.SetValue(script, valueAddr + byteIndex, 1, Script.bluetooth.characteristicData[characteristic][byteIndex]);
		}
	}

	//--------------------------------------------------------------------------
	// Configure the system options (not supported; the parameter is discarded).
	//--------------------------------------------------------------------------
	public static void SystemSetOptions(CodeScript script, Stack<Integer> stack)
	{
		// Get the parameters from the stack.
		int options = stack.pop();
	}

	//--------------------------------------------------------------------------
	// Write data into the EEPROM (not supported; always fails).
	//--------------------------------------------------------------------------
	public static void SystemWriteEEPROM(CodeScript script, Stack<Integer> stack, RefInt returnValueRef)
	{
		// Get the parameters from the stack.
		int dataLength = stack.pop();
		int dataAddr   = stack.pop();
		int address    = stack.pop();

		returnValueRef.value = 0;
	}

	//--------------------------------------------------------------------------
	// Read data from the EEPROM (not supported; always fails).
	//--------------------------------------------------------------------------
	public static void SystemReadEEPROM(CodeScript script, Stack<Integer> stack, RefInt returnValueRef)
	{
		// Get the parameters from the stack.
		int dataLength = stack.pop();
		int dataAddr   = stack.pop();
		int address    = stack.pop();

		returnValueRef.value = 0;
	}

	//--------------------------------------------------------------------------
	// Read data from the register (not supported; always returns 0).
	//--------------------------------------------------------------------------
	public static void SystemReadRegister(CodeScript script, Stack<Integer> stack, RefInt returnValueRef)
	{

		// Get the parameters from the stack.
		int registerIndex = stack.pop();

		returnValueRef.value = 0;
	}

	//--------------------------------------------------------------------------
	// Write data to register (not supported; the parameters are discarded).
	//--------------------------------------------------------------------------
	public static void SystemWriteRegister(CodeScript script, Stack<Integer> stack)
	{

		// Get the parameters from the stack.
		int registerIndex = stack.pop();
		int registerValue = stack.pop();
	}

}
