package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.adapter.NoteListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The customer's notes, opened from the customer's home. */
@RunWith(RobolectricTestRunner.class)
public class NoteListActivityTest extends AfterSync {


    /** The notes list from the customer's home; it stops as it opens, on the notes query of "Tutte". */
    private ActivityController<NoteListActivity> open() throws Exception {
        ActivityController<NoteListActivity> notes = Robolectric.buildActivity(NoteListActivity.class, started());
        Synced.assertStopsOnEncryptedQuery(notes::create);
        return notes;
    }

    private Intent started() throws Exception {
        CustomerMainActivity home = CustomerMainActivityTest.open(synced, "C0001", "Bar Centrale");
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.customer_notes_button).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(NoteListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("D01", started.getStringExtra("destinazione_id"));
        return started;
    }

    @Test
    public void customerHomeOpensTheNotesWhichStartTheNewNote() throws Exception {
        NoteListActivity notes = open().get();

        notes.findViewById(R.id.new_note_insert_label).performClick();

        Intent started = shadowOf(notes).getNextStartedActivity();
        assertEquals(NewNoteActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("C0001", started.getStringExtra("cliente_id"));
        assertEquals("D01", started.getStringExtra("destinazione_id"));
    }

    @Test
    public void noteIsDeletedAfterConfirmation() throws Exception {
        SQLiteDatabase db = TestDb.open(synced.app);
        db.execSQL("INSERT INTO nota (agente_id, notedate, cliente_id, destinazione_id, notecausale, note0, note1, lat, lon, img1)"
                + " VALUES ('agente1', '2026-12-17 10:00:00', 'C0001', 'D01', 'VIS', 'Visita', 'Tutto bene', 'nd', 'nd', '')");
        db.close();
        ActivityController<NoteListActivity> controller = open();
        NoteListActivity notes = controller.get();
        // on resume, and as its action bar shows "Tutte", the list stops again
        Synced.assertStopsOnEncryptedQuery(() -> controller.start().resume());
        Synced.assertStopsOnEncryptedQuery(() -> {
            controller.visible();
            shadowOf(Looper.getMainLooper()).idle();
        });
        ListView list = (ListView) notes.findViewById(android.R.id.list);
        NoteListAdapter adapter = (NoteListAdapter) list.getAdapter();
        // the row as the list shows it (the list's own query does not decode here)
        db = TestDb.open(synced.app);
        adapter.swapCursor(db.rawQuery("SELECT rowid AS _id, notedate, notecausale, note0, note1, img1 FROM nota", null));
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);

        row.findViewById(R.id.delete_note_button).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(notes.getString(R.string.warn_delete_note_label), shadowOf(ask).getMessage().toString());

        // the note is deleted, then the list reload stops on its encrypted query
        Synced.assertStopsOnEncryptedQuery(() -> {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertEquals("0", TestDb.scalar(synced.app, "SELECT COUNT(*) FROM nota"));
    }

    @Test
    public void withNoNoteReasonsTheNotesStillOpenAndStartTheNewNote() throws Exception {
        SQLiteDatabase db = TestDb.open(synced.app);
        db.execSQL("DELETE FROM notecausale");
        db.close();
        NoteListActivity notes = Robolectric.buildActivity(NoteListActivity.class, started()).setup().get();

        notes.findViewById(R.id.new_note_insert_label).performClick();

        assertEquals(NewNoteActivity.class.getName(), shadowOf(notes).getNextStartedActivity().getComponent().getClassName());
    }
}
