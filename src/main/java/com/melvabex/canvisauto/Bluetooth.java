package com.melvabex.canvisauto;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

/**
 * Bluetooth is a class which manages all low level Bluetooth functionality.
 */
public class Bluetooth {

    /** Private Tag member variable for logging. */
    private static final String TAG = "CANvis.Bluetooth";

    /** Public Intent member variable when a Bluetooth connection is connected. */
    public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";

    /** Public Intent member variable for a Bluetooth connection disconnected. */
    public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";

    /** Public Intent member variable when Bluetooth services are discovered. */
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";

    /** Public Intent member variable when Bluetooth data is available. */
    public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";

    /** Public Intent member variable for Bluetooth data sent with a Bluetooth command. */
    public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    /** Public UUID member variable for the Bluetooth service. */
    public final static UUID customServiceUUID = UUID.fromString("0000CAFE-0000-1000-8000-00805F9B34FB");

    /** Public integer member constant for the maximum number of characteristics. */
    public static final int MAX_CHARACTERISTIC = 16;

    /** Public integer member constant for the maximum characteristic data size. */
    public static final int MAX_DATA = 8;

    /** Public UUID member variable for the Bluetooth characteristic. */
    public final static UUID[] customCharacteristicUUID = new UUID[MAX_CHARACTERISTIC];

    /** Private BluetoothManager member variable. */
    private BluetoothManager bluetoothManager = null;

    /** Private BluetoothAdapter member variable. */
    private BluetoothAdapter bluetoothAdapter = null;

    /** Private BluetoothDevice member variable. */
    private BluetoothDevice bluetoothDevice = null;

    /** Private BluetoothGatt member variable. */
    private BluetoothGatt bluetoothGatt = null;

    /** Public boolean member variable which is true if the Bluetooth is initialized. */
    public boolean initialized = false;

    /** Public boolean member variable which is true if the Bluetooth device is found. */
    public boolean deviceFound = false;

    /** Public boolean member variable which is true if the Bluetooth scan is active. */
    public boolean scanActive = false;

    /** Public boolean member variable which is true if a Bluetooth service discovery is complete. */
    public boolean discoverComplete = false;

    /** Public boolean member variable which is true if a Bluetooth read or write is active. */
    public boolean readWriteActive = false;

    /** Private Bluetooth state member variable which is either STATE_DISCONNECTED, STATE_CONNECTING, or STATE_CONNECTED. */
    private int mConnectionState = STATE_DISCONNECTED;

    /** Private final Bluetooth state member constant which indicates that the Bluetooth is disconnected. */
    private static final int STATE_DISCONNECTED = 0;

    /** Private final Bluetooth state member constant which indicates that the Bluetooth is connecting. */
    private static final int STATE_CONNECTING = 1;

    /** Private final Bluetooth state member constant which indicates that the Bluetooth is connected. */
    private static final int STATE_CONNECTED = 2;

    /** Public byte array member variable which contains characteristic data. */
    public byte[][] characteristicData = new byte[MAX_CHARACTERISTIC][MAX_DATA];

    /** Public Queue member variable with Bluetooth commands or actions. */
    public Queue<BluetoothCommand> bluetoothCommandQueue = new ArrayDeque<BluetoothCommand>();

    /** Private Context member variable. */
    private final Context mContext;

    /**
     * Constructor for objects of type Bluetooth.
     *
     * @param context The application context (activity).
     */
    public Bluetooth(Context context) {
        // The context is kept for the system service lookup in Init and for connectGatt in Scan.
        mContext = context;
        // The UUID table is static but refilled by every instance with the same values. One hex
        // digit covers exactly indices 0 to 15, matching MAX_CHARACTERISTIC. For example, index 10
        // formats as 0000ACEA-... and index 0 as 0000ACE0-....
        for (int i = 0; i < MAX_CHARACTERISTIC; i++) {
            customCharacteristicUUID[i] = UUID.fromString(String.format("0000ACE%X-0000-1000-8000-00805F9B34FB", i));
        }
    }

    /**
     * Initialize the Bluetooth subsystem.
     *
     * @return true if initialization was successful
     */
    public boolean Init() {
        // initialized becomes true only when this method returns true, so Scan tries Init again
        // until Bluetooth is there.
        deviceFound = false;
        discoverComplete = false;
        readWriteActive = false;

        bluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter != null)
            Log.v(TAG, String.format("Local address: %s", bluetoothAdapter.getAddress()));

        // False covers both a device with no Bluetooth adapter and an adapter that is switched
        // off.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.v(TAG, "Bluetooth LE not enabled.");
            return false;
        }

        Log.v(TAG, "Bluetooth is enabled.");
        initialized = true;
        return true;
    }

    /**
     * Close the Bluetooth subsystem.
     *
     * @return true if success, false if an error occurred
     */
    public boolean Close() {
        // There is nothing to close until Scan has created a GATT client.
        if (bluetoothGatt == null)
            return false;
        Log.v(TAG, "Bluetooth.Close()");
        bluetoothGatt.close();
        return true;
    }

    /**
     * Scan for paired Bluetooth devices.
     *
     * @return true if initialization was successful and the scan will continue, false if an error occurred
     */
    public boolean Scan() {
        // Init runs on the first scan if no one called it earlier.
        if (!initialized) {
            if (!Init())
                return false;
        }

        // Nothing in this class clears scanActive, so on a given object only the first successful
        // call gets past this check.
        if (scanActive)
            return false;

        // Clearing these flags makes commands wait for a fresh service discovery on the new
        // connection.
        scanActive = true;
        discoverComplete = false;
        readWriteActive = false;

        // Only bonded devices are considered. If several share the matching name, the last one
        // iterated wins.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            Log.v(TAG, String.format("%s: %s", device.getName(), device.getAddress()));
            if ("CSR GATT Server".equals(device.getName())) {
                bluetoothDevice = device;
                Log.v(TAG, "Device found!");
            }
        }

        // The fixed address is a fallback used only when no device has been chosen.
        // bluetoothDevice is never cleared, so a device from an earlier scan is kept.
        if (bluetoothDevice == null) {
            Log.v(TAG, "No bonded device found.");
            bluetoothDevice = bluetoothAdapter.getRemoteDevice("00:02:5B:00:15:10");
        }

        Log.v(TAG, String.format("bluetoothDevice.getType()=%d", bluetoothDevice.getType()));
        Log.v(TAG, String.format("bluetoothDevice.getBondState()=%d", bluetoothDevice.getBondState()));
        Log.v(TAG, String.format("bluetoothDevice.getName()=%s", bluetoothDevice.getName()));

        // With autoConnect set to true, this returns before any connection exists.
        // onConnectionStateChange later starts service discovery.
        bluetoothGatt = bluetoothDevice.connectGatt(mContext, true, mGattCallback);

        return true;
    }

    /**
     * Get the index of a Bluetooth characteristic.
     *
     * @return the index of the characteristic
     */
    public int GetCharacteristicIndex(BluetoothGattCharacteristic characteristic) {
        // The result is -1 for null or for any UUID outside the sixteen custom characteristics.
        // Callers must range check it before indexing characteristicData.
        if (characteristic == null)
            return -1;
        for (int i = 0; i < MAX_CHARACTERISTIC; i++) {
            if (characteristic.getUuid().equals(customCharacteristicUUID[i]))
                return i;
        }
        return -1;
    }

    /**
     * Queue a Bluetooth command or action.
     */
    public void QueueCommand(int index, boolean write) {
        // GATT callbacks and application code can both reach the queue, so every access locks on
        // it.
        synchronized (bluetoothCommandQueue) {
            // A request with the same index and direction that is already pending is dropped. A
            // queued write sends whatever characteristicData holds when it runs, not when it was
            // queued.
            if (bluetoothCommandQueue.size() > 0) {
                BluetoothCommand[] commandList = new BluetoothCommand[bluetoothCommandQueue.size()];
                commandList = bluetoothCommandQueue.toArray(commandList);
                for (int i = 0; i < commandList.length; i++) {
                    // Check if the item is already in the queue
                    if ((commandList[i].index == index) && (commandList[i].write == write))
                        return;
                }
            }
            // Commands run in FIFO order.
            bluetoothCommandQueue.add(new BluetoothCommand(index, write));
        }
        Log.v(TAG, String.format("Enqueued: %d %b", index, write));
    }

    /**
     * Process a Bluetooth command in the queue or action.
     */
    public void ProcessQueue() {
        // The command is taken under the lock but run after the lock is released, so the GATT call
        // does not block other threads that are queuing.
        BluetoothCommand command;
        synchronized (bluetoothCommandQueue) {
            if (bluetoothCommandQueue.size() == 0)
                return;
            command = bluetoothCommandQueue.remove();
        }
        // If another operation is still outstanding, the command queues itself again at the tail.
        if (command.write) {
            WriteCommand(command.index);
        } else {
            ReadCommand(command.index);
        }
    }

    /**
     * Send a Bluetooth read command for a characteristic index.
     *
     * @return true if the command is sent, false if an error occurred
     */
    public synchronized boolean ReadCommand(int characteristicIndex) {
        // Check if Bluetooth is connected
        if (bluetoothGatt == null) {
            // Attempt a Bluetooth reconnect
            Script.bluetooth.Scan();
            // The request is dropped here, not queued, while a reconnect is attempted.
            return false;
        }
        // Requests made before service discovery succeeds are dropped.
        if (!discoverComplete)
            return false;
        if (characteristicIndex < 0)
            return false;
        if (characteristicIndex >= MAX_CHARACTERISTIC)
            return false;
        // Only one GATT read or write is kept in flight. Extra requests wait in the queue and are
        // started from the read and write callbacks.
        if (readWriteActive) {
            QueueCommand(characteristicIndex, false);
            return true;
        }

        // Get custom service
        BluetoothGattService customService = bluetoothGatt.getService(customServiceUUID);
        // This is null when the discovered services do not include the custom service.
        if (customService == null) {
            Log.v(TAG, "ReadCommand() customService == null");
            return false;
        }

        // Get custom characteristic
        BluetoothGattCharacteristic customCharacteristic = customService.getCharacteristic(customCharacteristicUUID[characteristicIndex]);
        if (customCharacteristic == null) {
            Log.v(TAG, "ReadCommand() customCharacteristic == null");
            return false;
        }

        // Read command from characteristic
        boolean result = bluetoothGatt.readCharacteristic(customCharacteristic);

        Log.v(TAG, String.format("ReadCommand(%d)=%b", characteristicIndex, result));

        // The busy flag is set only when the request was accepted. A rejected request produces no
        // callback, so it does not advance the queue.
        if (result)
            readWriteActive = true;

        return result;
    }

    /**
     * Send a Bluetooth write command for a characteristic index.
     *
     * @return true if the command is sent, false if an error occurred
     */
    public synchronized boolean WriteCommand(int characteristicIndex) {
        // Check if Bluetooth is connected
        if (bluetoothGatt == null) {
            // Attempt a Bluetooth reconnect
            Script.bluetooth.Scan();
            // The request is dropped here, not queued, while a reconnect is attempted.
            return false;
        }
        if (!discoverComplete)
            return false;
        if (characteristicIndex < 0)
            return false;
        if (characteristicIndex >= MAX_CHARACTERISTIC)
            return false;
        // While an operation is in flight, the write waits in the queue and its data is copied
        // only when it is dequeued.
        if (readWriteActive) {
            QueueCommand(characteristicIndex, true);
            return true;
        }

        // Get custom service
        BluetoothGattService customService = bluetoothGatt.getService(customServiceUUID);
        if (customService == null) {
            Log.v(TAG, "WriteCommand() customService == null");
            return false;
        }

        // Get custom characteristic
        BluetoothGattCharacteristic customCharacteristic = customService.getCharacteristic(customCharacteristicUUID[characteristicIndex]);
        if (customCharacteristic == null) {
            Log.v(TAG, "WriteCommand() customCharacteristic == null");
            return false;
        }

        // Set the characteristic value to send
        customCharacteristic.setValue(characteristicData[characteristicIndex]);

        // Send the characteristic to the write command
        boolean result = bluetoothGatt.writeCharacteristic(customCharacteristic);

        Log.v(TAG, String.format("WriteCommand(%d)=%b", characteristicIndex, result));

        // The busy flag is set only when the request was accepted. A rejected request produces no
        // callback, so it does not advance the queue.
        if (result)
            readWriteActive = true;

        return result;
    }

    /**
     * Implements callback methods for GATT events that the app cares about. For example,
     * connection change and services discovered.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Any state change invalidates discovery and any in-flight operation. Queued commands
            // are kept and run after a later read or write callback.
            discoverComplete = false;
            readWriteActive = false;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = STATE_CONNECTED;
                Log.i(TAG, "Connected to GATT server.");
                // Discovery runs on every connect, and commands keep failing until
                // onServicesDiscovered reports success.
                bluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnectionState = STATE_DISCONNECTED;
                Log.i(TAG, "Disconnected from GATT server.");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure discoverComplete stays false, so reads and writes return false until the
            // next connection change.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.v(TAG, "onServicesDiscovered: SUCCESS");
                discoverComplete = true;
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + GetBluetoothResult(status));
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The index is -1 for a characteristic outside the custom set.
            // processCharacteristicData logs it but stores nothing.
            int characteristicIndex = GetCharacteristicIndex(characteristic);
            Log.v(TAG, String.format("onCharacteristicRead(%d): %s", characteristicIndex, GetBluetoothResult(status)));
            if (status == BluetoothGatt.GATT_SUCCESS)
                processCharacteristicData(characteristicIndex, characteristic);
            synchronized (Bluetooth.this) {
                readWriteActive = false; // Set after result is processed
            }
            // This must follow clearing readWriteActive; otherwise the next command would only
            // queue itself again.
            ProcessQueue();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            int characteristicIndex = GetCharacteristicIndex(characteristic);
            Log.v(TAG, String.format("onCharacteristicWrite(%d): %s", characteristicIndex, GetBluetoothResult(status)));
            // A failed write is only logged and is not retried.
            synchronized (Bluetooth.this) {
                readWriteActive = false; // Set after result is processed
            }
            ProcessQueue();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.v(TAG, "onCharacteristicChanged()");
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.v(TAG, "onDescriptorRead: " + GetBluetoothResult(status));
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            Log.v(TAG, "onReliableWriteCompleted: " + GetBluetoothResult(status));
        }
    };

    /**
     * Private processCharacteristicData() method which processes incoming characteristic data.
     */
    private void processCharacteristicData(int characteristicIndex, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        if (data == null)
            Log.v(TAG, "characteristicData: NULL");
        else if (data.length == 0)
            Log.v(TAG, "characteristicData: length == 0");
        else {
            // Each byte is shown as two uppercase hex digits and a space. For example, bytes 0x1F
            // and 0xA0 give "1F A0 ".
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for (byte byteChar : data)
                stringBuilder.append(String.format("%02X ", byteChar));
            Log.v(TAG, String.format("Characteristic %d Data: %s", characteristicIndex, stringBuilder.toString()));

            // Check if the index is valid
            if ((characteristicIndex < 0) || (characteristicIndex >= MAX_CHARACTERISTIC))
                return;

            // Copy the data based on the array maximum size
            for (int i = 0; i < Math.min(MAX_DATA, data.length); i++) {
                // At most MAX_DATA bytes are stored. A shorter value leaves the remaining bytes
                // from earlier data untouched; for example, a 3-byte read keeps bytes 3 to 7 as
                // they were.
                characteristicData[characteristicIndex][i] = data[i];
            }
        }
    }

    /**
     * Get the result description from a BluetoothGatt result.
     *
     * @return the string result description
     */
    public String GetBluetoothResult(int result) {
        if (result == BluetoothGatt.GATT_SUCCESS)
            return "Success";
        if (result == BluetoothGatt.GATT_READ_NOT_PERMITTED)
            return "Read Not Permitted";
        if (result == BluetoothGatt.GATT_WRITE_NOT_PERMITTED)
            return "Write Not Permitted";
        if (result == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION)
            return "Insufficient Authentication";
        if (result == BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED)
            return "Request Not Supported";
        if (result == BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION)
            return "Insufficient Encryption";
        if (result == BluetoothGatt.GATT_INVALID_OFFSET)
            return "Invalid Offset";
        if (result == BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH)
            return "Invalid Attribute Length";
        if (result == BluetoothGatt.GATT_FAILURE)
            return "Failure";
        // Unlisted status codes are returned as plain decimal text.
        return String.format("%d", result);
    }
}
