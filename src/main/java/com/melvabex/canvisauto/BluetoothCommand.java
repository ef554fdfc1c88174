package com.melvabex.canvisauto;

/**
 * BluetoothCommand is a class which defines a queued Bluetooth command or action.
 */
public class BluetoothCommand {

    /** The index of the Bluetooth characteristic for this command. */
    public int index = -1;

    /** True to write to a Bluetooth characteristic, false to read from a Bluetooth characteristic. */
    public boolean write = false;

    /**
     * Constructor for objects of type BluetoothCommand.
     *
     * @param index Index of the Bluetooth characteristic.
     * @param write Set to true for a Bluetooth write, false for a Bluetooth read.
     */
    public BluetoothCommand(int index, boolean write) {
        // QueueCommand treats two commands as duplicates when both index and write match. It does
        // not use equals.
        this.index = index;
        this.write = write;
    }
}
