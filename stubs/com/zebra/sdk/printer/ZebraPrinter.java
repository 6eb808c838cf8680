// Stand-in for the Zebra printer SDK (a device, not rebuilt): see comm.BluetoothConnection.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;

/** A printer on an open connection, as PrinterTask uses it. */
public interface ZebraPrinter {

    PrinterStatus getCurrentStatus() throws ConnectionException;

    String[] retrieveFileNames() throws ConnectionException;

    void storeImage(String name, ZebraImageAndroid image, int width, int height) throws ConnectionException;

    Connection getConnection();
}
