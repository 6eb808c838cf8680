/*
 * Shows a dialog for changing the stored quantity of one article, and optionally its lot and lot
 * expiry, in either pre-sale mode ("PRENOTATO") or plain quantity mode. setArguments must run
 * before onCreateDialog, because the dialog reads the copied bundle values while it builds its
 * views. onCreateDialog reads options and the agent code and links the quantity and
 * pieces-per-package fields through two watchers that convert one into the other. It then decides
 * which lot fields are editable. Save checks the inputs, runs query 58 first for a new lot, writes
 * with query 55, notifies the host activity and dismisses.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import biz.pridevel.paddysystem.DateFormats;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.DecimalTextWatcher;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.paddysystem.utility.DialogUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;

/**
 * Every bundle value is kept as a String. The newLot and expireDate fields are shared by the
 * button handlers and the date listener, so their values depend on the order in which the user
 * presses buttons.
 */
public class ModifyWarehouseFragment extends DialogFragment {

    static final String TAG = ModifyWarehouseFragment.class.getSimpleName();

    EditText lotEdit;

    EditText quantityEdit;

    /**
     * Comes from the "articolo_id" argument and is passed both to the lot check (query 58) and as
     * the last argument of the update (query 55).
     */
    String articleId;

    /**
     * Read from encrypted prefs in onCreateDialog. It is sent to queries 55 and 58 only outside
     * pre-sale mode; in pre-sale mode an empty string is sent in its place.
     */
    String agentCode;

    /**
     * "PRENOTATO", compared ignoring case, selects pre-sale mode; any other value selects quantity
     * mode. onCreateDialog calls equalsIgnoreCase on it, so the "OP" key must be present.
     */
    String operation;

    /**
     * Holds the expiry in DOTTED_DATE form for the database, while the field shows SHORT_DATE. It
     * starts as the existing lot's expiry and is emptied by reset-lot, by new-lot and by a
     * rejected past date. Save sends an empty value as "nd".
     */
    String expireDate = "";

    private TextView titleLabel;

    private TextView pzxctLabel;

    private EditText pzxctEdit;

    private TextView umisuLabel;

    private ImageButton resetLotButton;

    private EditText expireEdit;

    private ImageButton resetButton;

    private Button newLotButton;

    private Button cancelButton;

    private Button saveButton;

    private OnCompleteListener listener;

    private DecimalTextWatcher quantityWatcher;

    private DecimalTextWatcher pzxctWatcher;

    /**
     * Set to true only by the new-lot button. It makes reset restore 0 instead of the starting
     * stock, and it makes save run the lot check before writing.
     */
    private boolean newLot;

    private OptionsManager settings;

    DatabaseHelper database;

    /**
     * Pieces per package, kept as text. "0" turns off the pieces conversion; otherwise it is
     * parsed as a BigDecimal divisor and multiplier.
     */
    private String pzxctValue;

    /**
     * When this option is "1", save refuses an empty expiry, but only while the expiry field is
     * enabled.
     */
    private String dascaModSetting;

    /**
     * Pieces conversion runs only when the GEST_PZXCT option is exactly "1", ignoring case.
     */
    private String pzxctSetting;

    /**
     * In pre-sale mode, lot fields are filled only when this option is "1"; quantity mode does not
     * look at it.
     */
    private String prenotatoLottoSetting;

    /**
     * Units per piece, passed to DialogUtils.unitsPerPiece in both conversions. Any value other
     * than null, empty, "0" or "1" adds it to the unit label.
     */
    private String umPerPzxct;

    /**
     * The current lot. "nd" (any case) or an empty value means there is no lot yet, so the lot and
     * expiry fields become editable and start empty.
     */
    private String lotMod;

    private String lotDascaMod;

    /**
     * "N" (any case) keeps the lot and expiry fields disabled and empty, and the new-lot button
     * stays disabled.
     */
    private String gLotto;

    private String giacenzaMod;

    /**
     * The value the reset button restores when no new lot has been started; giacenzaMod is only
     * the quantity shown when the dialog opens.
     */
    private String giacenzaStartMod;

    private String umisu;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     * Arguments therefore arrive through setArguments, not through constructor parameters.
     */
    public ModifyWarehouseFragment() {
        Log.d(TAG, " constructor");

        //Get database
        database = DatabaseHelper.getInstance(getActivity(), "paddy_order.db");
    }

    /**
     * Overridden so the fields are filled as soon as the bundle is given, before onCreateDialog
     * reads them. The bundle must not be null. A missing key gives null, and the dialog calls
     * string methods on values such as OP and glotto.
     */
    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);

        articleId = bundle.getString("articolo_id");
        pzxctValue = bundle.getString("pzxct");
        umPerPzxct = bundle.getString("umxpz");
        lotMod = bundle.getString("lottomod");
        lotDascaMod = bundle.getString("lottodascamod");
        gLotto = bundle.getString("glotto");
        giacenzaStartMod = bundle.getString("giacstartmod");
        giacenzaMod = bundle.getString("giacmod");
        umisu = bundle.getString("umisu");

        Log.d(TAG, " magaListLotto : " + lotMod);
        Log.d(TAG, " magaListDascaLotto : " + lotDascaMod);

        operation = bundle.getString("OP"); // PRENOTATO for pre-sale
    }

    /**
     * Everything is built inside one Dialog, and every handler closes over these views and fields.
     * Nothing is built in onCreateView.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog;

        try {
            // The host activity receives onComplete after each successful write. If the cast
            // fails, only an error is logged.
            listener = (OnCompleteListener) getActivity();

        } catch (ClassCastException e) {
            Log.e(TAG, " : " + getActivity().toString() + " must implement OnCompleteListener");
        }

        // The options are read once each time the dialog is created and are not refreshed while it
        // is open.
        settings = new OptionsManager(getActivity());
        pzxctSetting = settings.getOption("GEST_PZXCT");
        prenotatoLottoSetting = settings.getOption("GESTMAGALOTTO_PRENOTATO");
        dascaModSetting = settings.getOption("GESTMAGA_MOD_DASCA");

        agentCode = EncryptedPrefs.readEncrypted("paddy_order_prefs", getActivity(), "agent_code");

        // Each dialog starts out editing the existing lot; only the new-lot button switches it to
        // new-lot mode.
        newLot = false;

        // The stored expiry is preloaded so that a save that leaves the lot unchanged writes the
        // same expiry back, not "nd".
        expireDate = lotDascaMod;

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_warehouse_modify_dialog);
        // Touching outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);

        titleLabel = (TextView) dialog.findViewById(R.id.title_modify_label);
        pzxctLabel = (TextView) dialog.findViewById(R.id.pzxct_modify_label);
        umisuLabel = (TextView) dialog.findViewById(R.id.umisu_modify_label);
        lotEdit = (EditText) dialog.findViewById(R.id.lot_modify_edit);
        expireEdit = (EditText) dialog.findViewById(R.id.expire_modify_edit);
        pzxctEdit = (EditText) dialog.findViewById(R.id.pzxct_modify_edit);
        quantityEdit = (EditText) dialog.findViewById(R.id.quantity_modify_edit);
        resetLotButton = (ImageButton) dialog.findViewById(R.id.reset_lot_modify_image);
        resetButton = (ImageButton) dialog.findViewById(R.id.reset_modify_image);
        newLotButton = (Button) dialog.findViewById(R.id.new_lot_modify_button);
        cancelButton = (Button) dialog.findViewById(R.id.cancel_modify_button);
        saveButton = (Button) dialog.findViewById(R.id.save_modify_button);

        // Recomputes the pieces field whenever the quantity text is normalized.
        quantityWatcher = new DecimalTextWatcher(quantityEdit) {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextNormalized(TextView textView, String text) {
                // Reads the view's current text rather than the text parameter and parses it as a
                // BigDecimal, so it must be a plain decimal number.
                final String qty = textView.getText().toString();
                if (!qty.isEmpty()) {
                    BigDecimal bigDecimalQty = new BigDecimal(qty);

                    // Same three-part guard used throughout: the option is "1" and pieces per
                    // package is not "0". This also keeps the division below from dividing by
                    // zero.
                    if (!pzxctSetting.isEmpty() && pzxctSetting.equalsIgnoreCase("1") && !pzxctValue.equalsIgnoreCase("0")) {
                        // The pieces watcher is detached while its text is set; otherwise it would
                        // rewrite the quantity, which would fire this watcher again in a loop.
                        pzxctEdit.removeTextChangedListener(pzxctWatcher);

                        // Quantity is divided by units per piece and rounded half-up to whole
                        // pieces, then divided by pieces per package and cut down to one decimal.
                        // Example: quantity 25, umPerPzxct 2, pzxctValue 6 gives 25/2 = 12.5,
                        // rounded to 13, then 13/6 = 2.166, shown as 2.1. An empty or zero
                        // umPerPzxct counts as 1.
                        BigDecimal newPzxct = bigDecimalQty.divide(DialogUtils.unitsPerPiece(umPerPzxct), 0, BigDecimal.ROUND_HALF_UP)
                                .divide(new BigDecimal(pzxctValue), 1, RoundingMode.DOWN)
                                .setScale(1, BigDecimal.ROUND_DOWN);

                        pzxctEdit.setText(newPzxct.toPlainString());
                        // The watcher is reattached right after the write, so later typing in the
                        // pieces field is still converted.
                        pzxctEdit.addTextChangedListener(pzxctWatcher);
                    }

                    // Move cursor to right end
                    quantityEdit.setSelection(quantityEdit.getText().length());
                } else {
                    // An empty quantity empties the pieces field under the same guard, with the
                    // watcher detached for the same reason.
                    if (!pzxctSetting.isEmpty() && pzxctSetting.equalsIgnoreCase("1") && !pzxctValue.equalsIgnoreCase("0")) {
                        pzxctEdit.removeTextChangedListener(pzxctWatcher);
                        pzxctEdit.getText().clear();
                        pzxctEdit.addTextChangedListener(pzxctWatcher);
                    }
                }
            }
        };

        // Converts pieces back to quantity: pieces × pzxctValue × unitsPerPiece(umPerPzxct), with
        // no rounding. Example: 2.1 pieces, pzxctValue 6 and umPerPzxct 2 give 2.1 × 6 = 12.6,
        // then × 2 = 25.2.
        pzxctWatcher = new DecimalTextWatcher(pzxctEdit) {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextNormalized(TextView textView, String text) {
                final String pieces = textView.getText().toString();
                if (!pieces.isEmpty()) {
                    BigDecimal bigDecimalPzxct = new BigDecimal(pieces);

                    // This watcher has no option check: when conversion is off, the pieces field
                    // is disabled during setup, so the user cannot type into it.
                    BigDecimal newQty = bigDecimalPzxct.multiply(new BigDecimal(pzxctValue)).multiply(DialogUtils.unitsPerPiece(umPerPzxct));

                    // The quantity watcher is detached so this write does not start the reverse
                    // conversion.
                    quantityEdit.removeTextChangedListener(quantityWatcher);
                    quantityEdit.setText(newQty.toPlainString());
                    quantityEdit.addTextChangedListener(quantityWatcher);

                } else {
                    // Clearing the pieces field also clears the quantity.
                    quantityEdit.removeTextChangedListener(quantityWatcher);
                    quantityEdit.getText().clear();
                    quantityEdit.addTextChangedListener(quantityWatcher);
                }
            }
        };

        // Both watchers are attached only after both exist, because each handler removes and
        // re-adds the other.
        pzxctEdit.addTextChangedListener(pzxctWatcher);
        quantityEdit.addTextChangedListener(quantityWatcher);

        // By default the lot, expiry and new-lot controls are locked; the mode branches below
        // unlock only what applies.
        lotEdit.setEnabled(false);
        lotEdit.setBackgroundResource(R.drawable.item_text_view);

        expireEdit.setEnabled(false);
        expireEdit.setBackgroundResource(R.drawable.item_text_view);

        newLotButton.setEnabled(false);
        newLotButton.setBackgroundResource(R.drawable.little_button_disable);

        // Pre-sale mode. It differs from quantity mode only in the title and in also requiring the
        // GESTMAGALOTTO_PRENOTATO option before lot fields are shown.
        if (operation.equalsIgnoreCase("PRENOTATO")) {
            Log.d(TAG, " : Pre-Sale OP");

            titleLabel.setText(getResources().getString(R.string.presale_modify_warehouse_title_label));

            lotEdit.setTextColor(getResources().getColor(R.color.puddy_black));
            expireEdit.setTextColor(getResources().getColor(R.color.puddy_black));

            // If the article is marked "N" or the option is off, the lot fields stay locked and
            // empty.
            if (!gLotto.equalsIgnoreCase("N") && prenotatoLottoSetting.equalsIgnoreCase("1")) {
                lotEdit.setText(lotMod);
                expireEdit.setText(lotDascaMod);

                // With no lot yet, the user must type a lot (save enforces this), and the new-lot
                // button stays disabled.
                if (lotMod.equalsIgnoreCase("nd") || lotMod.isEmpty()) {
                    // Empty editable fields
                    lotEdit.setEnabled(true);
                    lotEdit.setBackgroundResource(R.drawable.edit_text);
                    lotEdit.getText().clear();

                    expireEdit.setEnabled(true);
                    expireEdit.setBackgroundResource(R.drawable.edit_text);
                    expireEdit.getText().clear();

                } else {
                    // An existing lot is shown read-only; the only way to change it is the new-lot
                    // button.
                    lotEdit.setTextColor(getResources().getColor(R.color.puddy_black));
                    expireEdit.setTextColor(getResources().getColor(R.color.puddy_black));

                    newLotButton.setEnabled(true);
                    newLotButton.setBackgroundResource(R.drawable.little_yellow_button);
                }
            }
        } else {
            Log.d(TAG, " : Quantity OP");

            titleLabel.setText(getResources().getString(R.string.quantity_modify_warehouse_title_label));

            // Quantity mode shows lot fields for any article not marked "N", with no option check.
            if (!gLotto.equalsIgnoreCase("N")) {
                lotEdit.setText(lotMod);
                expireEdit.setText(lotDascaMod);

                if (lotMod.equalsIgnoreCase("nd") || lotMod.isEmpty()) {
                    // Empty editable fields
                    lotEdit.setEnabled(true);
                    lotEdit.setBackgroundResource(R.drawable.edit_text);
                    lotEdit.getText().clear();

                    expireEdit.setEnabled(true);
                    expireEdit.setBackgroundResource(R.drawable.edit_text);
                    expireEdit.getText().clear();

                } else {
                    lotEdit.setTextColor(getResources().getColor(R.color.puddy_black));
                    expireEdit.setTextColor(getResources().getColor(R.color.puddy_black));

                    newLotButton.setEnabled(true);
                    newLotButton.setBackgroundResource(R.drawable.little_yellow_button);
                }
            }
        }

        // PZXCT is enabled
        if (!pzxctSetting.isEmpty() && pzxctSetting.equalsIgnoreCase("1") && !pzxctValue.equalsIgnoreCase("0")) {
            // The label text includes the pieces-per-package count through a format string.
            String value = String.format(getResources().getString(R.string.ddt_pzxct_label), pzxctValue);
            pzxctLabel.setText(value);

        } else {
            // With conversion off, the pieces field is locked and the quantity watcher never
            // writes to it.
            pzxctEdit.setEnabled(false);
            pzxctEdit.setBackgroundResource(R.drawable.item_text_view);
        }

        // Set unit of measure
        if (umPerPzxct != null && !umPerPzxct.isEmpty() && !umPerPzxct.equalsIgnoreCase("0") && !umPerPzxct.equalsIgnoreCase("1")) {
            // Shows the unit together with the units-per-piece count, for example when umPerPzxct
            // is "2"; otherwise only the unit is shown.
            String value = String.format(getResources().getString(R.string.ddt_qnt_dialog_label), umisu, umPerPzxct);
            umisuLabel.setText(value);
        } else {
            umisuLabel.setText(umisu);
        }

        // The quantity watcher is already attached at this point, so loading the stored quantity
        // also fills the pieces field.
        quantityEdit.setText(giacenzaMod);

        // Closes without writing and without calling onComplete.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, " : " + "CancelButton onClick() method");

                dismiss();
            }
        });

        // Clears only fields that are enabled and not empty. expireDate is emptied along with the
        // expiry field so that save sends "nd".
        resetLotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty editable fields
                if (lotEdit.isEnabled() && !TextUtils.isEmpty(lotEdit.getText())) {
                    lotEdit.getText().clear();
                }

                if (expireEdit.isEnabled() && !TextUtils.isEmpty(expireEdit.getText())) {
                    expireEdit.getText().clear();
                    expireDate = "";
                }
            }
        });

        // Setting the text fires the quantity watcher, so the pieces field follows the reset
        // value.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, " : " + "ResetButton onClick() method");
                if (newLot) {
                    quantityEdit.setText("0");
                } else {
                    quantityEdit.setText(giacenzaStartMod);
                }
            }
        });

        // Switches to new-lot mode. The cleared lot must be filled in before save, and save then
        // runs the lot check first.
        newLotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, " : " + "onNewLotClick() method");

                newLot = true;

                // Empty editable fields
                quantityEdit.setText("0");

                lotEdit.getText().clear();
                lotEdit.setEnabled(true);
                lotEdit.setBackgroundResource(R.drawable.edit_text);

                expireEdit.getText().clear();
                // The old lot's expiry does not carry over to the new lot.
                expireDate = "";
                expireEdit.setEnabled(true);
                expireEdit.setBackgroundResource(R.drawable.edit_text);

                // Set focus on first editable field
                lotEdit.requestFocus();

                // Disabled after use, so new-lot mode can be entered only once per dialog.
                newLotButton.setEnabled(false);
                newLotButton.setBackgroundResource(R.drawable.little_button_disable);
            }
        });

        // The picker's result goes to expireDateListener. The field only gets clicks while it is
        // enabled.
        expireEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, " : " + "LotExpire onClick() method");
                DialogUtils.showDatePicker(getActivity().getFragmentManager(), expireDateListener);
            }
        });

        // Checks run in a fixed order: lot required if editable, expiry required if the option is
        // on and the field is editable, quantity required. Only the first failure is shown, and
        // the dialog stays open.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, " : " + "SaveButton onClick() method");

                if (lotEdit.isEnabled() && TextUtils.isEmpty(lotEdit.getText())) {
                    // Show warning
                    DialogUtils.showAlert(getActivity(), null, getResources().getString(R.string.new_lot_modify_warehouse_warn_label));
                } else if (dascaModSetting.equalsIgnoreCase("1") && expireEdit.isEnabled() && TextUtils.isEmpty(expireEdit.getText())) {
                    // Show warning
                    DialogUtils.showAlert(getActivity(), null, getResources().getString(R.string.expire_lot_modify_warehouse_warn_label));
                } else if (TextUtils.isEmpty(quantityEdit.getText())) {
                    // Show warning
                    DialogUtils.showAlert(getActivity(), null, getResources().getString(R.string.quantit_pzxct_modify_warehouse_warn_label));
                } else if (newLot) {

                    // Click handlers run on the UI thread, and Activity.runOnUiThread runs the
                    // Runnable at once in that case, so the query runs before the handler returns.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.d(TAG, " : " + "NewLot Check Query");

                            // Uses the same agent-code rule as query 55: the agent code outside
                            // pre-sale mode, an empty string inside it.
                            String dataOrder = ((!operation.equalsIgnoreCase("PRENOTATO")) ? agentCode : "");

                            // Query 58: lot check
                            Cursor cursorLotCheck = database.runQuery(58, new String[]{dataOrder, articleId, lotEdit.getText().toString()});

                            // A null or empty cursor writes nothing and leaves the dialog open.
                            if (cursorLotCheck != null && cursorLotCheck.getCount() > 0) {
                                // Get the _check of the query
                                Integer _check = cursorLotCheck.getInt(cursorLotCheck.getColumnIndex("_check"));

                                // A zero _check means the new lot does not clash, so it is written
                                // without asking.
                                if (_check == 0) {

                                    Log.d(TAG, " : " + "Update MagaList Query");

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Query 55 argument order: agent code (empty in
                                            // pre-sale) at positions 1 and 7, lot text at
                                            // positions 2, 3, 4 and 8 ("nd" if empty), expiry
                                            // ("nd" if empty), quantity passed through
                                            // BigDecimal.toPlainString so it has no exponent form,
                                            // and the article id last.
                                            Log.d(TAG, " : dataScad = " + expireDate);

                                            // Update the database (query 55)
                                            database.runQuery(55, new String[]{
                                                    (operation.equalsIgnoreCase("PRENOTATO")) ? "" : agentCode,
                                                    lotEdit.getText().toString().isEmpty() ? "nd" : lotEdit.getText().toString(),
                                                    lotEdit.getText().toString().isEmpty() ? "nd" : lotEdit.getText().toString(),
                                                    lotEdit.getText().toString().isEmpty() ? "nd" : lotEdit.getText().toString(),
                                                    expireDate.isEmpty() ? "nd" : expireDate,
                                                    new BigDecimal(quantityEdit.getText().toString()).toPlainString(),
                                                    (operation.equalsIgnoreCase("PRENOTATO")) ? "" : agentCode,
                                                    lotEdit.getText().toString().isEmpty() ? "nd" : lotEdit.getText().toString(),
                                                    articleId});

                                            Log.d(TAG, " : " + "Update Query");
                                        }
                                    });
                                    // The host is notified after the write and before dismissing,
                                    // so it can reload the updated data.
                                    listener.onComplete();

                                    dismiss();

                                } else {
                                    // Warn user
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    // The lot already exists. This alert cannot be cancelled, so
                                    // the user must choose between overwriting it and going back.
                                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                                    builder.setCancelable(false);
                                    builder.setTitle(R.string.warn_title);
                                    builder.setMessage(R.string.overwrite_lot_modify_warehouse_warn_label);
                                    // Yes runs the same query 55 write, notifies the host and
                                    // closes the edit dialog.
                                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d(TAG, " : " + "onClick() Yes Button");

                                            Log.d(TAG, " : " + "Update MagaList Query");

                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.d(TAG, " : dataScad = " + expireDate);

                                                    // Update the database (query 55)
                                                    database.runQuery(55, new String[]{
                                                            (operation.equalsIgnoreCase("PRENOTATO")) ? "" : agentCode,
                                                            lotEdit.getText().toString().isEmpty() ? "nd" : lotEdit.getText().toString(),
                                                            lotEdit.getText().toString().isEmpty() ? "nd" : lotEdit.getText().toString(),
                                                            lotEdit.getText().toString().isEmpty() ? "nd" : lotEdit.getText().toString(),
                                                            expireDate.isEmpty() ? "nd" : expireDate,
                                                            new BigDecimal(quantityEdit.getText().toString()).toPlainString(),
                                                            (operation.equalsIgnoreCase("PRENOTATO")) ? "" : agentCode,
                                                            lotEdit.getText().toString().isEmpty() ? "nd" : lotEdit.getText().toString(),
                                                            articleId});

                                                    Log.d(TAG, " : " + "Update Query");
                                                }
                                            });

                                            listener.onComplete();

                                            dismiss();
                                        }
                                    });
                                    // No writes nothing and leaves the edit dialog open, so the
                                    // lot can be changed.
                                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d(TAG, " : " + "onClick() No Button");
                                        }
                                    });
                                    builder.show();
                                }
                            }
                            // The cursor is closed on every path. The overwrite callbacks never
                            // read it, so closing it before they run is fine.
                            if (cursorLotCheck != null) {
                                cursorLotCheck.close();
                            }
                        }
                    });
                } else {
                    // An existing or unchanged lot skips the lot check and writes directly.
                    Log.d(TAG, " : " + "Update MagaList Query");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, " : dataScad = " + expireDate);

                            // Update the database (query 55)
                            database.runQuery(55, new String[]{
                                    (operation.equalsIgnoreCase("PRENOTATO")) ? "" : agentCode,
                                    lotEdit.getText().toString().isEmpty() ? "nd" : lotEdit.getText().toString(),
                                    lotEdit.getText().toString().isEmpty() ? "nd" : lotEdit.getText().toString(),
                                    lotEdit.getText().toString().isEmpty() ? "nd" : lotEdit.getText().toString(),
                                    expireDate.isEmpty() ? "nd" : expireDate,
                                    new BigDecimal(quantityEdit.getText().toString()).toPlainString(),
                                    (operation.equalsIgnoreCase("PRENOTATO")) ? "" : agentCode,
                                    lotEdit.getText().toString().isEmpty() ? "nd" : lotEdit.getText().toString(),
                                    articleId});

                            Log.d(TAG, " : " + "Update Query");
                        }
                    });

                    // onComplete is called on this path as well, so the host refreshes after every
                    // successful save.
                    listener.onComplete();

                    dismiss();
                }
            }
        });

        // Set focus on first editable field
        quantityEdit.requestFocus();

        // Show soft keyboard
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Focus starts on quantity and the soft input is kept visible.
        return dialog;
    }

    /**
     * Callback method to be invoked when the "Expire" date has been selected
     */
    DatePickerDialog.OnDateSetListener expireDateListener = new DatePickerDialog.OnDateSetListener() {
        // Accepts today or any later date; a date in the past clears the expiry. Example: with now
        // at today 00:00, today's date at the current hour is not before now, so it is accepted,
        // while yesterday's date is rejected.
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Log.d(TAG, " year = " + year + ", monthOfYear = " + monthOfYear + ", dayOfMonth = " + dayOfMonth);
            // Only year, month and day are replaced, so cal keeps the time of day from when it was
            // created. The past-date test compares it with the start of today.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DATE, dayOfMonth);

            // now is the start of today, so the test compares days rather than times of day.
            Calendar now = Calendar.getInstance();
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            Log.d(TAG, " Calendar Listener : " + cal.getTime());

            // After a rejected date, the field and expireDate are both emptied, so save either
            // asks for a new date or sends "nd".
            if (cal.before(now)) {
                // Warn user and empty date
                DialogUtils.showAlert(getActivity(), getResources().getString(R.string.warn_title), getResources().getString(R.string.lot_date_warn_label));

                //Clear edittext
                expireDate = "";
                expireEdit.setText("");
            } else {
                // Set expire date for database and display
                expireDate = DateFormats.DOTTED_DATE.format(cal.getTime());
                // The database value and the displayed value come from the same Calendar in two
                // formats, so they always name the same day.
                expireEdit.setText(DateFormats.SHORT_DATE.format(cal.getTime()));
            }
        }
    };

    /**
     * Implemented by the host activity. It is called once after each save that writes query 55,
     * just before the dialog is dismissed.
     */
    public interface OnCompleteListener {
        void onComplete();
    }
}
