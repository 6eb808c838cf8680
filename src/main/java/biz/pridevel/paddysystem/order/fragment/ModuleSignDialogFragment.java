/*
 * Shows a full-screen dialog in which a customer reads a stored privacy document and signs it on a
 * SignView, then stores the signature together with that document. The clienteId and
 * destinazioneId set in setArguments key both the load and the save. onStart builds the signature
 * pad and the button handlers, and onResume starts PrivacyHtmlTask once. That task reads the
 * stored JSON document, renders it to HTML through PrinterTask and loads it into the WebView. The
 * save button asks for confirmation, then saveSignature encodes the drawing as a Base64 PNG and
 * waits for SaveSignatureTask to write it back with the document; every dismissal blanks the
 * WebView and notifies the host activity.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.task.PrinterTask;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.utility.DialogUtils;
import biz.pridevel.paddysystem.utility.SignView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.ExecutionException;

public class ModuleSignDialogFragment extends DialogFragment {

	private static final String TAG = ModuleSignDialogFragment.class.getSimpleName();

	/* Layout Fields and Widgets */
	private Button closeButton;
	private Button saveButton;
	private Button clearButton;
	private LinearLayout signatureLayout;
	private WebView privacyWebView;

	/* Database */
	private DatabaseHelper database;

	/* Options Manager */
	private OptionsManager settings;

	/* Sign View */
	private SignView signView;
	
	/* String that keeps the document Html */
	private String privacyHtml = null;
	
	/* Customer and Shipping Address id's */
	private String clienteId;
	private String destinazioneId;
	
	/* This fragment listener */
	private OnModuleSignListener listener;
	
	/* This Fragment Associated Interface */
	public interface OnModuleSignListener {
		public void onModuleSignClosed();
	}
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// The ids are read as soon as the host sets the arguments; a null Bundle would make
		// getString throw here.
		this.clienteId = args.getString("cliente_id");
		this.destinazioneId = args.getString("destinazione_id");
	}
	
	/* (non-Javadoc)
	 * @see android.app.DialogFragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		StringBuilder sBuilder = new StringBuilder(); 
		sBuilder.append(TAG);
		sBuilder.append(" : onAttach() method");
		try {
			// When the activity does not implement the interface the exception is swallowed and
			// listener stays null; onDismiss is the only place that calls it.
			this.listener = (OnModuleSignListener) activity;
		} catch (ClassCastException e) {
			StringBuilder sBuilder2 = new StringBuilder(); 
			sBuilder2.append(TAG);
			sBuilder2.append(" : ");
			sBuilder2.append(getActivity().toString());
			sBuilder2.append(" must implement OnModuleSignListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		StringBuilder sBuilder = new StringBuilder(); 
		sBuilder.append(TAG);
		sBuilder.append(" : onCreateDialog() method");
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout belongs to the Dialog itself, so the widgets below are looked up through
		// dialog.findViewById rather than a fragment view.
		dialog.setContentView(R.layout.fragment_sign_module_dialog);
		dialog.setCanceledOnTouchOutside(false);
		// FILL_PARENT in both directions stretches the dialog window over the full width and
		// height of the screen.
		dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		this.closeButton = (Button) dialog.findViewById(R.id.customer_sign_module_close_button);
		this.saveButton = (Button) dialog.findViewById(R.id.customer_sign_module_save_button);
		this.clearButton = (Button) dialog.findViewById(R.id.customer_sign_module_clear_button);
		this.signatureLayout = (LinearLayout) dialog.findViewById(R.id.customer_sign_module_signature_layout);
		this.privacyWebView = (WebView) dialog.findViewById(R.id.customer_privacy_webview);
		
		return dialog;
	}
	
	/* (non-Javadoc)
	 * @see android.app.DialogFragment#onStart()
	 */
	@Override
    public void onStart() {
        super.onStart();
        
        // Both are fetched on every start and used later by the background tasks, which run only
        // after onResume and so after this.
        this.database = DatabaseHelper.getInstance(getActivity(), "paddy_order.db");
        this.settings = new OptionsManager(getActivity());
        // A SignView is added to signatureLayout only when the layout does not already hold it.
        if (this.signatureLayout.indexOfChild(this.signView) < 0) {
        // On the first start signView is null, so indexOfChild(null) returns -1 and a pad is
        // created; after a stop and restart the existing pad is found and kept.
        this.signView = new SignView(getActivity(), null);
        this.signView.setBackgroundColor(Color.WHITE);
        this.signatureLayout.addView(this.signView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
		this.clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signView.clear();
			}
		});
		
		WebSettings webSettings = privacyWebView.getSettings();
		webSettings.setJavaScriptEnabled(false);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// Zoom works by pinch gestures only, with the on-screen zoom buttons hidden.
		webSettings.setDisplayZoomControls(false);
		// LOAD_NO_CACHE makes the WebView load resources from their source instead of its cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Clearing and loading about:blank means nothing from an earlier document shows before
		// onResume loads the document.
		if (this.privacyHtml == null) {
			this.privacyWebView.clearCache(true);
			this.privacyWebView.reload();
			this.privacyWebView.loadUrl("about:blank");
		}

		this.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder sBuilder = new StringBuilder();
				sBuilder.append(TAG);
				sBuilder.append(" closeButton() onClick");
				dismiss();
			}
		});
		
		this.saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder sBuilder = new StringBuilder();
				sBuilder.append(TAG);
				sBuilder.append(" saveButton() onClick");
				
				// While PrivacyHtmlTask is still running, privacyHtml is the "" that onResume set,
				// so pressing save then shows the missing-document alert instead of the
				// confirmation; "nd" counts as missing too.
				if (privacyHtml != null && !privacyHtml.equalsIgnoreCase("") && !privacyHtml.equalsIgnoreCase("nd")) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
					alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
					alertDialog.setCancelable(true);
					alertDialog.setTitle(R.string.warn_title);
					alertDialog.setMessage(R.string.customer_modify_sign_save_warn_label);
					alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							StringBuilder sBuilder = new StringBuilder();
							sBuilder.append(TAG);
							sBuilder.append(" : positiveButton onClick() method");
							// saveSignature blocks until the database write ends; the sign dialog
							// closes only on success, otherwise an error alert is shown over it.
							if (saveSignature()) {
								// Dismissing here also runs onDismiss, so the host is notified
								// just as with the close button.
								getDialog().dismiss();
							} else {
								DialogUtils.showAlert(getActivity(), getActivity().getResources().getString(R.string.err_title), getResources().getString(R.string.customer_module_sign_module_error_label));
							}
						}
					});
					
					// Declining closes only the confirmation; the pad and its drawing stay as they
					// were.
					alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							StringBuilder sBuilder = new StringBuilder();
							sBuilder.append(TAG);
							sBuilder.append(" : negativeButton onClick() method");
						}
					});
					
					alertDialog.show();
					
				} else {
					DialogUtils.showAlert(getActivity(), getActivity().getResources().getString(R.string.err_title), getActivity().getResources().getString(R.string.customer_module_sign_module_missing_warn_label));
				}
			}
		});
    }

	/* (non-Javadoc)
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		StringBuilder sBuilder = new StringBuilder(); 
		sBuilder.append(TAG);
		sBuilder.append(" : onDismiss() method");
		super.onResume();
		// privacyHtml is set to "" before the task starts, so a later resume, for example on
		// return from another activity, skips a second load while the document is loading or
		// already shown.
		if (this.privacyHtml == null) {
			privacyHtml = "";
			String[] args = new String[] { this.clienteId, this.destinazioneId };
			try {
				// The task loads the document into the WebView from onPostExecute, so the main
				// thread does not wait for it. On any exception privacyHtml keeps "".
				new PrivacyHtmlTask().execute(args);
			} catch (Exception e) {
				Log.getStackTraceString(e);
			}
			// This progress dialog is separate from the one the task shows; the WebViewClient
			// below dismisses it when a page finishes loading.
			final ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getResources().getString(R.string.wait_label));
			progressDialog.setCancelable(false);
			progressDialog.show();
			// The client is set before the load so that onPageFinished sees it and dismisses the
			// progress dialog.
			this.privacyWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (progressDialog != null && progressDialog.isShowing()) {
                    	progressDialog.dismiss();
                    }
                }
            });
		}
	}

	/* (non-Javadoc)
	 * @see android.app.DialogFragment#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		StringBuilder sBuilder = new StringBuilder(); 
		sBuilder.append(TAG);
		sBuilder.append(" : onDismiss() method");
		// Below Jelly Bean MR2 clearView blanks the WebView; from that level on, where clearView
		// is deprecated, loading about:blank does it instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			this.privacyWebView.clearView();
		} else {
			this.privacyWebView.loadUrl("about:blank");
		}
		this.privacyWebView.destroyDrawingCache();
		// Reached from the close button and from a successful save alike.
		this.listener.onModuleSignClosed();
		super.onDismiss(dialog);
	}
	
	/**
	 * Inner class to construct AsyncTask tasks.
	 */
	@SuppressWarnings("rawtypes")
	private class PrivacyHtmlTask extends AsyncTask {
		
		private final String tag = PrivacyHtmlTask.class.getSimpleName();

		/**
		 * Creates a new instance.
		 */
		private PrivacyHtmlTask() { }

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append(tag);
			sBuilder.append(" onPreExecute() method");
			// Runs on the main thread before doInBackground; onPostExecute dismisses this dialog.
			this.progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getResources().getString(R.string.wait_label));
			this.progressDialog.show();
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Object[])
		 */
		@Override
		protected String doInBackground(Object... params) {
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append(tag);
			sBuilder.append(" doInBackground() method");
			String html = "";
			// With a raw AsyncTask, execute receives the String[] itself as the Object... array,
			// so it casts back; args[0] is clienteId and args[1] is destinazioneId, as packed in
			// onResume.
			String[] args = (String[]) params;
			Cursor cursor = null;
			try {
			cursor = database.getPrivacyHtml(args[0], args[1]);
			if (cursor != null && cursor.getCount() > 0) {
				sBuilder = new StringBuilder();
				sBuilder.append(tag);
				sBuilder.append(" : Privacy Html available");
				// Column jsonDoc holds the stored document, from which PrinterTask builds the HTML
				// page.
				String jsonString = cursor.getString(cursor.getColumnIndex("jsonDoc"));
				PrinterTask task = new PrinterTask(getActivity(), null, jsonString);
				// logo.jpg in the app's private files is optional; when it is absent logoBitmap
				// stays null and is passed on as null.
				File logoFile = new File(getActivity().getFilesDir(), "logo.jpg");
				Bitmap logoBitmap = null;
				if (logoFile.exists()) {
					logoBitmap = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
				}
				html = task.buildHtmlDocument(logoBitmap, null);
			}
			} catch (Exception e) {
				// Any failure leaves html as "", which onPostExecute turns into the
				// missing-document message.
				Log.getStackTraceString(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return html;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(Object)
		 */
		@Override
		protected void onPostExecute(Object result) {
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append(tag);
			sBuilder.append(" onPostExecute() method");
			if (this.progressDialog != null && this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}
			// If the fragment was detached meanwhile there is no activity for resources, so
			// nothing is loaded and privacyHtml keeps "".
			if (getActivity() == null) {
				return;
			}
			privacyHtml = (String) result;
			// An empty or "nd" result is replaced by the missing-document text, which the WebView
			// then shows in place of the document.
			if (privacyHtml == null || privacyHtml.equalsIgnoreCase("") || privacyHtml.equalsIgnoreCase("nd")) {
				privacyHtml = getActivity().getResources().getString(R.string.customer_module_sign_module_missing_warn_label);
			}
			// As the other previews load DocBuilder's HTML: its '#' colours would end plain loadData's
			// data URL, and Monaco.ttf is found under the assets.
			privacyWebView.loadDataWithBaseURL("file:///android_asset/", privacyHtml, "text/html", "UTF-8", null);
		}

		
		/* Instance attributes declaration section */
		private ProgressDialog progressDialog;
	}
	
	/**
	 * Saves the signature drawn by the customer.
	 * @return true if success false otherwise
	 */
	private boolean saveSignature() {
		StringBuilder sBuilder = new StringBuilder(); 
		sBuilder.append(TAG);
		sBuilder.append(" : closeModule() method");
		// toReturn stays false on any exception, including one from the task, so the caller shows
		// the error alert.
		boolean toReturn = false;
		try {
			// The drawing cache must be on while signView.saveToBitmap reads the layout. It is
			// destroyed straight after to free the bitmap memory.
			this.signatureLayout.setDrawingCacheEnabled(true);
			Bitmap signBitmap = this.signView.saveToBitmap(this.signatureLayout);
			this.signatureLayout.destroyDrawingCache();
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect on the pixels.
			signBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
			byte[] pngBytes = bao.toByteArray();
			// NO_WRAP gives one line with no newlines; the length is 4 per started group of 3
			// bytes, so a 1,000-byte PNG becomes 1,336 characters.
			String signature = Base64.encodeToString(pngBytes, Base64.NO_WRAP);
			sBuilder = new StringBuilder(); 
			sBuilder.append("Base64 encoded image is null : ");
			sBuilder.append(signature == null);
			sBuilder = new StringBuilder(); 
			sBuilder.append("Base64 encoded image value : ");
			sBuilder.append(signature.isEmpty()?"Empty":signature);
			String[] args = new String[] { this.clienteId, this.destinazioneId, signature };
			// get() makes the main thread wait for the task's result, and the Boolean from
			// SaveSignatureTask.doInBackground is unboxed into toReturn.
			toReturn = (Boolean) new SaveSignatureTask().execute(args).get();
		} catch (InterruptedException e) {
			Log.getStackTraceString(e);
		} catch (ExecutionException e) {
			Log.getStackTraceString(e);
		} catch (Exception e) {
			Log.getStackTraceString(e);
		}
		return toReturn;
	}
	
	/**
	 * Inner class to construct AsyncTask tasks.
	 */
	@SuppressWarnings("rawtypes")
	private class SaveSignatureTask extends AsyncTask {
		
		private final String tag = SaveSignatureTask.class.getSimpleName();

		/**
		 * Creates a new instance.
		 */
		private SaveSignatureTask() { }
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append(tag);
			sBuilder.append(" onPreExecute() method");
			// Shown on the main thread before the background write starts; onPostExecute dismisses
			// it.
			this.progressDialog = new ProgressDialog(getActivity());
			this.progressDialog.setMessage(getResources().getString(R.string.wait_label));
			this.progressDialog.show();
			
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Object[])
		 */
		@Override
		protected Boolean doInBackground(Object... params) {
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append(tag);
			sBuilder.append(" doInBackground() method");
			Boolean toReturn = false;
			String[] arguments = (String[]) params;
			String s1 = arguments[0];
			String s2 = arguments[1];
			String signature = arguments[2];
			// The stored document is read again through the same query used for display, then
			// written back with the signature by setPrivacyHtml.
			Cursor cursor = database.getPrivacyHtml(arguments[0], arguments[1]);
			try {
			// When no stored document exists nothing is written and false is returned, so the
			// error alert follows.
			if (cursor != null && cursor.getCount() > 0) {
				String jsonString = cursor.getString(cursor.getColumnIndex("jsonDoc"));
				toReturn = database.setPrivacyHtml("paddy_order_prefs", s1, s2, jsonString, signature);
			}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return toReturn;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(Object)
		 */
		@Override
		protected void onPostExecute(Object result) {
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append(tag);
			sBuilder.append(" onPostExecute() method");
			// onPreExecute runs before this on every execute, so progressDialog is set here.
			if (this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}
			
		}

		/* Instance attributes declaration section */
		private ProgressDialog progressDialog;
	}
}
