/*
 * Lets the user edit two notes for one article in a dialog. setArguments stores the database file,
 * the article id and the current note texts. onCreateDialog wires the buttons and then reads the
 * article's note settings through DatabaseHelper. Each setting is a JSON object that can rename
 * the note's label and switch its field to numeric input. On save, both trimmed notes go to the
 * hosting activity through OnNoteSaveListener before the dialog closes.
 */
package biz.pridevel.paddysystem.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import biz.pridevel.paddysystem.R;
import biz.pridevel.paddysystem.config.DatabaseHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class ItemNoteDialogFragment extends DialogFragment {
	
	private static final String TAG = ItemNoteDialogFragment.class.getSimpleName();
	
	private String dbFile;
	private String articleId;
	/**
	 * Raw JSON strings from the note1set and note2set columns; each may hold a "caption" and a
	 * "type" key.
	 */
	private String note1Setting;
	private String note2Setting;
	/**
	 * Label texts; they start as string resources and are replaced only by a non-empty caption
	 * from the settings.
	 */
	private String caption1;
	private String caption2;
	/**
	 * Note texts from the arguments; they reach the edit fields only if the settings row is found.
	 */
	private String note1Text;
	private String note2Text;
	
	/**
	 * Trimmed contents of the edit fields, taken when a save button is pressed.
	 */
	private String note1Input;
	private String note2Input;
	
	private TextView title1Label;
	private TextView title2Label;
	private EditText note1Edit;
	private EditText note2Edit;
	private Button save1Button;
	private Button save2Button;
	private Button cancel1Button;
	private Button cancel2Button;
	private Button clear1Button;
	private Button clear2Button;
	
	/**
	 * The hosting activity, cast in onCreateDialog; it receives both notes on save.
	 */
	private OnNoteSaveListener noteListener;
	private DatabaseHelper database;
	
	public ItemNoteDialogFragment() {
	}
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		this.dbFile = args.getString("db_file");
		this.articleId = args.getString("articolo_id");
		this.note1Text = args.getString("note1");
		this.note2Text = args.getString("note2");
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Initialize listener.
		try {
			noteListener = (OnNoteSaveListener) getActivity();
		} catch (ClassCastException e) {
			// The activity does not implement the listener; it stays unset.
		}
		
		// Initialize the database.
		this.database = DatabaseHelper.getInstance(getActivity(), this.dbFile);
		
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_item_note_dialog);
		dialog.setCanceledOnTouchOutside(false);
		
		save1Button = (Button) dialog.findViewById(R.id.item_note_save1_button);
		save2Button = (Button) dialog.findViewById(R.id.item_note_save2_button);
		cancel1Button = (Button) dialog.findViewById(R.id.item_note_cancel1_button);
		cancel2Button = (Button) dialog.findViewById(R.id.item_note_cancel2_button);
		clear1Button = (Button) dialog.findViewById(R.id.note1_item_note_clear_button);
		clear2Button = (Button) dialog.findViewById(R.id.note2_item_note_clear_button);
		title1Label = (TextView) dialog.findViewById(R.id.title1_item_note_label);
		note1Edit = (EditText) dialog.findViewById(R.id.note1_item_note_edit);
		title2Label = (TextView) dialog.findViewById(R.id.title2_item_note_label);
		note2Edit = (EditText) dialog.findViewById(R.id.note2_item_note_edit);
		
		// Both save buttons share one listener, so either button saves both notes, not only the
		// one beside it.
		save1Button.setOnClickListener(saveClickListener);
		save2Button.setOnClickListener(saveClickListener);
		
		cancel1Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		cancel2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		clear1Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				note1Edit.setText("");
			}
		});
		
		clear2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				note2Edit.setText("");
			}
		});
		
		// Keeps the soft keyboard shown while the dialog is open.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		/* Retrieve all the settings of this article from the database */
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Retrieve settings.
				String[] args = {articleId};
				// The article id is the only bound argument; the returned row must have note1set
				// and note2set columns.
				Cursor cursor = database.runQuery(79, args);
				
				try {
				// Check the cursor.
				if (cursor != null && cursor.getCount() > 0) {
					// Move to its first position.
					cursor.moveToFirst();
					
					// Retrieves the parameters.
					note1Setting = cursor.getString(cursor.getColumnIndex("note1set"));
					note2Setting = cursor.getString(cursor.getColumnIndex("note2set"));
					
					// Initialize some default parameters.
					int input1Type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
					int input2Type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
					caption1 = getActivity().getResources().getString(
							R.string.note1_item_note_label
					);
					caption2 = getActivity().getResources().getString(
							R.string.note2_item_note_label
					);
					
					// Process note 1 settings.
					if (note1Setting != null && !note1Setting.isEmpty() 
							&& !note1Setting.equalsIgnoreCase("")) {
						// Variables.
						Map<String, String> field;
						Gson gson;
						String caption = "", type = "";
						// Create a new gson object.
						gson = new Gson();
						// Get the caption and type from this json string.
						field = gson.fromJson(note1Setting, new TypeToken<Map<String, String>>(){}.getType());
						if (field != null && field.size() > 0) {
							// Get the caption.
							if (field.containsKey("caption")) {
								caption = field.get("caption");
								if (caption != null && !caption.isEmpty() 
										&& !caption.equalsIgnoreCase("")) {
									caption1 = caption;
								}
							}
							// Get the type.
							if (field.containsKey("type")) {
								type = field.get("type");
								if (type != null && !type.isEmpty() 
										&& !type.equalsIgnoreCase("")) {
									// Matching is case-insensitive; any other type value keeps
									// text input.
									if (type.equalsIgnoreCase("number")) {
										input1Type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
									}
								}
							}
						}
					}
					
					// Process note 2 settings.
					if (note2Setting != null && !note2Setting.isEmpty() 
							&& !note2Setting.equalsIgnoreCase("")) {
						// Variables.
						Map<String, String> field;
						Gson gson;
						String caption = "", type = "";
						// Create a new gson object.
						gson = new Gson();
						// Get the caption and type from this json string.
						field = gson.fromJson(note2Setting, new TypeToken<Map<String, String>>(){}.getType());
						if (field != null && field.size() > 0) {
							// Get the caption.
							if (field.containsKey("caption")) {
								caption = field.get("caption");
								if (caption != null && !caption.isEmpty() 
										&& !caption.equalsIgnoreCase("")) {
									caption2 = caption;
								}
							}
							// Get the type.
							if (field.containsKey("type")) {
								type = field.get("type");
								if (type != null && !type.isEmpty() 
										&& !type.equalsIgnoreCase("")) {
									if (type.equalsIgnoreCase("number")) {
										input2Type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
									}
								}
							}
						}
					}
					
					// Update the UI.
					title1Label.setText(caption1);
					note1Edit.setText(note1Text);
					note1Edit.setInputType(input1Type);
					
					title2Label.setText(caption2);
					note2Edit.setText(note2Text);
					note2Edit.setInputType(input2Type);
					
				}
				} finally {
					// Close the cursor.
					if (cursor != null) {
						// Runs whether a row was found, missing, or parsing threw.
						cursor.close();
					}
				}
			}
		});
		
		return dialog;
	}
	
	View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Trimming means a note of only spaces is passed on as an empty string.
			note1Input = note1Edit.getText().toString().trim();
			note2Input = note2Edit.getText().toString().trim();
			noteListener.onNoteSaved(note1Input, note2Input);
			// The dialog is closed only after the listener has received the notes.
			dismiss();
		}
	};
	
	/**
	 * Implemented by the hosting activity; either note it receives may be empty.
	 */
	public interface OnNoteSaveListener {
		public void onNoteSaved(String note1, String note2);
	}
	
}
