/*
 * Shows a dialog that records the vehicle's stop kilometres and runs the stop script in the order
 * database. onCreateDialog reads the GEST_GPS and GEST_STARTSTOP options and, when GPS is enabled,
 * saves the current coordinates encrypted before building the dialog. The button handler checks
 * the entered kilometres against the stored start value in mode 2, then runs runStartStopScript
 * and queryWarehouseHtml. On success it notifies the host activity through OnCompleteListener, may
 * open a PrintDialogFragment, and closes itself. In mode 1 the button is clicked from code, so the
 * stop runs without user input.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.BuildConfig;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.paddysystem.task.GpsTask;
import biz.pridevel.paddysystem.utility.DialogUtils;

public class StopCardDialogFragment extends DialogFragment {

    private static final String TAG = StopCardDialogFragment.class.getSimpleName();
    /**
     * Parsed once in onCreateDialog from the GEST_STARTSTOP option.
     */
    private int startStopMode;
    private EditText kmEditText;
    private Button insertKmButton;
    /**
     * The host activity, cast in onCreateDialog; stays null if the activity does not implement the
     * interface.
     */
    private OnCompleteListener completeListener;
    private DatabaseHelper orderDatabase;
    private OptionsManager preferences;
    private String gpsSetting;

    /**
     * Implemented by the host activity and called only after the stop script reports success.
     */
    public interface OnCompleteListener {
        public abstract void onComplete();
    }

    public StopCardDialogFragment() {
        if (BuildConfig.DEBUG) Log.d(TAG, " constructor");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (BuildConfig.DEBUG) Log.d(TAG, " onCreateDialog() method");

        try {
            completeListener = (OnCompleteListener) getActivity();
        }
        catch (final ClassCastException e) {
            if (BuildConfig.DEBUG) Log.w(TAG, " : " + getActivity().toString() + " must implement OnCompleteListener");
        }

        preferences = new OptionsManager(getActivity());
        gpsSetting = preferences.getOption("GEST_GPS");
        // Integer.parseInt throws NumberFormatException if the option is not a number.
        startStopMode = Integer.parseInt(preferences.getOption("GEST_STARTSTOP"));

        // Only the value "1", in any case, turns on capturing the location.
        if (gpsSetting != null && gpsSetting.equalsIgnoreCase("1")) {
            final GpsTask gpsTask = new GpsTask(getActivity(), "paddy_order_prefs");
            final Location location = gpsTask.getLocation();
            // Coordinates are saved only when a location was found; the GPS is closed either way.
            if (gpsTask.locationFound) {
                EncryptedPrefs.saveEncrypted("paddy_order_prefs", getActivity(), "customer_gps_latitude", String.valueOf(location.getLatitude()));
                EncryptedPrefs.saveEncrypted("paddy_order_prefs", getActivity(), "customer_gps_longitude", String.valueOf(location.getLongitude()));
            }
            gpsTask.closeGps();
        }

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_stop_dialog);
        // Touches outside the dialog do not cancel it; the success path below dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        orderDatabase = DatabaseHelper.getInstance(getActivity(), "paddy_order.db");

        kmEditText = (EditText) dialog.findViewById(R.id.vehicle_stop_km_edit);
        insertKmButton = (Button) dialog.findViewById(R.id.insert_stop_km_button);

        insertKmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                if (BuildConfig.DEBUG) Log.d(TAG, " insertKmButton() onClick");
                String startKm;
                long stopKmL = 0, startKmL = 0;
                // The field is read at click time, so in mode 1 it is whatever the field holds
                // when performClick runs.
                final String km = kmEditText.getText().toString();

                // Mode 2 asks the user for the kilometres
                if (km.isEmpty() && startStopMode == 2) {
                    DialogUtils.showAlert(getActivity(), null, getResources().getString(R.string.warn_start_stop_empty_label));
                }
                else {
                    startKm = EncryptedPrefs.readEncrypted("paddy_order_prefs", getActivity(), "start_km");

                    // Both values are parsed only in mode 2 with both strings non-empty; otherwise
                    // both stay 0 and the check below passes. Example: start 1200 and entry 1150
                    // shows the alert, while entry 1250 goes on.
                    if (startStopMode == 2 && !km.isEmpty() && !startKm.isEmpty()) {
                        stopKmL = Long.parseLong(km);
                        startKmL = Long.parseLong(startKm);
                    }

                    if (stopKmL < startKmL && startStopMode == 2) {
                        DialogUtils.showAlert(getActivity(), null, getResources().getString(R.string.warn_stop_km_label));
                    }
                    else {
                        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(getResources().getString(R.string.wait_label));
                        progressDialog.show();

                        // The worker thread only posts back to the UI thread, so the script and
                        // the query run on the UI thread.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        // An empty field sends "0"; otherwise the parse round-trip
                                        // normalises the text, e.g. "0125" becomes "125".
                                        String endKm = "0";

                                        if (km != null) {
                                            if (!km.isEmpty())
                                                endKm = Integer.toString(Integer.parseInt(km));
                                        }

                                        // The entered kilometres go in as endKm, with the shared
                                        // preferences file name "paddy_order_prefs".
                                        boolean stopOk = orderDatabase.runStartStopScript("paddy_order_prefs", 1, null, endKm);

                                        final Cursor cursorDoc = orderDatabase.queryWarehouseHtml(1);

                                        if (progressDialog.isShowing())
                                            progressDialog.dismiss();

                                        if (stopOk) {
                                            completeListener.onComplete();

                                            // A print dialog opens only when the query returned
                                            // rows; its jsonDoc column is copied into the fragment
                                            // arguments.
                                            if (cursorDoc != null && cursorDoc.getCount() > 0) {
                                                final Bundle bundle = new Bundle();
                                                final PrintDialogFragment dialogFragment = new PrintDialogFragment();
                                                bundle.putString("jsonDoc", cursorDoc.getString(cursorDoc.getColumnIndex("jsonDoc")));
                                                dialogFragment.setArguments(bundle);
                                                dialogFragment.show(getFragmentManager(), "fragment_dialog_print");
                                            }
                                            else
                                                Toast.makeText(getActivity(), getResources().getString(R.string.warn_stop_script_print_label), Toast.LENGTH_LONG).show();

                                            // Dismissed only on success; on failure a toast is
                                            // shown and the dialog stays open for another try.
                                            dismiss();
                                        }
                                        else
                                            Toast.makeText(getActivity(), getResources().getString(R.string.warn_stop_script_label), Toast.LENGTH_LONG).show();

                                        // The cursor is closed after jsonDoc has been copied into
                                        // the bundle, and also when the script failed.
                                        if (cursorDoc != null)
                                            cursorDoc.close();
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }
        });

        // Mode 1 stops automatically without asking
        if(startStopMode == 1)
            insertKmButton.performClick();

        // Asks for the soft keyboard when the window appears, so the kilometres can be typed at
        // once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

}
