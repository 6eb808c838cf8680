// Stand-in for the Zebra printer SDK (a device, not rebuilt): see comm.BluetoothConnection.
package com.zebra.sdk.printer;

/** The printer did not tell its command language. */
public class ZebraPrinterLanguageUnknownException extends Exception {

    public ZebraPrinterLanguageUnknownException(String message) {
        super(message);
    }
}
