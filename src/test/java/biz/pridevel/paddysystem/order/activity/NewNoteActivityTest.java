package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.DatabaseBackup;
import biz.pridevel.paddysystem.utility.DialogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NewNoteActivityTest extends AfterSync {

    @Before
    public void setUp() throws Exception {
        DatabaseBackup.createPaddyFolder("paddy_order");
        // the home screen loads the synced options
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private NewNoteActivity start() {
        // as the notes list starts it
        Intent intent = new Intent(synced.app, NewNoteActivity.class);
        intent.putExtra("cliente_id", "C0001");
        intent.putExtra("destinazione_id", "D01");
        return Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
    }

    /** The camera app: writes its photo at the path the code gives and answers OK. */
    private void takePhoto(NewNoteActivity note) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(synced.app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        note.findViewById(R.id.new_note_add_image_label).performClick();
        ShadowActivity.IntentForResult request = shadowOf(note).getNextStartedActivityForResult();
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(note).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newNoteIsSavedWithReasonAndPhoto() throws Exception {
        NewNoteActivity note = start();
        Spinner reasons = (Spinner) note.findViewById(R.id.new_note_causale_spinner);
        reasons.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) note.findViewById(R.id.new_note_name_edit)).setText("Consegna");
        ((EditText) note.findViewById(R.id.new_note_content_edit)).setText("Merce arrivata rovinata");
        takePhoto(note);
        assertTrue(note.findViewById(R.id.new_note_delete_image_layout).isShown());

        note.findViewById(R.id.new_note_save_button1).performClick();

        assertTrue(note.isFinishing());
        assertEquals("agente1|C0001|D01|REC|Consegna|Merce arrivata rovinata|nd|nd", TestDb.scalar(synced.app,
                "SELECT agente_id || '|' || cliente_id || '|' || destinazione_id || '|' || notecausale || '|' || note0 || '|' || note1"
                        + " || '|' || lat || '|' || lon FROM nota"));
        String notedate = TestDb.scalar(synced.app, "SELECT notedate FROM nota");
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "paddy_order/images/" + notedate + ".jpg").exists());
        Bitmap thumb = DialogUtils.loadBitmap(TestDb.scalar(synced.app, "SELECT img1 FROM nota"));
        assertTrue(thumb.getWidth() > 0 && thumb.getWidth() <= 600);
    }

    @Test
    public void emptyContentIsRefused() {
        NewNoteActivity note = start();
        ((EditText) note.findViewById(R.id.new_note_name_edit)).setText("Solo titolo");
        ((EditText) note.findViewById(R.id.new_note_content_edit)).setText("   ");

        note.findViewById(R.id.new_note_save_button2).performClick();

        assertFalse(note.isFinishing());
        assertEquals(note.getString(R.string.warn_empty_field),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("0", TestDb.scalar(synced.app, "SELECT COUNT(*) FROM nota"));
    }
}
