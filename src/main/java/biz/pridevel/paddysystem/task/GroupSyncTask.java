/*
 * Runs a customer database script for one group in the background while a progress dialog is
 * shown. execute must be given the group flag as its first parameter. onPreExecute shows the
 * dialog on the UI thread, doInBackground passes the flag to DatabaseHelper.runCustomerScript, and
 * onPostExecute dismisses the dialog.
 */
package biz.pridevel.paddysystem.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import biz.pridevel.paddysystem.Resources2;
import biz.pridevel.paddysystem.config.DatabaseHelper;

public class GroupSyncTask extends AsyncTask<Object, Object, Object> {
	
	/**
	 * Class fields
	 */
	
	private final String TAG = GroupSyncTask.class.getSimpleName();
	private ProgressDialog progressDialog;
	private Context context;
	private String groupFlag;
	private DatabaseHelper dbHelper;
	
	/**
	 * This method is overridden from AsyncTask abstract class
	 */

	@Override
	protected Object doInBackground(Object... params) {
		
		// params[0] must be a String. The Boolean returned by syncGroup is passed on to
		// onPostExecute, which ignores it.
		return this.syncGroup((String) params[0]);
		
	}
	
    /**
     * Class constructor
     * @param context
     */
    
    public GroupSyncTask(Context context, String customerId) {
    	
    	this.context = context;
    	// The helper is obtained once here, on the calling thread, and is then used from the
    	// background thread.
    	this.dbHelper = DatabaseHelper.getInstance(context, customerId);
    	
    }
    
    /**
     * GroupSyncTask onPreExecute method
     */
    
    @Override 
    protected void onPreExecute() {
    	
    	this.logMethod(TAG + " onPreExecute() method");
    	
    	this.progressDialog = new ProgressDialog(this.context);
		this.progressDialog.setMessage(this.context.getResources().
				getString(Resources2.StringResources.wait_label));
		this.progressDialog.show();
		
    }
	
	/**
	 * DoInBackground method
	 * @param params
	 * @return
	 */
	
	private Boolean syncGroup(String... params) {
		
		this.logMethod(TAG + " doInBackground() method");
		
		Boolean result = true;
		
		this.groupFlag = params[0];
		
		this.logMethod(TAG + " : groupFlag = " + this.groupFlag);
		
		try {
			
			// The second argument is always 1 here. Any exception is logged and sets the result to
			// false instead of ending the task.
			this.dbHelper.runCustomerScript(this.groupFlag, 1);
			
		} catch (Exception e) {
			
			Log.e(TAG, "Customer script for group " + this.groupFlag + " failed", e);
			
			result = false;
			
		}
		
		return result;
		
	}
	
	/**
	 * GroupSyncTask onPostExecute method
	 */
	
	@Override
    protected void onPostExecute(Object object) {
		
		this.logMethod(TAG + " onPostExecute() method");
		
		// Checking isShowing avoids dismissing a dialog that has already been closed.
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			
			this.progressDialog.dismiss();
			
        }
		
    }
	
	/**
	 * Method for logging (messages are built but not written out)
	 *
	 * @param logMessage
	 */

	private void logMethod(String logMessage) {
			
	}
	
}
