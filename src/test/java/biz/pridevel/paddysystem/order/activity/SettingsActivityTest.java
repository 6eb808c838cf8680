package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.paddysystem.task.ImageStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The settings screen, opened from the home screen's menu after a sync. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AfterSync {

    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_settings));
        Intent started = shadowOf(home).getNextStartedActivity();
        settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
    }

    @Test
    public void findsAndChoosesTheBluetoothPrinter() throws Exception {
        PrintDocumentActivityTest.pairPrinter(synced);
        assertEquals(View.GONE, settings.findViewById(R.id.printer_name_settings_layout).getVisibility());

        settings.findViewById(R.id.find_printer_settings_label).performClick();
        PrintDocumentActivityTest.runUntil(() -> settings.getFragmentManager().findFragmentByTag("fragment_printer_connection_dialog") != null);
        DialogFragment search = (DialogFragment) settings.getFragmentManager().findFragmentByTag("fragment_printer_connection_dialog");
        search.getDialog().findViewById(R.id.refresh_printers_button).performClick();
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PrintDocumentActivityTest.PRINTER);
        // found twice, listed once
        settings.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        settings.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        shadowOf(Looper.getMainLooper()).idle();
        ListView found = (ListView) search.getDialog().findViewById(R.id.printers_listview);
        assertEquals(1, found.getCount());
        found.performItemClick(null, 0, 0);

        assertEquals("ZQ520", EncryptedPrefs.readEncrypted("paddy_order_prefs", settings, "printer_name"));
        assertEquals(PrintDocumentActivityTest.PRINTER, EncryptedPrefs.readEncrypted("paddy_order_prefs", settings, "printer_address"));
        PrintDocumentActivityTest.runUntil(() -> settings.findViewById(R.id.printer_name_settings_layout).getVisibility() == View.VISIBLE);
        assertEquals(settings.getString(R.string.printer_name_label) + "ZQ520",
                ((TextView) settings.findViewById(R.id.printer_name_settings_label)).getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.find_printer_settings_layout).getVisibility());
    }

    @Test
    public void downloadsAndUnpacksTheItemImagesFromTheImgUriAddress() throws Exception {
        assertEquals(View.VISIBLE, settings.findViewById(R.id.images_list_settings_layout).getVisibility());

        settings.findViewById(R.id.images_list_settings_label).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String success = settings.getString(R.string.success_images_list_update_label);
        PrintDocumentActivityTest.runUntil(() -> {
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            return shown != null && success.equals(String.valueOf(shadowOf(shown).getMessage()));
        });

        File images = new File(ImageStorage.getImagesDirPath("paddy_order"));
        assertTrue(new File(images, "A001.png").exists());
        assertTrue(new File(images, "thumb_A006.png").exists());
        assertFalse(new File(images, "images.zip").exists());
    }
}
