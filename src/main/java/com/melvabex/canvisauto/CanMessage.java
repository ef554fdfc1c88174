package com.melvabex.canvisauto;

/**
 * CanMessage is a class which defines a CAN message.
 */
public class CanMessage {

    /** The CAN message identifier. */
    public int ID = 0;

    /** The mask for setting CAN filtering. */
    public int mask = 0;

    /** The CAN message length. */
    public int length = 8;

    /** The CAN data buffer for 8 bytes of data. */
    public byte[] data = new byte[8];

    /** Filter and CAN message bit flags. */
    public byte flags = 0;

    /** The port or location of the CAN message. */
    public int port = 1;
}
