/*
 * Serves as the app's entry screen. On creation it either prepares a new order database, or
 * upgrades and inspects an existing one and goes straight to MainActivity when that database
 * already holds data. When the login form is shown, a filled-in username and password are stored
 * in encrypted preferences and passed to a sync activity started with request code 1.
 * onActivityResult reads the action string of the returned intent and then opens MainActivity,
 * recreates the database, or shows a LoginDialogFragment whose code picks the message and whether
 * OK deletes the database and returns to the home screen. The database helper field, set in
 * onCreate, is shared by the create, upgrade and result paths.
 */
package biz.pridevel.paddysystem.order.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import biz.pridevel.paddysystem.Resources2;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.paddysystem.task.SyncIntentFactory;
import biz.pridevel.paddysystem.utility.DialogUtils;

public class LoginActivity extends Activity {
   
   private static final String TAG = LoginActivity.class.getSimpleName();

   private Button requestAccessButton;

   /**
    * Filled from the package info in onCreate and sent as text with the sync request; stays 0 if
    * the package lookup fails.
    */
   private int versionCode;
   /**
    * Holds the package version name with its dots removed, e.g. 1.2.3 becomes 123; stays empty if
    * the lookup fails.
    */
   private String versionName = "";
   
   /* Database */
   private DatabaseHelper orderDatabase;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      new StringBuilder(String.valueOf(TAG)).append(" onCreate() method");

      // Stays empty if the package lookup below fails, and the version label then shows no text.
      String versionFormatted = "";
      
      new StringBuilder(String.valueOf(TAG)).append(" : initDb() method");

      try {
         PackageInfo packageInfo = getPackageManager().getPackageInfo(
               getPackageName(), 0);
         versionName = packageInfo.versionName;
         versionCode = packageInfo.versionCode;
         // Built for display before the dots are stripped, so version name 2.1 shows as v2.1 on
         // the label.
         versionFormatted = "v" + versionName;
         // The dot is escaped because replaceAll takes a regular expression, where a bare dot
         // would match every character and empty the string.
         versionName = versionName.replaceAll("\\.", "");
      } catch (PackageManager.NameNotFoundException nameNotFoundException) {
         Log.getStackTraceString(nameNotFoundException);
      }

      // Gets the shared helper for the order database file; checkDatabase then chooses between the
      // first-run branch and the upgrade branch.
      orderDatabase = DatabaseHelper.getInstance(this, "paddy_order.db");
      if (!DatabaseHelper.checkDatabase()) {

         // First run: creates the database, shows the login form, then stores the database path
         // under db_file and clears the stored logo.
         orderDatabase.createDatabase("paddy_order_prefs");
         
         setupLayout(versionFormatted);

         // The path is the helper's directory joined directly to the file name with no separator
         // added here.
         EncryptedPrefs.saveEncrypted("paddy_order_prefs",
               this, "db_file", DatabaseHelper
                     .getDatabaseDirectory() + "paddy_order.db");
         /* Reset Logo */
         EncryptedPrefs.saveEncrypted("paddy_order_prefs",
               this, "logo", "");
      } else {
         /* Db Esiste gia */

         EncryptedPrefs.saveEncrypted("paddy_order_prefs",
                 this, "db_file", DatabaseHelper
                         .getDatabaseDirectory() + "paddy_order.db");

         /* -- Esegue operazioni di UPGRADE -- */
         new StringBuilder(String.valueOf(DatabaseHelper.tag)).append(" : upgrade() method");
         // The helper is closed and reopened for writing before the version of its database field
         // is read; that version picks the first upgrade script to run.
         orderDatabase.close();
         orderDatabase.getWritableDatabase();
         int version = orderDatabase.database.getVersion();
         // A database at version 7 or higher skips upgrading entirely.
         if (7 > version) {
            /* Fall through: every script from the current version up to 7 is applied */
            switch (version) {
            // Starting at version 3, cases 3, 4 and 5 run in turn and apply the 3to4, 4to5, 5to6
            // and 6to7 scripts before the break; a version of 0 or below reaches default and
            // applies nothing.
            case 1:
               orderDatabase.upgradeDb(Integer.valueOf(Resources2.Raw.upgrade_db_1to2));
            case 2:
               orderDatabase.upgradeDb(Integer.valueOf(Resources2.Raw.upgrade_db_2to3));
            case 3:
               orderDatabase.upgradeDb(Integer.valueOf(Resources2.Raw.upgrade_db_3to4));
            case 4:
               orderDatabase.upgradeDb(Integer.valueOf(Resources2.Raw.upgrade_db_4to5));
            case 5:
               orderDatabase.upgradeDb(Integer.valueOf(Resources2.Raw.upgrade_db_5to6));
               // Case 5 applies the last script itself and breaks, so a database at version 5 or
               // lower does not also run the 6to7 script again in case 6.
               orderDatabase.upgradeDb(Integer.valueOf(Resources2.Raw.upgrade_db_6to7));
               break;
            // A database at version 6 needs only the final script.
            case 6:
               orderDatabase.upgradeDb(Integer.valueOf(Resources2.Raw.upgrade_db_6to7));
               break;
            default:
               break;
            }
         }
         
         /* -- Controllo Database Vuoto -- */
         Cursor cursor = orderDatabase.runQuery(3, null);
         new StringBuilder(String.valueOf(TAG)).append(" : Cursor not null = ").append(cursor == null);

         // A query result with no rows counts as an empty database, so the login form is shown
         // instead of moving on.
         if (cursor.getCount() == 0) {

            cursor.close();
            
            // The cursor is closed before the layout is built; the helper stays open for the
            // database work that follows the login result.
            setupLayout(versionFormatted);
            
            EncryptedPrefs.saveEncrypted("paddy_order_prefs",
                  this, "logo", "");

         } else {
            
            /* Database gia esistente */
            cursor.close();

            new StringBuilder(String.valueOf(TAG)).append(" : Upgrade -> Database non vuoto");
            
            // The helper is closed before control passes to MainActivity, and finish removes this
            // screen so Back does not return to it.
            orderDatabase.close();
            
            startActivity(new Intent(LoginActivity.this,
                  MainActivity.class));
            finish();

         }
      }
   }
   
   @Override
   protected void onStop() {
      new StringBuilder(String.valueOf(TAG)).append(" onStop() method");
      
      // Asks SQLite to free the memory it can spare each time the screen leaves view.
      SQLiteDatabase.releaseMemory();

      super.onStop();
   }
   
   /**
    * Inflates the login form and shows the formatted version. It is called only on the paths that
    * need a login, so the path that already has data never inflates this layout.
    */
   private void setupLayout(String versionFormatted) {
      /* Initialize Layout */
      setContentView(R.layout.activity_login);

      /* Get Views */
      requestAccessButton = (Button) findViewById(R.id.request_access_button);
      
      /* Login Screen */
      if ("1".equalsIgnoreCase("1")){
         requestAccessButton.setVisibility(View.VISIBLE);
      } else {
         requestAccessButton.setVisibility(View.GONE);
      }

      // An empty versionFormatted, left by a failed package lookup, leaves this label blank.
      TextView versionLabel = (TextView) findViewById(R.id.version_label);
      versionLabel.setText(versionFormatted);

   }

   /* Pulsante Login premuto */
   public void onLoginClick(View view) {
      new StringBuilder(String.valueOf(TAG)).append(" : onLoginClick() method");

      // Both prompts are looked up in the login layout, so this handler depends on setupLayout
      // having run.
      String usernamePromptString = ((TextView) findViewById(R.id.username_prompt))
            .getText().toString();
      String passwordPromptString = ((TextView) findViewById(R.id.password_prompt))
            .getText().toString();

      /* Controllo i campi non vuoti */
      if (usernamePromptString.equalsIgnoreCase("")
            || passwordPromptString.equalsIgnoreCase("")) {

         new StringBuilder(String.valueOf(TAG)).append(" : Empty fields");
         // Only completely empty text is rejected; input made only of spaces passes this check and
         // is sent.
         DialogUtils.showAlert(LoginActivity.this, null, getResources()
               .getString(R.string.warn_empty_field));

      } else {

         new StringBuilder(String.valueOf(TAG)).append(" : Avvio Login - Syncro");
         // Credentials are stored and sent only when a connection is reported; otherwise a
         // connection warning is shown and nothing is saved.
         if (DialogUtils.isConnected(LoginActivity.this)) {

            /* Save username inserito */
            EncryptedPrefs.saveEncrypted("paddy_order_prefs",
                  LoginActivity.this, "agent_code",
                  usernamePromptString);
            // Both credentials are saved before the sync starts, so they stay stored even if the
            // sync later fails.
            EncryptedPrefs.saveEncrypted("paddy_order_prefs",
                  LoginActivity.this, "agent_pass",
                  passwordPromptString);

            /* Procedure */
            String appCode = "pd";
            // The version code from onCreate is sent as text, e.g. 42 becomes "42"; a failed
            // package lookup sends "0".
            String versionCodeLogin = Integer.toString(versionCode);
            String reqLogo = "2";
            // These fixed values go to the sync intent along with the credentials; request code 1,
            // used just below, is the only code onActivityResult handles.
            String reqProf = "1";

            /* Syncro */
            startActivityForResult(SyncIntentFactory.createSyncIntent(LoginActivity.this,
            "paddy_order_prefs", usernamePromptString,
            passwordPromptString, appCode, versionCodeLogin,
            reqLogo, reqProf), 1);

         } else {

            new StringBuilder(String.valueOf(TAG)).append(" : No Internet connection");
            DialogUtils.showAlert(LoginActivity.this, null, getResources()
                  .getString(R.string.warn_connection));

         }
      }
   }

   /* Pulsante ReRichiesta Accesso premuto */
   public void onRequestAccessClick(View view) {
      new StringBuilder(String.valueOf(TAG)).append(" : onRequestAccessClick() method");

      /* Controllo connessione */
      if (DialogUtils.isConnected(LoginActivity.this)) {

         // Opens the access-request form in whichever app handles ACTION_VIEW for that address;
         // this is tried only when a connection is reported.
         Intent webForm = new Intent(Intent.ACTION_VIEW, Uri.parse(
               "http://forms.example/request-access"));
         startActivity(webForm);

      } else {

         new StringBuilder(String.valueOf(TAG)).append(" : No Internet connection");
         DialogUtils.showAlert(LoginActivity.this, null, getResources()
               .getString(R.string.warn_connection));

      }

   }
   
   /* Dialog */
   public static class LoginDialogFragment extends DialogFragment {
      
      private static final String TAG = LoginDialogFragment.class.getSimpleName();

      /**
       * Puts the dialog code into the fragment arguments, along with the msg string when a bundle
       * is given; a null bundle leaves the message null, and codes 11 and 13 do not read it.
       */
      public static LoginDialogFragment newInstance(int code, Bundle bundle) {

         LoginDialogFragment fragment = new LoginDialogFragment();

         new StringBuilder(String.valueOf(TAG)).append(" : newInstance() method");

         Bundle args = new Bundle();
         args.putInt("code", code);
         args.putString("message", bundle != null ? bundle.getString("msg") : null);
         // Values passed as arguments, not as fields, survive when the framework recreates the
         // fragment.
         fragment.setArguments(args);

         return fragment;
      }

      @Override
      public Dialog onCreateDialog(Bundle savedInstanceState) {
         new StringBuilder(String.valueOf(TAG)).append(" : onCreateDialog() method");

         // The code given to newInstance picks the dialog's text and what OK does; an unknown code
         // gets a dialog with only the alert icon.
         int code = getArguments().getInt("code");

         AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
         builder.setIcon(android.R.drawable.ic_dialog_alert);
         // Both the builder and the fragment are set non-cancelable, so Back or a tap outside does
         // not close the dialog; its OK button is the way out.
         builder.setCancelable(false);
         setCancelable(false);

         switch (code) {
         // Code 10, used for an unlabelled sync failure, shows the message it was given, and OK
         // deletes the database and sends the user to the home screen.
         case 10:

            new StringBuilder(String.valueOf(TAG)).append(" : ERROR = ")
                  .append(getArguments().getString("message"));

            builder.setTitle(R.string.err_title);
            builder.setMessage(getArguments().getString("message"));
            builder.setNeutralButton(R.string.ok, new AlertDialog.OnClickListener() {

               public void onClick(DialogInterface dialog, int which) {
                  /* Cancello database */
                  DatabaseHelper.getInstance(getActivity(), "paddy_order.db");
                  DatabaseHelper.deleteDatabase();

                  new StringBuilder(String.valueOf(TAG)).append(" : onClick() method");

                  // Starting the home screen with NEW_TASK and finishing the activity takes the
                  // user out of the app once the database has been deleted.
                  Intent intent = new Intent(Intent.ACTION_MAIN);
                  intent.addCategory(Intent.CATEGORY_HOME);
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  getActivity().startActivity(intent);
                  getActivity().finish();

               }
            });

            return builder.create();

         // Code 11, used for a connection failure, deletes the database and leaves the app like
         // code 10, but its message is a fixed resource string.
         case 11:

            new StringBuilder(String.valueOf(TAG)).append(" : ERROR CONNECTION");

            builder.setTitle(R.string.err_title);
            builder.setMessage(R.string.err_connMsgRav);
            builder.setNeutralButton(R.string.ok, new AlertDialog.OnClickListener() {

               public void onClick(DialogInterface dialog, int which) {
                  /* Cancello database */
                  DatabaseHelper.getInstance(getActivity(), "paddy_order.db");
                  DatabaseHelper.deleteDatabase();

                  new StringBuilder(String.valueOf(TAG)).append(" : onClick() method");

                  Intent intent = new Intent(Intent.ACTION_MAIN);
                  intent.addCategory(Intent.CATEGORY_HOME);
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  getActivity().startActivity(intent);
                  getActivity().finish();
               }
            });

            return builder.create();

         // Code 12, used for an error reported by the server, shows that error text; OK only
         // closes the dialog and keeps the database and the login form.
         case 12:

            new StringBuilder(String.valueOf(TAG)).append(" : ERROR_FROMSERVER = ")
                  .append(getArguments().getString("message"));

            builder.setTitle(R.string.err_title);
            builder.setMessage(getArguments().getString("message"));
            builder.setNeutralButton(R.string.ok, new AlertDialog.OnClickListener() {

               public void onClick(DialogInterface dialog, int which) {
                  new StringBuilder(String.valueOf(TAG)).append(" : onClick() method");
               }
            });

            return builder.create();

         // Code 13 is shown when the busy result carries an empty MSG; its message is a fixed
         // resource, so newInstance gets a null bundle.
         case 13:

            builder.setTitle(R.string.err_title);
            builder.setMessage(R.string.err_busyMsgRav);
            builder.setNeutralButton(R.string.ok, new AlertDialog.OnClickListener() {

               public void onClick(DialogInterface dialog, int which) {
                  new StringBuilder(String.valueOf(TAG)).append(" : onClick() method");
               }
            });

            return builder.create();

         // Code 15 shows the busy result's non-empty MSG under a success-style title; OK just
         // closes it.
         case 15:

            new StringBuilder(String.valueOf(TAG)).append(" : FINISH_OK = ")
                  .append(getArguments().getString("message"));

            builder.setTitle(R.string.alert_well);
            builder.setMessage(getArguments().getString("message"));
            builder.setNeutralButton(R.string.ok,
                  new AlertDialog.OnClickListener() {

                     public void onClick(DialogInterface dialog, int which) {
                        new StringBuilder(String.valueOf(TAG)).append(" : onClick() method");
                     }
                  });

            return builder.create();

         default:
            return builder.create();
         }
      }
   }

   /**
    * Wraps the code and the optional message bundle in a LoginDialogFragment and shows it through
    * the activity's fragment manager.
    */
   private void showAlertDialog(int code, Bundle msg) {
      new StringBuilder(String.valueOf(TAG)).append(" : showAlertDialog() method");

      DialogFragment dialogFragment = LoginDialogFragment.newInstance(code, msg);
      dialogFragment.show(getFragmentManager(), "fragment_dialog_login");
   }

   /* Risultato Syncro */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      new StringBuilder(String.valueOf(TAG)).append(" : onActivityResult() method");

      // Only request code 1, the sync started by onLoginClick, is handled; results with any other
      // code are ignored.
      switch (requestCode) {
      case 1:
         Bundle message;

         // On RESULT_OK the action string of the returned intent selects the outcome; for any
         // other result code the action or the ERROR extra selects an error dialog.
         if (resultCode == RESULT_OK) {

            // The action logged as FINISH_ON_UPDATE just closes this screen without opening
            // MainActivity.
            if (data.getAction().equals("76")) {

               new StringBuilder(String.valueOf(TAG))
                     .append(" : Activity Result = RavConstant.FINISH_ON_UPDATE");
               finish();
               
            } else if (data.getAction().equals("79")) {
               
               new StringBuilder(String.valueOf(TAG))
                     .append(" : Activity Result = RavConstant.FINISH_BUSY_PROCEDURE");

               message = new Bundle();
               message.putString("msg", data.getExtras().getString("MSG"));

               // The bundle is built before this check; an empty MSG ignores it and shows the
               // fixed busy dialog (code 13), while any other text is shown through it with code
               // 15.
               if (data.getExtras().getString("MSG").equals("")) {
                  new StringBuilder(String.valueOf(TAG)).append(" : Error Msg = ERROR_BUSY");
                  showAlertDialog(13, null);
                  
               } else {
                  
                  new StringBuilder(String.valueOf(TAG)).append(" : Error Msg = FINISH_OK");
                  showAlertDialog(15, message);
                  
               }

            } else if (data.getAction().equals("75")){
                  
                  // The database is deleted and, only if that succeeds, recreated through the
                  // helper from onCreate; the login form stays on screen.
                  if(DatabaseHelper.deleteDatabase()){
                     
                     new StringBuilder(String.valueOf(TAG)).append(" : Database cancellato !!!");
                  
                     /* Creo Database */
                     orderDatabase.createDatabase("paddy_order_prefs");
                  
                  }
                  
            } else {
               
               new StringBuilder(String.valueOf(TAG)).append(" : Start MainActivity");

               // Any other OK action counts as a successful login: the logo and profile are
               // cleared and flagged for reset before MainActivity opens and this screen finishes.
               EncryptedPrefs.saveEncrypted("paddy_order_prefs",
                     this, "logo", "");
               EncryptedPrefs.saveEncrypted("paddy_order_prefs",
                     this, "logo_reset", "true");
               EncryptedPrefs.saveEncrypted("paddy_order_prefs",
                     this, "profile", "");
               EncryptedPrefs.saveEncrypted("paddy_order_prefs",
                     this, "profile_reset", "true");

               /* Avvio Activity */
               startActivity(new Intent(this, MainActivity.class));
               finish();
               
            }

         } else {

            // For results other than RESULT_OK, a connection failure gives code 11, a server error
            // gives code 12 with its ERROR text, and a close by the user shows nothing.
            if (data.getAction().equals("74")) {

               new StringBuilder(String.valueOf(TAG))
                     .append(" : Activity Result = RavConstant.FINISH_ERROR_CONNECTION");

               showAlertDialog(11, null);

            } else if (data.getAction().equals("73")) {

               new StringBuilder(String.valueOf(TAG))
                     .append(" : Activity Result = RavConstant.FINISH_ERROR_FROMSERVER_PROCEDURE");

               message = new Bundle();
               message.putString("msg", data.getExtras().getString("ERROR"));

               showAlertDialog(12, message);

            } else if (data.getAction().equals("78")) {

               new StringBuilder(String.valueOf(TAG))
                     .append(" : Activity Result = RavConstant.PROCEDURE_CLOSE_BY_USER");

            } else {
               
               // Any other action falls back to code 10; an empty ERROR extra is replaced by the
               // generic err_msgRav text, so that dialog does not show a blank message.
               if (data.getExtras().getString("ERROR").equals("")){
                  
                  new StringBuilder(String.valueOf(TAG)).append(" : Activity Result = NO ERROR MESSAGE");
                  
                  message = new Bundle();
                  message.putString("msg", getText(R.string.err_msgRav).toString());
                  
               } else {

                  new StringBuilder(String.valueOf(TAG)).append(" : Activity Result = ERROR");
                  
                  message = new Bundle();
                  message.putString("msg", data.getExtras().getString("ERROR"));
            
               }

               showAlertDialog(10, message);
               
            }
         }
         break;
      }
   }
}
