// Stand-in for the Zebra printer SDK (a device, not rebuilt): see comm.BluetoothConnection. The
// printer's stored files are the files of its folder: an image is kept there as a PNG of the size
// it was stored at, under the name it was given.
package com.zebra.sdk.printer;

import android.graphics.Bitmap;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Gives the printer behind an open connection: always ready, keeping the images stored on it. */
public class ZebraPrinterFactory {

    public static ZebraPrinter getInstance(final Connection connection)
            throws ConnectionException, ZebraPrinterLanguageUnknownException {
        if (!connection.isConnected()) {
            throw new ConnectionException("The connection is not open");
        }
        final File folder = ((BluetoothConnection) connection).folder();
        return new ZebraPrinter() {
            @Override
            public PrinterStatus getCurrentStatus() {
                PrinterStatus status = new PrinterStatus();
                status.isReadyToPrint = true;
                return status;
            }

            @Override
            public String[] retrieveFileNames() {
                List<String> names = new ArrayList<String>();
                for (String name : folder.list()) {
                    if (!name.equals("received.prn")) {
                        names.add(name);
                    }
                }
                return names.toArray(new String[0]);
            }

            @Override
            public void storeImage(String name, ZebraImageAndroid image, int width, int height)
                    throws ConnectionException {
                Bitmap scaled = Bitmap.createScaledBitmap(image.bitmap, width, height, true);
                try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                    scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    throw new ConnectionException(e.getMessage());
                }
            }

            @Override
            public Connection getConnection() {
                return connection;
            }
        };
    }
}
