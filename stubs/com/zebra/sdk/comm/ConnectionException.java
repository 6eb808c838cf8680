// Stand-in for the Zebra printer SDK (a device, not rebuilt): see BluetoothConnection.
package com.zebra.sdk.comm;

/** The printer link could not be opened, used or closed. */
public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }
}
