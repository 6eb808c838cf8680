// Stand-in for the Zebra printer SDK (a device, not rebuilt): see BluetoothConnection.
package com.zebra.sdk.comm;

/** A link to a printer, as PrinterTask uses it. */
public interface Connection {

    void open() throws ConnectionException;

    boolean isConnected();

    void write(byte[] data) throws ConnectionException;

    void close() throws ConnectionException;
}
