/*
 * Runs a sync for the caller and hands back an outcome through setResult and finish. onCreate
 * passes nine intent extras to startSync, which keeps them in fields and checks the key stored in
 * preference "#14". An empty key opens dialog 3 to ask for one. Otherwise it loads timeouts and a
 * value from DatabaseHelper. When that value is present, SyncTask binds and starts SyncService,
 * and its handler turns the service's result codes into an action string and a result. When it is
 * absent, a worker thread POSTs to an HTTP endpoint, and messageHandler stores the reply and calls
 * startSync again.
 */
package biz.pridevel.ravanello.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import biz.pridevel.ravanello.NetworkConfig;
import biz.pridevel.ravanello.ResourceIds;
import biz.pridevel.ravanello.db.DatabaseHelper;
import biz.pridevel.ravanello.service.SyncCallback;
import biz.pridevel.ravanello.service.SyncService;
import biz.pridevel.ravanello.service.SyncServiceInterface;
import biz.pridevel.utils.ui.prefs.PrefsHelper;

import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Ravanello extends Activity {

    /**
     * Set when the service connects and cleared when it disconnects; the shown code only uses it
     * to register syncCallback.
     */
    private SyncServiceInterface syncService = null;

    /**
     * Both values are setting units, not milliseconds: startSync may overwrite them from the
     * database, and networkRunnable multiplies them by NetworkConfig constants.
     */
    private int readTimeoutSeconds = 5; // default read timeout
    private int connectTimeoutSeconds = 2; // default connection timeout

    /**
     * Whichever progress dialog onCreateDialog built last; the SyncTask handler cancels and
     * relabels this reference.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null until startSyncService builds it; the cancel button and the handler use it to
     * stop the same explicit service.
     */
    private Intent serviceIntent;

    // Login variables
    private String clientId;
    /**
     * These fields and clientId keep the startSync arguments, so that the license dialog's OK
     * button and messageHandler can rerun startSync with identical values.
     */
    private String productName;
    private String locale;
    private String packageName;
    private String domain;
    private String deviceId;
    private String userToken;
    private String extraData;
    private String callbackKey;

    /**
     * Created only when the license check in startSync passes. Dialog 2 takes its cancelListener,
     * so dialog 2 can only be built after this is set.
     */
    private SyncTask syncTask;


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds.Layouts.main);


        // With portrait locked, turning the device does not recreate the activity while a sync or
        // request is running.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // The launching intent must carry extras, since getExtras returns null otherwise. The
        // extras are read by position: e7, e1, e4, e2, e3, e5, e6, e10 and e12 become clientId,
        // productName, locale, packageName, domain, deviceId, userToken, extraData and
        // callbackKey.
        startSync((String)getIntent().getExtras().get("e7"),(String)getIntent().getExtras().get("e1"),(String)getIntent().getExtras().get("e4"),(String)getIntent().getExtras().get("e2"),(String)getIntent().getExtras().get("e3"),(String)getIntent().getExtras().get("e5"),(String)getIntent().getExtras().get("e6"),(String)getIntent().getExtras().get("e10"),(String)getIntent().getExtras().get("e12"));

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 1 is the plain progress dialog that onPreExecute shows. Id 2 is the same dialog with
        // a force-close button, shown on STATO_CHANGE_URL. Id 3 asks for the license key. Any
        // other id returns null.
        switch (id) {
            case 1:
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(ResourceIds.Strings.syncro_title);
                progressDialog.setMessage(getText(ResourceIds.Strings.msg_Conn).toString());
                progressDialog.setIndeterminate(true);
                // With cancel disabled and the search key consumed, the progress dialog can close
                // only through code or, for id 2, its button.
                progressDialog.setCancelable(false);
                progressDialog.setOnKeyListener(keyListener);
                return progressDialog;
            case 2:
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(ResourceIds.Strings.syncro_title);
                progressDialog.setMessage(getText(ResourceIds.Strings.msg_Conn).toString());
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                // Uses syncTask's listener, so pressing it tears down the bound service and
                // returns action "78".
                progressDialog.setButton(getText(ResourceIds.Strings.forceClosesync), syncTask.cancelListener);
                progressDialog.setOnKeyListener(keyListener);
                return progressDialog;
            case 3:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept final so the OK listener can read the EditText from this inflated view.
                final View view = inflater.inflate(ResourceIds.Layouts.license, null);
                return new AlertDialog.Builder(this)
                        .setIcon(ResourceIds.Drawables.alert_dialog_icon)
                        .setTitle(ResourceIds.Strings.msg_AlertLicenseKey)
                        .setView(view)
                        .setPositiveButton(ResourceIds.Strings.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                EditText edit = (EditText)view.findViewById(ResourceIds.ViewIds.licenseKey);
                                String valor = edit.getText().toString();
                                // An empty entry is handled like Cancel: the key is cleared and
                                // the activity finishes.
                                if(valor.equals("")) {
                                    clearLicenseAndFinish();
                                } else {
                                    // Once "#14" holds the entered key, the rerun of startSync
                                    // skips this dialog and goes on to the database checks.
                                    PrefsHelper.setPref("ravanelloPREF", Ravanello.this, "#14", valor);
                                    startSync(clientId,productName,locale,packageName,domain,deviceId,userToken,extraData,callbackKey);
                                }
                            }
                        })
                        .setNegativeButton(ResourceIds.Strings.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                clearLicenseAndFinish();
                            }
                        })
                        .create();
        }
        return null;
    }

    /**
     * Empties "#14", so the next startSync asks for the key again. Finishes with RESULT_CANCELED,
     * action "80" and the license error text under "ERROR".
     */
    private void clearLicenseAndFinish() {
        PrefsHelper.setPref("ravanelloPREF", Ravanello.this, "#14", "");
        Ravanello.this.setResult(Activity.RESULT_CANCELED, new Intent().setAction("80").putExtra("ERROR", getString(ResourceIds.Strings.msg_AlertLicenseNoCorrect)));
        Ravanello.this.finish();
    }

    /**
     * Android reuses the dialog that onCreateDialog built for each id, so a dialog 3 shown again
     * keeps whatever text its field last held.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // do nothing
    }

    /**
     * Returning true consumes the search key, so it has no effect while the progress dialogs are
     * up.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                return true;
            }
            return false;
        }
    };

    /**
     * Search is consumed here as well. Every other key returns false without calling super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }

        return false;
    }


    // camada de negocios
    final class SyncTask extends AsyncTask<String, Object, String> {

        /**
         * Runs the teardown for dialog 2's button: cancel the dialog, unbind, then stop the
         * service, and finish with RESULT_CANCELED and action "78".
         */
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                unbindService(SyncTask.this.serviceConnection);
                stopService(serviceIntent);
                Ravanello.this.setResult(Activity.RESULT_CANCELED, new Intent().setAction("78"));
                Ravanello.this.finish();
            }
        };

        private ServiceConnection serviceConnection = new ServiceConnection() {

            // Converts the binder with the stub's asInterface and registers syncCallback. If a
            // RemoteException occurs, no callback is registered and no result codes reach the
            // handler.
            public void onServiceConnected(ComponentName className, IBinder service) {
                syncService = SyncServiceInterface.SyncServiceStub.asInterface(service);

                try {
                    // register progress and result data handler
                    syncService.registerCallback(syncCallback);
                } catch (RemoteException e) {
                    e.getMessage();
                }

            }

            public void onServiceDisconnected(ComponentName className) {
                syncService = null;
            }
        };

        /**
         * The service reports here; data is forwarded as message what=1 with the code in both arg1
         * and arg2. Messages are sent only while getLastNonConfigurationInstance returns null.
         */
        private SyncCallback syncCallback = new SyncCallback.SyncCallbackBase() {
            @Override
            public void onResult(int code, String data) {
                if (Ravanello.this.getLastNonConfigurationInstance() == null) {
                    handler.sendMessage(handler.obtainMessage(1, code, code, data));
                }
            }
        };

        /**
         * Built during startSync on the UI thread, so handleMessage runs there whatever thread
         * onResult arrives on.
         */
        private Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:	// update progress dialog; show errors
                        // A null data object is ignored whatever the code is. Each closing branch
                        // cancels the dialog, unbinds inside a try (unbinding something not bound
                        // throws), stops the service and finishes with its own action.
                        if (msg.obj != null) {
                            if (msg.arg1 == SyncService.STATO_SYNC_OK) {
                                progressDialog.cancel();
                                try{
                                    unbindService(serviceConnection);
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A fresh explicit intent for SyncService names the same service
                                // as serviceIntent, so either one stops it.
                                stopService(new Intent(Ravanello.this, SyncService.class));
                                Ravanello.this.setResult(Activity.RESULT_OK, new Intent().setAction("71").putExtra("MSG", msg.obj.toString()));
                                Ravanello.this.finish();
                            } else if (msg.arg1 == SyncService.STATO_SYNC_NOTOK) {
                                progressDialog.cancel();
                                try{
                                    unbindService(serviceConnection);
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                stopService(serviceIntent);
                                Ravanello.this.setResult(Activity.RESULT_CANCELED, new Intent().setAction("72").putExtra("ERROR", msg.obj.toString()));
                                Ravanello.this.finish();
                            } else if (msg.arg1 == SyncService.STATO_CONNECTION_FAIL) {
                                // Teardown runs only when preference "#6" parses to a non-zero
                                // integer. For example, "2" closes with action "74", while "0"
                                // leaves the dialog and the service binding untouched. A
                                // non-numeric value throws NumberFormatException.
                                if (Integer.parseInt(PrefsHelper.getPref("ravanelloPREF", Ravanello.this, "#6")) != Integer.parseInt("0")) {
                                    progressDialog.cancel();
                                    try{
                                        unbindService(serviceConnection);
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    stopService(serviceIntent);
                                    Ravanello.this.setResult(Activity.RESULT_CANCELED, new Intent().setAction("74"));
                                    Ravanello.this.finish();
                                }
                            } else if (msg.arg1 == SyncService.STATO_LOGOUT_OK) {
                                // Here only the teardown depends on "#6"; the RESULT_OK with
                                // action "75" and finish happen in every case.
                                if (Integer.parseInt(PrefsHelper.getPref("ravanelloPREF", Ravanello.this, "#6")) != Integer.parseInt("0")) {
                                    progressDialog.cancel();
                                    try{
                                        unbindService(serviceConnection);
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    stopService(serviceIntent);
                                }
                                Ravanello.this.setResult(Activity.RESULT_OK, new Intent().setAction("75"));
                                Ravanello.this.finish();
                            } else if (msg.arg1 == SyncService.STATO_SYNC_SERV_NOTOK) {
                                // As with logout, finishing with action "73" and the server's
                                // error text is unconditional, and the unbind and stop depend on
                                // "#6".
                                if (Integer.parseInt(PrefsHelper.getPref("ravanelloPREF", Ravanello.this, "#6")) != Integer.parseInt("0")) {
                                    progressDialog.cancel();
                                    try{
                                        unbindService(serviceConnection);
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    stopService(serviceIntent);
                                }
                                Ravanello.this.setResult(Activity.RESULT_CANCELED, new Intent().setAction("73").putExtra("ERROR", msg.obj.toString()));
                                Ravanello.this.finish();
                            } else if (msg.arg1 == SyncService.STATO_ASK_TO_UPDATE_OK) {
                                // Action "76" is returned with RESULT_OK whether or not "#6"
                                // allows the teardown.
                                if (Integer.parseInt(PrefsHelper.getPref("ravanelloPREF", Ravanello.this, "#6")) != Integer.parseInt("0")) {
                                    progressDialog.cancel();
                                    try{
                                        unbindService(serviceConnection);
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    stopService(serviceIntent);
                                }
                                Ravanello.this.setResult(Activity.RESULT_OK, new Intent().setAction("76"));
                                Ravanello.this.finish();
                            } else if (msg.arg1 == SyncService.STATO_CHANGE_URL) {
                                // The first call builds dialog 2 and points progressDialog at it,
                                // so the following setMessage and any later cancel act on dialog
                                // 2.
                                showDialog(2);
                                progressDialog.setMessage(msg.obj.toString());
                            } else if (msg.arg1 == SyncService.STATO_SYNC_FORCED_IN_ERROR) {
                                // Action "79" is a RESULT_OK that still carries the data under
                                // "MSG"; the teardown again depends on "#6".
                                if (Integer.parseInt(PrefsHelper.getPref("ravanelloPREF", Ravanello.this, "#6")) != Integer.parseInt("0")) {
                                    progressDialog.cancel();
                                    try{
                                        unbindService(serviceConnection);
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    stopService(serviceIntent);
                                }
                                Ravanello.this.setResult(Activity.RESULT_OK, new Intent().setAction("79").putExtra("MSG", msg.obj.toString()));
                                Ravanello.this.finish();
                            } else {
                                // Any other code is treated as progress: its data becomes the
                                // dialog text.
                                progressDialog.setMessage(msg.obj.toString());
                            }
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so dialog 1 is up before the service is
            // bound.
            showDialog(1);
        }

        @Override
        protected String doInBackground(String... params) {
            // The bind and start calls run off the UI thread; the task's own result is always null
            // and onPostExecute ignores it.
            return startSyncService(params);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // empty
        }

        @Override
        protected void onPostExecute(String result) {
            // empty
        }

        /**
         * The params order is the execute order in startSync: clientId, productName, locale,
         * packageName, domain, deviceId, userToken, extraData, callbackKey. Each value is put back
         * under the extra key that onCreate read it from, and e11 is added as "0".
         */
        private String startSyncService( String... params ) {
            try {
                // The interface class name is the action, and setClass then makes the intent
                // explicit for SyncService.
                serviceIntent = new Intent(SyncServiceInterface.class.getName());
                serviceIntent.setClass(Ravanello.this, SyncService.class);

                // Fill the service intent with the login data
                serviceIntent.putExtra("e1", params[1] );
                serviceIntent.putExtra("e2", params[3] );
                serviceIntent.putExtra("e4", params[2] );
                serviceIntent.putExtra("e3", params[4] );
                serviceIntent.putExtra("e5", params[5] );
                serviceIntent.putExtra("e6", params[6] );
                serviceIntent.putExtra("e10", params[7] );

                serviceIntent.putExtra("e7", params[0] );
                serviceIntent.putExtra("e12", params[8] );
                serviceIntent.putExtra("e11", "0" );


                // Binding with BIND_AUTO_CREATE creates the service if needed. startService keeps
                // it alive after an unbind until one of the stopService calls.
                bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                startService(serviceIntent);
            } catch (Exception e) {
                e.getMessage();
                // If the bind or start fails, the only cleanup is removing dialog 1 and finishing,
                // with no result set here.
                dismissDialog(1);
                finish();
            }
            return null;
        }
    };

    // datos a enviar
    public void startSync(String clientId, String productName, String locale, String packageName, String domain, String deviceId, String userToken, String extraData, String callbackKey) {
        // Each call first stores its arguments. Then there are three outcomes: no key opens dialog
        // 3; a key and a value from operation 11 start SyncTask; a key and no such value start the
        // HTTP worker, whose reply leads back into this method.
        DatabaseHelper dbHelper;
        Cursor cResult;
        int licenseyk = 0;

        this.clientId = clientId;
        this.productName = productName;
        this.locale = locale;
        this.packageName = packageName;
        this.domain = domain;
        this.deviceId = deviceId;
        this.userToken = userToken;
        this.extraData = extraData;;
        this.callbackKey = callbackKey;

        // "#14" holds the license key that dialog 3 saves and that clearLicenseAndFinish empties.
        String vkk = PrefsHelper.getPref("ravanelloPREF", this, "#14");
        if(vkk.equals("")) {
            showDialog(3);
        } else {
            // clientId goes to preference "#0" on each pass that has a key.
            PrefsHelper.setPref("ravanelloPREF", this, "#0", clientId);

            dbHelper = new DatabaseHelper(Ravanello.this);
            // Operation 10 supplies the connect timeout, 9 the read timeout and 11 the license
            // value. Each is read from column "value" of the cursor's current row, so runOperation
            // must return the cursor already on a row.
            cResult = (Cursor)dbHelper.runOperation(10,null);
            if(cResult.getCount() > 0) {
                String readT = cResult.getString(cResult.getColumnIndex("value"));
                // An empty value keeps the default; a non-numeric value throws
                // NumberFormatException.
                if(!readT.equals("")) {
                    connectTimeoutSeconds = Integer.parseInt(readT);
                }
            }
            cResult.close();
            dbHelper.close();

            cResult = (Cursor)dbHelper.runOperation(9,null);
            if(cResult.getCount() > 0) {
                String readT = cResult.getString(cResult.getColumnIndex("value"));
                if(!readT.equals("")) {
                    readTimeoutSeconds = Integer.parseInt(readT);
                }
            }
            cResult.close();
            dbHelper.close();


            cResult = (Cursor)dbHelper.runOperation(11,null);
            if(cResult.getCount() > 0) {
                String licenseT = cResult.getString(cResult.getColumnIndex("value"));
                // Any non-empty value counts as present. The value itself is not checked further.
                if(!licenseT.equals("")) {
                    licenseyk = 1;
                }
            }
            cResult.close();
            dbHelper.close();


            // If operation 11 still yields nothing after messageHandler has stored a reply, this
            // branch starts yet another worker request.
            if(licenseyk == 1) {
                // export to service
                syncTask = new SyncTask();
                syncTask.execute(clientId, productName, locale, packageName, domain, deviceId, userToken, extraData, callbackKey);
            } else {
                startWorker();
            }
        }
    }

    // layer ajax
    private HttpURLConnection conn;
    /**
     * Non-null only while a request is running; networkRunnable compares itself against it to know
     * it is still wanted.
     */
    private Thread workerThread;

    /**
     * Synchronized and null-checked, so a call while a worker exists does nothing and at most one
     * request runs at once.
     */
    private synchronized void startWorker() {
        if (workerThread == null) {
            workerThread = new Thread(networkRunnable);
            workerThread.start();
        }
    }

    /**
     * The field is cleared before the interrupt, so a thread that has not yet passed its identity
     * check in run sees it is no longer the worker and skips the request. A repeat call with the
     * field null does nothing.
     */
    public final synchronized void stopWorker() {
        if (workerThread != null) {
            Thread wt = workerThread;
            workerThread = null;
            wt.interrupt();
        }
    }

    Runnable networkRunnable = new Runnable() {

        public void run() {

            Message msg;
            Looper.prepare();
            // Only the thread still registered as workerThread makes the request; a stopped worker
            // returns without sending anything.
            if(Thread.currentThread() == workerThread) {
                // Milliseconds are the stored setting times NetworkConfig.timeoutSeconds times
                // NetworkConfig.pollIntervalMillis. With the default connect setting of 2, that is
                // 2 × timeoutSeconds × pollIntervalMillis.
                int connectionTimeoutMillis = (connectTimeoutSeconds * NetworkConfig.timeoutSeconds) * NetworkConfig.pollIntervalMillis;
                int readTimeoutMillis = (readTimeoutSeconds * NetworkConfig.timeoutSeconds) * NetworkConfig.pollIntervalMillis;

                // access the server and read the response
                try {
                    URL url = new URL("http://store.example/ravaip.php?");
                    conn = (HttpURLConnection)url.openConnection();
                    conn.setReadTimeout(readTimeoutMillis);
                    conn.setConnectTimeout(connectionTimeoutMillis);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    // The form body has three URL-encoded fields: a constant sec, dom set to
                    // domain, and clie set to the stored key from "#14".
                    String data = URLEncoder.encode("sec", "UTF-8") + "=" + URLEncoder.encode("YOUR_SECRET", "UTF-8") + "&" + URLEncoder.encode("dom", "UTF-8") + "=" + URLEncoder.encode(domain, "UTF-8") + "&" + URLEncoder.encode("clie", "UTF-8") + "=" + URLEncoder.encode(PrefsHelper.getPref("ravanelloPREF", Ravanello.this, "#14"), "UTF-8");
                    // URLEncoder output is plain ASCII, so the writer's default charset does not
                    // alter the body.
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                    wr.write(data);
                    wr.flush();

                    // getOutputStream has already connected, so this connect call has no effect.
                    // getResponseCode makes the request complete, and getInputStream then throws
                    // an IOException for error statuses, which sends the flow into the catch
                    // below.
                    conn.connect();
                    conn.getResponseCode();

                    InputStream is =  conn.getInputStream();

                    // read the whole response into the message
                    msg = new Message();
                    // The reply text is handed over as obj, with no what value set.
                    msg.obj = readStream(is);

                } catch (java.io.UnsupportedEncodingException e) {
                    e.getMessage();
                    stopWorker();
                    Ravanello.this.setResult(Activity.RESULT_CANCELED, new Intent().setAction("80").putExtra("ERROR", getString(ResourceIds.Strings.msg_NoWeb)));
                    Ravanello.this.finish();
                    return;
                } catch (java.io.IOException e) {
                    e.getMessage();
                    stopWorker();
                    Ravanello.this.setResult(Activity.RESULT_CANCELED, new Intent().setAction("80").putExtra("ERROR", getString(ResourceIds.Strings.msg_NoWeb)));
                    Ravanello.this.finish();
                    return;
                }

                // hand the response to the UI thread
                messageHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Created with the activity on the UI thread, so the stored reply and the restarted startSync
     * run there.
     */
    Handler messageHandler = new Handler() {
        public final void handleMessage(Message msg) {
            DatabaseHelper dbHelper;
            stopWorker();

            try {
                // The worker has finished by the time this runs, so the connection is closed and
                // the field cleared.
                if(conn != null){
                    conn.disconnect(); // disconnect
                    conn = null;
                }
                stopWorker();

                String response = msg.obj.toString();


                // A reply containing "NO CASE" anywhere is taken as a rejected key: the key is
                // cleared and the activity finishes with action "80".
                if(response.contains("NO CASE")) {
                    clearLicenseAndFinish();
                } else {

                    dbHelper = new DatabaseHelper(Ravanello.this);

                    // Operation 8 stores the whole reply text. The rerun of startSync then repeats
                    // the key, timeout and operation 11 checks.
                    dbHelper.runOperation(8,new String[]{response});
                    dbHelper.close();

                    // export to service
                    startSync(clientId,productName,locale,packageName,domain,deviceId,userToken,extraData,callbackKey);
                }
            } catch (JsonParseException e) {
                e.getMessage();
            } catch (Exception e) {
                e.getMessage();
            }
        }
    };

    /**
     * Joins all lines with their line breaks dropped, so "a\nb" becomes "ab". It uses the default
     * charset. After an IOException it returns whatever was read so far. Closing the reader in
     * finally also closes the stream.
     */
    private static String readStream(InputStream is) {
        BufferedReader reader=null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.getMessage();
            Log.getStackTraceString(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.getMessage();
                    Log.getStackTraceString(e);
                }
            }
        }
        return sb.toString();
    }

}
