/*
 * Shows a dialog with four discount text fields, pre-filled from the string array passed in the
 * arguments under "sconto", and hands the edited values back to the hosting activity through
 * DiscountListener. setArguments stores the array, and onCreateDialog builds the dialog, binds the
 * views, wires the clear, save and cancel buttons and fills the fields. On save, saveClickListener
 * copies the four texts into the shared discountValues array, writing "0" for any empty field. It
 * then calls the listener and dismisses the dialog. The view fields are only set inside
 * onCreateDialog, so every click handler depends on that method having run first.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import biz.pridevel.paddysystem.order.R;

public class DiscountDialogFragment extends DialogFragment {

    /**
     * Bound in onCreateDialog and null before it runs; read by the clear buttons and the save
     * listener.
     */
    private EditText discount2Edit;
    private EditText discount3Edit;
    private EditText discount4Edit;

    /**
     * One slot per field in field order, refilled on every save; the same array instance is passed
     * to the listener each time, so a later save overwrites what an earlier receiver holds.
     */
    private String[] discountValues = new String[4];
    /**
     * Indexes 0 to 3 map to fields 1 to 4.
     */
    private String[] discountArguments;

    private DiscountListener listener;
    private static final String TAG = DiscountDialogFragment.class.getSimpleName();
    private EditText discount1Edit;
    private Button saveButton1;
    private Button saveButton2;
    private Button cancelButton1;
    private Button cancelButton2;
    private ImageButton clearDiscount1Button;
    private ImageButton clearDiscount2Button;
    private ImageButton clearDiscount3Button;
    private ImageButton clearDiscount4Button;

    public DiscountDialogFragment() {
        new StringBuilder(TAG).append(" constructor");
    }

    /**
     * The host activity implements this; data always holds four strings, one per field, in field
     * order.
     */
    public interface DiscountListener {
        public void onDiscountsSaved(String[] data);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // onCreateDialog reads the same key again from getArguments, so the value there is the one
        // the fields show.
        discountArguments = args.getStringArray("sconto");
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {

        try {
            // The host activity must implement DiscountListener; if it does not, the exception is
            // caught here and listener stays unset.
            listener = (DiscountListener) getActivity();
        } catch (ClassCastException e) {
            new StringBuilder(TAG).append(" : ").append(getActivity().toString()).append(" must implement OnCompleteListener");
        }
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_discount_dialog);
        // Touches outside the dialog do not close it; the save and cancel buttons call dismiss.
        dialog.setCanceledOnTouchOutside(false);

        discount1Edit = (EditText) dialog.findViewById(R.id.discount1_edit_dialog);
        clearDiscount1Button = (ImageButton) dialog.findViewById(R.id.clear_discount1_dialog);
        discount2Edit = (EditText) dialog.findViewById(R.id.discount2_edit_dialog);
        clearDiscount2Button = (ImageButton) dialog.findViewById(R.id.clear_discount2_dialog);
        discount3Edit = (EditText) dialog.findViewById(R.id.discount3_edit_dialog);
        clearDiscount3Button = (ImageButton) dialog.findViewById(R.id.clear_discount3_dialog);
        discount4Edit = (EditText) dialog.findViewById(R.id.discount4_edit_dialog);
        clearDiscount4Button = (ImageButton) dialog.findViewById(R.id.clear_discount4_dialog);
        // The layout has two save and two cancel buttons, and each pair is given the same
        // behaviour below.
        saveButton1 = (Button) dialog.findViewById(R.id.discount_save1_button);
        saveButton2 = (Button) dialog.findViewById(R.id.discount_save2_button);
        cancelButton1 = (Button) dialog.findViewById(R.id.discount_cancel1_button);
        cancelButton2 = (Button) dialog.findViewById(R.id.discount_cancel2_button);

        // Each clear button empties only its own field and moves focus there so the user can type
        // a new value straight away.
        clearDiscount1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new StringBuilder(TAG).append(" : onClearClick() method");
                discount1Edit.getText().clear();
                discount1Edit.requestFocus();
            }
        });

        clearDiscount2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new StringBuilder(TAG).append(" : onClearClick() method");
                discount2Edit.getText().clear();
                discount2Edit.requestFocus();
            }
        });

        clearDiscount3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new StringBuilder(TAG).append(" : onClearClick() method");
                discount3Edit.getText().clear();
                discount3Edit.requestFocus();
            }
        });

        clearDiscount4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new StringBuilder(TAG).append(" : onClearClick() method");
                discount4Edit.getText().clear();
                discount4Edit.requestFocus();
            }
        });

        // Both save buttons share one listener, so either of them produces the same result.
        saveButton1.setOnClickListener(saveClickListener);
        saveButton2.setOnClickListener(saveClickListener);

        cancelButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without calling the listener, so whatever was typed is discarded.
                dismiss();
            }
        });

        cancelButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        /* Mostra la tastiera soft */
        Window window = dialog.getWindow();
        // Asks for the soft keyboard to be shown as soon as the dialog window appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        if (getArguments() != null) {
            discountArguments = getArguments().getStringArray("sconto");
            // A non-null array must have at least four entries, because indexes 0 to 3 are read
            // directly.
            if (discountArguments != null) {

                discount1Edit.setText(discountArguments[0]);
                // Only the first field gets its cursor moved to the end of its text; the other
                // fields keep the default cursor position.
                discount1Edit.setSelection(discount1Edit.getText().length());
                discount2Edit.setText(discountArguments[1]);
                discount3Edit.setText(discountArguments[2]);
                discount4Edit.setText(discountArguments[3]);
            }
        }

        return dialog;
    }

    /**
     * Created as a field initializer, but it reads the EditText fields, so it only works once
     * onCreateDialog has bound them.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new StringBuilder(TAG).append(" : onSaveClick() method");
            /* Un campo vuoto vale "0" */
            if (discount1Edit.getText().toString() == null || discount1Edit.getText().toString().isEmpty()) {
                discountValues[0] = "0";
            } else {
                discountValues[0] = discount1Edit.getText().toString();
            }
            if (discount2Edit.getText().toString() == null || discount2Edit.getText().toString().isEmpty()) {
                discountValues[1] = "0";
            } else {
                discountValues[1] = discount2Edit.getText().toString();
            }
            if (discount3Edit.getText().toString() == null || discount3Edit.getText().toString().isEmpty()) {
                discountValues[2] = "0";
            } else {
                discountValues[2] = discount3Edit.getText().toString();
            }
            if (discount4Edit.getText().toString() == null || discount4Edit.getText().toString().isEmpty()) {
                discountValues[3] = "0";
            } else {
                discountValues[3] = discount4Edit.getText().toString();
            }
            // The listener receives the values before the dialog is dismissed.
            listener.onDiscountsSaved(discountValues);
            dismiss();
        }
    };
}
