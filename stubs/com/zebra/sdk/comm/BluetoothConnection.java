// Stand-in for the Zebra printer SDK's Bluetooth link: the printer is a device, so nothing is
// printed. The printer at an address is a folder, <zebra.dir>/<address>, where the bytes written
// to it are appended to received.prn and its stored images are kept (ZebraPrinterFactory), so a
// run can read the printout back. zebra.dir is a system property, by default
// <java.io.tmpdir>/zebra-printer.
package com.zebra.sdk.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Opens only towards a device paired with this phone's Bluetooth adapter; any other address
 * fails as an unreachable printer does.
 */
public class BluetoothConnection implements Connection {

    private final String macAddress;
    private boolean open;

    public BluetoothConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    /** The folder that stands for the printer at this address. */
    public File folder() {
        File dir = new File(System.getProperty("zebra.dir",
                new File(System.getProperty("java.io.tmpdir"), "zebra-printer").getPath()));
        return new File(dir, String.valueOf(macAddress).replace(':', '-'));
    }

    @Override
    public void open() throws ConnectionException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled() && macAddress != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (macAddress.equalsIgnoreCase(device.getAddress())) {
                    folder().mkdirs();
                    open = true;
                    return;
                }
            }
        }
        throw new ConnectionException("Could not connect to device: " + macAddress);
    }

    @Override
    public boolean isConnected() {
        return open;
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (!open) {
            throw new ConnectionException("The connection is not open");
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder(), "received.prn"), true)) {
            out.write(data);
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Override
    public void close() throws ConnectionException {
        open = false;
    }
}
