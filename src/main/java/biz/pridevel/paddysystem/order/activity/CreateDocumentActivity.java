/*
 * Shows a document preview for one client and destination, collects a signature, and saves the
 * document. onCreate takes the two ids from the "params" intent extra, looks up the print layout,
 * then blocks on LoadDocumentTask to assemble the document JSON. A worker thread turns that JSON
 * into HTML through PrinterTask, and the result is loaded into the WebView on the UI thread. The
 * create button calls closeDocument, which encodes the signature as a Base64 PNG and blocks on
 * SaveDocumentTask. Depending on the quick-save option, it then returns to CustomerMainActivity
 * or, after a confirmation dialog, opens PrintDocumentActivity with the JSON and the signature.
 */
package biz.pridevel.paddysystem.order.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.paddysystem.task.GpsTask;
import biz.pridevel.paddysystem.task.PrinterTask;
import biz.pridevel.paddysystem.utility.DialogUtils;
import biz.pridevel.paddysystem.utility.SignView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class CreateDocumentActivity extends Activity implements View.OnClickListener{

	private final static String TAG = CreateDocumentActivity.class.getSimpleName();
	/**
	 * Holds the intent "params" extra, where index 0 is the client id and index 1 the destination
	 * id; both background tasks and closeDocument read these indexes directly rather than through
	 * clientId and destinationId.
	 */
	private String[] params;
	private DatabaseHelper database;
	/**
	 * printLayout is filled by loadPrintLayoutTask and passed to LoadDocumentTask. documentJson
	 * holds that task's result and stays null if loading throws, which the create button checks.
	 * quickSaveOption holds the C1002_QUICKSAVE setting, where "1" skips the confirmation dialog.
	 */
	private String clientId, destinationId, documentJson, printLayout, quickSaveOption;
	
	private Button createButton, cancelButton, clearSignButton;
	private WebView documentWebView;
	private OptionsManager settingsStore;
	private LinearLayout signatureLayout;
	private SignView signView;
	/**
	 * Base64 PNG of the signature, set by closeDocument and passed on as the "sign" extra to
	 * PrintDocumentActivity.
	 */
	private String signature;
	
	/**
	 * Reads the printlayout column returned by query 67 for the current client and destination
	 * into the printLayout field.
	 */
	final Runnable loadPrintLayoutTask = new Runnable(){

		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			Log.i(TAG, TAG+" getPrintLayout() method");
			Cursor tmpCursor = null;
			String args[] = {clientId, destinationId}; 
			tmpCursor = database.runQuery(67, args);
			
			// The cursor is read without being moved first, so this depends on runQuery returning
			// it already positioned on a row.
			printLayout = tmpCursor.getString(tmpCursor.getColumnIndex("printlayout"));
			
			tmpCursor.close();
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_document);
		Log.i(TAG, TAG+" onCreate() method");
		
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		setTitle(getResources().getString(R.string.title_activity_create_document));
		
		this.database = DatabaseHelper.getInstance(this, "paddy_order.db");
		this.settingsStore = new OptionsManager(this);
		this.quickSaveOption = this.settingsStore.getOption("C1002_QUICKSAVE");
		Log.i(TAG,TAG+" quickSaveOpt = "+this.quickSaveOption);
		
		this.createButton = (Button)findViewById(R.id.create_document_button);
		this.createButton.setOnClickListener(this);
		
		this.cancelButton = (Button)findViewById(R.id.cancel_document_button);
		this.cancelButton.setOnClickListener(this);
		
		/* Setting WebView*/
		this.documentWebView = (WebView)findViewById(R.id.document_webview);
		WebSettings settings = this.documentWebView.getSettings();
		settings.setJavaScriptEnabled(false);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		// setDefaultZoom is applied only below KitKat; on later versions the initial zoom is left
		// to the WebView defaults.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			settings.setDefaultZoom(ZoomDensity.FAR);
		}
		// Caching is turned off and any existing cache cleared, and the view starts on a blank
		// page until the built HTML is loaded.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.documentWebView.clearCache(true);
		this.documentWebView.reload();
		this.documentWebView.loadUrl("about:blank");
		/* End setting WebView*/
		
		/* Draw Sign View*/
		this.signatureLayout = (LinearLayout)findViewById(R.id.signature_layout);
		this.signView = new SignView(this,null);
		this.signView.setBackgroundColor(Color.WHITE);
		// The SignView fills the width of signature_layout; closeDocument later hands this layout,
		// not the view alone, to saveToBitmap.
		this.signatureLayout.addView(this.signView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		this.clearSignButton = (Button) findViewById(R.id.clear_sign_button);
		this.clearSignButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.i(TAG, TAG);
				// Erases only the drawn strokes; a value already stored in the signature field is
				// left as it is until closeDocument runs again.
				CreateDocumentActivity.this.signView.clear();
			}
		});
		
		/* Retrive Parameter from Intent */
		if (this.getIntent().getExtras() != null) {
			// Reached only when the intent has extras; otherwise the ids and documentJson stay
			// null and the create button only shows the error alert.
			this.params = this.getIntent().getExtras().getStringArray("params");
			this.clientId = this.params[0];
			this.destinationId = this.params[1];
			
			try {
				// Because onCreate already runs on the UI thread, runOnUiThread executes the
				// Runnable immediately, so printLayout is set before LoadDocumentTask starts. The
				// following get() then blocks the UI thread until doInBackground returns; that
				// task's onPostExecute is posted and runs only after onCreate finishes.
				this.runOnUiThread(loadPrintLayoutTask);
				
				// Retrieving JSON Document
				this.documentJson = new LoadDocumentTask().execute(printLayout).get();
				 
				// Showing ProgressDialog
				if(this.documentJson != null){
					// Not cancelable by the user; it is dismissed in onPageFinished of the
					// WebViewClient installed below.
					final ProgressDialog progressDialog = new ProgressDialog(CreateDocumentActivity.this);
					progressDialog.setMessage(getResources().getString(R.string.wait_label));
					progressDialog.setCancelable(false);
					progressDialog.show();
					
					this.documentWebView.setWebViewClient(new WebViewClient(){

						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							
							// Hiding ProgressDialog
							if(progressDialog != null && progressDialog.isShowing()){
								progressDialog.dismiss();
							}
						}
					});
					
					// Building the HTML document (with the stored logo, if any) off the UI thread
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// PrinterTask receives a null second argument and is used here only to
							// build HTML from documentJson. The logo bitmap is decoded from
							// logo.jpg in the app files directory when that file exists, otherwise
							// null is passed.
							PrinterTask printerTask = new PrinterTask(CreateDocumentActivity.this, null,  CreateDocumentActivity.this.documentJson);
							File logoFile = new File(CreateDocumentActivity.this.getFilesDir(), "logo.jpg");
							final String htmlDocument = printerTask.buildHtmlDocument(logoFile.exists() ? BitmapFactory.decodeFile(logoFile.getAbsolutePath()) : null, null);
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// The asset base URL lets relative references in the generated
									// HTML resolve against the app's assets; loading is posted to
									// the UI thread because the HTML is built on the worker
									// thread.
									CreateDocumentActivity.this.documentWebView.loadDataWithBaseURL("file:///android_asset/", htmlDocument, "text/html", "UTF-8", null);
								}
							});
						}
						
					}).start();
				} 
			} catch (InterruptedException e) {
				// If loading is interrupted or the task throws, the error is only logged and
				// documentJson stays null.
				Log.i(TAG, Log.getStackTraceString(e));
			} catch (ExecutionException e) {
				Log.i(TAG, Log.getStackTraceString(e));
			}
		}
	}

	
	@Override
	protected void onDestroy() {
		Log.i(TAG," : onDestroy() method");
		try{
			Log.i(TAG," : Stop Loading WebView");
		} catch (Exception e) {
			Log.e(TAG," : Clear webView fail");
			Log.e(TAG, Log.getStackTraceString(e));
		}
		super.onDestroy();
	}
	
	
	@Override
    public void onBackPressed()
    {
          // super.onBackPressed already finishes this activity. The intent then brings back
          // CustomerMainActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above
          // an existing instance of it in the task.
          super.onBackPressed();
          
          Log.i(TAG, TAG+" : onBackPressed() method ");
          
          Intent i = new Intent(CreateDocumentActivity.this, CustomerMainActivity.class);
          i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(i);
          finish();
    }
	
	
	@Override
	public void onClick(View v) {
		Log.i(TAG," : onClick() method");
		
		switch (v.getId()) {

			case R.id.cancel_document_button:
				
				Log.i(TAG," : cancel button onClick()");
				
				// Same return path as the back button: go back to CustomerMainActivity, clearing
				// the activities above it, and close this screen.
				Intent i = new Intent(CreateDocumentActivity.this, CustomerMainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				break;
				
			case R.id.create_document_button:

				Log.i(TAG," : create button onClick()");
				
				// Without a loaded document there is nothing to save, so the error alert is shown
				// and no dialog is built.
				if(this.documentJson == null){
					DialogUtils.showAlert(CreateDocumentActivity.this, getResources().getString(R.string.err_title), getResources().getString(R.string.err_msgRav));
					break;
				}
				
				// The confirmation dialog is built on every click but is shown only when quick
				// save is not "1".
				AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(CreateDocumentActivity.this);
				confirmBuilder.setIcon(android.R.drawable.ic_dialog_alert);
				confirmBuilder.setCancelable(true);
				confirmBuilder.setTitle(R.string.warn_title);
				confirmBuilder.setMessage(R.string.confirm_document_label);
				confirmBuilder.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,	int which) {
								Log.i(TAG," : PositiveButton onClick() method");

								// Only a successful save opens the print screen. The extras carry
								// the document JSON, the signature just encoded by closeDocument,
								// the two ids and a movements_activity value of "2"; this activity
								// is not finished and stays on the stack.
								if(CreateDocumentActivity.this.closeDocument()){
									Intent printIntent = new Intent(CreateDocumentActivity.this, PrintDocumentActivity.class);
									printIntent.putExtra("jsonDoc", CreateDocumentActivity.this.documentJson);
									printIntent.putExtra("sign", CreateDocumentActivity.this.signature);
									printIntent.putExtra("movements_activity", "2");
									printIntent.putExtra("cliente_id", CreateDocumentActivity.this.clientId);
									printIntent.putExtra("destinazione_id", CreateDocumentActivity.this.destinationId);
									
									startActivity(printIntent);
								} else {
									DialogUtils.showAlert(CreateDocumentActivity.this, null, getResources().getString(R.string.create_document_warn_label));
								}
								
							}
						});
				confirmBuilder.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,	int which) {
								Log.i(TAG," : NegativeButton onClick() method");
							}
						});
				
				// With quick save set to "1", the document is saved without confirmation and the
				// user goes back to CustomerMainActivity instead of the print screen.
				if(CreateDocumentActivity.this.quickSaveOption.equalsIgnoreCase("1")){
					if(this.closeDocument()){
						Intent customerIntent = new Intent(CreateDocumentActivity.this, CustomerMainActivity.class);
						customerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(customerIntent);
						finish();
					} else {
						DialogUtils.showAlert(CreateDocumentActivity.this, null, getResources().getString(R.string.create_document_warn_label));
					}
				} else {
					confirmBuilder.show();
				}
				
				break;
		}
	}

	/**
	 * Encodes the current signature and saves the document synchronously, and is used by both the
	 * quick-save path and the confirmed path. Returns the Boolean from SaveDocumentTask, or false
	 * when waiting on it is interrupted or the task throws.
	 */
	private boolean closeDocument(){
		Log.i(TAG, TAG+" : closeDocument() method");
		try {
			
			// The drawing cache is enabled only for the capture by saveToBitmap and destroyed
			// right after it.
			this.signatureLayout.setDrawingCacheEnabled(true);
			Bitmap signBitmap = this.signView.saveToBitmap(this.signatureLayout);
			this.signatureLayout.destroyDrawingCache();
			
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect. NO_WRAP keeps the Base64
			// text free of line breaks.
			signBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
			this.signature = Base64.encodeToString(bao.toByteArray(), Base64.NO_WRAP);
			
			
			Log.i(TAG, "Base64 encoded image is null : "+(this.signature == null));
			// Logs the whole Base64 string when it is not empty.
			Log.i(TAG, "Base64 encoded image value : "+(this.signature.isEmpty() ? "Empty" : this.signature));
			
			String groupFlag = EncryptedPrefs.readEncrypted("paddy_order_prefs", CreateDocumentActivity.this, "group_flag");
			
			// The order must match the indexes read in SaveDocumentTask.doInBackground: client id,
			// destination id, JSON, group flag, signature.
			String[] sParams = {this.params[0], this.params[1], this.documentJson, groupFlag, signature};
			// get() blocks the UI thread until createDocument returns.
			return new SaveDocumentTask().execute(sParams).get();
		} catch (InterruptedException e) {
			Log.i(TAG, Log.getStackTraceString(e));
		} catch (ExecutionException e) {
			Log.i(TAG, Log.getStackTraceString(e));
		}
		return false;
	}
	
	
	/**
	 * Async Task for querying on sqlite database
	 *
	 */
	private class LoadDocumentTask extends AsyncTask<String,String,String>{

		private final String tag = LoadDocumentTask.class.getSimpleName();
		private ProgressDialog progressDialog;
		
		/**
		 * Builds the document JSON for the current client and destination. Query 34 lists product
		 * intercodes; for each one, executePreHtmlScript runs and then queryHtml returns a row
		 * whose jsonDoc column holds one JSON row. If query 34 has no rows, the same two calls run
		 * once with "nd" as the product code. The varargs params shadow the activity field, so
		 * params[0] here is the print layout, while the ids come from
		 * CreateDocumentActivity.this.params.
		 */
		@Override
		protected String doInBackground(String... params) {
			Log.i(this.tag, this.tag+" doInBackground() method");
			
			Cursor tmpCursor = null;
			ArrayList<String> products = new ArrayList<String>();
			String args[] = {CreateDocumentActivity.this.params[0], CreateDocumentActivity.this.params[1]}; 
			tmpCursor = database.runQuery(34, args);
			
			String printLayoutArg = params[0];
			String jsonDocument = "";
			
			if(tmpCursor != null && tmpCursor.getCount() > 0){
				
				Log.i(this.tag, this.tag+" : Intercode list available");
				
				tmpCursor.moveToFirst();
				while(!tmpCursor.isAfterLast()){
					products.add(tmpCursor.getString(tmpCursor.getColumnIndex("intercode")));
					tmpCursor.moveToNext();
				}
				tmpCursor.close();
				
				String jsonRows = "";
				
				for (String product : products) {
					
					CreateDocumentActivity.this.database.executePreHtmlScript(args[0], args[1], product, printLayoutArg);
					
					String htmlArgs[] = {CreateDocumentActivity.this.params[0],CreateDocumentActivity.this.params[1], product, printLayoutArg};
					tmpCursor = CreateDocumentActivity.this.database.queryHtml(htmlArgs[0], htmlArgs[1], htmlArgs[2], htmlArgs[3]);
					
					if(tmpCursor != null && tmpCursor.getCount() > 0){
						
						Log.i(this.tag, this.tag+" : Html & TransactionId retrieved");
						
						// Each found value is added with a leading comma, and products with no
						// HTML row add nothing. The value is read at the cursor's current position
						// without moving it.
						jsonRows = jsonRows + "," + tmpCursor.getString(tmpCursor.getColumnIndex("jsonDoc"));
					}
					if(tmpCursor != null){
						tmpCursor.close();
					}
				}
				
				// substring(1) drops the first comma. For example, jsonDoc values A and B give
				// ",A,B" and then {"rows":[ A,B]}; when no product returned a row, the result is
				// {"rows":[ ]}.
				jsonDocument =  "{\"rows\":[ " + (jsonRows.isEmpty() ? "" : jsonRows.substring(1)) + "]}";
				
			} else {
				
				tmpCursor.close();
				
				CreateDocumentActivity.this.database.executePreHtmlScript(CreateDocumentActivity.this.params[0], CreateDocumentActivity.this.params[1], "nd", printLayoutArg);
				String htmlArgs[] = {CreateDocumentActivity.this.params[0],CreateDocumentActivity.this.params[1], "nd", printLayoutArg};
				tmpCursor = database.queryHtml(htmlArgs[0], htmlArgs[1], htmlArgs[2], htmlArgs[3]);
				
				if(tmpCursor != null && tmpCursor.getCount() > 0){
					
					Log.i(this.tag, this.tag+" : Html & TransactionId retrieved");
					
					// Single-row path: if queryHtml finds nothing, jsonDocument stays "" and the
					// result becomes {"rows":[ ]}.
					jsonDocument = tmpCursor.getString(tmpCursor.getColumnIndex("jsonDoc"));
				}
				if(tmpCursor != null){
					tmpCursor.close();
				}
				
				jsonDocument = "{\"rows\":[ " + jsonDocument + "]}";
			}
			return jsonDocument;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(this.tag, this.tag+" onPostExecute() method");
			// Closes the dialog opened in onPreExecute; the result itself reaches onCreate through
			// get(), not through this method.
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
		
		@Override
		protected void onPreExecute() {
			Log.i(this.tag, this.tag+" onPreExecute() method");
			this.progressDialog = new ProgressDialog(CreateDocumentActivity.this);
			this.progressDialog.setMessage(getResources().getString(R.string.wait_label));
			this.progressDialog.show();
		}
		
	}
	
	
	/**
	 * Async Task for close document
	 *
	 */
	private class SaveDocumentTask extends AsyncTask<String, String, Boolean> {

		private final String tag = SaveDocumentTask.class.getSimpleName();
		private ProgressDialog progressDialog;
		
		/**
		 * Unpacks the five values in the order closeDocument packs them and returns
		 * createDocument's result, which closeDocument passes back to the click handlers.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(this.tag, this.tag+" doInBackground() method");

			String clienteId = params[0];
			String destinazioneId = params[1];
			String jsonDoc = params[2];
			String groupFlag = params[3];
			String sign = params[4];
	
			Log.i(this.tag, this.tag+" : clienteId = "+clienteId);
			Log.i(this.tag, this.tag+" : destinazioneId = "+destinazioneId);
			Log.i(this.tag, this.tag+" : groupFlag = "+groupFlag);
			
			// "paddy_order_prefs" is the same preferences name under which onPreExecute stores the
			// GPS coordinates.
			return CreateDocumentActivity.this.database.createDocument("paddy_order_prefs", clienteId, destinazioneId, jsonDoc, sign, groupFlag);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(this.tag, this.tag+" onPostExecute() method");
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
		
		@Override
		protected void onPreExecute() {
			Log.i(this.tag, this.tag+" onPreExecute() method");
			this.progressDialog = new ProgressDialog(CreateDocumentActivity.this);
			this.progressDialog.setMessage(getResources().getString(R.string.wait_label));
			this.progressDialog.show();
			
			// onPreExecute runs on the UI thread before doInBackground, so when GEST_GPS is "1"
			// the coordinates are written before createDocument is called.
			String gpsValue = new OptionsManager(CreateDocumentActivity.this).getOption("GEST_GPS");
			
			// Coordinates are saved only when GpsTask reports a fix; the GPS is closed in either
			// case.
			if(gpsValue != null && gpsValue.equalsIgnoreCase("1")){
				GpsTask gpsTask = new GpsTask(CreateDocumentActivity.this, "paddy_order_prefs");
				Location loc = gpsTask.getLocation();
				if(gpsTask.locationFound == true){
					EncryptedPrefs.saveEncrypted("paddy_order_prefs", CreateDocumentActivity.this, "customer_gps_latitude", String.valueOf(loc.getLatitude()));
					EncryptedPrefs.saveEncrypted("paddy_order_prefs", CreateDocumentActivity.this, "customer_gps_longitude", String.valueOf(loc.getLongitude()));
				}
				gpsTask.closeGps();
			}
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// True when the Up item is handled here; any other item goes to the default handling and
		// its result is returned.
		boolean value = false;
		
		switch (item.getItemId()) {
		
			case android.R.id.home:
				// This ID represents the Home or Up button. In the case of this
				// activity, the Up button is shown. Use NavUtils to allow users
				// to navigate up one level in the application structure.
	
				NavUtils.navigateUpFromSameTask(this);
				value = true;
				break;
	
			default:
				value = super.onOptionsItemSelected(item);
				break;
		}
		
		return value;
	}
}
