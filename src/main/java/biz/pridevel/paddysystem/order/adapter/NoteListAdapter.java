/*
 * Lists notes, each row showing a reformatted date, causale, title, content and an optional
 * thumbnail, plus a delete button that asks for confirmation. On confirmation it runs a database
 * delete keyed by the agent code from encrypted preferences and the raw note date. It then tells
 * the hosting context through NoteChangeListener so it can reload, and removes the note's image
 * file. The listener is the adapter's own context, cast in the constructor. Rows follow the
 * holder-as-tag pattern: newView caches the views, and bindView fills them and replaces the
 * button's click handler.
 */
package biz.pridevel.paddysystem.order.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import biz.pridevel.paddysystem.DateFormats;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.paddysystem.task.ImageStorage;
import biz.pridevel.paddysystem.utility.DialogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class NoteListAdapter extends CursorAdapter {

    private static final String TAG = CustomersListAdapter.class.getSimpleName();

    private final LayoutInflater inflater;
    private Context context;
    /**
     * Holds the constructor context when it implements NoteChangeListener; otherwise the cast
     * failure is caught and this stays null.
     */
    private NoteChangeListener listener;
    private DatabaseHelper database;

    /**
     * Notified after a note has been deleted.
     */
    public interface NoteChangeListener {
        /**
         * Called on the main thread, right after the delete query and before the image file is
         * removed.
         */
        void onDataChanged();
    }

    private final class NoteViewHolder {
        TextView dateLabel;
        ImageButton deleteButton;
        TextView causaleLabel;
        TextView titleLabel;
        TextView contentLabel;
        ImageView thumbImage;
    }

    public NoteListAdapter(Context context) {
        // Begins with no cursor; the content-observer flag makes the adapter watch the cursor it
        // later receives for content changes.
        super(context, null, FLAG_REGISTER_CONTENT_OBSERVER);
        new StringBuilder(TAG).append(" constructor  method");
        this.context = context;

        inflater = LayoutInflater.from(context);

        database = DatabaseHelper.getInstance(this.context, "paddy_order.db");

        try
        {
            listener = (NoteChangeListener) this.context;
        }
        catch (final ClassCastException e)
        {
            new StringBuilder(TAG).append(" : Activity must implement OnCompleteListener");
        }
    }

    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor) {
        if ((cursor != null) && (cursor.getCount() > 0))
        {
            final NoteViewHolder holder = (NoteViewHolder) view.getTag();

            int noteDateIndex = cursor.getColumnIndex("notedate");
            int noteCausaleIndex = cursor.getColumnIndex("notecausale");
            int noteTitleIndex = cursor.getColumnIndex("note0");
            int noteContentIndex = cursor.getColumnIndex("note1");
            int noteImgIndex = cursor.getColumnIndex("img1");

            String date = cursor.getString(noteDateIndex);
            // The raw stored date is kept for the delete query and the image file lookup, while
            // date is reformatted below for display only.
            final String noteDate = date;
            // Parses the stored DATE_TIME text and rewrites it as DAY_MONTH_TIME; if parsing
            // fails, the exception is swallowed and the raw text is shown.
            try {
                SimpleDateFormat sd1 = DateFormats.DATE_TIME;
                Date netDate_1 = (sd1.parse(date));
                date = DateFormats.DAY_MONTH_TIME.format(netDate_1).toString();
            } catch (Exception ex) {
                Log.getStackTraceString(ex);
            }

            final String img = cursor.getString(noteImgIndex);

            holder.dateLabel.setText( date );
            holder.causaleLabel.setText( cursor.getString( noteCausaleIndex ) );
            holder.titleLabel.setText( cursor.getString( noteTitleIndex ) );
            holder.contentLabel.setText( cursor.getString( noteContentIndex ) );
            // An empty img1 value means the note has no image; the else branch clears any bitmap
            // left from a recycled row.
            if (!img.equalsIgnoreCase("")) {
                holder.thumbImage.setVisibility(View.VISIBLE);
                holder.thumbImage.setImageBitmap(DialogUtils.loadBitmap(img));
            } else {
                holder.thumbImage.setVisibility(View.GONE);
                holder.thumbImage.setImageBitmap(null);
            }

            // Even cursor positions get a gray background and odd positions white.
            if ((cursor.getPosition() % 2) == 0) {
                view.setBackgroundColor(this.context.getResources().getColor(R.color
                        .puddy_gray));
            } else {
                view.setBackgroundColor(this.context.getResources().getColor(R.color
                        .puddy_white));
            }

            // Replaced on each bind so the handler deletes the note now shown, using the noteDate
            // and img captured for this row.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NoteListAdapter.this.context);
                        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                        // The dialog is not cancelable, so it closes only through Yes or No.
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setTitle(R.string.warn_title);
                        alertDialogBuilder
                                .setMessage(R.string.warn_delete_note_label)
                                .setPositiveButton(R.string.yes, new DialogInterface
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        new StringBuilder(TAG).append(" : Yes Button onClick()");

                                        // The deletion is posted to the button's message queue, so
                                        // it runs on the main thread after the dialog click
                                        // handler returns.
                                        v.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Query 51 takes the agent code first and the note
                                                // date second.
                                                String args[] = {EncryptedPrefs.readEncrypted("paddy_order_prefs", NoteListAdapter.this.context,
                                                        "agent_code"), noteDate};
                                                database.runQuery(51, args);
                                                listener.onDataChanged();

                                                // Deletion is skipped when the note had no image or
                                                // no date. The File is rebuilt by ImageStorage from
                                                // "paddy_order" and the note date, not from the
                                                // stored img value.
                                                if (!img.equalsIgnoreCase("") && !noteDate.equalsIgnoreCase("")) {
                                                    File f = ImageStorage.createImageFile("paddy_order", noteDate);
                                                    if (f != null)
                                                        f.delete();
                                                }
                                            }
                                        });

                                    }
                                })
                                .setNegativeButton(R.string.no, new DialogInterface
                                        .OnClickListener() {
                                    // No only dismisses the dialog and changes nothing.
                                    public void onClick(DialogInterface dialog, int id) {
                                        new StringBuilder(TAG).append(" : No Button onClick()");
                                    }
                                });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        alertDialog.show();
                    }
                }
            );

        }
    }

    /**
     * Inflates row_note_list and caches its six child views in a holder tag that bindView casts
     * back.
     */
    @Override
    public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        new StringBuilder(TAG).append(" newView() method");

        final View view = inflater.inflate(R.layout.row_note_list, parent, false);

        final NoteViewHolder holder = new NoteViewHolder();

        holder.dateLabel = (TextView) view.findViewById(R.id.date_note_label);

        holder.deleteButton = (ImageButton) view.findViewById(R.id.delete_note_button);

        holder.causaleLabel = (TextView) view.findViewById(R.id.causale_note_label);

        holder.titleLabel = (TextView) view.findViewById(R.id.title_note_label);

        holder.contentLabel = (TextView) view.findViewById(R.id.content_note_label);

        holder.thumbImage = (ImageView) view.findViewById(R.id.thumb_note_image);

        view.setTag(holder);

        return view;
    }
}
