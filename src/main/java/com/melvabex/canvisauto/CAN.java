package com.melvabex.canvisauto;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * CAN is a class which manages TCP/IP connection to a
 * Wi-Fi to CAN device.
 */
public class CAN {
    /** Private static Tag constant for logging. */
    private static final String TAG = "CANvis.CAN";

    /** The Wi-Fi CAN device IP address. Defaults to 172.16.152.138. */
    public static String connectAddress = "172.16.152.138";

    /** The Wi-Fi CAN device TCP port. Defaults to 42360. */
    public static int connectPort = 42360;

    /** Public static socket member variable for the TCP/IP connection. */
    public static Socket socket;

    /** Public static initialization thread which is used to initialize TCP/IP. */
    public static Thread initThread;

    /** Public static output writer used to send data. */
    public static BufferedWriter writer;

    /** Public static input reader used to receive data. */
    public static BufferedReader reader;

    /** Public static transmit buffer used to build outgoing messages. */
    public static StringBuilder transmitBuffer = new StringBuilder();

    /** Public static receive buffer used to collect incoming messages. */
    public static StringBuilder receiveBuffer = new StringBuilder();

    /** Public static integer constant for the Wi-Fi CAN port. */
    public static final int wifiCanPort = 10;

    /** Public static integer member variable for the time elapsed since a CAN message was received. */
    public static int receivedMessageTimer = 0;

    /**
     * Do the pre-connection initialization in a thread.
     */
    public static void InitThread() {
        // This runs on the thread started by Init, because a blocking socket connect is not
        // allowed on the Android main thread.
        Log.v(TAG, "Attempting TCP/IP connection...");
        try {
            socket = new Socket(connectAddress, connectPort);
        } catch (UnknownHostException e) {
            Log.v(TAG, e.getMessage());
            socket = null;
        } catch (IOException e) {
            Log.v(TAG, e.getMessage());
            socket = null;
        }

        // Each failed step leaves its field null, so isConnected stays false.
        if (socket == null)
            return;

        // Initialize output writer
        try {
            // The output uses UTF-8 and the input below uses the platform default charset. Frames
            // are ASCII hex, so both read them the same way.
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
        } catch (IOException e) {
            Log.v(TAG, e.getMessage());
            writer = null;
        }

        if (writer == null)
            return;

        // Initialize input receive buffer
        try {
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        } catch (IOException e) {
            Log.v(TAG, e.getMessage());
            reader = null;
        }

        if (reader == null)
            return;

        Log.v(TAG, "TCP/IP success!");
    }

    /**
     * Initiate a TCP/IP connection.
     */
    public static void Init() {
        // Init returns at once. isConnected stays false until the thread has opened the socket,
        // writer and reader. A connect still in progress is left to finish on its own thread.
        if (initThread != null && initThread.isAlive())
            return;
        initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                InitThread();
            }
        });
        initThread.start();
    }

    /**
     * Close the Wi-Fi connection.
     */
    public static void Close() {
        // IOExceptions are ignored. The fields are nulled either way, so isConnected is false
        // afterwards.
        try {
            if (socket != null) {
                socket.shutdownInput();
                socket.shutdownOutput();
                socket.close();
            }
            if (reader != null)
                reader.close();
            if (writer != null)
                writer.close();
        } catch (IOException e) { }
        reader = null;
        writer = null;
        socket = null;
    }

    /**
     * Check if the Wi-Fi CAN is connected.
     *
     * @return true if the socket is connected, otherwise false
     */
    public static boolean isConnected() {
        if (socket == null)
            return false;
        if (writer == null)
            return false;
        if (reader == null)
            return false;
        if (!socket.isConnected())
            return false;
        return true;
    }

    /**
     * Send a CAN message.
     */
    public static boolean SendMessage(int port, CanMessage canMessage) {
        if (!isConnected())
            return false;

        // Build the transmit command
        transmitBuffer.setLength(0);
        // A frame has 28 characters: a port letter, 8 hex digits of ID, 1 of length, 16 of data,
        // then CR and LF. For example, ID 0x123, length 8 and data 01 to 08 give
        // "T0000012380102030405060708" followed by CR LF.
        if (port == wifiCanPort)
            transmitBuffer.append('W');
        else
            transmitBuffer.append('T');
        AppendHex(transmitBuffer, canMessage.ID, 8);
        // Only the low four bits of the length fit in one digit, so 8 is sent as '8'.
        AppendHex(transmitBuffer, canMessage.length, 1);
        AppendHex(transmitBuffer, canMessage.data[0] & 0x000000FF, 2);
        AppendHex(transmitBuffer, canMessage.data[1] & 0x000000FF, 2);
        AppendHex(transmitBuffer, canMessage.data[2] & 0x000000FF, 2);
        AppendHex(transmitBuffer, canMessage.data[3] & 0x000000FF, 2);
        AppendHex(transmitBuffer, canMessage.data[4] & 0x000000FF, 2);
        AppendHex(transmitBuffer, canMessage.data[5] & 0x000000FF, 2);
        AppendHex(transmitBuffer, canMessage.data[6] & 0x000000FF, 2);
        AppendHex(transmitBuffer, canMessage.data[7] & 0x000000FF, 2);
        transmitBuffer.append('\r');
        transmitBuffer.append('\n');

        // Send the data
        for (int i = 0; i < transmitBuffer.length(); i++) {
            // Any write failure closes the connection, so later sends return false until Init
            // reconnects.
            try {
                writer.write(transmitBuffer.charAt(i));
            } catch (IOException e) {
                Close();
                return false;
            }
        }

        // Flush the output buffer
        try {
            writer.flush();
        } catch (IOException e) {
            Close();
            return false;
        }

        return true;
    }

    /**
     * Receive an incoming CAN message.
     *
     * @return the port of the received message, or 0 if no message was received
     */
    public static int ReceiveMessage(CanMessage canMessage) {
        if (!isConnected())
            return 0;

        // Process each byte or character
        while (true) {
            // Read the next character
            int c;
            try {
                // This check keeps the method from blocking. A partial line stays in receiveBuffer
                // and is completed on later calls.
                if (!reader.ready())
                    return 0;
                c = reader.read();
            } catch (IOException e) {
                Log.v(TAG, e.getMessage());
                Close();
                return 0;
            }

            // Check if the stream ended
            if (c == -1)
                break;

            // Append to the receive buffer
            receiveBuffer.append((char)c);

            // Check for line feed
            if (c == '\n')
                break;
        }

        // Check if buffer is empty
        if (receiveBuffer.length() == 0)
            return 0;

        // Check if buffer has enough data
        if (receiveBuffer.length() < 28) {
            // Lines shorter than a full 28-character frame are discarded, including a bare CR LF.
            receiveBuffer.setLength(0);
            return 0;
        }

        // Check for the command
        int port = 0;
        // 'R' and 'T' map to port 1 and 'W' maps to wifiCanPort. Any other leading letter drops
        // the line.
        if ((receiveBuffer.charAt(0) == 'R') || (receiveBuffer.charAt(0) == 'T'))
            port = 1;
        else if (receiveBuffer.charAt(0) == 'W')
            port = wifiCanPort;
        else {
            receiveBuffer.setLength(0);
            return 0;
        }

        // Process the CAN message
        canMessage.ID = HexToInt(receiveBuffer, 1, 8);
        // These offsets mirror the layout SendMessage writes: ID at 1 to 8, length at 9, data from
        // 10 in pairs.
        canMessage.length = HexToInt(receiveBuffer, 9, 1);
        // The cast keeps the low 8 bits, so "FF" becomes byte -1.
        canMessage.data[0] = (byte)HexToInt(receiveBuffer, 10, 2);
        canMessage.data[1] = (byte)HexToInt(receiveBuffer, 12, 2);
        canMessage.data[2] = (byte)HexToInt(receiveBuffer, 14, 2);
        canMessage.data[3] = (byte)HexToInt(receiveBuffer, 16, 2);
        canMessage.data[4] = (byte)HexToInt(receiveBuffer, 18, 2);
        canMessage.data[5] = (byte)HexToInt(receiveBuffer, 20, 2);
        canMessage.data[6] = (byte)HexToInt(receiveBuffer, 22, 2);
        canMessage.data[7] = (byte)HexToInt(receiveBuffer, 24, 2);

        // Reset the receive buffer
        receiveBuffer.setLength(0);

        // Reset the timer
        receivedMessageTimer = 0;

        // Only a fully parsed frame resets the receive timer.
        return port;
    }

    /**
     * Convert uppercase hex digits to an integer.
     *
     * @return integer value
     */
    public static int HexToInt(StringBuilder s, int offset, int digits) {
        // Only '0' to '9' and uppercase 'A' to 'F' add value; any other character counts as 0 but
        // still shifts. For example, "1g" gives 0x10. Eight digits "FFFFFFFF" overflow to -1.
        int value = 0;

        // Convert each digit to a number
        for (int i = 0; i < digits; i++) {
            value <<= 4;
            int c = s.charAt(offset + i);
            if ((c >= '0') && (c <= '9'))
                value += c - '0';	// 0-9
            else if ((c >= 'A') && (c <= 'F'))
                value += (c - 'A' + 10); // A-F
        }

        return value;
    }

    /**
     * Append integer data as an uppercase hexadecimal string.
     */
    public static void AppendHex(StringBuilder s, int value, int digits) {
        // Convert each hex digit
        for(int i = 0; i < digits; i++) {
            // Get the next digit to convert
            int c = (value >> (4 * (digits - i - 1))) & 0x0F;

            // Convert to ASCII
            if (c < 10)
                c += '0'; // 0-9
            else
                c += 'A' - 10; // A-F

            // Move the next digit into the output
            s.append((char)c);
        }
    }

    /**
     * Update Wi-Fi connection timer.
     */
    public static void UpdateConnection(int elapsed) {
        // The threshold of 5000 is in the same units the caller passes as elapsed.
        receivedMessageTimer += elapsed;

        // Check if too much time passed without receiving a CAN message
        if (receivedMessageTimer > 5000) {
            // After the threshold passes with no valid frame, the socket is dropped and a new
            // connect thread is started.
            receivedMessageTimer = 0;
            Close();
            Init();
        }
    }
}
