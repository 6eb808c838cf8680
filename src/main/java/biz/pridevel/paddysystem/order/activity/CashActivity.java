/*
 * Shows a customer's open schedule entries and records a cash collection for each, one row at a
 * time. onCreate reads the customer and destination from the intent extras and the payment
 * options, may store a GPS fix, wires the views and starts loader 0, whose cursor fills
 * CashListAdapter. Choosing a row, or stepping with previous/next, copies that row's columns into
 * the scad fields and sets the payment radio choice and the amount from them. Leaving a row
 * through previous, next or summary checks the amount and, when the amount or payment type differs
 * from what is stored, writes it through query 54 and restarts the loader. updateInfo reloads the
 * customer totals through query 52 and is posted to the handler after loads, moves and pay-all.
 */
package biz.pridevel.paddysystem.order.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.adapter.CashListAdapter;
import biz.pridevel.paddysystem.order.adapter.QueryCursorLoader;
import biz.pridevel.paddysystem.order.fragment.PayAllDialogFragment;
import biz.pridevel.paddysystem.order.fragment.PrintDialogFragment;
import biz.pridevel.paddysystem.task.DecimalTextWatcher;
import biz.pridevel.paddysystem.task.Decryptor;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.paddysystem.task.GpsTask;
import biz.pridevel.paddysystem.utility.CustomKeyboard;
import biz.pridevel.paddysystem.utility.DialogUtils;

import java.math.BigDecimal;

/**
 * Implements the list loader callbacks, the button click handler, the list click and selection
 * handlers and the pay-all completion callback, so all these events read and write the same row
 * fields below.
 */
public class CashActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, PayAllDialogFragment.OnCompleteListener {

    final static String TAG = CashActivity.class.getSimpleName();

    /**
     * Set from the intent extras and passed, in this order with destinazioneId, as parameters to
     * the list, totals, summary and print queries.
     */
    private String clienteId;
    private String destinazioneId;
    private String subdescr;
    /**
     * Read from option S0001_SETACCONTO: "B" locks the amount for every non-"no" choice, and "C"
     * locks it for the A1, A2 and A3 choices only.
     */
    private String accountingType;
    /**
     * Any value other than null, empty or "0" shows the payment layout and enables Pay All.
     */
    private String canPay;
    /**
     * Only "1" turns on GPS: a fix is taken in onCreate and its coordinates are sent with each
     * payment, otherwise "nd" is sent.
     */
    private String gpsEnabled;
    
    // layout elements
    private TextView customerInfoLabel;
    private TextView totalLabel;
    private TextView expiredLabel;
    private TextView limitLabel;
    private TextView accountingLabel;
    private LinearLayout payCashLayout;
    private EditText amountEdit;
    /**
     * Kept as a field so showCurrentItem can detach it while it sets the amount, then attach it
     * again.
     */
    AmountTextWatcher textWatcher;
    private ListView listView;
    private Button prevButton;
    private Button nextButton;
    private Button payAllButton;
    private Button summaryButton;
    private RadioGroup paymentRadioGroup;
  
    
    /**
     * Holds "no", "C", "A1", "A2", "A3" or "-1", and is written into the payment payload at index
     * 10.
     */
    private String paymentType;
    private OptionsManager settings;
    private DatabaseHelper dbManager;
    // schedule fields
    private String scadNumero;
    /**
     * Each scad field is copied from the current list row by showCurrentItem and stays null until
     * the first row is shown; the save paths check scadContabile and scadInfopagam for that.
     */
    private String scadDocdata;
    private String scadDatascad;
    private String scadImporto;
    private String scadContabile;
    private String scadInfopagam;
    private String scadPartita;
    private String scadSezionale;
    private String scadAnno;
    private String scadRifpartitacont;
    private String scadAnnopartitacont;
    private String scadStatus;
    private String scadDoctipo;
    
    /**
     * Runnables posted here run on the main thread after the current callback returns, which is
     * when the totals refresh and the previous/next work run.
     */
    private final Handler handler = new Handler();
    final Runnable refreshInfoTask = new Runnable() {
	    
	    @Override
	    public void run() {
		updateInfo();
	    }
    };
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

	    @Override
	    public void onFocusChange(View view, boolean hasFocus) {
		unlockKeyboard((EditText)view);
	    }
    };
    /**
     * Kept so the next updateInfo call can close the cursor it replaces.
     */
    private Cursor infoCursor;
    
    private CashListAdapter cashAdapter;
    /**
     * Adapter position of the row being edited; previous and next clamp it to the range 0 to count
     * minus 1.
     */
    private int currentIndex;
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
	
	// A null cursor is ignored, so the rows already shown stay in place.
	if (cashAdapter!= null && cursor!=null) {
	    cashAdapter.swapCursor(cursor);
	}
	
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	// set title
	getActionBar().setDisplayHomeAsUpEnabled(false);
	getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getResources().getString(R.color.puddy_orange_cash))));
	// The title is the customer description stored in the encrypted preferences.
	setTitle(EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "customer_list_description"));
	
	dbManager = DatabaseHelper.getInstance(this, "paddy_order.db");
	settings = new OptionsManager(this);
	
	// All setup is inside this check, so without extras no content view is set and no loader
	// starts.
	if(getIntent().getExtras()!=null) {
	    clienteId = getIntent().getExtras().getString("cliente_id");
	    destinazioneId = getIntent().getExtras().getString("destinazione_id");
	    subdescr = getIntent().getExtras().getString("subdescr");
	    
	    accountingType = settings.getOption("S0001_SETACCONTO");
	    canPay = settings.getOption("S0001_CANPAY");
	    gpsEnabled = settings.getOption("GEST_GPS"); 
	    
	    // The fix is saved under encrypted keys that insertPayment reads back; when no location is
	    // found, those keys keep whatever they held before.
	    if(gpsEnabled!=null) {
		if(gpsEnabled.equalsIgnoreCase("1")) {
		    GpsTask gpsTask = new GpsTask(this, "paddy_order_prefs");
		    Location location = gpsTask.getLocation();
		    if(gpsTask.locationFound) {
			EncryptedPrefs.saveEncrypted("paddy_order_prefs", this, "customer_gps_latitude", String.valueOf(location.getLatitude()));
			EncryptedPrefs.saveEncrypted("paddy_order_prefs", this, "customer_gps_longitude", String.valueOf(location.getLongitude()));
		    }
		    gpsTask.closeGps();
		}
	    }
	    
	    
	    setContentView(R.layout.activity_cash);
	    
	    customerInfoLabel = (TextView)findViewById(R.id.cash_customer_info_label);
	    totalLabel = (TextView)findViewById(R.id.cash_topay_total_label);
	    expiredLabel = (TextView)findViewById(R.id.cash_topay_expired_label);
	    limitLabel = (TextView)findViewById(R.id.cash_limit_label);
	    accountingLabel = (TextView)findViewById(R.id.cash_accounting_label);
	    payCashLayout = (LinearLayout)findViewById(R.id.pay_cash_layout);
	    amountEdit = (EditText)findViewById(R.id.cash_amount_edit);
	    listView = (ListView)findViewById(R.id.cash_listview);
	    prevButton = (Button)findViewById(R.id.cash_prev_button);
	    nextButton = (Button)findViewById(R.id.cash_next_button);
	    payAllButton = (Button)findViewById(R.id.cash_payall_button);
	    summaryButton = (Button)findViewById(R.id.cash_summary_button);
	    paymentRadioGroup = (RadioGroup)findViewById(R.id.payment_radiogroup);
	   
	    
	    // show the payment section and enable the Pay All button only if payments are allowed
	    if((canPay != null) && (!canPay.equalsIgnoreCase("")) && !canPay.equalsIgnoreCase("0")) {
		payCashLayout.setVisibility(View.VISIBLE);
		payAllButton.setBackgroundResource(R.drawable.generic_payall_button);
		payAllButton.setClickable(true);
	    }
	    else {
		payCashLayout.setVisibility(View.GONE);
		payAllButton.setBackgroundResource(R.drawable.generic_button_disable);
		payAllButton.setClickable(false);
	    }
	    
	    // Every branch sets both the hint and the text, so the watcher runs on each change of
	    // choice.
	    paymentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		    
		    // get checked RadioButton
		    int radioIndex = paymentRadioGroup.indexOfChild(findViewById(checkedId));
		    
		    // The radio position maps to the payment type: 0 gives "no" with amount 0 locked, 1
		    // gives "C" with the full due amount, editable unless accountingType is "B", 2 to 4
		    // give A1 to A3 with the due amount, editable unless accountingType is "B" or "C", and
		    // any other position gives "-1" locked.
		    switch(radioIndex) {
		    
		    case 0:
			paymentType = "no";
			amountEdit.setHint("0");
			amountEdit.setText("0");
			lockKeyboard(amountEdit);
			break;
		    case 1:
			paymentType = "C";
			amountEdit.setHint(scadImporto);
			amountEdit.setText(scadImporto);
			if(!accountingType.equalsIgnoreCase("B")) {
			    unlockKeyboard(amountEdit);
			}
			else {
			    lockKeyboard(amountEdit);
			}
			break;
		    case 2:
			paymentType = "A1";
			amountEdit.setHint(scadImporto);
			amountEdit.setText(scadImporto);
			if(accountingType.equalsIgnoreCase("B") || accountingType.equalsIgnoreCase("C")) {
			    lockKeyboard(amountEdit);
			}
			else {
			    unlockKeyboard(amountEdit);
			}
			break;
		    case 3:
			paymentType = "A2";
			amountEdit.setHint(scadImporto);
			amountEdit.setText(scadImporto);
			if(accountingType.equalsIgnoreCase("B") || accountingType.equalsIgnoreCase("C")) {
			    lockKeyboard(amountEdit);
			}
			else {
			    unlockKeyboard(amountEdit);
			}
			break;
		    case 4:
			paymentType = "A3";
			amountEdit.setHint(scadImporto);
			amountEdit.setText(scadImporto);
			if(accountingType.equalsIgnoreCase("B") || accountingType.equalsIgnoreCase("C")) {
			    lockKeyboard(amountEdit);
			}
			else {
			    unlockKeyboard(amountEdit);
			}
			break;
		    default:
			paymentType = "-1";
			lockKeyboard(amountEdit);
			break;
		    }
		}
	    });
	    
	    textWatcher = new AmountTextWatcher(amountEdit);
	    amountEdit.addTextChangedListener(textWatcher);
	    
	    // insert subdescr in customerInfoLabel
	    customerInfoLabel.setText(Html.fromHtml(subdescr));
	    
	    // load the customer totals
	    handler.post(refreshInfoTask);
	    
	    // initialize CashListAdapter
	    cashAdapter = new CashListAdapter(this);
	    listView.setAdapter(cashAdapter);
	    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    listView.setOnItemClickListener(this);
	    listView.setOnItemSelectedListener(this);
	    
	    // Loader id 0 is the one that insertPayment and onComplete restart to reload the list.
	    getSupportLoaderManager().initLoader(0, null, this);

	    currentIndex = 0;
	   
	    // set amount focus false
	    amountEdit.setFocusable(false);
	    
	    // The radio buttons stay disabled until showCurrentItem enables them, so no type can be
	    // picked before a row is loaded.
	    for(int i=0; i<paymentRadioGroup.getChildCount(); i++) {  
		paymentRadioGroup.getChildAt(i).setEnabled(false);
	    }	   
	}
    }
    
    /**
     * Clears focus from whatever view holds it, empties the amount, unlocks the custom keyboard
     * and gives the amount field focus again.
     */
    private void resetAmountInput() {
	if (this.getCurrentFocus() != null) {
	    this.getCurrentFocus().clearFocus();
	}
	amountEdit.getText().clear();
	unlockKeyboard(amountEdit);
	amountEdit.requestFocus();
    }
    
    /**
     * Scrolls to and highlights currentIndex, posts a totals refresh, then loads that row's
     * columns into the scad fields and sets the radio choice and amount to match the stored
     * payment info.
     */
    private void showCurrentItem() {
   
	resetAmountInput();
	
	// move selected item on top
	listView.setSelection(currentIndex);
	listView.smoothScrollToPosition(currentIndex);
	
	// highlight selected position
	cashAdapter.selectedPosition = currentIndex;
	cashAdapter.notifyDataSetChanged();
  
	handler.post(refreshInfoTask);
   
	resetAmountInput();
	
	// The adapter item at currentIndex is used as a Cursor, and its columns are read directly by
	// name.
	Cursor cursor = (Cursor)listView.getAdapter().getItem(currentIndex);
	
	scadStatus = cursor.getString(cursor.getColumnIndex("status"));
	scadDoctipo = cursor.getString(cursor.getColumnIndex("doctipo"));
	scadNumero = cursor.getString(cursor.getColumnIndex("numero"));
	scadDocdata = cursor.getString(cursor.getColumnIndex("docdata"));
	scadDatascad = cursor.getString(cursor.getColumnIndex("datascad"));
	scadImporto = cursor.getString(cursor.getColumnIndex("importo"));
	scadContabile = cursor.getString(cursor.getColumnIndex("contabile"));
	scadInfopagam = cursor.getString(cursor.getColumnIndex("infopagam"));
	scadPartita = cursor.getString(cursor.getColumnIndex("partita"));
	scadSezionale = cursor.getString(cursor.getColumnIndex("sezionale"));
	scadAnno = cursor.getString(cursor.getColumnIndex("anno"));
	scadRifpartitacont = cursor.getString(cursor.getColumnIndex("rifpartitacont"));
	scadAnnopartitacont = cursor.getString(cursor.getColumnIndex("annopartitacont"));
	
	// With the watcher detached, setting the loaded amount is not rewritten by the zero and dot
	// rules.
	amountEdit.removeTextChangedListener(textWatcher);
	// enable radiobuttons
	for(int i=0; i<paymentRadioGroup.getChildCount(); i++) {  
	    paymentRadioGroup.getChildAt(i).setEnabled(true);
	}
	
	// Starting from the stored type means a row left unchanged compares equal in the save check of
	// previous, next and summary.
	paymentType = scadInfopagam;
	
	// Checking a button also fires the radio listener, which repeats the same type, text and lock
	// for that position. Any stored value other than no, C, A1 or A2 falls through to the fifth
	// button.
	if(scadInfopagam.equals("no")) {
	    ((RadioButton)paymentRadioGroup.getChildAt(0)).setChecked(true);
	    amountEdit.setHint("0");
	    amountEdit.setText("0");
	    lockKeyboard(amountEdit);
	}
	else if(scadInfopagam.equals("C")) {
	    ((RadioButton)paymentRadioGroup.getChildAt(1)).setChecked(true);
	    amountEdit.setHint(scadImporto);
	    amountEdit.setText(scadImporto);
	    if(!accountingType.equalsIgnoreCase("B")) {
		unlockKeyboard(amountEdit);
	    }
	    else {
		lockKeyboard(amountEdit);
	    }
	}
	else if(scadInfopagam.equals("A1")) {
	    ((RadioButton)paymentRadioGroup.getChildAt(2)).setChecked(true);
	    amountEdit.setHint(scadImporto);
	    amountEdit.setText(scadImporto);
	    if(accountingType.equalsIgnoreCase("B") || accountingType.equalsIgnoreCase("C")) {
		lockKeyboard(amountEdit);
	    }
	    else {
		unlockKeyboard(amountEdit);
	    }
	}
	else if(scadInfopagam.equals("A2")) {
	    ((RadioButton)paymentRadioGroup.getChildAt(3)).setChecked(true);
	    amountEdit.setHint(scadImporto);
	    amountEdit.setText(scadImporto);
	    if(accountingType.equalsIgnoreCase("B") || accountingType.equalsIgnoreCase("C")) {
		lockKeyboard(amountEdit);
	    }
	    else {
		unlockKeyboard(amountEdit);
	    }
	}
	else {
	    ((RadioButton)paymentRadioGroup.getChildAt(4)).setChecked(true);
	    amountEdit.setHint(scadImporto);
	    amountEdit.setText(scadImporto);
	    if(accountingType.equalsIgnoreCase("B") || accountingType.equalsIgnoreCase("C")) {
		lockKeyboard(amountEdit);
	    }
	    else {
		unlockKeyboard(amountEdit);
	    }
	}
	amountEdit.addTextChangedListener(textWatcher);

    }
    
    /**
     * Returns false before any row is loaded, and otherwise rejects an amount past the due amount
     * in the same direction or of the opposite sign. Due 100: 150 and -5 fail, while 60 and 0
     * pass. Due -40: -50 and 10 fail, while -20 passes. Callers check the text is non-empty first,
     * since an empty string is not a valid BigDecimal.
     */
    private boolean isAmountValid() {

	if(scadImporto!=null) {
	    BigDecimal paidAmount = new BigDecimal(amountEdit.getText().toString());
	    BigDecimal totalAmount = new BigDecimal(scadImporto);


	    if((paidAmount.compareTo(totalAmount)>0) && (paidAmount.compareTo(BigDecimal.ZERO)>0))
		return false;
	    if((paidAmount.compareTo(totalAmount)<0) && (paidAmount.compareTo(BigDecimal.ZERO)<0))
		return false;
	    if((totalAmount.compareTo(BigDecimal.ZERO)>0) && (paidAmount.compareTo(BigDecimal.ZERO)<0))
		return false;
	    if((totalAmount.compareTo(BigDecimal.ZERO)<0) && (paidAmount.compareTo(BigDecimal.ZERO)>0))
		return false;
	    
	    
	    return true;
	
	}
	
	return false;	
    }
    
    /**
     * Runs when the pay-all dialog finishes, and reloads the list and the totals to show what it
     * wrote.
     */
    @Override
    public void onComplete() {
	cashAdapter.notifyDataSetChanged();
	getSupportLoaderManager().restartLoader(0, null, this);
	handler.post(refreshInfoTask);
    }
    
   // insert cash payment
    private void insertPayment() {
	
	// Nothing is saved when the amount field is empty.
	if(!amountEdit.getText().toString().isEmpty()) {

	    BigDecimal total = new BigDecimal(scadImporto);
	    BigDecimal paidamount = new BigDecimal(amountEdit.getText().toString());

	    // get checked RadioButton
	    int radioIndex = paymentRadioGroup.indexOfChild(paymentRadioGroup.findViewById(paymentRadioGroup.getCheckedRadioButtonId()));

	    // A row is saved when the type is not "no" and the amount is non-zero, or when the type is
	    // "no", the due amount is non-zero and the amount is zero. For example, type C with 0 is
	    // skipped, and type no with due 80 and amount 0 is saved.
	    if((!paymentType.equalsIgnoreCase("no") && paidamount.compareTo(BigDecimal.ZERO)!=0) ||
		    (paymentType.equalsIgnoreCase("no") && total.compareTo(BigDecimal.ZERO)!=0 && paidamount.compareTo(BigDecimal.ZERO)==0)) {

		final String[] payload;
		// The element order must match the parameters of query 54. Index 12 is the change that
		// DialogUtils.calculateChange works out from the paid and due amounts, and indexes 13 and
		// 14 are set just below.
		payload = new String[] {
			scadPartita, 
			scadDatascad,
			scadDoctipo,
			scadSezionale,
			EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "agent_code"),
			clienteId, 
			destinazioneId, 
			scadNumero, 
			scadAnno, 
			scadDocdata,
			paymentType, 
			scadImporto,
			DialogUtils.calculateChange(paidamount.toString(), scadImporto),
			null, // latitude
			null // longitude
		};

		if(gpsEnabled!=null && gpsEnabled.equalsIgnoreCase("1")) {
		    payload[13] = EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "customer_gps_latitude");
		    payload[14] = EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "customer_gps_longitude");
		}
		else {
		    // "nd" is sent in place of coordinates when GPS is off.
		    payload[13] = "nd";
		    payload[14] = "nd";
		}


		// Every caller is on the main thread, so this runnable runs at once and the insert and
		// reload finish before insertPayment returns.
		runOnUiThread(new Runnable() {

		    @Override
		    public void run() {
			// save payment
			dbManager.runQuery(54, payload);
			
			cashAdapter.notifyDataSetChanged();
			getSupportLoaderManager().restartLoader(0, null, CashActivity.this);
		    }
		});

	    }
	}
    }

    // lock keyboard when user is editing a text field input
    private static void lockKeyboard(EditText editText){
	// The block flag and target field are static state on CustomKeyboard, so the latest lock or
	// unlock call wins for every field.
	CustomKeyboard.setBlockWrite(true);
	CustomKeyboard.setTextFocus(editText);
    }

    // unlock keyboard when user is editing a text field input
    private static void unlockKeyboard(EditText editText){
	CustomKeyboard.setBlockWrite(false);
	CustomKeyboard.setTextFocus(editText);
    }

    // ON CLICK EVENT
    /** onInputTextClick start custom keyboard on click an input text view*/
    public void onInputTextClick(View edittext){
	// A public method taking a View, the form a layout onClick attribute calls.
	unlockKeyboard(((EditText)edittext));
    }

     
    /**
     * Rewrites the typed amount into a plain decimal: one leading zero is dropped from a whole
     * number, a leading dot gets a zero in front, and a second dot is removed. Each setText here
     * runs the watcher again on the new text.
     */
    private final class AmountTextWatcher implements TextWatcher
    {
	private EditText editText;

	private int changeStart;

	private int changeEnd;

	public AmountTextWatcher(EditText editText)
	{
	    this.editText = editText;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	    // Records the range just typed, which dropTypedPoint uses to know which dot is new.
	    changeStart = start;
	    changeEnd = start + count;
	}

	@Override
	public void afterTextChanged(Editable s) 
	{
	    String userInput = s.toString();

	    if(!userInput.toString().equals(""))
	    {

		// remove not significative zero
		if(userInput.length()>1) {
		    // "05" becomes "5", while "0.5" is kept because it has a dot. Since setText runs the
		    // watcher again, "005" goes to "05" and then to "5".
		    if(userInput.startsWith("0")) {
			if(!userInput.contains(".")) {
			    userInput = userInput.substring(1);
			    editText.setText(userInput);
			}
		    }
		}

		// if first character is dot insert 0
		if(userInput.startsWith(".")) {
		    // ".5" becomes "0.5".
		    userInput = "0" + userInput;
		    editText.setText(userInput);
		}

		// count the decimal separators
		int count = 0;

		if(!userInput.isEmpty() && !".".isEmpty()) {
		    int idx = 0;
		    // Counts every dot in the input by stepping past each match.
		    while ((idx = userInput.indexOf(".", idx)) != -1) {
			count++;
			idx += ".".length();
		    }
		}

		// drop the last typed character when a second separator is entered
		if(count>1)
		{
		    // Drops the separator just typed, so "1.2." becomes "1.2".
		    editText.setText(DecimalTextWatcher.dropTypedPoint(userInput, changeStart, changeEnd));
		}

	    }
	}

    }

  
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        
        // The query parameters are the customer and destination, in that order.
        final String[] parms = {clienteId, destinazioneId};
        // The query text is produced at run time by Decryptor.decryptString from this stored
        // string. The loader id is not checked, so restarting id 0 runs the same query.
        final String query = Decryptor.decryptString(this, "DgEr/SaB8AH9OJJV9db8QJn3vpN5RtqGTzn+IcHcxL9lws2DnPMiuN8QirBceBZj51sx5dzlJQYJ2IjpIxTAQ2lcJYRhM4Dw00wBLNqe4DpimNPvPTeYd9DHYhfbQV6wSfFSf9ZycuAgNXfROoMsbPb9pfuW5bavgMmCRA3hU87LbdIZqSGOxKlEQKT5NqHNlkeAb1wAqLgX4bQORtQXIbftAWRYws8bID72J1HrFPRgFJtCra51PwCWOvKuI/st84/ej4KGrj/0Nif9U6pNnehtEs9sJMN2svHwpu7aQpThbdDw0f+E8lNwEb2eK1PVkQz0Dm96Lc+ikOUGeHrKo9YlBavEpinjrArwbrwxEsZuzRpI+IFO4cJMj9eJEoDCiz4ZEw2RYPKTJ66FFmdjedhw0Pw4fpFzYETpp65Qw5i9+5PEhYxG/bSrqdg1m78lqw54bRRotZN9e6WZ0hSeRMLPviomyBFwFhuXeIAKxzqlVd9RR176JKIMoBR5QpuRDL9TGMetp5ht1VBMExh8AmSQD2EFv6tF1w9HBQwr20DvxJjMu70UaJ9D1N7K4Z23lSJn4fOSspxSu4CeY3v/cEvSfaYs4dThoMHR5d+hHBNyKbUIpkQiWSUdHOIvX/4PU2lgljOLiJ+/qmyAA1DskQQBEH61jgHlT446qWVILLJFQTUJq51qzrCgH1xBpuE+iK06nEvdsq+BMKGsolqRO7MkiOuLuAPeUuCFBXji+sCA2MNpa5JRkM+ByezIZGZYecuMawWqicpKUO3p+EHV6h6p1VF9Z6bN4W1KfqfDsLzPXpoGuQGItV8srfrTgHm9OWs7A5ZVX87THFU94nHpqnrAp9t1qQ1zkrVKIxZLHsB5zbyCYNkBytungzSTpSwbTgy8pyMpWQ0x4eHHdqBaLvPiQlbknRdbOSPIMDUHhs9eeMTRAxUcSIfFYp45guXKCwIcCRbj39/ZfCVNPw9+XW84Cn+m1G7uhLLzDj1uBs1l75kg4OhrPuc9YntUYvN/F8JJnSXChQWf58mtVs4M8DRQ8PG5WR/K+WDqgCwiXuwEroiFMqf/UBQN0PbY+S1F6zFcY2zQO8H1Cz+Q2R6LnKNt75Cb7uOIklND8l4hG//GDFQWMZgE7VJyOvuPOMbM2KyOFK5srMnQRCb5d/I32Ce0AnKKa3J+j90mvy5ZScXlztBAtKPsbkPeND0wK53PMKa++xfgzmz46VCNx32SfaTX/u/7/7sRJKE9y0Hvq1l68od+Su27XNPHWhpPL8V5+fp4YU4+o0YS60Bt15NyaEYdQadaBpZrlcvVmpDPU/Av14hWsEMiU0OlGqfb1qHF/o0EbEBKUnDthbrnNv/gfbETvLT1nGreVivuOPff+wwlCHLywHWMxtabKYmXYntR/l74dg7ta7UUP3VCO2qJOzd18iNNHeecmoXnPLWR1JXOuyyiO6x5h+vwainWg8RuuSDOEQxTVZ8VVhTrX/NIgQoR8SqRBMKeu6cirYBfhtcoyFq1iLHgzJ3RIz/eFUcxHVTPvi71hO86ay83q5RuPFRSmh6hLtP8a+yeodOwY8SceVVvuoDMlG8YZ1yRm4DrjsFUdNTG6Rphjom6mk7zN8WZ/7a6F7UdHglnPsHWYSYhDdfNbWOZd7uiNAdYsEW+");
        return new QueryCursorLoader(this, dbManager, query, parms);

    }
    
    
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
	// clean adapter
	if(cashAdapter!=null) {
	    // The adapter drops its cursor when the loader is reset.
	    cashAdapter.swapCursor(null);
	}
    }
    
    
    
    @Override
    public void onClick(View view) {
   
	// Previous and next do their work in a posted runnable, while summary runs inline in this
	// call.
	switch(view.getId()) {
	
	case R.id.cash_prev_button:
	    
	    handler.post(new Runnable() {
		
		@Override
		public void run() {
		    
		    // onCreate made the amount field non-focusable, so moving between rows makes it
		    // focusable again.
		    amountEdit.setFocusable(true);
		    // check amount
		    
		    if(!amountEdit.getText().toString().isEmpty() && !isAmountValid()) {
			DialogUtils.showAlert(CashActivity.this, null, getResources().getString(R.string.amount_warn_label));
		    }
		    else 
		    {
			// A save happens only when a row has been loaded and either the amount text differs
			// from the stored contabile string or the type differs from the stored infopagam. The
			// comparison is on text, so stored "50.00" against typed "50" counts as changed.
			if(scadContabile!= null && scadInfopagam!=null)
			{
			    if(!scadContabile.equals(amountEdit.getText().toString()) || !scadInfopagam.equalsIgnoreCase(paymentType))
			    {
				// Only the exact text "0" switches the type to "no"; "0.00" keeps the chosen type.
				if(amountEdit.getText().toString().equalsIgnoreCase("0")) {
				    paymentType="no";
				}

				// save payment
				insertPayment();

			    }
			} 

			// check next button
			if((currentIndex-1)>=(listView.getAdapter().getCount()-1)) {
			    nextButton.setEnabled(false);
			}
			else {
			    nextButton.setEnabled(true);
			}

			// check previous button
			if((currentIndex-1)<=0) {
			    // Reached when currentIndex is 1 or less, so the move lands on row 0 and previous
			    // is disabled; from 3, the other branch goes to 2.
			    prevButton.setEnabled(false);
			    currentIndex = 0;
			}
			else {
			    prevButton.setEnabled(true);
			    currentIndex--;
			}

			showCurrentItem();
		    }

		}
		
	    });
	    
	    break;
	    
	case R.id.cash_next_button:
	    
	    handler.post(new Runnable() {
		
		@Override
		public void run() {
		    
		    amountEdit.setFocusable(true);
		    
		    // check amount
		    if(!amountEdit.getText().toString().isEmpty() && !isAmountValid()) {
			DialogUtils.showAlert(CashActivity.this, null, getResources().getString(R.string.amount_warn_label));
		    }
		    else 
		    {
			if(scadContabile!= null && scadInfopagam!=null)
			{
			    if(!scadContabile.equals(amountEdit.getText().toString()) || !scadInfopagam.equalsIgnoreCase(paymentType))
			    {

				if(amountEdit.getText().toString().equalsIgnoreCase("0")) {
				    paymentType="no";
				}

				// save payment
				insertPayment();

			    }
			} 

			// check previous button
			if((currentIndex+1)<=0) {
			    prevButton.setEnabled(false);
			}
			else {
			    prevButton.setEnabled(true);
			}

			// check next button
			if((currentIndex+1)>=(listView.getAdapter().getCount()-1)) {
			    // With 5 rows and currentIndex 3, 3+1 >= 4, so the index becomes 4 and next is
			    // disabled; from 2 the index becomes 3 and next stays enabled.
			    nextButton.setEnabled(false);
			    currentIndex = listView.getAdapter().getCount()-1;
			}
			else {
			    nextButton.setEnabled(true);
			    currentIndex++;
			}

			showCurrentItem();
		    }
		}
	    });
	    
	    
	    break;
	    
	case R.id.cash_payall_button:
	    
	    // The dialog gets the same customer and destination; the list reloads when it calls
	    // onComplete.
	    Bundle parms = new Bundle();
	    parms.putString("cliente_id", clienteId);
	    parms.putString("destinazione_id", destinazioneId);
	    
	    PayAllDialogFragment payallFragment = new PayAllDialogFragment();
	    payallFragment.setArguments(parms);
	    payallFragment.show(getFragmentManager(), "fragment_payall_dialog");
	    break;
	    
	// Checks and saves the current row the same way as previous and next, without moving, then
	// asks query 63 whether the summary may open.
	case R.id.cash_summary_button:
	    
	 // check amount
	    if(!amountEdit.getText().toString().isEmpty() && !isAmountValid()) {
		DialogUtils.showAlert(CashActivity.this, null, getResources().getString(R.string.amount_warn_label));
	    }
	    else 
	    {
		if(scadContabile!= null && scadInfopagam!=null)
		{
		    if(!scadContabile.equals(amountEdit.getText().toString()) || !scadInfopagam.equalsIgnoreCase(paymentType))
		    {

			if(amountEdit.getText().toString().equalsIgnoreCase("0")) {
			    paymentType="no";
			}

			// save payment
			insertPayment();
		    }
		} 
		runOnUiThread(new Runnable() {
		    
		    @Override
		    public void run() {
			// check whether the summary can be opened
			Cursor cursor;
			// The customer and destination appear twice to fill the placeholders of query 63 in
			// order.
			final String[] orderParms = {
				clienteId,
				destinazioneId,
				clienteId,
				destinazioneId
			};
			cursor = dbManager.runQuery(63, orderParms);
			if(cursor!=null && cursor.getCount()>0) {

			    final String message = cursor.getString(cursor.getColumnIndex("_msg"));
			    Intent intent;

			    // _check 0 opens the summary on tab 2, 1 shows _msg and opens the same tab on OK,
			    // and 2 shows _msg and stays here; any other value does nothing.
			    switch(cursor.getInt(cursor.getColumnIndex("_check"))) {
			    case 0: // OK
				intent = new Intent(CashActivity.this, SummaryActivity.class);
				intent.putExtra("summary_current_tab", 2);
				startActivity(intent);
				break;
			    case 1: // WARNING
				AlertDialog.Builder builder = new AlertDialog.Builder(CashActivity.this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setCancelable(false);
				builder.setTitle(R.string.warn_title);
				builder.setMessage(message);
				builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(CashActivity.this, SummaryActivity.class);
					intent.putExtra("summary_current_tab", 2);
					startActivity(intent);
				    }
				});
				builder.show();  
				break;
			    case 2: // BLOCK
				DialogUtils.showAlert(CashActivity.this, null, message);
				break;
			    }
			}
			if(cursor!=null) {
			    cursor.close();
			}
		    }
		});
	    }
	    
	    
	    break;
	}
	
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	// Unlike previous and next, choosing a row here does not save the row being left.
	currentIndex = pos;
	showCurrentItem();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	// Selection by keyboard or trackball loads the row the same way as a click.
	currentIndex = pos;
	showCurrentItem();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) { }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	getMenuInflater().inflate(R.menu.menu_cash, menu);
	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	
	switch (item.getItemId()) {

	case R.id.action_print_cash:

	    final ProgressDialog progressDialog = new ProgressDialog(this);
	    progressDialog.setMessage(getResources().getString(R.string.wait_label));
	    progressDialog.show();

	    // The runnable runs at once on the main thread, so printSchedule finishes before this
	    // method returns.
	    runOnUiThread(new Runnable() {

		@Override
		public void run() {
		    
		    final Cursor printCursor = dbManager.printSchedule(clienteId, destinazioneId);
		    if(progressDialog.isShowing()) {
			progressDialog.dismiss();
		    }
		    if(printCursor!=null && printCursor.getCount()>0) {

			final Bundle bundle = new Bundle();
			PrintDialogFragment dialogFragment = new PrintDialogFragment();
			// The dialog gets the jsonDoc column of the print cursor, and the cursor is closed
			// before the dialog is shown.
			bundle.putString("jsonDoc", printCursor.getString(printCursor.getColumnIndex("jsonDoc")));
			dialogFragment.setArguments(bundle);
			printCursor.close();
			dialogFragment.show(getFragmentManager(), "fragment_dialog_print");
		    }
		    else {
			if(printCursor!=null) {
			    printCursor.close();
			}
			DialogUtils.showAlert(CashActivity.this, null, getResources().getString(R.string.print_cash_warn_label));
		    }
		}
	    });
	   
	    return true;
	}

        return super.onOptionsItemSelected(item);
    }

    // load customer totals, or warn and close when there is nothing to collect
    private void updateInfo() {
	final String[] parms = {clienteId, destinazioneId};
	// The previous totals cursor is closed before a new one replaces it.
	if(infoCursor!=null) {
	    infoCursor.close();
	}
	infoCursor = dbManager.runQuery(52, parms);
	if(infoCursor!=null && infoCursor.getCount()>0) {
	    // The total, limit and accounting values are set as hints, while the expired value is set
	    // as text.
	    totalLabel.setHint(infoCursor.getString(infoCursor.getColumnIndex("aperte")));
	    expiredLabel.setText(infoCursor.getString(infoCursor.getColumnIndex("scaduto")));
	    limitLabel.setHint(infoCursor.getString(infoCursor.getColumnIndex("fido")));
	    accountingLabel.setHint(infoCursor.getString(infoCursor.getColumnIndex("contabile")));
	}
	else {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setIcon(android.R.drawable.ic_dialog_alert);
	    builder.setTitle(R.string.warn_title);
	    builder.setMessage(R.string.cash_check_label);
	    // The dialog cannot be cancelled, so OK, which finishes the activity, is the only way to
	    // close it.
	    builder.setCancelable(false);
	    builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
		    finish();
		}
	    });
	    builder.show();
	}
    }
}
