/*
 * Prints a document, parsed from JSON in the constructor, on a Bluetooth printer through the Zebra
 * SDK, and can also render it as HTML with embedded images. printDocument runs the whole job on a
 * new worker thread: connect opens the link and shows a progress dialog, the logo and signature
 * bitmaps are stored on the printer as image files, DocBuilder turns the document into printer
 * commands that are written to the connection, and disconnect closes it. Dialog text, error
 * dialogs and button state are posted to the UI thread with runOnUiThread and run in the order
 * they were posted. getPrinterMac supplies the MAC for printDocument from the printer name and
 * address saved in encrypted preferences.
 */
package biz.pridevel.paddysystem.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;

import biz.pridevel.paddysystem.Resources2;
import biz.pridevel.paddysystem.docbuilder.DocBuilder;
import biz.pridevel.paddysystem.docbuilder.DocFullObj;

import com.google.gson.Gson;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrinterTask {

    private final static String TAG = PrinterTask.class.getSimpleName();

    ProgressDialog progressDialog;
    Activity activity;

    /**
     * The three scale values go unchanged to DocBuilder; fontScale and marginScale feed both the
     * HTML and the printer output, while lineScale feeds only the printer output.
     */
    private float fontScale = 1.5f;
    private float lineScale = 3.0f;
    private float marginScale = 0.8f;

    private int signWidth = 51; // mm
    private int logoWidth = 102; // mm
    /**
     * Converts millimetre sizes to printer dots as round(dpi * mm / 25.4), so the 51 mm signature
     * width becomes 398 dots.
     */
    private int dpi = 198;
    /**
     * Passed only to getHtmlDoc.
     */
    private int htmlWidth = 170;

    /**
     * Set by connect on the worker thread and read again by disconnect and by the finally block of
     * printDocument, so they hold the state of the latest print job.
     */
    private Connection connection;
    private ZebraPrinter printer;

    private Button button;
    /**
     * Both the HTML and the printer output are built from this one parsed object.
     */
    private DocFullObj document;

    private DocBuilder docBuilder = new DocBuilder();

    public PrinterTask(final Activity act, Button btn, String documentJson) {
        new StringBuilder(TAG).append(" constructor method");
        this.activity = act;
        this.button = btn;
        // Malformed JSON makes Gson throw here, so no instance is created.
        this.document = new Gson().fromJson(documentJson, DocFullObj.class);
    }

    /*
     * Method to read MAC from saved Printer Name
     */
    public final String getPrinterMac(BluetoothAdapter bluetoothAdapter, String preferencesName) {
        new StringBuilder(TAG).append(" getPrinterMac() method");
        
        // The stored name and address are read only when at least one device is paired.
        String printerName = "";
        String printerMac = "";

        // check Bluetooth is turned on (getBondedDevices return empty)
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter
                .getBondedDevices();

        // if there are paired devices
        if (pairedDevices.size() > 0) {
        	
        	printerName = EncryptedPrefs.readEncrypted(preferencesName, activity, "printer_name");
        	printerMac = EncryptedPrefs.readEncrypted(preferencesName, activity, "printer_address");

            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                // Look for thermal printer named in settings
                if (printerName != null && !printerName.isEmpty() && printerName.equalsIgnoreCase(device.getName())) {
                	// The MAC returned comes from preferences, not from the matched device, so the
                	// saved name and address must belong to the same printer.
                	return printerMac;
                }
            }
        }
        // null means nothing is paired, no printer name is saved, or the saved name matches no
        // paired device.
        return null;
    }/* End Method to read MAC from saved Printer Name */

    /*
     * Method to establish the connection with the Zebra printer.
     */
    public final ZebraPrinter connect(final String printerMac) {
        new StringBuilder(TAG).append(" connect() method");
        final String msgLabel = activity.getResources()
                .getString(Resources2.StringResources.connection_print_label);

        if (activity != null) {
            // The dialog is built on the UI thread because connect runs on the worker thread of
            // printDocument. Later setProgressMessage calls are posted after this one and run in
            // order, so progressDialog is set by the time they run.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = ProgressDialog.show(activity, activity
                                    .getResources().getString(
                                            Resources2.StringResources.wait_title), msgLabel,
                            true, false);
                }
            });
        }

        // If open fails, the warning is shown for one second and disconnect closes the link,
        // dismisses the dialog and re-enables the button. isConnected is then false and null is
        // returned.
        connection = new BluetoothConnection(printerMac);

        try {
            connection.open();
            setProgressMessage(activity
                    .getResources()
                    .getString(Resources2.StringResources.connected_print_label));
        } catch (ConnectionException e) {
            Log.getStackTraceString(e);

            setProgressMessage(activity.getResources().getString(
                    Resources2.StringResources.warn_connection_print_label));

            // Keeps the warning on screen for a second before disconnect replaces it and dismisses
            // the dialog.
            try {
                // sleep to show the error
                Thread.sleep(1000);
            } // try
            catch (Exception ex) {
                Log.getStackTraceString(ex);
            }

            disconnect();
        }

        ZebraPrinter printer = null;
        if (connection.isConnected()) {
            try {
                // getInstance talks to the printer over the open connection to pick its command
                // language; failures land in the two catch blocks below.
                printer = ZebraPrinterFactory.getInstance(connection);

                PrinterStatus printerStatus = printer.getCurrentStatus();

                if (!printerStatus.isReadyToPrint) {
                    if (printerStatus.isPaused) {

                    } else if (printerStatus.isHeadOpen) {

                    } else if (printerStatus.isPaperOut) {

                    } else if (printerStatus.isReceiveBufferFull) {

                    }
                }
            } catch (ConnectionException e) {
                Log.getStackTraceString(e);
                // The error dialog is posted to the UI thread and stays until OK is pressed, while
                // the pause and disconnect go ahead on this thread.
                showErrorDialog(activity
                        .getResources()
                        .getString(
                                Resources2.StringResources.warn_connection_print_label));

                try {
                    // sleep to show the error
                    Thread.sleep(1000);
                } // try
                catch (Exception ex) {
                    Log.getStackTraceString(ex);
                }

                disconnect();
                return null;

            } catch (ZebraPrinterLanguageUnknownException e) {
                Log.getStackTraceString(e);
                showErrorDialog(activity
                        .getResources()
                        .getString(
                                Resources2.StringResources.warn_connection_print_label));

                try {
                    // sleep to show the error
                    Thread.sleep(1000);
                } // try
                catch (Exception ex) {
                    Log.getStackTraceString(ex);
                }

                // getInstance threw before printer was assigned, so printer is still null and
                // connect returns null here too.
                disconnect();
            }
        }

        // A non-null result means the link is open and the printer was identified; the caller
        // still has to call disconnect.
        return printer;
    } /* end connect */

    /* Method for closing printer connection */
    public final void disconnect() {
        new StringBuilder(TAG).append(" disconnect() method");
        try {
            setProgressMessage(activity
                    .getResources()
                    .getString(
                            Resources2.StringResources.disconnection_print_label));

            // connection is null only if connect never ran; after a failed open it is still closed
            // here.
            if (connection != null) {
                connection.close();
            }

        } catch (ConnectionException e) {
            Log.getStackTraceString(e);
            showErrorDialog(activity
                    .getResources()
                    .getString(
                            Resources2.StringResources.warn_disconnection_print_label));

        } finally {
            // Runs even when close throws, so the dialog is dismissed and the button re-enabled on
            // every path.
            dismissProgress();
            setButtonEnabled(true);
        }
    } /* end disconnect */

    /**
     * Images are embedded as Base64 PNG text under the keys logo and sign, and a null bitmap
     * leaves its key out of the map. Nothing is sent to the printer.
     */
    public final String buildHtmlDocument(final Bitmap logoBitmap, final Bitmap signBitmap) {
        new StringBuilder(TAG).append(" htmlDocument() method");

        // Add placeholders to inject images in document html
        final Map<String, String> imageTags = new HashMap<String, String>();
        if (logoBitmap != null) {
            imageTags.put("logo", encodeBitmap(logoBitmap));
        }

        if (signBitmap != null) {
            imageTags.put("sign", encodeBitmap(signBitmap));
        }

        return DocBuilder.getHtmlDoc(document, "", imageTags,
                htmlWidth, fontScale, marginScale);
    }

    /**
     * Returns at once because all work runs on a new thread, and the button and dialog are the
     * only signs of progress. Each call starts its own thread, and all of them share the
     * connection, printer and progressDialog fields.
     */
    public final void printDocument(final String printerMac, final String preferencesName,
                                    final Bitmap logoBitmap, final Bitmap signBitmap) {
        new StringBuilder(TAG).append(" printDocumentFile() method");

        // Connection and print operation
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    setButtonEnabled(false);
                    // Gives this worker thread its own message queue, which Android needs for any
                    // Handler created on it; the finally block quits it.
                    Looper.prepare();

                    // connection to the printer
                    printer = connect(printerMac);

                    // connection OK
                    if (printer != null) {

                        String waitPrintLabel = activity
                                .getResources()
                                .getString(
                                        Resources2.StringResources.wait_print_label);

                        setProgressMessage(waitPrintLabel);

                        /* Images handling */
                        List<String> fileList = Arrays.asList(printer
                                .retrieveFileNames());

                        // readEncrypted returns an empty string rather than null, so the check
                        // below cannot meet null when the flag was never saved.
                        String reset_logo = EncryptedPrefs.readEncrypted(preferencesName, activity, "logo_reset");

                        // Store Logo only first time printer is connected
                        if ((!fileList.contains("LOGO.PCX")
                                || reset_logo.equalsIgnoreCase("true")) && logoBitmap != null) {

                            // Height in whole millimetres, keeping the aspect ratio: a 600 x 300
                            // bitmap gives 300 * 102 / 600 = 51 mm, stored as round(198 * 102 /
                            // 25.4) = 795 by round(198 * 51 / 25.4) = 398 dots. Multiplying before
                            // dividing keeps the integer division from losing more than the
                            // fraction.
                            int logoHeight = logoBitmap.getHeight() * logoWidth / logoBitmap.getWidth();

                            printer.storeImage(
                                    "LOGO.PCX",
                                    new ZebraImageAndroid(logoBitmap),
                                    Math.round((float) dpi * (float) logoWidth / 25.4F),
                                    Math.round((float) dpi * (float) logoHeight / 25.4F));

                            // Clearing the flag makes later prints reuse the stored logo unless
                            // the file goes missing from the printer.
                            EncryptedPrefs.saveEncrypted(preferencesName, activity, "logo_reset", "false");
                        }

                        if (signBitmap != null) {

                            // Store Sign image
                            int signHeight = signBitmap.getHeight() * signWidth / signBitmap.getWidth();

                            printer.storeImage(
                                    "SIGN.PCX",
                                    new ZebraImageAndroid(signBitmap),
                                    Math.round((float) dpi * (float) signWidth / 25.4F),
                                    Math.round((float) dpi * (float) signHeight / 25.4F));
                        }

                        /* Document Print handling */
                        String data = docBuilder.getZebraDoc(document, dpi, fontScale, marginScale, lineScale);

                        setButtonEnabled(false);

                        // getBytes() uses the platform default charset. The pause comes before
                        // disconnect in finally closes the link.
                        printer.getConnection().write(data.getBytes());
                        Thread.sleep(500);
                    }
                } // try
                catch (Exception e) {
                    // Any failure while connecting, storing images, building or sending ends here,
                    // and the finally block still closes the connection.
                    Log.getStackTraceString(e);
                    showErrorDialog(activity
                            .getResources()
                            .getString(
                                    Resources2.StringResources.warn_print_document_label));
                } // catch
                finally {
                    // connection CLOSING
                    try {
                        // disconnect below always ends with setButtonEnabled(true), posted after
                        // this call.
                        if (printer != null) {
                            // Asks the printer over the link that is still open, before disconnect
                            // closes it.
                            PrinterStatus printerStatus = printer
                                    .getCurrentStatus();

                            if (!printerStatus.isReadyToPrint) {
                                setButtonEnabled(true);
                            } else {
                                setButtonEnabled(false);
                            }
                        }
                    } // try
                    catch (Exception e) {
                        // A status failure is only logged, so disconnect and the looper quit below
                        // still run.
                        Log.getStackTraceString(e);
                    } // catch

                    disconnect();
                    // Stops the looper prepared at the start of this thread.
                    Looper.myLooper().quit();
                }
            }
        }).start();
    } /* end printDocument */

    /**
     * Posted to the UI thread because the worker thread calls it; the background drawable and the
     * enabled state always change together.
     */
    private void setButtonEnabled(final boolean isEnabled) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isEnabled) {
                    button.setBackgroundResource(Resources2.Drawable2.generic_button);
                } else {
                    button.setBackgroundResource(Resources2.Drawable2.generic_button_disable);
                }

                button.setEnabled(isEnabled);
            }
        });
    }

    /* Method for setting progress message */
    public final void setProgressMessage(final String message) {
        // Needs progressDialog to exist by the time the posted runnable runs; connect posts its
        // creation first.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage(message);
                }
            });
        }
    }

	/* Method for dismissing the progress dialog */
    public final void dismissProgress() {
        // progressDialog stays null until the runnable posted by connect has run, so a dismiss
        // before then does nothing.
        if (activity != null && progressDialog != null) {
            progressDialog.dismiss();
        }

    }

	/* Method for the error dialog */
    public final void showErrorDialog(final String message) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Built on the UI thread, since this is called from the worker thread.
                    new AlertDialog.Builder(activity)
                            .setMessage(message)
                            .setTitle(
                                    activity.getResources().getString(
                                            Resources2.StringResources.err_title))
                            .setPositiveButton(
                                    activity.getResources().getString(
                                            Resources2.StringResources.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                            dialog.dismiss();
                                            // Pressing OK also closes the progress dialog if it is
                                            // still showing.
                                            dismissProgress();
                                        }
                                    }).create().show();
                }
            });
        }
    }

    private static String encodeBitmap(final Bitmap bitmap) {
        // Compress the bitmap to PNG and encode it as Base64 without line wraps

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

}
