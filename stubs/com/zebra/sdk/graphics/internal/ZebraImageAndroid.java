// Stand-in for the Zebra printer SDK (a device, not rebuilt): see comm.BluetoothConnection.
package com.zebra.sdk.graphics.internal;

import android.graphics.Bitmap;

/** An image to store on the printer. */
public class ZebraImageAndroid {

    public final Bitmap bitmap;

    public ZebraImageAndroid(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
