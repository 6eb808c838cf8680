/*
 * Lists the stored fuel cards and lets the user add one through a dialog. onCreate connects the
 * list to a FuelCardAdapter and opens NewFuelCardDialogFragment when the insert label is tapped.
 * Each onResume restarts loader 0. That loader's QueryCursorLoader runs a decrypted query through
 * the shared DatabaseHelper, and onLoadFinished swaps the resulting cursor into the adapter. The
 * dialog writes a new card through the same helper, then reaches back into the host activity to
 * restart that loader so the list picks up the new row.
 */
package biz.pridevel.paddysystem.order.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.DialogFragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.adapter.FuelCardAdapter;
import biz.pridevel.paddysystem.order.adapter.QueryCursorLoader;
import biz.pridevel.paddysystem.task.DecimalTextWatcher;
import biz.pridevel.paddysystem.task.Decryptor;
import biz.pridevel.paddysystem.utility.DialogUtils;

/**
 * Implements the raw LoaderCallbacks type, so the load callbacks receive an untyped Loader and
 * Object and must cast the data back to Cursor themselves.
 */
public class FuelListActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks {

    private static final String logTag = FuelListActivity.class.getSimpleName();
    /**
     * Obtained by database name from DatabaseHelper.getInstance; the dialog fragment fetches its
     * own reference with the same name.
     */
    private DatabaseHelper dbHelper;
    /**
     * Package-visible so the nested dialog can reach it through the host activity after an insert.
     */
    private FuelCardAdapter fuelAdapter;
    private ListView fuelListView;
    private TextView insertLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_list);
        logTag.concat(" onCreate() method");
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // Must be assigned before onResume restarts the loader, because onCreateLoader hands this
        // helper to the QueryCursorLoader.
        dbHelper = DatabaseHelper.getInstance(this, "paddy_order.db");

        insertLabel = (TextView) findViewById(R.id.new_card_insert_label);
        fuelListView = (ListView) findViewById(R.id.fuel_listview);
        fuelAdapter = new FuelCardAdapter(this);
        fuelListView.setAdapter(fuelAdapter);

        insertLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Uses the platform fragment manager because the dialog extends
                // android.app.DialogFragment, not the support-library version.
                new NewFuelCardDialogFragment().show(getFragmentManager(), "fragment_new_card_dialog");
            }
        });

    }

    @Override
    public void onResume() {

        super.onResume();
        // restartLoader, not initLoader, so every return to this screen re-runs the query and
        // shows cards added since the last load.
        logTag.concat(" onResume() method");
        // Kicks off the loading process
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    protected void onStop() {

        logTag.concat(" onStop() method");
        // Asks SQLite to free memory it can spare once the screen is no longer visible; this runs
        // before the superclass stop.
        SQLiteDatabase.releaseMemory();
        super.onStop();
    }

    /**
     * GESTIONE MENU OPZIONI DELL'ACTION BAR
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean result;
        switch (item.getItemId()) {
        // Home goes to the parent activity declared for this screen; any other item gets the
        // framework's default handling.
        case android.R.id.home:
            // code to perform as it is a normal button
            NavUtils.navigateUpFromSameTask(this);
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {

        logTag.concat(" : onCreateLoader() method");
        final QueryCursorLoader cursorLoader;
        // The query text is kept encrypted and decrypted only when a loader is created; it needs
        // no selection arguments, hence the null passed to the loader.
        final String sql = Decryptor.decryptString(this,
                "Lnmk7v2YktSayikcgGdRiviVnSYwuitEvXQH5YluZ/7Cw7y5oJbW9iZhrhnjzY5qv/w1Kfmd4C3F8P0aqwtYB5FxHW68Ba3RpKoZHzpwovx2qubbPVhts8Sck0fLHwxDnWCI+jCaocdT/b5lT8MCXr9jRpRKv5ZxjN8tpmZBFqdGuaAQzJx2UECGit24aarCwSwh8k6UsiorNKPqdUfVakUyYhywrsirp6EjEHZyIUPNz9+4gOQxhTqsd5zRoIjt");
        cursorLoader = new QueryCursorLoader(this, dbHelper, sql, null);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object data) {

        final Cursor cursor = (Cursor) data;
        logTag.concat(" : onLoadFinished() method");
        // A null cursor is ignored, which leaves whatever the adapter already shows in place.
        if (fuelAdapter != null && cursor != null) {
            fuelAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(final Loader loader) {

        logTag.concat(" : onLoaderReset() method");
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed. We need to make sure we are no
        // longer using it.
        if (fuelAdapter != null) {
            fuelAdapter.swapCursor(null);
        }
    }

    /**
     * After an insert it uses the hosting activity's adapter and loader manager to refresh the
     * list. Static, so the framework can create it.
     */
    public static class NewFuelCardDialogFragment extends DialogFragment {

        private final String logTag = NewFuelCardDialogFragment.class.getSimpleName();
        /**
         * Assigned in onCreateDialog, so it is only usable once the dialog has been built.
         */
        private DatabaseHelper dbHelper;
        private EditText kmEdit;
        private EditText quantityEdit;
        private EditText priceEdit;
        private Button insertButton;

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {

            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.fragment_new_fuel_card);
            // Tapping outside closes the dialog without saving anything.
            dialog.setCanceledOnTouchOutside(true);
            dbHelper = DatabaseHelper.getInstance(getActivity(), "paddy_order.db");
            kmEdit = (EditText) dialog.findViewById(R.id.km_fuel_card_edit);
            quantityEdit = (EditText) dialog.findViewById(R.id.quantity_fuel_card_edit);
            priceEdit = (EditText) dialog.findViewById(R.id.price_fuel_card_edit);
            insertButton = (Button) dialog.findViewById(R.id.insert_fuel_card_button);

            // Both decimal fields use DecimalTextWatcher; the onTextNormalized override moves the
            // caret to the end after the watcher rewrites the text, so typing carries on after the
            // last character.
            quantityEdit.addTextChangedListener(new DecimalTextWatcher(quantityEdit) {

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count,
                        final int after) {

                }

                @Override
                public void onTextNormalized(final TextView view, final String normalizedText) {

                    quantityEdit.setSelection(quantityEdit.getText().length());
                }
            });

            priceEdit.addTextChangedListener(new DecimalTextWatcher(priceEdit) {

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count,
                        final int after) {

                }

                @Override
                public void onTextNormalized(final TextView view, final String normalizedText) {

                    priceEdit.setSelection(priceEdit.getText().length());
                }
            });

            insertButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    logTag.concat(" : onSaveClick() method");

                    // Each field is checked after trimming, so input made only of whitespace
                    // counts as empty; in that case an alert appears and the dialog stays open.
                    if (TextUtils.isEmpty(kmEdit.getText().toString().trim())
                            || TextUtils.isEmpty(quantityEdit.getText().toString().trim())
                            || TextUtils.isEmpty(priceEdit.getText().toString().trim())) {

                        DialogUtils.showAlert(getActivity(), null, getResources().getString(R.string.empty_card_warn_label));
                    } else {
                        // The click already runs on the UI thread, so runOnUiThread executes this
                        // Runnable at once. The insert therefore completes before the loader
                        // restart below.
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // Values are passed as trimmed strings in the order km, quantity,
                                // price and become the arguments of the helper's numbered query.
                                final String[] whereArguments = { kmEdit.getText().toString().trim(),
                                        quantityEdit.getText().toString().trim(),
                                        priceEdit.getText().toString().trim(), };
                                dbHelper.runQuery(7, whereArguments);
                            }
                        });

                        // Requires the dialog to be hosted by FuelListActivity. Restarting loader
                        // 0 re-runs the list query so the new card appears, and only then does the
                        // dialog close.
                        final FuelListActivity host = (FuelListActivity) getActivity();
                        host.fuelAdapter.notifyDataSetChanged();
                        host.getSupportLoaderManager().restartLoader(0, null, host);
                        dismiss();
                    }
                }
            });

            // Keeps the soft keyboard shown when the dialog opens, so the user can start typing
            // straight away.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            return dialog;
        }
    }
}
