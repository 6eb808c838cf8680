/*
 * Builds and saves a note for the customer and destination passed in the intent extras. The note
 * includes a reason chosen from a spinner, free text, an optional camera photo and optional GPS
 * coordinates. When the GEST_GPS option is "1", onCreate takes one location reading and stores it
 * in encrypted preferences, where the save step reads it back. The add-image action starts the
 * camera with request code 1, writing to a new file. onActivityResult scales the photo, shows it
 * as a thumbnail and Base64-encodes it, or deletes the file if the capture failed. The
 * imageAttached flag, read by updateImageVisibility, decides whether the add or the delete control
 * is shown. Saving passes all the values as one argument array to the database helper's query 50,
 * then closes the activity.
 */
package biz.pridevel.paddysystem.order.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import biz.pridevel.paddysystem.DateFormats;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.paddysystem.task.GpsTask;
import biz.pridevel.paddysystem.task.ImageStorage;
import biz.pridevel.paddysystem.utility.DialogUtils;

import java.io.File;
import java.util.Date;

public class NewNoteActivity extends FragmentActivity {
	private final static String TAG = NewNoteActivity.class.getSimpleName();
	private DatabaseHelper dbHelper;

	private Spinner causaleSpinner;
	private Cursor causaleCursor;
	private RelativeLayout bottomLayout, addImageLayout, deleteImageLayout;
	private Button cancelButton, saveButton1, saveButton2;
	private TextView addImageLabel, deleteImageLabel;
	private EditText nameEdit, contentEdit;
	private ImageView thumbImage;

	private OptionsManager settings;
	/**
	 * causale is set only by the spinner's selection callback. imageTimestamp is set when a photo
	 * file is created, cleared when the photo is deleted, and replaced by the current time on save
	 * if no image is attached.
	 */
	private String causale, clienteId, destinazioneId, imageTimestamp;
	private String gestGps, noteImgEnabled;

	/**
	 * Holds the Base64 text of the scaled thumbnail; an empty string means no image is attached.
	 */
	private String imageEncoded;
	private File imageFile = null;
	private boolean imageAttached = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new StringBuilder(String.valueOf(TAG)).append(" onCreate() method");

		dbHelper = DatabaseHelper.getInstance(this, "paddy_order.db");
		settings = new OptionsManager(this);

		// Read GPS option
		gestGps = settings.getOption("GEST_GPS");

		// Read Notes Image option
		noteImgEnabled = settings.getOption("NOTE_IMG");

		// Check if GPS is enabled
		if (gestGps.equalsIgnoreCase("1")) {
			// The location is read only when the GEST_GPS option is "1".
			GpsTask gpsTask = new GpsTask(this, "paddy_order_prefs");

			Location mLocation = gpsTask.getLocation();
			// Coordinates are written only when a fix was found; otherwise the preference keys
			// keep whatever values they already held, and those are what the save step reads.
			if (gpsTask.locationFound) {
				EncryptedPrefs.saveEncrypted("paddy_order_prefs", this, "customer_gps_latitude", String.valueOf(mLocation.getLatitude()));
				EncryptedPrefs.saveEncrypted("paddy_order_prefs", this, "customer_gps_longitude", String.valueOf(mLocation.getLongitude()));
			}

			// The GPS is released right after the single reading.
			gpsTask.closeGps();
		}

		// First we check if we have any extra set for the intent
		if (getIntent().getExtras() != null) {
			// All view setup and every listener below run only when the intent carries extras.
			// Without them no layout is set at all. The window feature request must come before
			// setContentView, as Android requires.
			clienteId = getIntent().getExtras().getString("cliente_id");
			destinazioneId = getIntent().getExtras().getString("destinazione_id");

			// Initialize with no Title
			requestWindowFeature(Window.FEATURE_NO_TITLE);		
			// Set layout with no title
			setContentView(R.layout.activity_new_note);
			// Set Soft Input Mode
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			// Get layout view
			nameEdit = (EditText)findViewById(R.id.new_note_name_edit);
			contentEdit = (EditText)findViewById(R.id.new_note_content_edit);
			causaleSpinner = (Spinner)findViewById(R.id.new_note_causale_spinner);
			saveButton1 = (Button)findViewById(R.id.new_note_save_button1);
			saveButton2 = (Button)findViewById(R.id.new_note_save_button2);
			cancelButton = (Button)findViewById(R.id.new_note_cancel_button);
			bottomLayout = (RelativeLayout)findViewById(R.id.new_note_bottom_layout);
			addImageLayout = (RelativeLayout)findViewById(R.id.new_note_add_image_layout);
			addImageLabel = (TextView)findViewById(R.id.new_note_add_image_label);
			deleteImageLayout = (RelativeLayout)findViewById(R.id.new_note_delete_image_layout);
			deleteImageLabel = (TextView)findViewById(R.id.new_note_delete_label);
			thumbImage = (ImageView)findViewById(R.id.new_note_thumb_image);

			// The empty string is the "no image" marker tested by the save listener.
			imageEncoded = "";

			// Set visibility of the add/delete image layout based on settings option NOTE_IMG
			if (noteImgEnabled.equalsIgnoreCase("1")) {
				bottomLayout.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE hides the image controls but keeps their space in the layout.
				bottomLayout.setVisibility(View.INVISIBLE);
			}

			imageAttached = false;
			// The form starts with the add control shown and the delete control gone.
			updateImageVisibility();

			// Load the note causali into the spinner
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					new StringBuilder(String.valueOf(TAG)).append(" : getCausaliNoteCombo query");
					// This runnable runs at once because onCreate is already on the UI thread. The
					// cursor is kept in a field so onDestroy can close it. It must provide
					// notecausale_text for display and notecausale_value for the selection
					// listener.
					causaleCursor = dbHelper.runQuery(49, null);					
					SimpleCursorAdapter causaleAdapter = new SimpleCursorAdapter(NewNoteActivity.this, android.R.layout.simple_spinner_item, causaleCursor, new String[] {"notecausale_text"}, new int[] { android.R.id.text1 }, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
					causaleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					causaleSpinner.setAdapter(causaleAdapter);
				}
			});

			// Save Button 1 onClick listener
			saveButton1.setOnClickListener(saveClickListener);

			// Save Button 2 onClick listener
			saveButton2.setOnClickListener(saveClickListener);

			// Cancel Button onClick listener
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new StringBuilder(String.valueOf(TAG)).append(" : CancelButton onClick() method");

					NewNoteActivity.this.finish();					
				}
			});

			// Causale Spinner OnItemSelectedListener
			causaleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
					new StringBuilder(String.valueOf(TAG)).append(" : causaleSpinner onClick()");

					SimpleCursorAdapter cursorAdapter = ((SimpleCursorAdapter)parent.getAdapter());
					Cursor cursor = cursorAdapter.getCursor();
					// The shared cursor is moved to the chosen row so getString reads that row;
					// causale stays null until this callback runs.
					cursor.moveToPosition(pos);

					causale = cursor.getString(cursor.getColumnIndex("notecausale_value"));

					new StringBuilder(String.valueOf(TAG)).append(" : Causale = ").append(causale);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}				
			});

			// Add Image Label onClick listener
			addImageLabel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					new StringBuilder(String.valueOf(TAG)).append(" : addImage onClick() method");

					Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					// A null result means no installed app can handle image capture, so the
					// no-camera warning is shown instead.
					if (camera.resolveActivity(getPackageManager()) != null) {

						// The same timestamp names the image file and is later saved with the note
						// as its image timestamp.
						imageTimestamp = DateFormats.DATE_TIME.format(new Date());
						imageFile = ImageStorage.createImageFile("paddy_order", imageTimestamp);

						if (imageFile != null) {
							Uri imageUri = Uri.fromFile(imageFile);
							camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
							// Request code 1 is the value onActivityResult checks for.
							startActivityForResult(camera, 1);
						} else {
							DialogUtils.showAlert(NewNoteActivity.this, null, getResources().getString(R.string.warm_new_note_add_image_label));
						}
					} else {
						DialogUtils.showAlert(NewNoteActivity.this, null, getResources().getString(R.string.warn_note_no_camera_label));
					}
				}
			});

			// Delete Image Label onClick listener
			deleteImageLabel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new StringBuilder(String.valueOf(TAG)).append(" : deleteImage onClick() method");

					AlertDialog.Builder builder2 = new AlertDialog.Builder(NewNoteActivity.this);
					// Set the icon for the dialog
					builder2.setIcon(android.R.drawable.ic_dialog_alert);
					// Make it non cancelable
					builder2.setCancelable(false);
					// Set the default title
					builder2.setTitle(R.string.warn_title);
					// Set the dialog message
					builder2.setMessage(R.string.new_note_delete_warn_label);

					builder2.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							new StringBuilder(String.valueOf(TAG)).append(" : Start Alert positive onClick() method");

							if (imageFile != null) {
								// Confirming removes the photo file and resets the timestamp, the
								// encoding and the flag, so the next save treats the note as
								// having no image.
								imageFile.delete();
							}
							imageEncoded = "";
							imageTimestamp = "";
							imageAttached = false;
							updateImageVisibility();

							Toast.makeText(NewNoteActivity.this, getResources().getString(R.string.new_note_delete_image_label), Toast.LENGTH_SHORT).show();
						}
					});
					builder2.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							new StringBuilder(String.valueOf(TAG)).append(" : Start Alert negative onClick() method");
						}
					});
					// Show the alert
					builder2.show();					
				}
			});
		}
	}

	@Override
	protected void onStop() {
		new StringBuilder(String.valueOf(TAG)).append(" onStop() method");
		
		SQLiteDatabase.releaseMemory();

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (causaleCursor != null) {
			causaleCursor.close();
		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		new StringBuilder(String.valueOf(TAG)).append(" onActivityResult() method");

		// The encoding is cleared before the result is checked, so a failed capture never leaves
		// an earlier image attached.
		imageEncoded = "";
		if ((requestCode == 1) && (resultCode == RESULT_OK)) {

			final ProgressDialog mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getResources().getString(R.string.wait_label));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();			

			// onActivityResult runs on the UI thread, so this runnable runs at once rather than in
			// the background.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Bitmap bitmap = null;

					// Create a bitmap from image
					try {
						bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(imageFile));
					} catch (Exception e) {
						Log.getStackTraceString(e);
					}

					if (bitmap != null) {
						// Resize the bitmap to thumbnail size
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();

						// Both sides are halved until the width is at most 600, keeping roughly
						// the same shape. For example, 3264x2448 becomes 1632x1224, then 816x612,
						// then 408x306. The height is never checked, so a 400x3000 image stays
						// unchanged.
						while (width > 600) {
							width /= 2;
							height /= 2;
						}

						// Passing false turns off filtering while scaling.
						Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, width, height, false);

						// Set the thumb image view
						thumbImage.setImageBitmap(bitmap2);

						// Encode the bitmap
						imageEncoded = DialogUtils.bitmapToBase64(bitmap2);

						// Resize saved image size
						try {
							// The file on disk is shrunk separately. A failure here is swallowed,
							// and the thumbnail stays attached.
							ImageStorage.resizeAndOverwrite(imageFile);
						} catch (Exception e) {
							Log.getStackTraceString(e);
						}

						imageAttached = true;
						updateImageVisibility();

					} else {
						// If the photo could not be decoded, imageAttached keeps its previous
						// value and only a warning is shown.
						DialogUtils.showAlert(NewNoteActivity.this, null, getResources().getString(R.string.warm_new_note_delete_image_label));
					}

					if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			});
		} else {
			// A cancelled capture or another request code clears the image state and deletes any
			// file created for the capture.
			imageAttached = false;
			updateImageVisibility();

			imageEncoded = "";
			imageTimestamp = "";
			if (imageFile != null) {
				imageFile.delete();
			}
		}
	}

	/**
	 * Both save buttons share this listener.
	 */
	View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			new StringBuilder(String.valueOf(TAG)).append(" : onSaveClick() method");

			// Read text fields values
			final String name = nameEdit.getText().toString();
			final String content = contentEdit.getText().toString();

			// Check if we have some text/content that we want to save
			if (!TextUtils.isEmpty(content.trim())) {

				// The click handler is on the UI thread, so this runnable runs at once and the
				// insert finishes before finish() is called below.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						new StringBuilder(String.valueOf(TAG)).append(" : Image Date = ").append(DateFormats.DATE_TIME.format(new Date()));

						// Without an attached image, the note's timestamp becomes the save time;
						// with one, it keeps the timestamp from when the photo file was created.
						if ((imageFile == null) || (imageEncoded.equalsIgnoreCase(""))) {
							imageTimestamp = DateFormats.DATE_TIME.format(new Date());
						}

						// Save the notes
						String[] noteArgs = { EncryptedPrefs.readEncrypted("paddy_order_prefs", NewNoteActivity.this, "agent_code"),
								imageTimestamp, 
								clienteId, 
								destinazioneId, 
								causale, 
								name, 
								content,
								// Check if GPS is enabled
								(gestGps.equalsIgnoreCase("1") ? 
										EncryptedPrefs.readEncrypted("paddy_order_prefs", NewNoteActivity.this, "customer_gps_latitude") : "nd"),
										(gestGps.equalsIgnoreCase("1") ? 
												EncryptedPrefs.readEncrypted("paddy_order_prefs", NewNoteActivity.this, "customer_gps_longitude") : "nd"),
												imageEncoded };
						// The arguments are, in order: agent code, timestamp, customer,
						// destination, causale, name, content, latitude, longitude and image. The
						// coordinates are "nd" when GPS is off.
						dbHelper.runQuery(50, noteArgs);
					}
				});

				// Close the new note activity
				NewNoteActivity.this.finish();
			} else {
				// Content is empty, show warning to user
				DialogUtils.showAlert(NewNoteActivity.this, null, getResources().getString(R.string.warn_empty_field));
			}
		}
	};

	/**
	 * This is called after every change to imageAttached. GONE removes the hidden control's space,
	 * so only one of add or delete takes up room.
	 */
	private void updateImageVisibility() {
		new StringBuilder(String.valueOf(TAG)).append(" setVisibility() method");

		if (imageAttached) {
			addImageLayout.setVisibility(View.GONE);
			deleteImageLayout.setVisibility(View.VISIBLE);
		} else {
			addImageLayout.setVisibility(View.VISIBLE);
			deleteImageLayout.setVisibility(View.GONE);
		}
	}
}
