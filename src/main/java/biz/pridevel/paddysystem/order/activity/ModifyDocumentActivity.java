/*
 * Lets the user delete an order document or move its delivery date, with the document identified
 * by key values taken from the starting intent. onCreate copies those extras into fields, builds
 * the screen and wires three buttons; both the delete and the date change ask for confirmation
 * first. The delete runs query 65 with eight keys, and the date change runs query 66 with the new
 * date followed by the same eight keys, both through the shared order database helper. Each path
 * then closes the screen once its query has run.
 */
package biz.pridevel.paddysystem.order.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import biz.pridevel.paddysystem.DateFormats;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.utility.DialogUtils;

import java.util.Calendar;

public class ModifyDocumentActivity extends Activity {

   private static final String TAG = ModifyDocumentActivity.class.getSimpleName();

   /**
    * Looked up and wired only when the intent carries extras.
    */
   private Button cancelButton, deleteButton, setDataButton;
   
   /**
    * Values copied from the intent extras. The eight from clienteId to constraintId, with modType
    * seventh, select the row for both queries; deliveryTerms only decides whether the date button
    * is shown.
    */
   private String clienteId, destinationId, docType, cause, paymentModeId,
            internCode, modType, constraintId, deliveryTerms;
   
   /* Database */
   private DatabaseHelper orderDatabase;


   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      new StringBuilder(String.valueOf(TAG)).append(" onCreate() method");
      
      orderDatabase = DatabaseHelper.getInstance(ModifyDocumentActivity.this, "paddy_order.db");

      // With no extras the activity sets no layout and attaches no listeners.
      if (getIntent().getExtras() != null) {

         modType = getIntent().getExtras().getString("modType");
         clienteId = getIntent().getExtras().getString("cliente_id");
         destinationId = getIntent().getExtras().getString("destinazione_id");
         docType = getIntent().getExtras().getString("doctipo");
         cause = getIntent().getExtras().getString("causale");
         paymentModeId = getIntent().getExtras().getString("modpagam_id");
         internCode = getIntent().getExtras().getString("intercode");
         constraintId = getIntent().getExtras().getString("vincolo_id");
         deliveryTerms = getIntent().getExtras().getString("gconsegna");

         /* Imposto il tema */
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         // requestWindowFeature on the line above has to run before setContentView, or Android
         // throws at runtime.
         setContentView(R.layout.activity_modify_document);

         /* Get Views */
         cancelButton = (Button) findViewById(R.id.cancel_modify_document_button);
         deleteButton = (Button) findViewById(R.id.delete_modify_document_button);
         setDataButton = (Button) findViewById(R.id.set_data_modify_document_button);
         
         // The date change is offered only when delivery terms are present and not "0": "0", an
         // empty string or a missing extra hides the button, while "30" shows it.
         if (deliveryTerms != null && !deliveryTerms.isEmpty() && !deliveryTerms.equalsIgnoreCase("0")){
            
            setDataButton.setVisibility(View.VISIBLE);
            
         } else {
            
            setDataButton.setVisibility(View.GONE);
            
         }

         /* Click listener */
         cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
               new StringBuilder(String.valueOf(TAG)).append(" : onClick() cancelButton method");

               finish();
            }
         });

         deleteButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
               new StringBuilder(String.valueOf(TAG)).append(" : onClick() deleteDocumentButton method");

               AlertDialog.Builder builder = new AlertDialog.Builder(
                        ModifyDocumentActivity.this);
               builder.setIcon(android.R.drawable.ic_dialog_alert);
               builder.setTitle(R.string.warn_title);
               builder.setMessage(R.string.delete_document_warn_label);
               builder.setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {

                              new StringBuilder(String.valueOf(TAG))
                                       .append(" : deleteDocumentButton() positive onClick() method");

                              // The positive click already runs on the UI thread, so runOnUiThread
                              // runs the delete at once and finish comes after it.
                              runOnUiThread(new Runnable() {
                                 public void run() {
                                    
                                    // These keys are positional, so their order has to match the
                                    // parameters of query 65; modType comes seventh, after
                                    // internCode.
                                    String[] where = new String[] { clienteId,
                                             destinationId, docType, cause,
                                             paymentModeId, internCode, modType,
                                             constraintId };
                                    /* Rimuovo il documento */
                                    orderDatabase.runQuery(65, where);
                                    
                                    finish();
                                 }
                              });
                           }
                        });
               builder.setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {
                              new StringBuilder(String.valueOf(TAG))
                                       .append(" : deleteDocumentButton() negative onClick() method");
                              dialog.dismiss();
                           }
                        });
               builder.show();
            }
         });
         
         setDataButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
               new StringBuilder(String.valueOf(TAG)).append(" : onClick() setDataDocumentButton method");

               AlertDialog.Builder builder = new AlertDialog.Builder(
                        ModifyDocumentActivity.this);
               builder.setIcon(android.R.drawable.ic_dialog_alert);
               builder.setTitle(R.string.warn_title);
               builder.setMessage(R.string.set_data_document_warn_label);
               builder.setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                           // Confirming only opens the date picker; the update happens in
                           // dateSetListener once a date is picked.
                           public void onClick(DialogInterface dialog, int which) {

                              new StringBuilder(String.valueOf(TAG))
                                       .append(" : setDataDocumentButton() positive onClick() method");

                              /* Open Dialog */
                              DialogUtils.showDatePicker(getFragmentManager(), dateSetListener);

                           }
                        });
               builder.setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {
                              new StringBuilder(String.valueOf(TAG))
                                       .append(" : setDataDocumentButton() negative onClick() method");
                              dialog.dismiss();
                           }
                        });
               builder.show();
            }
         });
      
      }
      
   }
   
   /**
    * Receives the picked date; monthOfYear is zero-based like Calendar.MONTH, so it is set without
    * adjustment.
    */
   DatePickerDialog.OnDateSetListener dateSetListener = 
         new DatePickerDialog.OnDateSetListener() {

      public void onDateSet(DatePicker view, int year, int monthOfYear,
               int dayOfMonth) {
         // Only year, month and day are replaced, so the calendar keeps the time of day from when
         // it was created. Compared with a fresh now below, today's date almost always counts as
         // past, and in practice only later dates pass.
         final Calendar calendar = Calendar.getInstance();
         calendar.set(Calendar.YEAR, year);
         calendar.set(Calendar.MONTH, monthOfYear);
         calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

         if (calendar.before(Calendar.getInstance())) {
            DialogUtils.showAlert(ModifyDocumentActivity.this,
                  getResources().getString(R.string.warn_title),
                  getResources().getString(R.string.lot_date_warn_label));
         } else {
            runOnUiThread(new Runnable() {
               public void run() {

                  new StringBuilder(String.valueOf(TAG)).append(" : Update Document Delivery Date");
                  new StringBuilder(String.valueOf(TAG)).append(" : New Delivery Date = ")
                           .append(DateFormats.COMPACT_DATE.format(calendar.getTime()));

                  // The new date comes first in compact form, followed by the same eight keys in
                  // the order used for the delete, for query 66.
                  String[] where = new String[] {
                           DateFormats.COMPACT_DATE.format(calendar.getTime()),
                           clienteId, destinationId, docType, cause,
                           paymentModeId, internCode, modType, constraintId };

                  /* Modifica i campi documento */
                  orderDatabase.runQuery(66, where);
               }
            });

            // onDateSet runs on the UI thread, so the update above has already run when finish is
            // reached; a past date skips this branch and keeps the screen open.
            finish();
         }
       }
     };
}
