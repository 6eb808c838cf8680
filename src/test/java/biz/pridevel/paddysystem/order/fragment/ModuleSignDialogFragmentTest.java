package biz.pridevel.paddysystem.order.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.activity.CustomerModifyActivity;
import biz.pridevel.paddysystem.order.activity.MainActivity;
import biz.pridevel.paddysystem.order.activity.AfterSync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The privacy form of a customer, signed from the customer edit after a sync. */
@RunWith(RobolectricTestRunner.class)
public class ModuleSignDialogFragmentTest extends AfterSync {

    private CustomerModifyActivity edit;

    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent(synced.app, CustomerModifyActivity.class)
                .putExtra("cliente_id", "C0002").putExtra("destinazione_id", "D01");
        edit = Robolectric.buildActivity(CustomerModifyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView privacyLabel() {
        return (TextView) edit.findViewById(R.id.customer_modify_privacy_label);
    }

    @Test
    public void signsAndSavesThePrivacyFormThenTheCustomerShowsItPresent() throws Exception {
        assertEquals(edit.getString(R.string.customer_modify_privacy_missing_label), privacyLabel().getText().toString());

        privacyLabel().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sign = (DialogFragment) edit.getFragmentManager().findFragmentByTag("fragment_dialog_sign");
        String html = shadowOf((WebView) sign.getDialog().findViewById(R.id.customer_privacy_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Alimentari Verdi snc"));
        View pad = ((LinearLayout) sign.getDialog().findViewById(R.id.customer_sign_module_signature_layout)).getChildAt(0);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, 40, 0));
        sign.getDialog().findViewById(R.id.customer_sign_module_save_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(sign.getDialog() != null && sign.getDialog().isShowing());
        assertTrue(TestDb.scalar(synced.app, "SELECT content FROM moduloprivacy WHERE cliente_id = 'C0002' AND destinazione_id = 'D01'")
                .contains("Alimentari Verdi snc"));
        assertTrue(TestDb.scalar(synced.app, "SELECT sign FROM moduloprivacy WHERE cliente_id = 'C0002' AND destinazione_id = 'D01'")
                .startsWith("iVBOR"));
        assertEquals("0", TestDb.scalar(synced.app, "SELECT syncstate FROM moduloprivacy WHERE cliente_id = 'C0002'"));
        assertNotEquals("nd", TestDb.scalar(synced.app, "SELECT privacy FROM destinazione WHERE cliente_id = 'C0002' AND destinazione_id = 'D01'"));
        assertEquals(edit.getString(R.string.customer_modify_privacy_label), privacyLabel().getText().toString());
    }
}
