// Stand-in for the Zebra printer SDK (a device, not rebuilt): see comm.BluetoothConnection.
package com.zebra.sdk.printer;

/** The printer's state flags. */
public class PrinterStatus {

    public boolean isReadyToPrint;
    public boolean isPaused;
    public boolean isHeadOpen;
    public boolean isPaperOut;
    public boolean isReceiveBufferFull;
}
