package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.ravanello.activity.Ravanello;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Application app;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        TestDb.resetHelper();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void typeAndLogin(String user, String password) {
        ((EditText) login.findViewById(R.id.username_prompt)).setText(user);
        ((EditText) login.findViewById(R.id.password_prompt)).setText(password);
        login.onLoginClick(null);
    }

    private String loginDialogMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) login.getFragmentManager().findFragmentByTag("fragment_dialog_login");
        return ((TextView) fragment.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void anEmptyFieldIsRefusedWithAWarning() {
        typeAndLogin("agente1", "");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.warn_empty_field), shadowOf(dialog).getMessage().toString());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void withoutANetworkTheLoginWarnsAndStartsNoSync() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        typeAndLogin("agente1", "segreto");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.warn_connection), shadowOf(dialog).getMessage().toString());
        assertEquals(null, shadowOf(login).getNextStartedActivityForResult());
    }

    @Test
    public void withoutALicenceServerTheLoginEndsRefused() throws Exception {
        typeAndLogin("agente1", "segreto");
        Intent sync = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Ravanello.class.getName(), sync.getComponent().getClassName());
        assertEquals("agente1", sync.getStringExtra("e1"));
        assertEquals(TestDb.file(app).getPath(), sync.getStringExtra("e7"));

        Ravanello ravanello = Robolectric.buildActivity(Ravanello.class, sync).setup().get();
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) licence.findViewById(biz.pridevel.ravanello.R.id.licenseKey)).setText("CHIAVE-1");
        licence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 200 && !ravanello.isFinishing(); i++) {
            Thread.sleep(25);
        }
        assertTrue(ravanello.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ravanello).getResultCode());
        Intent result = shadowOf(ravanello).getResultIntent();
        assertEquals("80", result.getAction());

        login.onActivityResult(1, Activity.RESULT_CANCELED, result);
        assertEquals(login.getString(R.string.msg_NoWeb), loginDialogMessage());
        assertEquals("0", TestDb.scalar(app, "SELECT count(*) FROM setting WHERE code = 'rava_ip'"));
    }

    @Test
    public void requestAccessOpensTheFormInTheBrowser() {
        login.findViewById(R.id.request_access_button).performClick();

        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://forms.example/request-access", web.getDataString());
    }

    @Test
    public void syncResultsLeadToHomeMessageOrANewDatabase() {
        login.onActivityResult(1, Activity.RESULT_CANCELED,
                new Intent("73").putExtra("ERROR", "Password errata"));
        assertEquals("Password errata", loginDialogMessage());
        assertFalse(login.isFinishing());

        TestDb.open(app).execSQL("INSERT INTO useraccount (userid) VALUES ('agente1')");
        login.onActivityResult(1, Activity.RESULT_OK, new Intent("75"));
        assertEquals("0", TestDb.scalar(app, "SELECT count(*) FROM useraccount"));
        assertEquals("7", TestDb.scalar(app, "PRAGMA user_version"));

        login.onActivityResult(1, Activity.RESULT_OK, new Intent("71").putExtra("MSG", "ok"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
