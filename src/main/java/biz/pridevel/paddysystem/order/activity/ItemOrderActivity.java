/*
 * Shows one order item at a time from the intent's item list, takes quantity, discount, gifts,
 * returns, delivery date and notes, keeps the line totals current and writes sale and return lines
 * to the local order database. onStart posts updateUi, which fills the history from query 14 and
 * the item fields and promotion tabs from query 15; selectPromoTab(0) then applies the first tab's
 * price and discounts. Watchers and dialog callbacks update string state, where "-1" means nothing
 * entered, and recompute totals through calculateTotals. Save and navigation run checks, call
 * saveOrder (insertSale, insertReturns, query 21) and reload through loadItem. The item, tab, lot
 * and return lists and the discount array are static, so they outlive one instance.
 */
package biz.pridevel.paddysystem.order.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import biz.pridevel.paddysystem.DateFormats;
import biz.pridevel.paddysystem.bean.ItemInfoBean;
import biz.pridevel.paddysystem.bean.PromoSogliaItemBean;
import biz.pridevel.paddysystem.bean.PromoTabInfo;
import biz.pridevel.paddysystem.bean.QuantityItemBean;
import biz.pridevel.paddysystem.bean.ReturnItemBean;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.fragment.ItemImageFragment;
import biz.pridevel.paddysystem.fragment.ItemNoteDialogFragment;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.fragment.DiscountDialogFragment;
import biz.pridevel.paddysystem.order.fragment.GiftDialogFragment;
import biz.pridevel.paddysystem.order.fragment.PromoDialogFragment;
import biz.pridevel.paddysystem.order.fragment.QuantityDialogFragment;
import biz.pridevel.paddysystem.order.fragment.ReturnDialogFragment;
import biz.pridevel.paddysystem.task.DecimalTextWatcher;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.paddysystem.task.GpsTask;
import biz.pridevel.paddysystem.task.ImageStorage;
import biz.pridevel.paddysystem.utility.CustomKeyboard;
import biz.pridevel.paddysystem.utility.DialogUtils;

import com.a.b.j;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the callback interfaces of the note, discount, gift, promo, quantity and return
 * dialogs, so each dialog hands its result back through one of the methods below; onClick handles
 * the save, previous, next, delete and list button ids.
 */
public class ItemOrderActivity extends FragmentActivity implements
        View.OnClickListener,
        ItemNoteDialogFragment.OnNoteSaveListener,
        DiscountDialogFragment.DiscountListener,
        GiftDialogFragment.QuantityCheckListener,
        PromoDialogFragment.QuantityChecker,
        QuantityDialogFragment.OnQuantitiesSavedListener,
        ReturnDialogFragment.ReturnsListener {

    static final String TAG = ItemOrderActivity.class.getSimpleName();
    /**
     * Items the user can page through, taken from the intent's "info_items" extra. currentItem
     * indexes it, and it is handed whole to the image and promo dialogs. Being static, it outlives
     * the activity instance that set it.
     */
    private static ArrayList<ItemInfoBean> itemList = null;
    /**
     * One PromoTabInfo per row of query 15 for the current item, in row order, so a tab's view id
     * equals its index here. updateUi sets it to null first and builds a new list only when the
     * query returns rows, so it stays null for an item without promotions.
     */
    private static ArrayList<PromoTabInfo> promoTabList = null;
    /**
     * Per-lot quantities and gifts; null means not yet built. initLottoList fills it lazily from
     * query 39 or from the item fields, the quantity and gift dialogs replace it with their
     * result, and updateUi clears it when a new item's promotion rows load.
     */
    private static ArrayList<QuantityItemBean> quantityList = null;
    /**
     * Return rows per lot and reason; null until initReturnList reads query 18 or the return
     * dialog supplies a list. updateUi clears it together with the lot list.
     */
    private static ArrayList<ReturnItemBean> returnList = null;
    /**
     * The four cascading discounts of the current line, or null for a single plain discount.
     * selectPromoTab fills it from a tab with several discounts and clears it for other tabs, the
     * discount dialog replaces it, and insertSale and insertReturns copy it into slots 18 to 21
     * when it is not null.
     */
    private static String[] discountValues = null;
    /**
     * Attached to quantityEdit and discountEdit in onCreate. resetFields and several callbacks
     * detach them while setting text, so a programmatic change does not rerun the recalculation.
     */
    QuantityWatcher quantityWatcher;
    DiscountWatcher discountWatcher;
    LayoutInflater layoutInflater;
    private DatabaseHelper database;
    /**
     * Holds the result of query 14 and then of query 15 inside updateUi; the first result is
     * closed before the second query replaces it.
     */
    private Cursor cursor;
    private OptionsManager options_store;
    /**
     * Created with the activity, so it posts to the main thread; the click handlers use it to run
     * their work after the current click event returns.
     */
    private final Handler handler = new Handler();
    final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateUi();
        }
    };
    /**
     * Sends every focus change of the quantity and discount fields to focusInput, whether focus is
     * gained or lost, so the custom keyboard is pointed at that field. Attached in resetFields.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ItemOrderActivity.focusInput((EditText) v);
        }
    };
    /**
     * Switches the selected promotion tab. The clicked view's id is its index in promoTabList,
     * because updateUi gives each tab the id ndx.
     */
    View.OnClickListener promoTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            new StringBuilder(String.valueOf(TAG)).append(" : onPromoTabClick() method");
            // When a gift quantity is present, gift 1 is cleared on every lot before switching, so
            // only gifts 2 to 4 carry over to the new tab. The lot list is built first when
            // missing, since the gifts live per lot.
            BigDecimal giftTotal = new BigDecimal(DialogUtils.pickValue(giftQuantity, gift));
            if (giftTotal.compareTo(BigDecimal.ZERO) > 0) {
                if (quantityList == null) {
                    initLottoList();
                }
                // Azzera l'omaggio 1 e ricalcola il totale omaggi dei lotti
                BigDecimal remainingGifts = BigDecimal.ZERO;
                // Example: lots with gifts (2, 1, 0, 0) and (0, 2, 0, 0) lose their gift 1 and
                // leave 1 + 2 = 3, which becomes the gift field text and giftQuantity.
                for (QuantityItemBean lot : quantityList) {
                    lot.lottoOma1 = "0";
                    remainingGifts = remainingGifts.add(new BigDecimal(lot.lottoOma2))
                            .add(new BigDecimal(lot.lottoOma3))
                            .add(new BigDecimal(lot.lottoOma4));
                }
                giftEdit.setText(remainingGifts.toString());
                giftQuantity = remainingGifts.toString();
            }
            // promoTabIndex must be set before selectPromoTab, which reads it for the threshold
            // list and for the totals.
            promoTabIndex = view.getId();
            if (promotionsLayout != null) {
                for (int i = 0; i < promotionsLayout.getChildCount(); i++) {
                    View node = promotionsLayout.getChildAt(i);
                    // Only direct LinearLayout instances are tabs; the dividers are plain View
                    // objects and are skipped. Each tab is put back to the unselected look:
                    // details hidden, title not bold, clickable again.
                    if (node.getClass() == LinearLayout.class) {
                        new StringBuilder(String.valueOf(TAG)).append(" : onPromoTabClick() method");
                        View tabChildNode = node.findViewById(R.id.item_promo_row);
                        tabChildNode.setVisibility(View.INVISIBLE);
                        TextView text = (TextView) node.findViewById(R.id.title_item_promo_info_label);
                        text.setTypeface(Typeface.DEFAULT);
                        node.setClickable(true);
                    }
                }
            }
            // selectPromoTab marks the clicked tab selected and not clickable, so it cannot be
            // reselected until another tab is chosen.
            selectPromoTab(promoTabIndex);
        }
    };
    /**
     * Opens the date picker for the delivery date; updateUi attaches it to the date label only
     * when the item allows a delivery date.
     */
    View.OnClickListener dataLotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            new StringBuilder(String.valueOf(TAG)).append(" : onDataLotClick() method");
            DialogUtils.showDatePicker(getFragmentManager(), dateSetListener);
        }
    };
    /** Listener for Date click */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The calendar starts from now and only year, month and day are replaced, so it keeps
            // the current time of day. The month from DatePicker is zero-based, like
            // Calendar.MONTH, so it is set unchanged.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);
            // Compared with a Calendar taken a moment later, so past dates are rejected and a date
            // of today is normally rejected as well. A rejection clears deliveryDate and the
            // label, and an empty label no longer counts as a change in hasPendingChanges.
            if (cal.before(Calendar.getInstance())) {
                DialogUtils.showAlert(ItemOrderActivity.this, getResources().getString(R.string.warn_title), getResources().getString(R.string.lot_date_warn_label));
                deliveryDate = null;
                consDataLabel.setText("");
            } else {
                // The stored value uses COMPACT_DATE, the same format updateUi parses from the
                // dataconsegna column, while the label shows the shorter DAY_MONTH form.
                deliveryDate = DateFormats.COMPACT_DATE.format(cal.getTime());
                consDataLabel.setText(DateFormats.DAY_MONTH.format(cal.getTime()));
            }
        }
    };
    private TextView column1Label;
    private TextView column2Label;
    private TextView column3Label;
    private TextView column4Label;
    private TextView column5Label;
    /** Items info on Top Label */
    private TextView customerInfoLabel;
    /** Item info Label */
    private TextView itemInfoLabel;
    private TextView itemInfo2Label;
    private TextView promoInfoLabel;
    private TextView umisuLabel;
    private TextView umisu2Label;
    private TextView returnLabel;
    private TextView totalColliHeaderLabel;
    private TextView totalColliLabel;
    private TextView stockLabel;
    private TextView consDataLabel;
    private TextView totalItemLabel;
    private TextView ivaLabel;
    private TextView totalIvaLabel;
    /** Quantity input text */
    private EditText quantityEdit;
    private EditText quantityPriceEdit;
    private EditText discountEdit;
    private EditText giftEdit;
    private EditText returnEdit;
    private Button previousButton;
    private Button nextButton;
    /**
     * Passed to DialogUtils.unitsPerPiece in setTotalColli to turn units into pieces, and handed
     * to the quantity dialog.
     */
    private String umxpz;
    /**
     * Carton total read from query 15 and shown in totalColliLabel until setTotalColli recomputes
     * it.
     */
    private String colli;
    /** Gift quantity */
    private String gift;
    /**
     * Gift total entered in this session, "-1" after updateUi when nothing was entered; the checks
     * take pickValue of it and gift.
     */
    private String giftQuantity;
    /** Return quantity */
    private String returnQuantity;
    /**
     * Sum of the return dialog's quantities, "-1" until the dialog hands back a list.
     */
    private String returnsTotal;
    /**
     * Last computed line total and total with VAT, kept as strings; the single-lot sale writes
     * them into slots 15 and 16.
     */
    private String total;
    private String totalIc;
    /**
     * Read on every promotion row, so the last row's value is kept; passed to the return dialog.
     */
    private String tipoRel;
    /**
     * "0" hides the contract icon in updateUi; any other value shows it.
     */
    private String contrattuale;
    /** promoContId field */
    private String promoContId;
    /** promoContTipo field */
    private String promoContTipo;
    /** promoContSoglie field */
    private String promoContSoglie;
    /** promoContDiscount1 field */
    private String promoContDiscount1;
    /** promoContDiscount2 field */
    private String promoContDiscount2;
    /** promoContDiscount3 field */
    private String promoContDiscount3;
    /** promoContDiscount4 field */
    private String promoContDiscount4;
    /** Omaggio field */
    private String oma1;
    private String oma2;
    private String oma3;
    private String oma4;
    /** Omaggio1 info field */
    private String oma1Info;
    private String oma2Info;
    private String oma3Info;
    private String oma4Info;
    /**
     * The value 2 marks a gift kind as subject to surcharge: calculateSurcharge counts it and the
     * sale lines log "1" for it in slots 42 to 44. oma2Enabled and oma3Enabled follow the same
     * rule.
     */
    private int oma1Enabled;
    private ImageView orderImage;
    private ImageView promoIcon;
    private ImageView contrattualeIcon;
    private ImageView promoInfoIcon;
    private TableLayout historyTable;
    private RelativeLayout promoInfoLayout;
    private LinearLayout promotionsLayout;
    private LinearLayout promoLayout;
    private LinearLayout column1Layout;
    private LinearLayout column2Layout;
    private LinearLayout column3Layout;
    private LinearLayout column4Layout;
    private LinearLayout column5Layout;
    private String umisu;
    private String umisu2;
    /**
     * Promotion id of the first row of query 15. Queries 39 and 18 filter by it, and
     * hasPendingChanges counts a selected tab with another id as a change when quantities are not
     * all zero.
     */
    private String promoIdOld;
    /**
     * Quantity stored for the item, shown as the quantity hint and used by pickValue when nothing
     * was typed.
     */
    private String quantityItem;
    /**
     * Quantity typed in this session, "-1" when nothing was typed; set by the quantity watcher and
     * the quantity dialog.
     */
    private String quantityEntered;
    /**
     * Price used for totals and saved lines; selectPromoTab sets it for each tab.
     */
    private String priceCurrent;
    private String priceDb;
    /**
     * Multiplier applied to quantity times price in calculateTotals; it must be numeric.
     */
    private String formula;
    /**
     * VAT as a whole percentage string, such as "22"; calculateTotals parses it as an integer.
     */
    private String iva;
    /**
     * Delivery date in COMPACT_DATE form, null or "" when there is none.
     */
    private String deliveryDate;
    /**
     * Item stock as a numeric string; updateUi builds a BigDecimal from it to colour the label,
     * and the stock checks compare against it.
     */
    private String stock;
    /**
     * Pieces per carton; "0" turns off the carton split in setTotalColli.
     */
    private String pzxct;
    private String pesou;
    private String lottoTransitDasca;
    /**
     * Number of lots as an integer string; values above 1 switch to per-lot handling in the
     * watcher, the dialogs and insertSale.
     */
    private String lottoCount;
    /** Current lotto */
    private String lotto;
    private String docModPagamId;
    private String docInfoPagam;
    private String interCode;
    private String fornitoreId;
    private String gestGps;
    private String gestPzxct;
    /**
     * "mx" rounds the gross amount to two decimals before discounts in calculateTotals.
     */
    private String roundOpz;
    private String v1004ArtNote;
    private String padreId;
    private String padreFormula;
    private String note1;
    private String note2;
    /**
     * When 1, hasPendingChanges returns false, so saveOrder writes no lines for the item.
     */
    private int docUpdatable;
    private int oma2Enabled;
    private int oma3Enabled;
    /**
     * Delivery date handling; anything but "0" makes the date label open the picker.
     */
    private String deliveryFlag;
    private String lottoInFlag;
    /**
     * Lot handling for sales: "F" and "L" spread the item totals over lots by their stock, "D" and
     * "M" take each lot's own quantities and block typing when there are several lots.
     */
    private String lottoOutFlag;
    private String docValued;
    /**
     * "0" keeps totals off the screen, though they are still computed and saved.
     */
    private String showPrices;
    /**
     * Required multiple for quantity plus gift; "0" turns the check off.
     */
    private String multiples;
    private String constraintId;
    private String constraintDescr;
    private String docTipoIn;
    private String sezionaleIn;
    private String causaleIn;
    private String movTipoIn;
    private String movCassaIn;
    private String movMagaIn;
    private String docTipoOut;
    private String sezionaleOut;
    private String causaleOut;
    private String movTipoOut;
    private String movCassaOut;
    private String movMagaOut;
    private String lottoDescr;
    private String lottoDasca;
    private String lottoTransit;
    private String lottoTransitDescr;
    /**
     * Index into itemList of the shown item; the navigation code clamps it to 0 .. size - 1.
     */
    private int currentItem;
    private String clienteId;
    private String destinazioneId;
    private String itemId;
    /**
     * True while the discount has to be entered through the dialog; the field then loses focus on
     * tap and the totals take the first discount from the current tab.
     */
    private boolean discountLocked = false;
    /**
     * Set once the discount dialog opens; from then on hasPendingChanges reports a change for the
     * item.
     */
    private boolean discountDialogShown = false;
    /**
     * Set when the note dialog saves, so an edit of the notes alone is saved too.
     */
    private boolean notesEdited = false;
    /**
     * Set when the user accepts exceeding stock; it lets the save checks pass and lets insertSale
     * pass the excess to setOverstock.
     */
    boolean overstock = false;
    /**
     * Threshold bands of the selected tab when its promo type is "2"; read by calculateTotals.
     */
    private List<PromoSogliaItemBean> promoSogliaList;
    /**
     * Threshold bands of the contract discounts when promoContTipo is "2"; read by
     * calculateDiscountFactor.
     */
    private List<PromoSogliaItemBean> promoSogliaListAlt;
    /**
     * Index of the selected tab in promoTabList; updateUi resets it to 0 for each item.
     */
    private int promoTabIndex;

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Imposta il layout dell'activity
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_item_order);
        new StringBuilder(String.valueOf(TAG)).append(" onCreate() method");
        // Mostra l'icona di navigazione nell'ActionBar
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Imposta il colore di sfondo di Action Bar
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getResources().getString(R.color.puddy_green_light))));
        // Imposta la descrizione del cliente nel titolo
        setTitle(EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "customer_list_description"));
        // Istanzia il database di gestione ordini
        database = DatabaseHelper.getInstance(this, "paddy_order.db");
        // Options are read once per activity instance. gestPzxct is later tested with isEmpty()
        // and roundOpz with equalsIgnoreCase() without null checks, so those options are expected
        // to be set.
        options_store = new OptionsManager(this);
        // Legge le opzioni
        gestGps = options_store.getOption("GEST_GPS");
        gestPzxct = options_store.getOption("GEST_PZXCT");
        roundOpz = options_store.getOption("ROUNDOPZ");
        v1004ArtNote = options_store.getOption("V1004_ARTNOTE");
        // With GPS handling on, one fix is read now and stored in the encrypted preferences, where
        // the sale, return and overstock rows read it back; without a fix the previously stored
        // coordinates stay in place.
        if (gestGps != null && gestGps.equalsIgnoreCase("1")) {
            // Instanzia il servizio di localizzazione gps
            GpsTask gps = new GpsTask(this, "paddy_order_prefs");
            Location loc = gps.getLocation();
            if (gps.locationFound) {
                EncryptedPrefs.saveEncrypted("paddy_order_prefs", this, "customer_gps_latitude", String.valueOf(loc.getLatitude()));
                EncryptedPrefs.saveEncrypted("paddy_order_prefs", this, "customer_gps_longitude", String.valueOf(loc.getLongitude()));
            }
            // The GPS task is closed right after the single read.
            gps.closeGps();
        }
        // Istanzia i widgets del layout
        column1Label = (TextView) findViewById(R.id.item_column_1_label);
        column2Label = (TextView) findViewById(R.id.item_column_2_label);
        column3Label = (TextView) findViewById(R.id.item_column_3_label);
        column4Label = (TextView) findViewById(R.id.item_column_4_label);
        column5Label = (TextView) findViewById(R.id.item_column_5_label);
        orderImage = (ImageView) findViewById(R.id.item_order_image);
        customerInfoLabel = (TextView) findViewById(R.id.item_customer_info_label);
        itemInfoLabel = (TextView) findViewById(R.id.item_info_label);
        itemInfo2Label = (TextView) findViewById(R.id.item_info2_label);
        promoIcon = (ImageView) findViewById(R.id.item_promo_icon);
        contrattualeIcon = (ImageView) findViewById(R.id.item_contrattuale_icon);
        promoInfoIcon = (ImageView) findViewById(R.id.item_promo_info_icon);
        promoInfoLabel = (TextView) findViewById(R.id.item_promo_info_label);
        promoLayout = (LinearLayout) findViewById(R.id.item_promo_layout);
        column1Layout = (LinearLayout) findViewById(R.id.column1_item_order_layout);
        column2Layout = (LinearLayout) findViewById(R.id.column2_item_order_layout);
        column3Layout = (LinearLayout) findViewById(R.id.column3_item_order_layout);
        column4Layout = (LinearLayout) findViewById(R.id.column4_item_order_layout);
        column5Layout = (LinearLayout) findViewById(R.id.column5_item_order_layout);
        umisuLabel = (TextView) findViewById(R.id.umisu_item_label);
        quantityEdit = (EditText) findViewById(R.id.quantity_edit_text);
        totalColliHeaderLabel = (TextView) findViewById(R.id.total_colli_header_label);
        totalColliLabel = (TextView) findViewById(R.id.total_colli_label);
        umisu2Label = (TextView) findViewById(R.id.umisu2_item_label);
        quantityPriceEdit = (EditText) findViewById(R.id.quantity_price_edit_text);
        stockLabel = (TextView) findViewById(R.id.stock_label);
        discountEdit = (EditText) findViewById(R.id.discount_edit_text);
        consDataLabel = (TextView) findViewById(R.id.cons_data_label);
        giftEdit = (EditText) findViewById(R.id.gift_item_edit_text);
        totalItemLabel = (TextView) findViewById(R.id.total_item_label);
        returnLabel = (TextView) findViewById(R.id.return_item_label);
        returnEdit = (EditText) findViewById(R.id.return_item_edit_text);
        ivaLabel = (TextView) findViewById(R.id.iva_item_label);
        totalIvaLabel = (TextView) findViewById(R.id.total_iva_item_label);
        previousButton = (Button) findViewById(R.id.item_previous_button);
        nextButton = (Button) findViewById(R.id.item_next_button);
        historyTable = (TableLayout) findViewById(R.id.history_item_table);
        promoInfoLayout = (RelativeLayout) findViewById(R.id.item_promo_info_layout);
        promotionsLayout = (LinearLayout) findViewById(R.id.promotions_item_layout);
        // Crea l'istanza per il Layout Inflater
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Crea l'istanza dei text watchers per quantita' e sconto
        quantityWatcher = new QuantityWatcher(quantityEdit);
        discountWatcher = new DiscountWatcher(discountEdit);
        // Register text watchers
        quantityEdit.addTextChangedListener(quantityWatcher);
        discountEdit.addTextChangedListener(discountWatcher);
        // Register quantity OnClickListener event listener
        quantityEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new StringBuilder(String.valueOf(TAG)).append(" : quantityItemEdit onLongClick() method");
                if (Integer.parseInt(lottoCount) > 1 && (lottoOutFlag.equalsIgnoreCase("D") || lottoOutFlag.equalsIgnoreCase("M"))) {
                    showQuantityDialog();
                }
            }
        });
        // Register quantity OnLongClickListener event listener
        quantityEdit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new StringBuilder(String.valueOf(TAG)).append(" : quantityItemEdit onLongClick() method");
                showQuantityDialog();
                return true;
            }
        });
        // Register totalColliLabel OnClickListener event listener
        totalColliLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new StringBuilder(String.valueOf(TAG)).append(" : totalColliLabel onClick() method");
                if (!gestPzxct.isEmpty() && gestPzxct.equalsIgnoreCase("1")) {
                    showQuantityDialog();
                }
            }
        });
        // Register sconto OnClickListener event listener
        discountEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new StringBuilder(String.valueOf(TAG)).append(" : discountEdit onClick() method");
                if (discountLocked) {
                    discountEdit.setFocusable(false);
                    discountEdit.setFocusableInTouchMode(false);
                    showDiscountDialog();
                }
            }
        });
        // Register discount OnLongClickListener event listener
        discountEdit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new StringBuilder(String.valueOf(TAG)).append(" : discountEdit onLongClick() method");
                discountLocked = true;
                discountEdit.setFocusable(false);
                discountEdit.setFocusableInTouchMode(false);
                showDiscountDialog();
                return true;
            }
        });
        // Controlla se esiste l'intent
        if (getIntent().<ItemInfoBean>getParcelableArrayListExtra("info_items") != null) {
            new StringBuilder(String.valueOf(TAG)).append(" has Intent ");
            // Imposta testo del sottotitolo con informazioni articolo
            customerInfoLabel.setText(Html.fromHtml(getIntent().getStringExtra("subdescr")));
            // Legge le preferenze dell'intent
            clienteId = getIntent().getStringExtra("cliente_id");
            destinazioneId = getIntent().getStringExtra("destinazione_id");
            itemList = getIntent().getParcelableArrayListExtra("info_items");
            // Defaults to the first item when "current_item" is missing.
            currentItem = getIntent().getIntExtra("current_item", 0);
            itemId = itemList.get(currentItem).itemId;
            new StringBuilder(String.valueOf(TAG)).append(" : clienteId = ").append(clienteId);
            new StringBuilder(String.valueOf(TAG)).append(" : clienteIdDestinazione = ").append(destinazioneId);
            new StringBuilder(String.valueOf(TAG)).append(" : articoloId = ").append(itemId);
            new StringBuilder(String.valueOf(TAG)).append(" : indexItem = ").append(currentItem);
            new StringBuilder(String.valueOf(TAG)).append(" : itemsList Size = ").append(itemList.size());
            // Legge le intestazioni delle colonne storico
            String v1004StoricoIntesta = options_store.getOption("V1004_STORICO_INTESTA");
            new StringBuilder(String.valueOf(TAG)).append(" OPZ_V1004_STORICO_INTESTA = ").append(v1004StoricoIntesta);
            // The option holds a JSON array of header strings; the first five become the history
            // column titles, so an array with fewer than five entries throws
            // IndexOutOfBoundsException.
            if (v1004StoricoIntesta != null && !v1004StoricoIntesta.isEmpty()) {
                // Decodifica lista Json in oggetto
                List<String> interceptionsList = new Gson().fromJson(v1004StoricoIntesta, new TypeToken<List<String>>() {
                }.getType());
                column1Label.setText(interceptionsList.get(0));
                column2Label.setText(interceptionsList.get(1));
                column3Label.setText(interceptionsList.get(2));
                column4Label.setText(interceptionsList.get(3));
                column5Label.setText(interceptionsList.get(4));
            }
        }
        // Clears the inputs with the watchers detached; the item data itself is loaded in onStart.
        resetFields();
    }

    // ----------------------------------------------------------------------------------------
    // Activity overrides
    // ----------------------------------------------------------------------------------------

    @Override
    protected void onStart() {
        super.onStart();
        new StringBuilder(String.valueOf(TAG)).append(" onStart() method");
        // Posted so it runs after the views are set up. It runs on each start, so returning to the
        // activity reloads the item's stored values from the database.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateUi();
                // Tab 0 is applied only when the item has promotion rows; otherwise the
                // placeholder tab stays and no price or totals are set.
                if (promoTabList != null && promoTabList.size() > 0) {
                    selectPromoTab(0);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        new StringBuilder(String.valueOf(TAG)).append(" onResume() method");
        // Only disables; the navigation code enables the buttons again. With a single item both
        // buttons end up disabled.
        if (currentItem == 0) {
            previousButton.setBackgroundResource(R.drawable.previous_item_disabled_button);
            previousButton.setEnabled(false);
        }
        if (currentItem == itemList.size() - 1) {
            nextButton.setBackgroundResource(R.drawable.next_item_disabled_button);
            nextButton.setEnabled(false);
        }
    }

    @Override
    protected void onStop() {
        new StringBuilder(String.valueOf(TAG)).append(" onStop() method");
        // Asks SQLite to free memory it does not need while the activity is hidden.
        SQLiteDatabase.releaseMemory();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        new StringBuilder(String.valueOf(TAG)).append(" onDestroy() method");
        // Cancella le richieste di caricamento immagine rimaste in coda
        clearRequests();
        super.onDestroy();
    }

    /**
     * Sovrascrive il metodo di default del backbutton per chiedere il
     * salvataggio prima di tornare alla lista
     */
    @Override
    public void onBackPressed() {
        // Goes through goToList, which asks whether to save pending input before finishing.
        new StringBuilder(String.valueOf(TAG)).append(" : onBackPressed() method");
        goToList();
    }

    // ----------------------------------------------------------------------------------------
    // Custom methods
    // ----------------------------------------------------------------------------------------

    private void clearRequests() {
        j.b(this).a((Object) this);
    }

    /**
     * Rebuilds the item screen for itemId. Both containers are emptied first so repeated calls do
     * not stack old history rows or tabs; query 14 supplies descriptions and history, query 15 the
     * item data and tabs. It ends with promoTabIndex at 0 and the cursor closed.
     */
    private void updateUi() {
        new StringBuilder(String.valueOf(TAG)).append(" updateUI() method");
        // Pulisce tabella storico intercettazioni
        historyTable.removeAllViews();
        promotionsLayout.removeAllViews();
        // Annulla le richieste immagine in corso
        clearRequests();
        // Pulisce elemento immagine dal recupero precedente
        orderImage.setImageDrawable(null);
        // Legge opzioni directory salvataggio immagini
        String imagesDir = ImageStorage.getImagesDirPath("paddy_order");
        // Controlla se esiste file immagine nella cartella immagine impostata
        if (imagesDir != null && !imagesDir.equalsIgnoreCase("")) {
            // Set the ImageView bitmap
            File imageFile = ImageStorage.getImageFile("paddy_order", itemId);
            // With an image file the view is shown and a tap opens the image viewer; otherwise the
            // listener is dropped and the view hidden. When no images directory is configured,
            // visibility and listener are left as the previous item set them.
            if (imageFile != null) {
                orderImage.setVisibility(View.VISIBLE);
                j.a(orderImage).f()
                        .a(R.drawable.image_not_found)
                        .b(imageFile.getAbsolutePath());
                // Register OnClickListener event listener
                orderImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        new StringBuilder(String.valueOf(TAG)).append(" : itemInfoLabel onClick() method");
                        Bundle args = new Bundle();
                        // The viewer receives the whole item list and the current index rather
                        // than a single image.
                        ItemImageFragment newFragment = new ItemImageFragment();
                        args.putString("images", "paddy_order");
                        args.putParcelableArrayList("info_items", itemList);
                        args.putInt("current_item", currentItem);
                        newFragment.setArguments(args);
                        newFragment.show(getFragmentManager(), "fragment_dialog_image");
                    }
                });
            } else {
                orderImage.setOnClickListener(null);
                orderImage.setImageDrawable(null);
                orderImage.setVisibility(View.GONE);
            }
        }
        // Recupera la scala di densita corrente dispositivo
        final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        // Inizializza array Stringhe passate alla query
        String[] args = {clienteId, destinazioneId, itemId};
        // Queries 14 and 15 both take customer, destination and item id in that order. The first
        // row of query 14 supplies the descriptions, return caption and layout, and every row, the
        // first included, becomes a history line.
        cursor = database.runQuery(14, args);
        if (cursor != null && cursor.getCount() > 0) {
            // Posiziona il cursore sul primo record
            cursor.moveToFirst();
            // Imposta la descrizione articolo
            itemInfoLabel.setText(Html.fromHtml(cursor
                    .getString(cursor.getColumnIndex("articolodescr"))));
            new StringBuilder(String.valueOf(TAG)).append(" : articoloDescr = ").append(cursor.getString(cursor.getColumnIndex("articolodescr")));
            // Imposta la sotto descrizione articolo (se disponibile)
            itemInfo2Label.setText(Html.fromHtml(cursor
                    .getString(cursor.getColumnIndex("articolosubdescr"))));
            new StringBuilder(String.valueOf(TAG)).append(" : articoloSubDescr = ").append(cursor.getString(cursor.getColumnIndex("articolosubdescr")));
            // Imposta testo label reso
            String returnLabelFinal = cursor.getString(cursor.getColumnIndex("captionin"));
            new StringBuilder(String.valueOf(TAG)).append(" : captionIn = ").append(returnLabelFinal);
            // A null caption falls back to the default return label.
            if (returnLabelFinal == null) {
                returnLabel.setText(R.string.return_label);
            } else {
                returnLabel.setText(returnLabelFinal);
            }
            // Controlla le colonne da nascondere per layout custom
            String guiLayout = cursor.getString(cursor.getColumnIndex("guilayout"));
            // guilayout is a comma list read by position: entry 0 controls the promo layout,
            // entries 1 to 3 control history columns 3 to 5, and "0" hides. Example: "1,0,1,1"
            // hides only column 3. Columns 1 and 2 stay visible, and fewer than four entries throw
            // ArrayIndexOutOfBoundsException.
            if (guiLayout != null && !guiLayout.isEmpty()) {
                new StringBuilder(String.valueOf(TAG)).append(" : guiLayout = ").append(guiLayout);
                String[] columnSplit = guiLayout.split(",");
                if (columnSplit != null && columnSplit.length > 0) {
                    // Controlla layout colonne
                    if (columnSplit[0].equalsIgnoreCase("0")) {
                        promoLayout.setVisibility(View.GONE);
                    } else {
                        promoLayout.setVisibility(View.VISIBLE);
                    }
                    if (columnSplit[1].equalsIgnoreCase("0")) {
                        column3Layout.setVisibility(View.GONE);
                    } else {
                        column3Layout.setVisibility(View.VISIBLE);
                    }
                    if (columnSplit[2].equalsIgnoreCase("0")) {
                        column4Layout.setVisibility(View.GONE);
                    } else {
                        column4Layout.setVisibility(View.VISIBLE);
                    }
                    if (columnSplit[3].equalsIgnoreCase("0")) {
                        column5Layout.setVisibility(View.GONE);
                    } else {
                        column5Layout.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Gets the index from all the column codes
            int idCol1 = cursor.getColumnIndex("s0");
            // Column indexes are looked up once before the loop instead of per row.
            int idCol2 = cursor.getColumnIndex("s1");
            int idCol3 = cursor.getColumnIndex("s2");
            int idCol4 = cursor.getColumnIndex("s3");
            int idCol5 = cursor.getColumnIndex("s4");
            // Continue until there is no more records
            while (!cursor.isAfterLast()) {
                // Recupera campo data e la formatta
                String day1yyyyMMdd = cursor.getString(idCol1);
                // The first column is a date converted from COMPACT_DATE to SHORT_DATE; a value
                // that fails to parse shows "nd".
                String col1 = "nd";
                try {
                    col1 = DateFormats.SHORT_DATE.format(DateFormats.COMPACT_DATE.parse(day1yyyyMMdd));
                } catch (ParseException e) {
                    // Data non valida: resta "nd"
                }
                // Crea la nuova riga tabella storico
                TableRow historyRowNode = new TableRow(this);
                historyRowNode.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                historyRowNode.setShowDividers(TableRow.SHOW_DIVIDER_MIDDLE);
                // The row divider comes from the theme's dividerVertical attribute, and the
                // TypedArray is recycled once the drawable has been taken.
                int[] verticalAttr = new int[]{android.R.attr.dividerVertical};
                // Obtain the drawable for the vertical divider field
                TypedArray typedArray = getTheme().obtainStyledAttributes(verticalAttr);
                // Apply Divider to the row
                historyRowNode.setDividerDrawable(typedArray.getDrawable(0));
                // Recycle the drawable
                typedArray.recycle();
                // Rows alternate colour by cursor position: even rows gray, odd rows white.
                if (cursor.getPosition() % 2 == 0) {
                    historyRowNode.setBackgroundColor(getResources().getColor(
                            R.color.puddy_gray));
                } else {
                    historyRowNode.setBackgroundColor(getResources().getColor(R.color.puddy_white));
                }
                // Crea la prima colonna
                TextView column1Node = new TextView(this);
                // Zero width with weight 1 gives the five columns equal shares of the row width.
                column1Node.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                column1Node.setTextIsSelectable(false);
                column1Node.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                column1Node.setText(col1);
                // Crea la seconda colonna
                TextView column2Node = new TextView(this);
                column2Node.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                column2Node.setTextIsSelectable(false);
                column2Node.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                column2Node.setText(cursor.getString(idCol2));
                // Crea la terza colonna
                TextView column3Node = new TextView(this);
                column3Node.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                column3Node.setTextIsSelectable(false);
                column3Node.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                column3Node.setText(cursor.getString(idCol3));
                // Crea la quarta colonna
                TextView column4Node = new TextView(this);
                column4Node.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                column4Node.setTextIsSelectable(false);
                column4Node.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                column4Node.setText(cursor.getString(idCol4));
                // Crea la quinta colonna
                TextView column5Node = new TextView(this);
                column5Node.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                column5Node.setTextIsSelectable(false);
                column5Node.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                column5Node.setText(cursor.getString(idCol5));
                // Aggiunge le colonne
                historyRowNode.addView(column1Node);
                historyRowNode.addView(column2Node);
                historyRowNode.addView(column3Node);
                historyRowNode.addView(column4Node);
                historyRowNode.addView(column5Node);
                // Aggiunge la riga
                historyTable.addView(historyRowNode);
                // Passa alla prossima riga
                cursor.moveToNext();
            }
        } else {
            // Imposta la descrizione articolo
            itemInfoLabel.setText(getResources().getString(R.string.warn_item_desc));
            // Without a history row the description labels show warning texts and the table stays
            // empty.
            new StringBuilder(String.valueOf(TAG)).append(" : articoloDescr not available");
            // Imposta la sotto descrizione articolo
            itemInfo2Label.setText(getResources().getString(R.string.warn_item_subdesc));
            new StringBuilder(String.valueOf(TAG)).append(" : articoloSubDescr not available");
        }
        // Query per popolare i tab promozioni
        promoTabList = null;
        // Imposta i parametri del layout
        LinearLayout.LayoutParams divlp =
                new LinearLayout.LayoutParams((int) (1 * scale + 0.5f), LinearLayout.LayoutParams.MATCH_PARENT);
        // Imposta i margini
        divlp.setMargins(0, (int) (3 * scale + 0.5f), 0, (int) (3 * scale + 0.5f));
        // Crea la vista riga separatore dedicata
        final View divider = new View(getApplicationContext());
        // One divider goes before the first tab and another after each tab.
        divider.setBackgroundResource(R.color.puddy_tab);
        // Aggiunge la riga separatore
        promotionsLayout.addView(divider, divlp);
        // Passa la query
        if (cursor != null) {
            // The history cursor is closed before the field takes the promotions cursor.
            cursor.close();
        }
        cursor = database.runQuery(15, args);
        // Controlla se la query ha restituito qualcosa
        if (cursor != null && cursor.getCount() > 0) {
            // Row counter; becomes the PromoTabInfo index and the tab's view id.
            int ndx = 0;
            // Crea la lista promo
            promoTabList = new ArrayList<>();
            // The per-item state is reset only when promotion rows exist; an item without rows
            // keeps the previous values of these fields.
            quantityList = null;
            returnList = null;
            discountValues = null;
            promoSogliaList = null;
            promoSogliaListAlt = null;
            discountLocked = false;
            discountDialogShown = false;
            notesEdited = false;
            overstock = false;
            // "-1" marks quantity, gift and returns as not entered; the checks tell it apart from
            // any typed value, "0" included.
            quantityEntered = "-1";
            giftQuantity = "-1";
            returnsTotal = "-1";
            deliveryDate = null;
            docUpdatable = 0;
            // Posiziona il cursore sul primo record
            cursor.moveToFirst();
            // Legge risultati query promozioni
            while (!cursor.isAfterLast()) {
                // Item-level columns are read from the first row only; later rows add only tab
                // data.
                if (ndx == 0) {
                    // Legge opzioni documento promozioni
                    docUpdatable = cursor.getInt(cursor.getColumnIndex("isupdatable"));
                    new StringBuilder(String.valueOf(TAG)).append(" : isDocUpdatable = ").append(docUpdatable);
                    fornitoreId = cursor.getString(cursor.getColumnIndex("fornitore_id"));
                    new StringBuilder(String.valueOf(TAG)).append(" : fornitoreId = ").append(fornitoreId);
                    promoIdOld = cursor.getString(cursor.getColumnIndex("promo_id"));
                    new StringBuilder(String.valueOf(TAG)).append(" : promoId_old = ").append(promoIdOld);
                    // Legge qnt , prz, itemDescr, formula, giac
                    contrattuale = cursor.getString(cursor.getColumnIndex("contrattuale"));
                    new StringBuilder(String.valueOf(TAG)).append(" : contrattuale = ").append(contrattuale);
                    quantityItem = cursor.getString(cursor.getColumnIndex("qnt"));
                    new StringBuilder(String.valueOf(TAG)).append(" : quantity_item = ").append(quantityItem);
                    priceDb = cursor.getString(cursor.getColumnIndex("prz"));
                    new StringBuilder(String.valueOf(TAG)).append(" : priceDb = ").append(priceDb);
                    returnQuantity = cursor.getString(cursor.getColumnIndex("reso"));
                    new StringBuilder(String.valueOf(TAG)).append(" : return = ").append(returnQuantity);
                    umisu = cursor.getString(cursor.getColumnIndex("umisu"));
                    new StringBuilder(String.valueOf(TAG)).append(" : umisu = ").append(umisu);
                    umisu2 = cursor.getString(cursor.getColumnIndex("umisu2"));
                    new StringBuilder(String.valueOf(TAG)).append(" : umisu2 = ").append(umisu2);
                    iva = cursor.getString(cursor.getColumnIndex("iva"));
                    new StringBuilder(String.valueOf(TAG)).append(" : iva = ").append(iva);
                    colli = cursor.getString(cursor.getColumnIndex("colli"));
                    new StringBuilder(String.valueOf(TAG)).append(" : colli = ").append(colli);
                    // Recupera stock articolo disponibile
                    stock = cursor.getString(cursor.getColumnIndex("giac"));
                    new StringBuilder(String.valueOf(TAG)).append(" : stock = ").append(stock);
                    pzxct = cursor.getString(cursor.getColumnIndex("pzxct"));
                    new StringBuilder(String.valueOf(TAG)).append(" : pzxct = ").append(pzxct);
                    pesou = cursor.getString(cursor.getColumnIndex("pesou"));
                    new StringBuilder(String.valueOf(TAG)).append(" : pzxct = ").append(pesou);
                    umxpz = cursor.getString(cursor.getColumnIndex("umxpz"));
                    new StringBuilder(String.valueOf(TAG)).append(" : umxpz = ").append(umxpz);
                    formula = cursor.getString(cursor.getColumnIndex("formula"));
                    new StringBuilder(String.valueOf(TAG)).append(" : formula = ").append(formula);
                    // promocont_id column
                    promoContId = cursor.getString(cursor.getColumnIndex("promocont_id"));
                    new StringBuilder(String.valueOf(TAG)).append(" : promoContId = ").append(promoContId);
                    // promocont_tipo column
                    promoContTipo = cursor.getString(cursor.getColumnIndex("promocont_tipo"));
                    new StringBuilder(String.valueOf(TAG)).append(" : promoContTipo = ").append(promoContTipo);
                    // promocont_sconto column
                    promoContDiscount1 = cursor.getString(cursor.getColumnIndex("promocont_sconto"));
                    new StringBuilder(String.valueOf(TAG)).append(" : promoContSconto = ").append(promoContDiscount1);
                    // promocont_sconto2 column
                    promoContDiscount2 = cursor.getString(cursor.getColumnIndex("promocont_sconto2"));
                    new StringBuilder(String.valueOf(TAG)).append(" : promoContSconto1 = ").append(promoContDiscount2);
                    // promocont_sconto3 column
                    promoContDiscount3 = cursor.getString(cursor.getColumnIndex("promocont_sconto3"));
                    new StringBuilder(String.valueOf(TAG)).append(" : promoContSconto2 = ").append(promoContDiscount3);
                    // promocont_sconto4 column
                    promoContDiscount4 = cursor.getString(cursor.getColumnIndex("promocont_sconto4"));
                    new StringBuilder(String.valueOf(TAG)).append(" : promoContSconto3 = ").append(promoContDiscount4);
                    // promocont_soglie column
                    promoContSoglie = cursor.getString(cursor.getColumnIndex("promocont_soglie"));
                    // With contract type "2", promocont_soglie holds JSON threshold bands; they
                    // are parsed once here into promoSogliaListAlt for calculateDiscountFactor,
                    // and for other types the list stays null as reset above.
                    new StringBuilder(String.valueOf(TAG)).append(" : promoContSoglie = ").append(promoContSoglie);
                    // Controlla promoContTipo
                    if (promoContTipo != null && promoContTipo.equalsIgnoreCase("2")) {
                        // Decodifica lista Json in oggetto
                        promoSogliaListAlt = new Gson().fromJson(promoContSoglie, new TypeToken<List<PromoSogliaItemBean>>() {
                        }.getType());
                    }
                    // Recupera campo oma1
                    oma1 = cursor.getString(cursor.getColumnIndex("oma1"));
                    new StringBuilder(String.valueOf(TAG)).append(" : oma1 = ").append(oma1);
                    // Recupera campo oma2
                    oma2 = cursor.getString(cursor.getColumnIndex("oma2"));
                    new StringBuilder(String.valueOf(TAG)).append(" : oma2 = ").append(oma2);
                    // Recupera campo oma3
                    oma3 = cursor.getString(cursor.getColumnIndex("oma3"));
                    new StringBuilder(String.valueOf(TAG)).append(" : oma3 = ").append(oma3);
                    // Gift 4 amount and description; unlike gifts 1 to 3 there is no enabled flag
                    // for it.
                    oma4 = cursor.getString(cursor.getColumnIndex("oma4"));
                    oma4Info = cursor.getString(cursor.getColumnIndex("oma4info"));
                    // Recupera campo oma1info
                    oma1Info = cursor.getString(cursor.getColumnIndex("oma1info"));
                    new StringBuilder(String.valueOf(TAG)).append(" : oma1info = ").append(oma1Info);
                    // Recupera campo oma2info
                    oma2Info = cursor.getString(cursor.getColumnIndex("oma2info"));
                    new StringBuilder(String.valueOf(TAG)).append(" : oma2info = ").append(oma2Info);
                    // Recupera campo oma3info
                    oma3Info = cursor.getString(cursor.getColumnIndex("oma3info"));
                    new StringBuilder(String.valueOf(TAG)).append(" : oma3info = ").append(oma3Info);
                    // Recupera i campi omaggio attivo
                    oma1Enabled = cursor.getInt(cursor.getColumnIndex("oma1enabled"));
                    new StringBuilder(String.valueOf(TAG)).append(" : oma1Enabled = ").append(oma1Enabled);
                    oma2Enabled = cursor.getInt(cursor.getColumnIndex("oma2enabled"));
                    new StringBuilder(String.valueOf(TAG)).append(" : oma2Enabled = ").append(oma2Enabled);
                    oma3Enabled = cursor.getInt(cursor.getColumnIndex("oma3enabled"));
                    new StringBuilder(String.valueOf(TAG)).append(" : oma3Enabled = ").append(oma3Enabled);
                    // Stored gift total; shown as the gift hint and used when no gift was entered.
                    gift = cursor.getString(cursor.getColumnIndex("omaggio"));
                    new StringBuilder(String.valueOf(TAG)).append(" : gift = ").append(gift);
                    deliveryFlag = cursor.getString(cursor.getColumnIndex("gconsegna"));
                    new StringBuilder(String.valueOf(TAG)).append(" : gConsegna = ").append(deliveryFlag);
                    lottoInFlag = cursor.getString(cursor.getColumnIndex("glottoin"));
                    new StringBuilder(String.valueOf(TAG)).append(" : gLottoIn = ").append(lottoInFlag);
                    lottoOutFlag = cursor.getString(cursor.getColumnIndex("glottoout"));
                    new StringBuilder(String.valueOf(TAG)).append(" : gLottoOut = ").append(lottoOutFlag);
                    docValued = cursor.getString(cursor.getColumnIndex("docvalorizzato"));
                    new StringBuilder(String.valueOf(TAG)).append(" : docValorizzato = ").append(docValued);
                    showPrices = cursor.getString(cursor.getColumnIndex("viewprezzi"));
                    new StringBuilder(String.valueOf(TAG)).append(" : viewPrezzi = ").append(showPrices);
                    multiples = cursor.getString(cursor.getColumnIndex("multipli"));
                    new StringBuilder(String.valueOf(TAG)).append(" : multipli = ").append(multiples);
                    constraintId = cursor.getString(cursor.getColumnIndex("vincolo_id"));
                    new StringBuilder(String.valueOf(TAG)).append(" : vincoloid = ").append(constraintId);
                    constraintDescr = cursor.getString(cursor.getColumnIndex("vincolo_descr"));
                    new StringBuilder(String.valueOf(TAG)).append(" : vincolodescr = ").append(constraintDescr);
                    deliveryDate = cursor.getString(cursor.getColumnIndex("dataconsegna"));
                    new StringBuilder(String.valueOf(TAG)).append(" : dataConsegna = ").append(deliveryDate);
                    // Prepara widget data consegna
                    if (deliveryFlag != null && !deliveryFlag.equalsIgnoreCase("0")) {
                        // With delivery handling on, the label is styled as an input and opens the
                        // picker; a stored date appears as hint in DAY_MONTH form, and an
                        // unparseable one leaves deliveryDate as "".
                        consDataLabel.setBackgroundResource(R.drawable.item_text_view_classic);
                        // Register OnClickListener event listener
                        consDataLabel.setOnClickListener(dataLotClickListener);
                        if (deliveryDate != null && !deliveryDate.isEmpty()) {
                            try {
                                consDataLabel.setHint(DateFormats.DAY_MONTH.format(DateFormats.COMPACT_DATE.parse(deliveryDate)));
                            } catch (ParseException e) {
                                Log.getStackTraceString(e);
                                deliveryDate = "";
                            }
                        } else {
                            consDataLabel.setHint("");
                        }
                    } else {
                        // Otherwise the label is plain, with no hint and no click listener.
                        consDataLabel.setBackgroundResource(R.drawable.item_text_view);
                        consDataLabel.setHint("");
                        consDataLabel.setOnClickListener(null);
                    }
                    docTipoIn = cursor.getString(cursor.getColumnIndex("doctipoin"));
                    new StringBuilder(String.valueOf(TAG)).append(" : docTipoIn = ").append(docTipoIn);
                    // Controlla se disabilitare campo reso
                    if (docTipoIn.equalsIgnoreCase("-1")) {
                        // docTipoIn "-1" means no incoming document type, so the return field is
                        // disabled.
                        returnEdit.setEnabled(false);
                    } else {
                        returnEdit.setEnabled(true);
                    }
                    sezionaleIn = cursor.getString(cursor.getColumnIndex("sezionalein"));
                    new StringBuilder(String.valueOf(TAG)).append(" : sezionaleIn = ").append(sezionaleIn);
                    causaleIn = cursor.getString(cursor.getColumnIndex("causalein"));
                    new StringBuilder(String.valueOf(TAG)).append(" : causaleIn = ").append(causaleIn);
                    movTipoIn = cursor.getString(cursor.getColumnIndex("movtipoin"));
                    new StringBuilder(String.valueOf(TAG)).append(" : movtipoIn = ").append(movTipoIn);
                    movCassaIn = cursor.getString(cursor.getColumnIndex("movcassain"));
                    new StringBuilder(String.valueOf(TAG)).append(" : movcassaIn = ").append(movCassaIn);
                    movMagaIn = cursor.getString(cursor.getColumnIndex("movmagain"));
                    new StringBuilder(String.valueOf(TAG)).append(" : movmagaIn = ").append(movMagaIn);
                    docTipoOut = cursor.getString(cursor.getColumnIndex("doctipoout"));
                    new StringBuilder(String.valueOf(TAG)).append(" : docTipoOut = ").append(docTipoOut);
                    sezionaleOut = cursor.getString(cursor.getColumnIndex("sezionaleout"));
                    new StringBuilder(String.valueOf(TAG)).append(" : docTipoOut = ").append(sezionaleOut);
                    causaleOut = cursor.getString(cursor.getColumnIndex("causaleout"));
                    new StringBuilder(String.valueOf(TAG)).append(" : causaleOut = ").append(causaleOut);
                    movTipoOut = cursor.getString(cursor.getColumnIndex("movtipoout"));
                    new StringBuilder(String.valueOf(TAG)).append(" : movtipoOut = ").append(movTipoOut);
                    movCassaOut = cursor.getString(cursor.getColumnIndex("movcassaout"));
                    new StringBuilder(String.valueOf(TAG)).append(" : movcassaOut = ").append(movCassaOut);
                    movMagaOut = cursor.getString(cursor.getColumnIndex("movmagaout"));
                    new StringBuilder(String.valueOf(TAG)).append(" : movmagaOut = ").append(movMagaOut);
                    lottoTransit = cursor.getString(cursor.getColumnIndex("lottotransit"));
                    new StringBuilder(String.valueOf(TAG)).append(" : lottoTransit = ").append(lottoTransit);
                    lottoTransitDasca = cursor.getString(cursor.getColumnIndex("lottotransit_dasca"));
                    new StringBuilder(String.valueOf(TAG)).append(" : lottoTransitDasca = ").append(lottoTransitDasca);
                    lottoTransitDescr = cursor.getString(cursor.getColumnIndex("lottotransit_descr"));
                    new StringBuilder(String.valueOf(TAG)).append(" : lottoTransitDescr = ").append(lottoTransitDescr);
                    lottoDescr = cursor.getString(cursor.getColumnIndex("lottodescr"));
                    new StringBuilder(String.valueOf(TAG)).append(" : lottoDescr = ").append(lottoDescr);
                    lottoDasca = cursor.getString(cursor.getColumnIndex("lottodasca"));
                    new StringBuilder(String.valueOf(TAG)).append(" : lottoDasca = ").append(lottoDasca);
                    // Parsed as an integer in several places, so the column must hold a number.
                    lottoCount = cursor.getString(cursor.getColumnIndex("lottocount"));
                    new StringBuilder(String.valueOf(TAG)).append(" : lottoCount = ").append(lottoCount);
                    lotto = cursor.getString(cursor.getColumnIndex("lotto"));
                    new StringBuilder(String.valueOf(TAG)).append(" : lottoDescr = ").append(lotto);
                    docModPagamId = cursor.getString(cursor.getColumnIndex("modpagam_id"));
                    new StringBuilder(String.valueOf(TAG)).append(" : docModPagamId = ").append(docModPagamId);
                    docInfoPagam = cursor.getString(cursor.getColumnIndex("infopagam"));
                    new StringBuilder(String.valueOf(TAG)).append(" : docInfoPagam = ").append(docInfoPagam);
                    // Stored totals; shown only when prices are visible, and replaced once a tab
                    // is selected.
                    total = cursor.getString(cursor.getColumnIndex("tot"));
                    new StringBuilder(String.valueOf(TAG)).append(" : totale = ").append(total);
                    totalIc = cursor.getString(cursor.getColumnIndex("totic"));
                    new StringBuilder(String.valueOf(TAG)).append(" : totaleIc = ").append(totalIc);
                    padreId = cursor.getString(cursor.getColumnIndex("padre_id"));
                    new StringBuilder(String.valueOf(TAG)).append(" : articoloPadreId = ").append(padreId);
                    padreFormula = cursor.getString(cursor.getColumnIndex("padre_formula"));
                    new StringBuilder(String.valueOf(TAG)).append(" : articoloPadreFormula = ").append(padreFormula);
                    note1 = cursor.getString(cursor.getColumnIndex("note1"));
                    new StringBuilder(String.valueOf(TAG)).append(" : articoloNote1 = ").append(note1);
                    note2 = cursor.getString(cursor.getColumnIndex("note2"));
                    new StringBuilder(String.valueOf(TAG)).append(" : articoloNote2 = ").append(note2);
                    // Prepara widget articolo quantita
                    if (pesou != null && !pesou.isEmpty() && !pesou.equalsIgnoreCase("0")) {
                        // With a unit weight, the quantity caption combines unit and weight
                        // through the ddt_qnt_label format.
                        String ddtQntLabel = String.format(getResources().getString(R.string.ddt_qnt_label), umisu, pesou);
                        umisuLabel.setText(ddtQntLabel);
                    } else {
                        umisuLabel.setText(umisu);
                    }
                    // Stored values go into the hints, so the text holds only what the user types
                    // and an empty field falls back to the stored value.
                    quantityEdit.setHint(quantityItem);
                    returnEdit.setHint(returnQuantity);
                    stockLabel.setText(stock);
                    totalColliLabel.setText(colli);
                    if (!showPrices.equalsIgnoreCase("0")) {
                        totalItemLabel.setText(total);
                        totalIvaLabel.setText(totalIc);
                    }
                    // Prepara widget articolo umisu2
                    String umisu2Final = String.format(getResources()
                            .getString(R.string.umisu2_label), umisu2);
                    umisu2Label.setText(umisu2Final);
                    new StringBuilder(String.valueOf(TAG)).append(" : umisu2 = ").append(umisu2);
                    // The carton header shows pieces per carton when carton handling is on and
                    // pzxct is not "0"; otherwise the generic total label.
                    if (!gestPzxct.isEmpty() && gestPzxct.equalsIgnoreCase("1")) {
                        if (!pzxct.equalsIgnoreCase("0")) {
                            String ddtPzxctLabel = String.format(getResources().getString(R.string.ddt_pzxct_label), pzxct);
                            totalColliHeaderLabel.setText(ddtPzxctLabel);
                        } else {
                            totalColliHeaderLabel.setText(getResources().getString(R.string.colli_total_label));
                        }
                    } else {
                        totalColliHeaderLabel.setText(getResources().getString(R.string.colli_total_label));
                    }
                    // Prepara widget giacenza con colore diverso per valori positivi/negativi
                    if (new BigDecimal(stock).compareTo(BigDecimal.ZERO) > 0) {
                        // Positive stock is shown green, zero or negative red.
                        stockLabel.setTextColor(getResources().getColor(R.color.puddy_green));
                    } else {
                        stockLabel.setTextColor(getResources().getColor(R.color.puddy_red));
                    }
                    // Prepara widget iva
                    final String finalIva = String.format(getResources().getString(R.string.total_iva_label), iva + "%");
                    // iva gets a percent sign, so "22" shows as "22%" inside the label format.
                    ivaLabel.setText(finalIva);
                    new StringBuilder(String.valueOf(TAG)).append(" : total iva = ").append(finalIva);
                    // Controlla se impostare icona contrattuale
                    if (contrattuale.equalsIgnoreCase("0")) {
                        contrattualeIcon.setVisibility(View.GONE);
                    } else {
                        contrattualeIcon.setVisibility(View.VISIBLE);
                    }
                }
                // promoStar field
                String promoStar = cursor.getString(cursor.getColumnIndex("promo_star"));
                // The per-tab columns below are read on every row.
                new StringBuilder(String.valueOf(TAG)).append(" : promoStar = ").append(promoStar);
                // promoSummary field
                String promoSummary = cursor.getString(cursor.getColumnIndex("promo_summary"));
                new StringBuilder(String.valueOf(TAG)).append(" : promoSummary = ").append(promoSummary);
                // promoTab field
                String promoTab = cursor.getString(cursor.getColumnIndex("promo_tab"));
                new StringBuilder(String.valueOf(TAG)).append(" : promoTab = ").append(promoTab);
                // sconto field
                String discount1 = cursor.getString(cursor.getColumnIndex("sconto"));
                new StringBuilder(String.valueOf(TAG)).append(" : discount = ").append(discount1);
                // sconto2 field
                String sconto1 = cursor.getString(cursor.getColumnIndex("sconto2"));
                new StringBuilder(String.valueOf(TAG)).append(" : discount1 = ").append(sconto1);
                // sconto3 field
                String sconto2 = cursor.getString(cursor.getColumnIndex("sconto3"));
                new StringBuilder(String.valueOf(TAG)).append(" : discount2 = ").append(sconto2);
                // sconto4 field
                String sconto3 = cursor.getString(cursor.getColumnIndex("sconto4"));
                new StringBuilder(String.valueOf(TAG)).append(" : discount3 = ").append(sconto3);
                // promoId field
                String promoId = cursor.getString(cursor.getColumnIndex("promo_id"));
                new StringBuilder(String.valueOf(TAG)).append(" : promoId = ").append(promoId);
                // promoDescr field
                String promoDescr = cursor.getString(cursor.getColumnIndex("promo_descr"));
                new StringBuilder(String.valueOf(TAG)).append(" : promoDescr = ").append(promoDescr);
                // promoTipo field
                String promoTipo = cursor.getString(cursor.getColumnIndex("promo_tipo"));
                new StringBuilder(String.valueOf(TAG)).append(" : promoTipo = ").append(cursor.getString(cursor.getColumnIndex("promo_tipo")));
                // promoModOp field
                String promoModOp = cursor.getString(cursor.getColumnIndex("promo_modop"));
                new StringBuilder(String.valueOf(TAG)).append(" : promoModOp = ").append(promoModOp);
                // promoPrezzo field
                String promoPrezzo = cursor.getString(cursor.getColumnIndex("promo_prezzo"));
                new StringBuilder(String.valueOf(TAG)).append(" : promoPrezzo = ").append(promoPrezzo);
                // promoSoglie field
                String promoSoglie = cursor.getString(cursor.getColumnIndex("promo_soglie"));
                new StringBuilder(String.valueOf(TAG)).append(" : promoSoglie = ").append(promoSoglie);
                // promoQntN field
                String promoQntN = cursor.getString(cursor.getColumnIndex("promo_qntn"));
                new StringBuilder(String.valueOf(TAG)).append(" : promoQntN = ").append(promoQntN);
                // promoQntM field
                String promoQntM = cursor.getString(cursor.getColumnIndex("promo_qntm"));
                new StringBuilder(String.valueOf(TAG)).append(" : promoQntM = ").append(promoQntM);
                // Recupera il flag di rifatturazione
                String rifatturaz = cursor.getString(cursor.getColumnIndex("rifatturaz"));
                new StringBuilder(String.valueOf(TAG)).append(" : rifatturaz = ").append(rifatturaz);
                // Recupera campo intercode
                interCode = cursor.getString(cursor.getColumnIndex("intercode"));
                // interCode is overwritten on every row, so the last row's value is the one
                // written into saved lines.
                new StringBuilder(String.valueOf(TAG)).append(" : intercode = ").append(interCode);
                // Recupera rifatturazDescr field
                final String rifatturazDescr = cursor.getString(cursor.getColumnIndex("rifatturazdescr"));
                new StringBuilder(String.valueOf(TAG)).append(" : rifatturazdescr = ").append(rifatturazDescr);
                // Recupera fullDescr field
                final String fullDescr = cursor.getString(cursor.getColumnIndex("fulldescr"));
                new StringBuilder(String.valueOf(TAG)).append(" : fulldescr = ").append(fullDescr);
                // Controllo della rifatturazione
                if (rifatturaz.equalsIgnoreCase("0")) {
                    // Remove the rifat icon
                    itemInfoLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    // The refund flag is evaluated per row, so the last row decides whether the
                    // item label shows the refund icon.
                    itemInfoLabel.setClickable(false);
                } else {
                    // Set the rifat icon
                    itemInfoLabel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.item_rifat), null, null, null);
                    itemInfoLabel.setClickable(true);
                    // Register OnClickListener event listener
                    itemInfoLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            new StringBuilder(String.valueOf(TAG)).append(" : itemInfoLabel onClick() method");
                            // Crea il bundle da passare al fragment
                            Bundle args = new Bundle();
                            // Crea il fragment dialog
                            RifatDialogFragment newFragment = new RifatDialogFragment();
                            // The full description is HTML, shown in RifatDialogFragment's
                            // WebView.
                            args.putString("fulldescr", fullDescr);
                            newFragment.setArguments(args);
                            newFragment.show(getFragmentManager(), "fragment_dialog_rifat");
                        }
                    });
                }
                // tipoRel field
                tipoRel = cursor.getString(cursor.getColumnIndex("tiporel"));
                // Also overwritten per row, so the last row's value wins.
                new StringBuilder(String.valueOf(TAG)).append(" : tipoRel = ").append(tipoRel);
                // Aggiunge il tab
                promoTabList.add(new PromoTabInfo(ndx, promoId, promoStar, promoSummary, promoDescr, promoTab, promoTipo, promoModOp, promoPrezzo, promoSoglie, promoQntN, promoQntM,
                        discount1, "-1", sconto1, sconto2, sconto3));
                // Crea la vista del tab promo
                final View tab = layoutInflater.inflate(R.layout.tab_promotion_item, promotionsLayout, false);
                // The tab is inflated without attaching and added below, after its id is set.
                final TextView promoTabLabel = (TextView) tab.findViewById(R.id.title_item_promo_info_label);
                final View tabChildNode = tab.findViewById(R.id.item_promo_row);
                // Details stay hidden until selectPromoTab shows them for the selected tab.
                tabChildNode.setVisibility(View.INVISIBLE);
                // A single promotion needs no switching, so its tab does not take clicks.
                if (cursor.getCount() > 1) {
                    tab.setOnClickListener(promoTabClickListener);
                } else {
                    tab.setClickable(false);
                }
                // Star codes "1", "2" and "3" map to yellow, red and green icons; other codes show
                // no icon.
                if (promoStar.equals("1")) {
                    // Imposta le risorse con l'icona
                    promoTabLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                            .getDrawable(R.drawable.yellow_star_promo), null);
                } else if (promoStar.equals("2")) {
                    // Imposta le risorse con l'icona
                    promoTabLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                            .getDrawable(R.drawable.red_star_promo), null);
                } else if (promoStar.equals("3")) {
                    // Imposta le risorse con l'icona
                    promoTabLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                            .getDrawable(R.drawable.green_star_promo), null);
                }
                promoTabLabel.setText(promoTab);
                // Imposta l'id del tab
                tab.setId(ndx);
                // The id set above must equal ndx: selectPromoTab finds the tab with
                // findViewById(ndx), and the click listener reads it back as the index.
                promotionsLayout.addView(tab);
                // Crea la vista riga separatore dedicata
                final View divider2 = new View(getApplicationContext());
                divider2.setBackgroundResource(R.color.puddy_tab);
                // Aggiunge la riga separatore
                promotionsLayout.addView(divider2, divlp);
                ndx++;
                // Move to next record
                cursor.moveToNext();
            }
        } else {
            // Without promotion rows a single placeholder tab with id 0 is shown and promoTabList
            // stays null, so the callers skip selectPromoTab.
            promoInfoLabel.setVisibility(View.INVISIBLE);
            // Crea la vista del tab promo
            final View tab = layoutInflater.inflate(R.layout.tab_promotion_item, promotionsLayout, false);
            final TextView promoTabLabel = (TextView) tab.findViewById(R.id.title_item_promo_info_label);
            promoTabLabel.setText(R.string.no_promotions_label);
            promoTabLabel.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setId(0);
            promotionsLayout.addView(tab);
            // Crea la vista riga separatore dedicata
            final View divider2 = new View(getApplicationContext());
            divider2.setBackgroundResource(R.color.puddy_tab);
            // Aggiunge la riga separatore
            promotionsLayout.addView(divider2, divlp);
        }
        // The first tab is the selected one after each load, matching the selectPromoTab(0) that
        // onStart and loadItem run next.
        promoTabIndex = 0;
        cursor.close();
    }

    /**
     * Applies tab ndx: marks it selected, sets the price, discount hint and lock, discount
     * editing, threshold list and promo info, then recomputes totals. promoTabList must hold index
     * ndx, and promoTabIndex must already equal ndx because the threshold list is read through it.
     */
    private void selectPromoTab(final int ndx) {
        if (promotionsLayout != null) {
            final View tabNode = promotionsLayout.findViewById(ndx);
            // The selected tab stops taking clicks until the tab listener makes it clickable
            // again.
            tabNode.setClickable(false);
            View tabChildNode = tabNode.findViewById(R.id.item_promo_row);
            tabChildNode.setVisibility(View.VISIBLE);
            TextView label = (TextView) tabNode
                    .findViewById(R.id.title_item_promo_info_label);
            label.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // Imposta i prezzi elementi
        giftEdit.setHint(gift);
        // Promo types "1" and "4" with a price use the promo price; other tabs use the database
        // price. The price field shows priceDb in both cases.
        if (promoTabList.get(ndx).promoTipo != null && (promoTabList.get(ndx).promoTipo.equalsIgnoreCase("1") || promoTabList.get(ndx).promoTipo.equalsIgnoreCase("4")) && promoTabList.get(ndx).promoPrezzo != null) {
            priceCurrent = promoTabList.get(ndx).promoPrezzo;
        } else {
            priceCurrent = priceDb;
        }
        if (!showPrices.equalsIgnoreCase("0")) {
            quantityPriceEdit.setText(priceDb);
        }
        // Imposta l'hint dello sconto, composto se ci sono sconti multipli
        if (promoTabList.get(ndx).discount1.equalsIgnoreCase("0") && promoTabList.get(ndx)
                .discount2.equalsIgnoreCase("0") && promoTabList.get(ndx).discount3.equalsIgnoreCase("0")) {
            // A tab whose discounts 1 to 3 are all "0" shows its first discount as the hint.
            discountEdit.setHint(promoTabList.get(ndx).discount);
        } else {
            // Otherwise the hint is the combined percentage (1 - factor) * 100. Example: discounts
            // 10 and 5 with zero contract discounts give 0.90 * 0.95 = 0.855, shown as "14.50".
            discountEdit.setHint(BigDecimal.ONE.add(calculateDiscountFactor(promoTabList.get(ndx).discount, promoTabList.get(ndx).discount1, promoTabList.get(ndx).discount2, promoTabList.get(ndx).discount3).negate()).multiply(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP).toPlainString());
        }
        // Blocca la modifica diretta dello sconto se ci sono sconti multipli per la promozione
        if (promoTabList.get(ndx).discount1.equalsIgnoreCase("0") && promoTabList.get(ndx)
                .discount2.equalsIgnoreCase("0") && promoTabList.get(ndx).discount3.equalsIgnoreCase("0")) {
            // Single discount: the field accepts typing again, and another tab's cascade is dropped.
            discountLocked = false;
            // Single-discount tab: discountValues null makes the savers use the typed or tab
            // discount with zeros in the other three slots.
            discountValues = null;
            // Abilita discount hint
            discountEdit.setFocusable(true);
            discountEdit.setFocusableInTouchMode(true);
        } else {
            // Several discounts: the field is locked and the four values become discountValues, so
            // a tap opens the dialog prefilled with them.
            discountLocked = true;
            // Disabilita discount hint
            discountEdit.setFocusable(false);
            discountEdit.setFocusableInTouchMode(false);
            // Imposta gli sconti correnti della promozione
            discountValues = new String[]{promoTabList.get(ndx).discount, promoTabList.get(ndx).discount1, promoTabList.get(ndx).discount2, promoTabList.get(ndx).discount3};
        }
        // Controlla promotions field
        if (promoTabList.get(ndx).promoTipo != null && promoTabList.get(ndx).promoTipo.equalsIgnoreCase("1") && (promoTabList.get(ndx).getPromoModOp().equalsIgnoreCase("3") || promoTabList.get(ndx).getPromoModOp().equalsIgnoreCase("4"))) {
            // Promo type "1" with mode "3" or "4" enables discount entry regardless of the option.
            discountEdit.setEnabled(true);
            discountEdit.setBackgroundResource(R.drawable.edit_text);
        } else {
            // Legge l'opzione di abilitazione sconto
            String discountStatus = options_store.getOption("V1004_SCONTO_ENABLED");
            // The option is read each time a tab is selected and must be set; "1" enables the
            // field.
            if (discountStatus.equalsIgnoreCase("1")) {
                discountEdit.setEnabled(true);
                discountEdit.setBackgroundResource(R.drawable.edit_text);
            } else {
                discountEdit.setEnabled(false);
                discountEdit.setBackgroundResource(R.drawable.item_text_view);
            }
        }
        // Controlla promoTipo
        if (promoTabList.get(ndx).promoTipo != null && promoTabList.get(ndx).promoTipo.equalsIgnoreCase("2")) {
            // Decodifica lista Json in oggetto
            promoSogliaList = new Gson().fromJson(promoTabList.get(promoTabIndex).promoSoglie,
                    new TypeToken<List<PromoSogliaItemBean>>() {
                    }.getType());
        }
        new StringBuilder(String.valueOf(TAG)).append(" : discount = ").append(promoTabList.get(ndx).discount);
        new StringBuilder(String.valueOf(TAG)).append(" : discount_new = ").append(promoTabList.get(ndx).discount_new);
        final String promoStar = promoTabList.get(ndx).promoStar;
        promoInfoLabel.setVisibility(View.VISIBLE);
        promoInfoLabel.setText(promoTabList.get(ndx).promoSummary);
        // Star "0" hides the icon and removes the info click; other codes show the star and let a
        // tap on the info row open PromoDialogFragment, which reports back through checkQuantity.
        if (promoStar.equalsIgnoreCase("0")) {
            promoIcon.setVisibility(View.GONE);
            promoInfoIcon.setVisibility(View.INVISIBLE);
            promoInfoLayout.setOnClickListener(null);
        } else {
            promoIcon.setVisibility(View.VISIBLE);
            promoInfoIcon.setVisibility(View.VISIBLE);
            if (promoStar.equalsIgnoreCase("1")) {
                promoIcon.setBackgroundResource(R.drawable.yellow_star_promo);
            } else if (promoStar.equalsIgnoreCase("2")) {
                promoIcon.setBackgroundResource(R.drawable.red_star_promo);
            } else if (promoStar.equalsIgnoreCase("3")) {
                promoIcon.setBackgroundResource(R.drawable.green_star_promo);
            }
            promoInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Crea il bundle da passare al fragment
                    Bundle args = new Bundle();
                    // Crea il fragment dialog
                    PromoDialogFragment newFragment = new PromoDialogFragment();
                    args.putString("cliente_id", clienteId);
                    args.putString("destinazione_id", destinazioneId);
                    args.putParcelableArrayList("info_items", itemList);
                    args.putString("promo_id", promoTabList.get(ndx).promoId);
                    args.putString("promo_tipo", promoTabList.get(ndx).promoTipo);
                    args.putString("promo_descr", promoTabList.get(ndx).promoDescr);
                    args.putString("multipli", multiples);
                    // The current overstock confirmation is passed so the promo dialog can take it
                    // into account.
                    args.putBoolean("V1004_OVERSTOCK", overstock);
                    newFragment.setArguments(args);
                    newFragment.show(getFragmentManager(), "fragment_dialog_promo");
                }
            });
        }
        // Totals for the tab use the current quantity, priceCurrent and the tab's four discounts;
        // calculateTotals may swap in band discounts for type "2".
        Map<String, BigDecimal> results = calculateTotals(DialogUtils.pickValue(quantityEntered, quantityItem), priceCurrent, formula, iva, promoTabList.get(ndx).discount, promoTabList.get(ndx).discount1, promoTabList.get(ndx)
                .discount2, promoTabList.get(ndx).discount3);
        total = results.get("tot").toString();
        totalIc = results.get("totIc").toString();
        if (!showPrices.equalsIgnoreCase("0")) {
            totalItemLabel.setText(total);
            totalIvaLabel.setText(totalIc);
        }
    }

    /**
     * Clears the inputs and labels before a new item. Watchers are detached while the text is
     * cleared, because their recalculation reads lottoCount and promoTabList, which in onCreate
     * are not loaded yet.
     */
    private void resetFields() {
        // Focus is dropped first so no widget keeps editing across items.
        if (this.getCurrentFocus() != null) {
            this.getCurrentFocus().clearFocus();
        }
        promoIcon.setVisibility(View.GONE);
        contrattualeIcon.setVisibility(View.GONE);
        promoInfoLabel.setText("");
        umisuLabel.setText("");
        umisu2Label.setText("");
        totalColliLabel.setText("");
        // Disattiva la rilevazione testo modificato
        quantityEdit.removeTextChangedListener(quantityWatcher);
        discountEdit.removeTextChangedListener(discountWatcher);
        // The price field has no watcher, so it is cleared directly.
        quantityPriceEdit.setText("");
        quantityEdit.getText().clear();
        discountEdit.getText().clear();
        giftEdit.getText().clear();
        returnEdit.getText().clear();
        // Points the custom keyboard at the quantity field, which also receives focus.
        focusInput(quantityEdit);
        quantityEdit.requestFocus();
        // Setting a focus listener replaces the previous one, so repeated resets do not pile them
        // up.
        quantityEdit.setOnFocusChangeListener(focusListener);
        discountEdit.setOnFocusChangeListener(focusListener);
        focusInput(quantityEdit);
        // Riattiva la rilevazione testo modificato
        quantityEdit.addTextChangedListener(quantityWatcher);
        // Watchers are reattached only after the fields are empty.
        discountEdit.addTextChangedListener(discountWatcher);
        // Neutral defaults until updateUi fills stock, VAT and totals.
        stockLabel.setText("0");
        consDataLabel.setHint("");
        consDataLabel.setText("");
        ivaLabel.setText("0");
        totalItemLabel.setText("");
        totalIvaLabel.setText("");
    }

    /**
     * Unblocks writing and makes widget the custom keyboard's text target. Static, so the focus
     * listener field can call it through the class name.
     */
    private static void focusInput(EditText widget) {
        CustomKeyboard.setBlockWrite(false);
        CustomKeyboard.setTextFocus(widget);
    }

    /**
     * Public with a View parameter so it can serve as a click handler; the cast requires the view
     * to be an EditText.
     */
    public void onInputTextClick(View v) {
        focusInput((EditText) v);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        new StringBuilder(String.valueOf(TAG)).append(" : onClick() method");
        // Save, previous and next share one sequence: when hasPendingChanges reports input, the
        // quantity must be numeric, stock must cover quantity plus gift unless overstock was
        // confirmed, and the total must be a valid multiple. A failed check shows a warning and
        // returns, so nothing is saved and the item stays. The work is posted to the handler and
        // runs after the click returns.
        switch (v.getId()) {
            case R.id.item_save_button:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasPendingChanges()) {
                            // Controlla che le quantita' abbiano un valore numerico
                            if (!DialogUtils.isNumeric(quantityEdit.getText().toString())) {
                                DialogUtils.showAlert(ItemOrderActivity.this, null, getResources().getString(R.string.numeric_pattern_warn_label));
                                return;
                            }
                            // Controlla che ci sia sufficiente disponibilita' per l'articolo , nel caso avvisa
                            if (!isStockSufficient() && !overstock) {
                                String overstockLabel = String.format(getResources().getString(R.string.stock_quantity_label), stock);
                                overstockWarning(overstockLabel);
                                return;
                            }
                            // Controlla che la quantita' sia multipla ok
                            if (!isMultipleValid()) {
                                String itemMultiples = String.format(getResources().getString(R.string.multiply_quantity_warn_label), multiples);
                                DialogUtils.showAlert(ItemOrderActivity.this, null, itemMultiples);
                                return;
                            }
                            // Salva il documento
                            saveOrder();
                        }
                        // Save moves on like Next once the line is written.
                        goToNextItem();
                    }
                });
                break;
            case R.id.item_previous_button:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasPendingChanges()) {
                            // Controlla che le quantita' abbiano un valore numerico
                            if (!DialogUtils.isNumeric(quantityEdit.getText().toString())) {
                                DialogUtils.showAlert(ItemOrderActivity.this, null, getResources().getString(R.string.numeric_pattern_warn_label));
                                return;
                            }
                            // Controlla che ci sia sufficiente disponibilita' per l'articolo , nel caso avvisa
                            if (!isStockSufficient() && !overstock) {
                                String overstockLabel = String.format(getResources().getString(R.string.stock_quantity_label), stock);
                                overstockWarning(overstockLabel);
                                return;
                            }
                            // Controlla che la quantita' sia multipla ok
                            if (!isMultipleValid()) {
                                String itemMultiples = String.format(getResources().getString(R.string.multiply_quantity_warn_label), multiples);
                                DialogUtils.showAlert(ItemOrderActivity.this, null, itemMultiples);
                                return;
                            }
                            // Salva il documento
                            saveOrder();
                        }
                        // Button states are set from the target index currentItem - 1 before
                        // moving. Example: 5 items at index 4 gives 3, not >= 4, so Next is
                        // enabled; index 1 gives 0, so Previous is disabled and the index set to
                        // 0.
                        if (currentItem - 1 >= itemList.size() - 1) {
                            nextButton.setBackgroundResource(R.drawable.next_item_disabled_button);
                            nextButton.setEnabled(false);
                        } else {
                            nextButton.setBackgroundResource(R.drawable.next_item_button);
                            nextButton.setEnabled(true);
                        }
                        if (currentItem - 1 <= 0) {
                            previousButton.setBackgroundResource(R.drawable.previous_item_disabled_button);
                            previousButton.setEnabled(false);
                            currentItem = 0;
                        } else {
                            previousButton.setBackgroundResource(R.drawable.previous_item_button);
                            previousButton.setEnabled(true);
                            currentItem--;
                        }
                        // loadItem reloads the screen for the new index.
                        loadItem();
                    }
                });
                break;
            case R.id.item_next_button:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasPendingChanges()) {
                            // Controlla che le quantita' abbiano un valore numerico
                            if (!DialogUtils.isNumeric(quantityEdit.getText().toString())) {
                                DialogUtils.showAlert(ItemOrderActivity.this, null, getResources().getString(R.string.numeric_pattern_warn_label));
                                return;
                            }
                            // Controlla che ci sia sufficiente disponibilita' per l'articolo , nel caso avvisa
                            if (!isStockSufficient() && !overstock) {
                                String overstockLabel = String.format(getResources().getString(R.string.stock_quantity_label), stock);
                                overstockWarning(overstockLabel);
                                return;
                            }
                            // Controlla che la quantita' sia multipla ok
                            if (!isMultipleValid()) {
                                String itemMultiples = String.format(getResources().getString(R.string.multiply_quantity_warn_label), multiples);
                                DialogUtils.showAlert(ItemOrderActivity.this, null, itemMultiples);
                                return;
                            }
                            // Salva il documento
                            saveOrder();
                        }
                        // Next moves one item forward, clamped at the last item by goToNextItem.
                        goToNextItem();
                    }
                });
                break;
            case R.id.item_delete_button:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Deleting asks for confirmation; Yes runs query 40 with customer,
                        // destination, item and both document types, then reloads the item so the
                        // screen shows what remains; No does nothing.
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(ItemOrderActivity.this);
                        builder2.setIcon(android.R.drawable.ic_dialog_alert);
                        builder2.setTitle(R.string.warn_title);
                        builder2.setMessage(R.string.delete_order_warn_label);
                        builder2.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new StringBuilder(String.valueOf(TAG)).append(" : deleteOrder() positive onClick()");
                                String[] params = {clienteId, destinazioneId, itemId, docTipoIn, docTipoOut};
                                // Build and run the query
                                database.runQuery(40, params);
                                loadItem();
                            }
                        });
                        builder2.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new StringBuilder(String.valueOf(TAG)).append(" : deleteOrder() negative onClick()");
                            }
                        });
                        builder2.show();
                    }
                });
                break;
            case R.id.items_list_button:
                new StringBuilder(String.valueOf(TAG)).append(" : List button pressed");
                // The list button takes the same path as the Back key.
                goToList();
                break;
            default:
                break;
        }
    }

    private void goToList() {
        new StringBuilder(String.valueOf(TAG)).append(" : goToList() method");
        // Without pending input the activity finishes at once. With input, Yes validates and saves
        // before finishing, and No finishes without saving.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Chiede se salvare l'ordine in corso
                if (hasPendingChanges()) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(ItemOrderActivity.this);
                    builder1.setIcon(android.R.drawable.ic_dialog_alert);
                    builder1.setTitle(R.string.warn_title);
                    builder1.setMessage(R.string.check_quantity_label);
                    builder1.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new StringBuilder(String.valueOf(TAG)).append(" : checkQuantityValue() = onClick() positive");
                            // Controlla se le quantita' sono valorizzate
                            if (DialogUtils.isNumeric(quantityEdit.getText().toString())) {
                                // Controlla che ci sia sufficiente disponibilita' per l'articolo , nel caso avvisa
                                if (!isStockSufficient()) {
                                    // Short stock: the warning is shown, and the line is saved and
                                    // the activity finished right away only when overstock was
                                    // confirmed earlier; that path does not run the multiple
                                    // check.
                                    String overstockLabel = String.format(getResources().getString(R.string.stock_quantity_label), stock);
                                    overstockWarning(overstockLabel);
                                    // Salva se l'overstock e' gia' confermato
                                    if (overstock) {
                                        saveOrder();
                                        finish();
                                    }
                                } else {
                                    // Controlla che la quantita' sia multipla ok
                                    if (isMultipleValid()) {
                                        // Enough stock: saves and finishes when the multiple check
                                        // passes, otherwise warns and stays on the item.
                                        saveOrder();
                                        finish();
                                    } else {
                                        String itemMultiples = String.format(getResources().getString(R.string.multiply_quantity_warn_label), multiples);
                                        DialogUtils.showAlert(ItemOrderActivity.this, null, itemMultiples);
                                    }
                                }
                            } else {
                                // A non-numeric quantity only warns, and the activity stays open.
                                DialogUtils.showAlert(ItemOrderActivity.this, null, getResources().getString(R.string.numeric_pattern_warn_label));
                            }
                        }
                    });
                    builder1.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new StringBuilder(String.valueOf(TAG)).append(" : checkQuantityValue() = onClick() negative");
                            finish();
                        }
                    });
                    builder1.show();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Moves to currentItem + 1, clamped to the last index, and sets both button states for the
     * target. The first test holds only for currentItem -1, which checkQuantity produces for
     * target 0. Example: 5 items at index 2 go to 3 with Next enabled; at index 3 the target 4 is
     * the last, so Next is disabled and the index set to 4.
     */
    private void goToNextItem() {
        if (currentItem + 1 <= 0) {
            previousButton.setBackgroundResource(R.drawable.previous_item_disabled_button);
            previousButton.setEnabled(false);
        } else {
            previousButton.setBackgroundResource(R.drawable.previous_item_button);
            previousButton.setEnabled(true);
        }
        if (currentItem + 1 >= itemList.size() - 1) {
            nextButton.setBackgroundResource(R.drawable.next_item_disabled_button);
            nextButton.setEnabled(false);
            currentItem = itemList.size() - 1;
        } else {
            nextButton.setBackgroundResource(R.drawable.next_item_button);
            nextButton.setEnabled(true);
            currentItem++;
        }
        loadItem();
    }

    /**
     * Order matters: itemId is set first because updateUi queries with it, resetFields clears
     * inputs with the watchers off, and selectPromoTab(0) runs after updateUi has rebuilt
     * promoTabList and reset promoTabIndex.
     */
    private void loadItem() {
        itemId = itemList.get(currentItem).itemId;
        itemInfoLabel.setText("");
        itemInfo2Label.setText("");
        resetFields();
        updateUi();
        if (promoTabList != null && promoTabList.size() > 0) {
            selectPromoTab(0);
        }
    }

    /**
     * Builds quantityList afresh. It runs on the worker threads of showQuantityDialog and
     * onGiftClick as well as on the UI thread.
     */
    private void initLottoList() {
        new StringBuilder(String.valueOf(TAG)).append(" : initObjLotto() method");
        quantityList = new ArrayList<>();
        // Real lots come from query 39 only when there are several lots and stock moves
        // (movMagaOut not "0"); the query filters by promoIdOld and the outgoing document type.
        // Otherwise one lot is built from the item fields, with lottoDescr used for both
        // descriptions, the current quantity, the item stock and gifts oma1 to oma4.
        if (Integer.valueOf(lottoCount) > 1 && !movMagaOut.equalsIgnoreCase("0")) {
            final String[] resultCols = {clienteId, destinazioneId, promoIdOld, docTipoOut, itemId};
            Cursor myLottoCursor = database.runQuery(39, resultCols);
            myLottoCursor.moveToFirst();
            while (!myLottoCursor.isAfterLast()) {
                String lottoTmp = myLottoCursor.getString(myLottoCursor.getColumnIndex("lotto"));
                String lottoDascaTmp = myLottoCursor.getString(myLottoCursor.getColumnIndex("lottodasca"));
                String lottoDescrTmp = myLottoCursor.getString(myLottoCursor.getColumnIndex("lottodescr"));
                String lottoDescrHtmlTmp = myLottoCursor.getString(myLottoCursor.getColumnIndex("lottoDescrHtml"));
                String lottoQntTmp = myLottoCursor.getString(myLottoCursor.getColumnIndex("lottoQnt"));
                String lottoGiacTmp = myLottoCursor.getString(myLottoCursor.getColumnIndex("lottoGiac"));
                String oma1Tmp = myLottoCursor.getString(myLottoCursor.getColumnIndex("oma1"));
                String oma2Tmp = myLottoCursor.getString(myLottoCursor.getColumnIndex("oma2"));
                String oma3Tmp = myLottoCursor.getString(myLottoCursor.getColumnIndex("oma3"));
                String oma4Tmp = myLottoCursor.getString(myLottoCursor.getColumnIndex("oma4"));
                // Each row read maps straight into a QuantityItemBean with its quantity, stock and
                // four gifts.
                quantityList.add(new QuantityItemBean(lottoTmp, lottoDascaTmp, lottoDescrTmp, lottoDescrHtmlTmp, lottoQntTmp, lottoGiacTmp, oma1Tmp, oma2Tmp, oma3Tmp, oma4Tmp));
                // Per gestioni diverse da F, L e D legge soltanto il primo lotto
                if (lottoOutFlag.equalsIgnoreCase("F") || lottoOutFlag.equalsIgnoreCase("L") || lottoOutFlag.equalsIgnoreCase("D")) {
                    myLottoCursor.moveToNext();
                } else {
                    break;
                }
            }
            // The cursor is closed after the loop, also when it stopped after the first row.
            myLottoCursor.close();
        } else {
            // Non gestisco lotti di Uscita, aggiungo il record unico dei lotti
            quantityList.add(new QuantityItemBean(lotto, lottoDasca, lottoDescr, lottoDescr, DialogUtils.pickValue(quantityEntered, quantityItem), stock, oma1, oma2, oma3, oma4));
        }
    }

    /**
     * Rebuilds returnList from query 18 for customer, destination, item, promoIdOld and incoming
     * document type, one ReturnItemBean per row; the cursor is used without a null check.
     */
    private void initReturnList() {
        new StringBuilder(String.valueOf(TAG)).append(" : initObjReso() method");
        returnList = new ArrayList<>();
        final String[] resultCols = {clienteId, destinazioneId, itemId,
                promoIdOld, docTipoIn};
        Cursor myReturnCursor = database.runQuery(18, resultCols);
        myReturnCursor.moveToFirst();
        while (!myReturnCursor.isAfterLast()) {
            String resoQntTmp = myReturnCursor.getString(myReturnCursor.getColumnIndex("resoQnt"));
            String resoLottoTmp = myReturnCursor.getString(myReturnCursor.getColumnIndex("resoLotto"));
            String resoLottoDascaTmp = myReturnCursor.getString(myReturnCursor.getColumnIndex("resoLottoDasca"));
            String resoLottoDescrTmp = myReturnCursor.getString(myReturnCursor.getColumnIndex("resoLottoDescr"));
            String resoCausaleTmp = myReturnCursor.getString(myReturnCursor.getColumnIndex("resoCausale"));
            String resoCausaleDescrTmp = myReturnCursor.getString(myReturnCursor.getColumnIndex("resoCausaleDescr"));
            String movCassaTmp = myReturnCursor.getString(myReturnCursor.getColumnIndex("movcassa"));
            String movMagaTmp = myReturnCursor.getString(myReturnCursor.getColumnIndex("movmaga"));
            // Each bean keeps the row's own cash and stock movement codes; insertReturns falls
            // back to the item's incoming codes when either is null.
            returnList.add(new ReturnItemBean(resoQntTmp, resoLottoTmp, resoLottoDascaTmp, resoLottoDescrTmp, resoCausaleTmp, resoCausaleDescrTmp, movCassaTmp, movMagaTmp));
            // Move to the next record
            myReturnCursor.moveToNext();
        }
        myReturnCursor.close();
    }

    //region Quantity listener methods region

    /**
     * Method that opens the Quantity Dialog
     */
    public final void showQuantityDialog() {
        // Shows a wait dialog, builds the lot list on a worker thread, then shows
        // QuantityDialogFragment and dismisses the wait dialog on the UI thread. The result
        // arrives in onQuantitiesSaved.
        new StringBuilder(String.valueOf(TAG)).append(" : onQuantityClick() method");
        // Instanzia e apre il dialogo per l'attesa caricamento
        final ProgressDialog waitDialog = new ProgressDialog(ItemOrderActivity.this);
        waitDialog.setMessage(getResources().getString(R.string.wait_label));
        waitDialog.show();
        new Thread(new Runnable() {
            public void run() {
                // Inizializza la lista di oggetti QuantityItemBean
                if (quantityList == null) {
                    // Built on the worker thread because it may run query 39.
                    initLottoList();
                }
                // Controlla se ci sono lotti o no
                if (Integer.parseInt(lottoCount) <= 1) {
                    // With one lot, its quantity is refreshed from the current entry on each
                    // opening, since the list may have been built before the user typed.
                    quantityList.get(0).lottoQnt = DialogUtils.pickValue(quantityEntered, quantityItem);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Crea il bundle da passare al fragment
                        Bundle args = new Bundle();
                        // Imposta le parcelable da passare al fragment
                        args.putParcelableArrayList("objLotto", quantityList);
                        // Imposta i dati passati al fragment
                        args.putString("umisu", umisu);
                        args.putString("articolo_id", itemId);
                        args.putString("movmagaout", movMagaOut);
                        args.putString("pzxct", pzxct);
                        args.putString("umxpz", umxpz);
                        args.putString("glottoout", lottoOutFlag);
                        // "qnt" is the current quantity and "giac" the item stock; the overstock
                        // flag lets the dialog start from an earlier confirmation.
                        args.putString("qnt", DialogUtils.pickValue(quantityEntered, quantityItem));
                        args.putString("giac", stock);
                        args.putBoolean("V1004_OVERSTOCK", overstock);
                        // Crea il fragment dialog
                        QuantityDialogFragment newFragment = new QuantityDialogFragment();
                        newFragment.setArguments(args);
                        newFragment.show(getFragmentManager(), "fragment_quantity_dialog");
                        // Rimuove la dialog di attesa dalla visualizzazione a schermo
                        if (waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Method that receives the quantityList
     * @param qntList      - the quantityList list from Quantity Dialog
     * @param isOverstockConfirmed - the overstock selection from Quantity Dialog
     */
    @Override
    public final void onQuantitiesSaved(ArrayList<QuantityItemBean> qntList, boolean isOverstockConfirmed) {
        // Adopts the dialog's lots: the field shows their quantity sum, totals are recomputed, and
        // the carton total, overstock flag and lot list are replaced. With a null list the field
        // and totals stay, but the list becomes null and the flag is still taken over.
        new StringBuilder(String.valueOf(TAG)).append(" : onQuantityItem() method");
        BigDecimal quantityFinal = BigDecimal.ZERO;
        // Controlla se ci e' stato uno stream di dati di ritorno
        if (qntList != null) {
            // Example: lots with 3, 2.5 and 0 give 5.5.
            for (QuantityItemBean curItem : qntList) {
                quantityFinal = quantityFinal.add(new BigDecimal(curItem.lottoQnt));
            }
            // Disattiva la rilevazione testo modificato
            quantityEdit.removeTextChangedListener(quantityWatcher);
            // Written with the watcher off, so the several-lot watcher does not trim the text or
            // reopen the dialog.
            quantityEdit.setText(quantityFinal.toPlainString());
            // Riattiva la rilevazione testo modificato
            quantityEdit.addTextChangedListener(quantityWatcher);
            String qFieldDiscount = DialogUtils.pickValue(discountEdit.getText().toString(), discountEdit.getHint().toString());
            // quantityItem is refreshed from the hint, which holds the stored quantity.
            quantityItem = quantityEdit.getHint().toString();
            quantityEntered = quantityFinal.toPlainString();
            // Con sconti multipli usa lo sconto della promozione corrente
            String discountFirst = discountLocked ? promoTabList.get(promoTabIndex).discount : qFieldDiscount;
            // With a locked discount the tab's first discount is used instead of the field, as in
            // the watchers.
            Map<String, BigDecimal> results = calculateTotals(quantityEntered, priceCurrent, formula, iva, discountFirst, promoTabList.get(promoTabIndex).discount1, promoTabList.get(promoTabIndex)
                    .discount2, promoTabList.get(promoTabIndex).discount3);
            total = results.get("tot").toPlainString();
            totalIc = results.get("totIc").toPlainString();
            if (!showPrices.equalsIgnoreCase("0")) {
                totalItemLabel.setText(total);
                totalIvaLabel.setText(totalIc);
            }
        }
        setTotalColli();
        overstock = isOverstockConfirmed;
        // Imposta la nuova lista
        quantityList = qntList;
    }

    //endregion

    //region Return dialog methods region

    /**
     * Apertura e gestione evento reso
     * @param view
     */
    public void onReturnClick(View view) {
        // Opens the return dialog with the lazily built return list and the incoming document
        // data; the result arrives in onReturnsChanged.
        new StringBuilder(String.valueOf(TAG)).append(" : onReturnClick() method");
        // Inizializza la lista di oggetti ReturnItemBean
        if (returnList == null) {
            initReturnList();
        }
        // Crea il bundle da passare al fragment
        Bundle args = new Bundle();
        // Imposta le parcelable da passare al fragment
        args.putParcelableArrayList("objReso", returnList);
        // Imposta i dati passati al fragment
        args.putString("doctipoin", docTipoIn);
        args.putString("causalein", causaleIn);
        args.putString("lottotransit", lottoTransit);
        args.putString("lottotransit_descr", lottoTransitDescr);
        args.putString("lottotransit_dasca", lottoTransitDasca);
        args.putString("umisu", umisu);
        args.putString("articolo_id", itemId);
        args.putString("tiporel", tipoRel);
        // "F" and "L" are replaced by "D" in the field itself, so the change lasts until updateUi
        // reads the flag again.
        if (lottoInFlag.equalsIgnoreCase("F") || lottoInFlag.equalsIgnoreCase("L")) {
            lottoInFlag = "D";
        }
        args.putString("glottoin", lottoInFlag);
        // Crea il fragment dialog
        ReturnDialogFragment newFragment = new ReturnDialogFragment();
        newFragment.setArguments(args);
        newFragment.show(getFragmentManager(), "fragment_return_dialog");
    }

    /**
     * Metodo che riceve la lista reso
     * @param rtnList - lista reso restituita dal Return Dialog
     */
    @Override
    public final void onReturnsChanged(ArrayList<ReturnItemBean> rtnList) {
        // Sums the returned quantities into returnsTotal and the field, e.g. 2 and 1.5 give "3.5",
        // then keeps the list; a null list leaves total and field unchanged but clears the list.
        new StringBuilder(String.valueOf(TAG)).append(" : onReturnsItem() method");
        BigDecimal returnsFinal = BigDecimal.ZERO;
        // Controlla se ci e' stato uno stream di dati di ritorno
        if (rtnList != null) {
            for (ReturnItemBean curItem : rtnList) {
                returnsFinal = returnsFinal.add(new BigDecimal(curItem.resoQnt));
            }
            returnsTotal = returnsFinal.toPlainString();
            returnEdit.setText(returnsTotal);
        }
        // Imposta la nuova lista
        returnList = rtnList;
    }

    //endregion

    //region Discount dialog methods region

    /**
     * Method that opens the Discount Dialog
     */
    public final void showDiscountDialog() {
        new StringBuilder(String.valueOf(TAG)).append(" : onDiscountClick() method");
        // The worker thread only posts back to the UI thread, where the dialog is built.
        new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Opening the dialog counts as a change in hasPendingChanges from now on.
                        discountDialogShown = true;
                        // Crea il fragment dialog
                        DiscountDialogFragment newFragment = new DiscountDialogFragment();
                        // Crea il bundle da passare al fragment
                        Bundle args = new Bundle();
                        // Imposta gli sconti da passare al fragment
                        if (discountValues == null) {
                            // Without cascading discounts the dialog starts from the typed
                            // discount or the hint, with the other three at "0".
                            discountValues = new String[]{DialogUtils.pickValue(discountEdit.getText().toString(), discountEdit.getHint().toString()), "0", "0", "0"};
                        }
                        args.putStringArray("sconto", discountValues);
                        newFragment.setArguments(args);
                        newFragment.show(getFragmentManager(), "fragment_discount_dialog");
                    }
                });
            }
        }).start();
    }

    /**
     * Metodo che riceve lo sconto
     * @param discountsList retrieved by Discount Dialog
     */
    @Override
    public final void onDiscountsSaved(String[] discountsList) {
        // Detaches the watcher so clearing the field does not reset the tab's discount to the
        // hint.
        discountEdit.removeTextChangedListener(discountWatcher);
        // The hint shows the combined percentage; e.g. ["10", "5", "0", "0"] with zero contract
        // discounts gives "14.50". discountsList must hold four numeric strings.
        discountEdit.setHint(BigDecimal.ONE.add(calculateDiscountFactor(discountsList[0], discountsList[1], discountsList[2], discountsList[3]).negate()).multiply(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP).toPlainString());
        discountEdit.getText().clear();
        discountEdit.addTextChangedListener(discountWatcher);
        // Imposta sconti correnti in promo tab corrente
        promoTabList.get(promoTabIndex).discount = discountsList[0];
        promoTabList.get(promoTabIndex).discount1 = discountsList[1];
        promoTabList.get(promoTabIndex).discount2 = discountsList[2];
        promoTabList.get(promoTabIndex).discount3 = discountsList[3];
        // Totals use the four new discounts directly, not the field text; the same four are stored
        // in the tab above and in discountValues for saving.
        Map<String, BigDecimal> results = calculateTotals(DialogUtils.pickValue(quantityEdit.getText().toString(), quantityEdit.getHint().toString()), priceCurrent, formula, iva, discountsList[0], discountsList[1], discountsList[2], discountsList[3]);
        total = results.get("tot").toPlainString();
        totalIc = results.get("totIc").toPlainString();
        if (!showPrices.equalsIgnoreCase("0")) {
            totalItemLabel.setText(total);
            totalIvaLabel.setText(totalIc);
        }
        // Imposta la nuova lista
        discountValues = discountsList;
    }

    //endregion

    //region Gift dialog methods region

    public void onGiftClick(View view) {
        // Mirrors showQuantityDialog for gifts: a worker builds the lots, then the UI thread opens
        // GiftDialogFragment with the gift flags, descriptions, item gifts, stock, current
        // quantity and the tab's promotion id. The result arrives in onQuantityChecked.
        new StringBuilder(String.valueOf(TAG)).append(" : onGiftClick() method");
        // Instanzia e apre il dialogo per l'attesa caricamento
        final ProgressDialog waitDialog = new ProgressDialog(ItemOrderActivity.this);
        waitDialog.setMessage(getResources().getString(R.string.wait_label));
        waitDialog.show();
        // Inizializza la lista di oggetti QuantityItemBean
        new Thread(new Runnable() {
            public void run() {
                if (quantityList == null) {
                    initLottoList();
                }
                if (Integer.parseInt(lottoCount) <= 1) {
                    quantityList.get(0).lottoQnt = DialogUtils.pickValue(quantityEntered, quantityItem);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Crea il bundle da passare al fragment
                        Bundle args = new Bundle();
                        // Imposta le parcelable da passare al fragment
                        args.putParcelableArrayList("objLotto", quantityList);
                        // Imposta i dati passati al fragment
                        args.putString("movmagaout", movMagaOut);
                        args.putInt("oma1enabled", oma1Enabled);
                        args.putInt("oma2enabled", oma2Enabled);
                        args.putInt("oma3enabled", oma3Enabled);
                        args.putString("oma1info", oma1Info);
                        args.putString("oma2info", oma2Info);
                        args.putString("oma3info", oma3Info);
                        args.putString("glottoout", lottoOutFlag);
                        args.putString("oma1", oma1);
                        args.putString("oma2", oma2);
                        args.putString("oma3", oma3);
                        args.putString("giac", stock);
                        // Imposta i dettagli delle quantita e promo dal padre
                        args.putString("cliente_id", clienteId);
                        args.putString("destinazione_id", destinazioneId);
                        args.putString("articolo_id", itemId);
                        args.putString("qnt", DialogUtils.pickValue(quantityEntered, quantityItem));
                        args.putString("promo_id", promoTabList.get(promoTabIndex).promoId);
                        args.putBoolean("V1004_OVERSTOCK", overstock);
                        // Crea il fragment dialog
                        GiftDialogFragment newFragment = new GiftDialogFragment();
                        newFragment.setArguments(args);
                        newFragment.show(getFragmentManager(), "fragment_gift_dialog");
                        // Rimuove la dialog di attesa dalla visualizzazione a schermo
                        if (waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Metodo che riceve la quantita' gift
     * @param giftList - lista omaggi restituita dal Gift Dialog
     */
    @Override
    public final void onQuantityChecked(ArrayList<QuantityItemBean> giftList, boolean isOverstockConfirmed) {
        // Adopts the gift dialog's lots: gifts 1 to 3 are summed into the gift field, totals and
        // the carton total are recomputed, and the overstock flag and the list are stored.
        new StringBuilder(String.valueOf(TAG)).append(" : onGiftItem() method");
        BigDecimal giftFinal = BigDecimal.ZERO;
        // Controlla se ci e' stato uno stream di dati di ritorno
        if (giftList != null) {
            for (QuantityItemBean curItem : giftList) {
                // Example: lots with gifts (1, 2, 0) and (0, 1, 0) give 4; gift 4 is left out of
                // the sum.
                giftFinal = giftFinal.add(new BigDecimal(curItem.lottoOma1))
                        .add(new BigDecimal(curItem.lottoOma2))
                        .add(new BigDecimal(curItem.lottoOma3));
                // Controlla che si tratti di lotto in uscita
                if (lottoOutFlag.equalsIgnoreCase("F") || lottoOutFlag.equalsIgnoreCase("L")) {
                    // For "F" and "L" the first lot's gifts become the item's gifts and the loop
                    // stops, so only the first lot counts in the total.
                    oma1 = curItem.lottoOma1;
                    oma2 = curItem.lottoOma2;
                    oma3 = curItem.lottoOma3;
                    break;
                }
            }
            giftEdit.setText(giftFinal.toPlainString());
            // gift is refreshed from the hint, which holds the stored gift total.
            gift = giftEdit.getHint().toString();
            giftQuantity = giftFinal.toPlainString();
            String qFieldDiscount = DialogUtils.pickValue(discountEdit.getText().toString(), discountEdit.getHint().toString());
            // Con sconti multipli usa lo sconto della promozione corrente
            final String discountFirst = discountLocked ? promoTabList.get(promoTabIndex).discount : qFieldDiscount;
            Map<String, BigDecimal> results = calculateTotals(DialogUtils.pickValue(quantityEdit.getText().toString(), quantityEdit.getHint().toString()), priceCurrent, formula, iva, discountFirst, promoTabList.get(promoTabIndex).discount1, promoTabList.get(promoTabIndex)
                    .discount2, promoTabList.get(promoTabIndex).discount3);
            total = results.get("tot").toPlainString();
            totalIc = results.get("totIc").toPlainString();
            if (!showPrices.equalsIgnoreCase("0")) {
                totalItemLabel.setText(total);
                totalIvaLabel.setText(totalIc);
            }
        }
        setTotalColli();
        overstock = isOverstockConfirmed;
        // Imposta la nuova lista
        quantityList = giftList;
    }

    //endregion

    //region Promo methods region

    @Override
    public final int checkQuantity(int pos, boolean checkOverstock) {
        // Called by the promo dialog to open item pos. Returns 0 after moving, 1 when stock is
        // short and checkOverstock is false, 2 when the multiple check fails; with 1 or 2 nothing
        // is saved and the item stays.
        new StringBuilder(String.valueOf(TAG)).append(" : onPromoItem() method");
        int checkResult = 0;
        if (hasPendingChanges()) {
            // Controlla che ci sia disponibilita' per l'articolo , nel caso avvisa ed attende
            if (!isStockSufficient() && !checkOverstock) {
                checkResult = 1;
                return checkResult;
            }
            // An overstock confirmed in the promo dialog is logged like one confirmed here.
            overstock = overstock || checkOverstock;
            // currentItem is set to pos - 1 so goToNextItem lands on pos: pos 3 gives 2, then 3;
            // pos 0 gives -1, which goToNextItem turns into 0 with Previous disabled.
            if (isMultipleValid()) {
                // Salva l'articolo corrente
                saveOrder();
                // Apre l'articolo specificato dall'indice primario
                currentItem = pos - 1;
                // Apre articolo prossimo
                goToNextItem();
            } else {
                checkResult = 2;
            }
        } else {
            // Apre l'articolo specificato dall'indice primario
            currentItem = pos - 1;
            // Apre articolo prossimo
            goToNextItem();
        }
        return checkResult;
    }

    //endregion

    //region Note methods region

    @Override
    public final void onNoteSaved(String noteOne, String noteTwo) {
        // Kept in memory; saveOrder writes them into slots 55 and 56 of the next lines.
        new StringBuilder(String.valueOf(TAG)).append(" : onNoteItem() method");
        // Aggiorna le due note
        note1 = noteOne;
        note2 = noteTwo;
        notesEdited = true;
    }

    //endregion

    //region Util Methods region

    private void setTotalColli() {
        // Shows the carton total as "cartons+rest" in carton mode, or "quantity+gift" otherwise,
        // from the current quantity and gift.
        new StringBuilder(String.valueOf(TAG)).append(" : setTotalColli() method");
        // Carton mode needs GEST_PZXCT "1" and a pieces-per-carton value other than "0". gestPzxct
        // must not be null, and pzxct must be numeric. A null, empty or zero umxpz counts as 1.
        if (!gestPzxct.isEmpty() && gestPzxct.equalsIgnoreCase("1") && !pzxct.equalsIgnoreCase("0")) {
            // Imposta il nuovo calcolo totale colli in base alle due quantita
            BigDecimal piecesPerCarton = new BigDecimal(pzxct);
            // Units are quantity plus gift.
            BigDecimal units = new BigDecimal(DialogUtils.pickValue(quantityEntered, quantityItem)).add(new BigDecimal(DialogUtils.pickValue(giftQuantity, gift)));
            BigDecimal unitsPerPiece = DialogUtils.unitsPerPiece(umxpz);
            // Units become whole pieces with HALF_UP, then pieces are divided by pzxct rounding
            // down. Example: if unitsPerPiece gives 2, units 30 make 15 pieces, and with pzxct 12
            // that is 1 carton and 3 left, shown "1+3"; units 5 make 2.5, rounded to 3 pieces.
            BigDecimal cartons = units.divide(unitsPerPiece, 0, RoundingMode.HALF_UP).divide(new BigDecimal(pzxct), 0, RoundingMode.DOWN).setScale(0, RoundingMode.DOWN);
            // The rest is the piece count modulo pzxct. Example: 25 mod 12 = 1, shown as "2+1".
            totalColliLabel.setText(new StringBuilder(String.valueOf(cartons.toPlainString())).append("+").append(units.divide(unitsPerPiece, 0, RoundingMode.HALF_UP).remainder(piecesPerCarton).toPlainString()).toString());
        } else {
            // Outside carton mode, quantity 10 and gift 2 show "10+2".
            totalColliLabel.setText(new StringBuilder(String.valueOf(DialogUtils.pickValue(quantityEntered, quantityItem))).append("+").append(DialogUtils.pickValue(giftQuantity, gift)).toString());
        }
    }

    /**
     * Passes an excess over stock to query 16 on the UI thread. Slots 0 to 2 hold the lot data, 3
     * and 6 the excess, 4 and 5 GPS or "nd", 7 and 8 the parent item and its quantity, 9 to 11
     * customer, destination and item.
     */
    private void setOverstock(final String lotto, final String itemLottoDescr, final String itemLottoDasca, final String tempOverstock) {
        new StringBuilder(String.valueOf(TAG)).append(" : setOverstock() method");
        // Imposta una nuova funzione di aggiornamento dell'interfaccia
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Inizializza array stringhe da passare alla query overstock
                String[] logColls2 = new String[12];
                logColls2[0] = lotto;
                logColls2[1] = itemLottoDescr;
                logColls2[2] = itemLottoDasca;
                logColls2[3] = tempOverstock;
                logColls2[6] = tempOverstock;
                logColls2[9] = clienteId;
                logColls2[10] = destinazioneId;
                logColls2[11] = itemId;
                // Aggiunge coordinate gps se abilitato
                if (gestGps != null && gestGps.equalsIgnoreCase("1")) {
                    logColls2[4] = EncryptedPrefs.readEncrypted("paddy_order_prefs", ItemOrderActivity.this, "customer_gps_latitude");
                    logColls2[5] = EncryptedPrefs.readEncrypted("paddy_order_prefs", ItemOrderActivity.this, "customer_gps_longitude");
                } else {
                    logColls2[4] = "nd";
                    logColls2[5] = "nd";
                }
                // Controlla articolo padre
                if (padreId != null && !padreId.isEmpty()) {
                    logColls2[7] = padreId;
                    // Parent quantity is the excess times padreFormula, e.g. 3 * 0.5 = 1.5;
                    // without a parent, slots 7 and 8 stay null.
                    logColls2[8] = new BigDecimal(tempOverstock).multiply(new BigDecimal(padreFormula)).toPlainString();
                }
                // Esegue query overstock
                database.runQuery(16, logColls2);
            }
        });
    }

    //endregion

    //region Checks Methods region

    private boolean hasPendingChanges() {
        // All four values are parsed before the docUpdatable test, so they must be numeric strings
        // even for an updatable document. The "-1" markers compare below zero, so a value counts
        // once anything was entered: typing "0" as quantity makes quantityEntered "0", and this
        // returns true.
        BigDecimal quantity = new BigDecimal(quantityEntered);
        // discount_new stays "-1" until a discount is typed into the field.
        BigDecimal discountNew = new BigDecimal(promoTabList.get(promoTabIndex).discount_new);
        BigDecimal giftValue = new BigDecimal(giftQuantity);
        BigDecimal returns = new BigDecimal(returnsTotal);
        String dateText = consDataLabel.getText().toString();
        // Un documento aggiornabile non richiede salvataggio
        if (docUpdatable == 1) {
            return false;
        }
        // These also count as changes: a delivery date chosen in the label, having opened the
        // discount dialog, saved notes, or a non-zero quantity, gift or return while the selected tab's promo
        // differs from promoIdOld. The last case means switching the promotion alone triggers a
        // save.
        return (dateText != null && !dateText.isEmpty())
                || quantity.compareTo(BigDecimal.ZERO) >= 0
                || discountNew.compareTo(BigDecimal.ZERO) >= 0
                || giftValue.compareTo(BigDecimal.ZERO) >= 0
                || discountDialogShown
                || notesEdited
                || returns.compareTo(BigDecimal.ZERO) >= 0
                || (!(DialogUtils.pickValue(quantityEntered, quantityItem).equalsIgnoreCase("0")
                        && DialogUtils.pickValue(giftQuantity, gift).equalsIgnoreCase("0")
                        && DialogUtils.pickValue(returnsTotal, returnQuantity).equalsIgnoreCase("0"))
                        && !promoIdOld.equals(promoTabList.get(promoTabIndex).promoId));
    }

    /**
     * Passes when quantity plus gift fits in the item stock, or when the document moves no stock
     * (movMagaOut "0"). Example: 8 + 2 against 10 passes, 9 + 2 fails.
     */
    private boolean isStockSufficient() {
        BigDecimal quantity = new BigDecimal(DialogUtils.pickValue(quantityEntered, quantityItem));
        BigDecimal stockQuantity = new BigDecimal(stock);
        if ((quantity.add(new BigDecimal(DialogUtils.pickValue(giftQuantity, gift))).compareTo(stockQuantity) <= 0) || movMagaOut.equalsIgnoreCase("0")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Quantity plus gift must divide evenly by the multiple, and "0" turns the check off. Example:
     * multiple 6 with 10 + 2 = 12 passes, 13 leaves 1 and fails; decimals work too, so 7.5 with
     * multiple 2.5 passes. multiples is parsed before the "0" test, so it must be numeric.
     */
    private boolean isMultipleValid() {
        BigDecimal totalQuantity = new BigDecimal(DialogUtils.pickValue(quantityEntered, quantityItem)).add(new BigDecimal(DialogUtils.pickValue(giftQuantity, gift)));
        BigDecimal multiple = new BigDecimal(multiples);
        if (!multiples.equalsIgnoreCase("0")) {
            new StringBuilder("checkMultipleQuantity modVal result : ").append(totalQuantity.remainder(multiple).toPlainString());
            if (multiples.equalsIgnoreCase("0") || (totalQuantity.remainder(multiple)).compareTo(BigDecimal.ZERO) != 0) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    //endregion

    //region Calculation Methods region

    /**
     * Calcola il fattore di prezzo netto risultante dagli sconti contrattuali e promozionali
     */
    private BigDecimal calculateDiscountFactor(String discount0, String discount1, String discount2, String discount3) {
        // Returns the product of (1 - d / 100) over eight discounts in cascade: four contract
        // discounts followed by the four passed in. Example: contract 10 and passed 20, the rest
        // 0, give 0.90 * 0.80 = 0.72, a combined 28%.
        BigDecimal factor = BigDecimal.ONE;
        String[] discounts;
        // With contract type "2" the contract discounts come from the band where min <= quantity <
        // max, using the item's current quantity rather than any per-lot quantity. Up to four band
        // values are taken, a later matching band overrides an earlier one, and no match leaves
        // zeros. Otherwise the four fixed contract discounts apply.
        if (promoContTipo != null && promoContTipo.equalsIgnoreCase("2")) {
            // Sconti contrattuali a soglie: usa quelli della soglia raggiunta
            String contDiscount4 = "0";
            String contDiscount3 = "0";
            String contDiscount2 = "0";
            String contDiscount1 = "0";
            for (PromoSogliaItemBean soglia : promoSogliaListAlt) {
                BigDecimal min = new BigDecimal(soglia.min);
                BigDecimal max = new BigDecimal(soglia.max);
                BigDecimal qnt = new BigDecimal(DialogUtils.pickValue(quantityEntered, quantityItem));
                if (qnt.compareTo(min) >= 0 && qnt.compareTo(max) < 0) {
                    for (int i = 0; i < soglia.s.length; i++) {
                        switch (i) {
                            case 0:
                                contDiscount1 = soglia.s[i];
                                break;
                            case 1:
                                contDiscount2 = soglia.s[i];
                                break;
                            case 2:
                                contDiscount3 = soglia.s[i];
                                break;
                            case 3:
                                contDiscount4 = soglia.s[i];
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            discounts = new String[]{contDiscount1, contDiscount2, contDiscount3, contDiscount4, discount0, discount1, discount2, discount3};
        } else {
            discounts = new String[]{promoContDiscount1, promoContDiscount2, promoContDiscount3, promoContDiscount4, discount0, discount1, discount2, discount3};
        }
        // Applica gli sconti in cascata
        for (int i = 0; i < 8; i++) {
            // Each of the eight entries must parse as a number; a null one throws.
            factor = factor.multiply(BigDecimal.ONE.add(new BigDecimal(discounts[i]).multiply(new BigDecimal("0.01"))
                    .negate()));
        }
        return factor;
    }

    /**
     * Calcola il totale ("tot") e il totale iva compresa ("totIc") della riga
     */
    private Map<String, BigDecimal> calculateTotals(String quantity, String price, String itemFormula, String itemIva,
            String discount0, String discount1, String discount2, String discount3) {
        // Returns "tot" and "totIc" for one line. Promo type "2" first replaces the passed
        // discounts with the matching band's values and refreshes the discount hint as a side
        // effect; slots beyond a band's length keep the values passed in.
        new StringBuilder(String.valueOf(TAG)).append(" : calculate() method");
        // Promozione a soglie: usa gli sconti della soglia raggiunta
        if (promoTabList.get(promoTabIndex).promoTipo != null && promoTabList.get(promoTabIndex).promoTipo.equalsIgnoreCase("2") && promoSogliaList != null) {
            for (PromoSogliaItemBean soglia : promoSogliaList) {
                BigDecimal min = new BigDecimal(soglia.min);
                BigDecimal max = new BigDecimal(soglia.max);
                BigDecimal qnt = new BigDecimal(quantity);
                // Band test with min inclusive and max exclusive: a band 10..50 with s ["5", "2"]
                // and quantity 20 sets discount0 to 5 and discount1 to 2.
                if (qnt.compareTo(min) >= 0 && qnt.compareTo(max) < 0) {
                    for (int i = 0; i < soglia.s.length; i++) {
                        switch (i) {
                            case 0:
                                discount0 = soglia.s[i];
                                break;
                            case 1:
                                discount1 = soglia.s[i];
                                break;
                            case 2:
                                discount2 = soglia.s[i];
                                break;
                            case 3:
                                discount3 = soglia.s[i];
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            discountEdit.setHint(BigDecimal.ONE.add(calculateDiscountFactor(discount0, discount1, discount2, discount3).negate()).multiply(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP)
                    .toPlainString());
        }
        Map<String, BigDecimal> results = new HashMap<>();
        // itemIva is read as a whole percentage. "22" gives a rate of exactly 0.22, and "22.5"
        // throws NumberFormatException.
        BigDecimal ivaRate = BigDecimal.valueOf(Integer.valueOf(itemIva).intValue(), 2);
        // Gross amount is quantity * price * formula.
        BigDecimal gross = new BigDecimal(quantity).multiply(new BigDecimal(price)).multiply(new BigDecimal(itemFormula));
        // Con l'opzione "mx" arrotonda anche il lordo
        if (roundOpz.equalsIgnoreCase("mx")) {
            gross = gross.setScale(2, RoundingMode.HALF_UP);
        }
        // Net total is gross times the discount factor, to two decimals HALF_UP. Example: 10 *
        // 2.50 * 1 = 25.00 with a single 10% discount and no contract discounts gives 22.50.
        BigDecimal tot = gross.multiply(calculateDiscountFactor(discount0, discount1, discount2, discount3)).setScale(2, RoundingMode.HALF_UP);
        // VAT is computed on the net total plus the surcharge and rounded, but only the VAT is
        // added. Example: 22.50 at 22% gives 4.95 and totIc 27.45; with a surcharge of 5.00 the
        // VAT is 27.50 * 0.22 = 6.05 and totIc 28.55.
        BigDecimal totIc = tot.add(tot.add(calculateSurcharge(quantity, price)).multiply(ivaRate).setScale(2, RoundingMode.HALF_UP));
        results.put("tot", tot);
        results.put("totIc", totIc);
        return results;
    }

    /**
     * Calcola l'importo di rivalsa su omaggi e quantita'
     */
    private BigDecimal calculateSurcharge(String quantity, String price) {
        // Surcharge base: gifts of the kinds whose enabled flag is 2, times price, plus quantity *
        // price when the selected tab enables surcharge. Example: gift 1 enabled, lots with gifts
        // 1 and 2 at price 4 give 12; with surcharge on and quantity 5, 20 more make 32.
        BigDecimal surcharge = BigDecimal.ZERO;
        if (oma1Enabled == 2 || oma2Enabled == 2 || oma3Enabled == 2) {
            BigDecimal giftTotal = BigDecimal.ZERO;
            // Gifts are summed over the lot list when it exists, else taken from the item's oma1
            // to oma3; gift 4 is not part of the sum.
            if (quantityList != null) {
                for (QuantityItemBean curItem : quantityList) {
                    if (oma1Enabled == 2) {
                        giftTotal = giftTotal.add(new BigDecimal(curItem.lottoOma1));
                    }
                    if (oma2Enabled == 2) {
                        giftTotal = giftTotal.add(new BigDecimal(curItem.lottoOma2));
                    }
                    if (oma3Enabled == 2) {
                        giftTotal = giftTotal.add(new BigDecimal(curItem.lottoOma3));
                    }
                }
            } else {
                if (oma1Enabled == 2) {
                    giftTotal = giftTotal.add(new BigDecimal(oma1));
                }
                if (oma2Enabled == 2) {
                    giftTotal = giftTotal.add(new BigDecimal(oma2));
                }
                if (oma3Enabled == 2) {
                    giftTotal = giftTotal.add(new BigDecimal(oma3));
                }
            }
            surcharge = giftTotal.multiply(new BigDecimal(price));
        }
        return surcharge.add(promoTabList.get(promoTabIndex).isRivalsaEnabled() ? new BigDecimal(quantity).multiply(new BigDecimal(price)) : BigDecimal.ZERO);
    }

    //endregion

    //region Overstock section region

    /**
     * Avvisa che la quantita e' maggiore della disponibilita del magazzino (OverStock)
     * @param overstockLabel
     */
    private void overstockWarning(String overstockLabel) {
        // Shows the stock warning; OK withdraws a confirmed overstock.
        new StringBuilder(String.valueOf(TAG)).append(" : overstockWarning() method");
        // Only shows the dialog; the callers return right after, so any choice made in it acts
        // after the calling check has ended.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Imposta opzioni dell'alert dialog
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Cancelling runs neither button listener, so it leaves the overstock flag as it was.
        builder.setCancelable(true);
        builder.setTitle(R.string.warn_title);
        builder.setMessage(overstockLabel);
        builder.setPositiveButton(R.string.ok, new OverstockWarningListener(this));
        // Abilita o disabilita bottone overstock in base all'opzione V1004_OVERSTOCK
        if (!options_store.getOption("V1004_OVERSTOCK").equalsIgnoreCase("0")) {
            // Imposta il bottone neutro di conferma overstock
            // Offered only when V1004_OVERSTOCK is not "0". It asks Yes/No and sets the flag but
            // saves nothing, so the user must repeat the action to save.
            builder.setNeutralButton(R.string.overstock_label, new OverstockAlertListener(this));
        }
        // Mostra la dialog
        builder.show();
    }

    //endregion

    //region Options Menu region

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Carica il menu
        getMenuInflater().inflate(R.menu.menu_item_order, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Abilita o disabilita l'option item note in base all'opzione V1004_ARTNOTE
        boolean noteEnabled = (v1004ArtNote != null && !v1004ArtNote.isEmpty() && !v1004ArtNote.equalsIgnoreCase("") && v1004ArtNote.equalsIgnoreCase("1")) ? true : false;
        // The note item is visible only when V1004_ARTNOTE equals "1", ignoring case.
        menu.findItem(R.id.action_item_order_note).setVisible(noteEnabled);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        new StringBuilder(String.valueOf(TAG)).append(" : onOptionsItemSelected() method");
        boolean result = true;
        // Controlla item
        switch (item.getItemId()) {
            case R.id.action_item_order_note:
                new StringBuilder(String.valueOf(TAG)).append(" : onNoteItemClick() method");
                // Crea il bundle da passare al fragment
                Bundle args = new Bundle();
                // Imposta i dati passati al fragment
                args.putString("db_file", "paddy_order.db");
                // The note dialog gets the database file, item id and current notes, and reports
                // back through onNoteSaved.
                args.putString("articolo_id", itemId);
                args.putString("note1", note1);
                args.putString("note2", note2);
                // Crea il fragment dialog
                ItemNoteDialogFragment newFragment = new ItemNoteDialogFragment();
                newFragment.setArguments(args);
                newFragment.show(getFragmentManager(), "fragment_item_note_dialog");
                break;
            default:
                // Other items, such as the Up arrow enabled in onCreate, go to the default
                // handling.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    //endregion

    //region Save Order region

    private void insertSale(final PromoTabInfo curPromo, final List<String> promoList) {
        // Writes the sale side of the line. Query 20 first runs for every promotion id of the item
        // (the reset step), then query 17 inserts one line for a single lot or one per lot
        // carrying quantity. The actions go through runOnUiThread, which runs them at once when
        // already on the UI thread, as on the click paths, so the reset precedes the inserts.
        new StringBuilder(String.valueOf(TAG)).append(" : ins_vendita() method");
        // Legge l'opzione overstock
        final String bV1004_OVERSTOCK = options_store.getOption("V1004_OVERSTOCK");
        // Reset Quantity
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reset Quantity
                new StringBuilder(String.valueOf(TAG)).append(" : Reset Quantity");
                for (String promoId : promoList) {
                    // "-" and "-" select the outgoing side; insertReturns passes "+" and "+".
                    final String[] resultColls = {clienteId, destinazioneId, itemId, docTipoOut, promoId, "-", "-"};
                    database.runQuery(20, resultColls);
                }
            }
        });
        // Single lot: one line built from the item fields, with the totals last shown on screen.
        if (Integer.valueOf(lottoCount) <= 1) {
            // Inizialializza array stringhe da passare alla query
            String itemArticoloId = itemId;
            String itemLotto = lotto;
            String itemLottoDescr = lottoDescr;
            String itemLottoDasca = lottoDasca;
            String docTipo = docTipoOut;
            String docSezionale = sezionaleOut;
            String docCausale = causaleOut;
            String docMovTipo = movTipoOut;
            String docMovCassa = movCassaOut;
            String docMovMaga = movMagaOut;
            String docClienteId = clienteId;
            String docClienteIdDestinazione = destinazioneId;
            String docConsegnaData = deliveryDate;
            String docQnt = DialogUtils.pickValue(quantityEntered, quantityItem);
            String docPrezzo = priceCurrent;
            String docTotale = total;
            String docTotIc = totalIc;
            String docPromoId = curPromo.promoId;
            // Query 17 reads the 57 values by position, 0 to 56, so the order here must match it;
            // the null slots are filled below.
            final String[] logCollsSale = {
                    itemArticoloId, // 00
                    itemLotto, // 01
                    itemLottoDescr, // 02
                    itemLottoDasca, // 03
                    docTipo, // 04
                    docSezionale, // 05
                    docCausale, // 06
                    docMovTipo, // 07
                    docMovCassa, // 08
                    docMovMaga, // 09
                    docClienteId, // 10
                    docClienteIdDestinazione, // 11
                    docConsegnaData, // 12
                    docQnt, // 13
                    docPrezzo, // 14
                    docTotale, // 15
                    docTotIc, // 16
                    docPromoId, // 17
                    null, // 18 - sconto
                    null, // 19 - sconto1
                    null, // 20 - sconto2
                    null, // 21 - sconto3
                    null, // 22 - oma1
                    stock, // 23
                    umisu, // 24
                    iva, // 25
                    EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "agent_code"), // 26
                    docModPagamId, // 27
                    docInfoPagam, // 28
                    promoContId, // 29
                    promoContDiscount1, // 30
                    promoContDiscount2, // 31
                    promoContDiscount3, // 32
                    promoContDiscount4, // 33
                    null, // 34 - oma2
                    null, // 35 - oma3
                    null, // 36 - oma4
                    null, // 37 - oma1info
                    null, // 38 - oma2info
                    null, // 39 - oma3info
                    null, // 40 - oma4info
                    null, // 41 - isRivalsa
                    null, // 42 - isOma1Enabled
                    null, // 43 - isOma2Enabled
                    null, // 44 - isOma3Enabled
                    null, // 45 - rivalsaPrice
                    null, // 46 - lottoDepoSPID
                    null, // 47 - lottoDepoLongLati
                    interCode, // 48
                    fornitoreId, // 49
                    constraintId, // 50
                    constraintDescr, // 51
                    null, // 52 - articolo_qnt
                    null, // 53 - articolo_padre_id
                    null, // 54 - articolo_padre_qta
                    null, // 55 - articolo_note1
                    null, // 56 - articolo_note2
            };
            // Controlla promo corrente
            if (discountValues == null) {
                // Without cascading discounts, slot 18 gets pickValue of the typed and the tab
                // discount, and slots 19 to 21 "0".
                logCollsSale[18] = DialogUtils.pickValue(curPromo.discount_new, curPromo.discount);
                logCollsSale[19] = "0";
                logCollsSale[20] = "0";
                logCollsSale[21] = "0";
            } else {
                logCollsSale[18] = discountValues[0];
                logCollsSale[19] = discountValues[1];
                logCollsSale[20] = discountValues[2];
                logCollsSale[21] = discountValues[3];
            }
            // Controlla se l'oggetto lista e' vuoto
            if (quantityList != null && quantityList.size() > 0) {
                // Gifts come from the first lot when a list exists; without one they are "0" and
                // the gift descriptions "nd".
                logCollsSale[22] = quantityList.get(0).lottoOma1;
                logCollsSale[34] = quantityList.get(0).lottoOma2;
                logCollsSale[35] = quantityList.get(0).lottoOma3;
                logCollsSale[36] = quantityList.get(0).lottoOma4;
                // Aggiunge le informazioni omaggi 1,2,3,4
                logCollsSale[37] = oma1Info;
                logCollsSale[38] = oma2Info;
                logCollsSale[39] = oma3Info;
                logCollsSale[40] = oma4Info;
            } else {
                logCollsSale[22] = "0";
                logCollsSale[34] = "0";
                logCollsSale[35] = "0";
                logCollsSale[36] = "0";
                // Aggiunge le informazioni omaggi 1,2,3,4
                logCollsSale[37] = "nd";
                logCollsSale[38] = "nd";
                logCollsSale[39] = "nd";
                logCollsSale[40] = "nd";
            }
            // Riassegna il campo rivalsa calcolato
            logCollsSale[41] = promoTabList.get(promoTabIndex).isRivalsaEnabled() ? "1" : "0";
            // Riassegna i dati omaggi attivi
            logCollsSale[42] = oma1Enabled == 2 ? "1" : "0";
            logCollsSale[43] = oma2Enabled == 2 ? "1" : "0";
            logCollsSale[44] = oma3Enabled == 2 ? "1" : "0";
            // Imposta il costo rivalsa
            BigDecimal bdRivalsa = calculateSurcharge(logCollsSale[13], logCollsSale[14]);
            // Surcharge amount from the saved quantity and price, with the gift rules of
            // calculateSurcharge.
            logCollsSale[45] = bdRivalsa.toPlainString();
            // Aggiunge coordinate gps se abilitato
            if (gestGps != null && gestGps.equalsIgnoreCase("1")) {
                // Coordinates saved in onCreate, or "nd" when GPS handling is off.
                logCollsSale[46] = EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "customer_gps_latitude");
                logCollsSale[47] = EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "customer_gps_longitude");
            } else {
                logCollsSale[46] = "nd";
                logCollsSale[47] = "nd";
            }
            // Calcola la quantita' totale dell'articolo
            BigDecimal articoloQtaTmp = new BigDecimal(logCollsSale[13]).add(new BigDecimal(logCollsSale[22])).add(new BigDecimal(logCollsSale[34])).add(new BigDecimal(logCollsSale[35]));
            // Item quantity is quantity plus gifts 1 to 3, e.g. 10 + 2 + 1 = 13; with a parent
            // item, the parent quantity is 13 * padreFormula.
            logCollsSale[52] = articoloQtaTmp.toPlainString();
            // Controlla articolo padre
            if (padreId != null && !padreId.isEmpty()) {
                logCollsSale[53] = padreId;
                logCollsSale[54] = articoloQtaTmp.multiply(new BigDecimal(padreFormula)).toPlainString();
            }
            // Controlla la quantita overstock
            if (!(bV1004_OVERSTOCK.equalsIgnoreCase("0")) && overstock) {
                // Controlla se ci sarebbe un overstock
                BigDecimal overstockTmp = new BigDecimal(logCollsSale[13]).add(new BigDecimal(logCollsSale[22])).add(new BigDecimal(logCollsSale[34])).add(new BigDecimal(logCollsSale[35])).subtract(new BigDecimal(logCollsSale[23]));
                // Passed on only when the option allows overstock and the user confirmed it:
                // excess = quantity + gifts 1 to 3 - stock, e.g. 12 + 1 - 10 = 3.
                if (overstockTmp.compareTo(BigDecimal.ZERO) > 0) {
                    // Imposta i dati overstock
                    setOverstock(logCollsSale[1], logCollsSale[2], logCollsSale[3], overstockTmp.toPlainString());
                }
            }
            // Aggiunge le note
            logCollsSale[55] = note1;
            logCollsSale[56] = note2;
            // Insert Quantity Query
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Insert Quantity Query
                    new StringBuilder(String.valueOf(TAG)).append(" : Insert Quantity Query");
                    // Runs after the reset posted above.
                    database.runQuery(17, logCollsSale);
                }
            });
        } else {
            // Controlla se l'oggetto lista e' vuoto
            if (quantityList != null) {
                // Legge le quantita totali articolo e omaggi
                BigDecimal quantityDb = new BigDecimal(DialogUtils.pickValue(quantityEntered, quantityItem));
                // Several lots: the item quantity and the first lot's four gifts are the totals to
                // place on lots; without a lot list no line is inserted.
                BigDecimal quantityGift1 = new BigDecimal(quantityList.get(0).lottoOma1);
                BigDecimal quantityGift2 = new BigDecimal(quantityList.get(0).lottoOma2);
                BigDecimal quantityGift3 = new BigDecimal(quantityList.get(0).lottoOma3);
                BigDecimal quantityGift4 = new BigDecimal(quantityList.get(0).lottoOma4);
                if (lottoOutFlag.equalsIgnoreCase("F") || lottoOutFlag.equalsIgnoreCase("L")) {
                    if (!bV1004_OVERSTOCK.equalsIgnoreCase("0") && overstock) {
                        // Controlla se ci sarebbe un overstock
                        BigDecimal overstockTmp = quantityDb.add(quantityGift1).add(quantityGift2).add(quantityGift3).subtract(new BigDecimal(stock));
                        if (overstockTmp.compareTo(BigDecimal.ZERO) > 0) {
                            // For "F" and "L" with confirmed overstock, the excess is added to the
                            // first lot's stock so the allocation below can place the whole
                            // amount. Example: 13 needed, item stock 10, first lot stock 4: excess
                            // 3 makes the first lot's stock 7.
                            quantityList.get(0).lottoGiac = overstockTmp.add(new BigDecimal(quantityList.get(0).lottoGiac)).toPlainString();
                            // Imposta gli esiti overstock
                            setOverstock(quantityList.get(0).lotto, quantityList.get(0).lottoDescr, quantityList.get(0).lottoDasca, overstockTmp.toPlainString());
                        }
                    }
                }
                // Lotti multipli
                for (QuantityItemBean curItem : quantityList) {
                    // Imposta le nuove quantita
                    BigDecimal quantityItemLotto = new BigDecimal(curItem.lottoQnt);
                    // The lot's own quantity and gift total, used by the "D"/"M" write test below.
                    BigDecimal quantityGiftLotto = new BigDecimal(curItem.lottoOma1).add(new BigDecimal(curItem.lottoOma2)).add(new BigDecimal(curItem.lottoOma3)).add(new BigDecimal(curItem.lottoOma4));
                    // Inizialializza array stringhe da passare alla query
                    String itemArticoloId = itemId;
                    String itemLotto = curItem.lotto;
                    String itemLottoDescr = curItem.lottoDescr;
                    String itemLottoDasca = curItem.lottoDasca;
                    String docTipo = docTipoOut;
                    String docSezionale = sezionaleOut;
                    String docCausale = causaleOut;
                    String docMovTipo = movTipoOut;
                    String docMovCassa = movCassaOut;
                    String docMovMaga = movMagaOut;
                    String docClienteId = clienteId;
                    String docClienteIdDestinazione = destinazioneId;
                    String docConsegnaData = deliveryDate;
                    // Controlla se ci sono quantita' da registrare per il lotto
                    if (((lottoOutFlag.equalsIgnoreCase("D") || lottoOutFlag.equalsIgnoreCase("M")) && (quantityItemLotto.compareTo(BigDecimal.ZERO) > 0 || quantityGiftLotto.compareTo(BigDecimal.ZERO) > 0)) || ((lottoOutFlag.equalsIgnoreCase("F") || lottoOutFlag.equalsIgnoreCase("L")) && (quantityDb.add(quantityGift1).add(quantityGift2).add(quantityGift3).add(quantityGift4).compareTo(BigDecimal.ZERO) > 0))) {
                        // Inizialializza array stringhe da passare alla query
                        final String[] logCollsList = {
                                itemArticoloId, // 00
                                itemLotto, // 01
                                itemLottoDescr, // 02
                                itemLottoDasca, // 03
                                docTipo, // 04
                                docSezionale, // 05
                                docCausale, // 06
                                docMovTipo, // 07
                                docMovCassa, // 08
                                docMovMaga, // 09
                                docClienteId, // 10
                                docClienteIdDestinazione, // 11
                                docConsegnaData, // 12
                                null, // 13 - quantita
                                priceCurrent, // 14
                                null, // 15 - totale
                                null, // 16 - totIC
                                curPromo.promoId, // 17
                                null, // 18 - sconto
                                null, // 19 - sconto1
                                null, // 20 - sconto2
                                null, // 21 - sconto3
                                null, // 22 - oma1
                                curItem.lottoGiac, // 23
                                umisu, // 24
                                iva, // 25
                                EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "agent_code"), // 26
                                docModPagamId, // 27
                                docInfoPagam, // 28
                                promoContId, // 29
                                promoContDiscount1, // 30
                                promoContDiscount2, // 31
                                promoContDiscount3, // 32
                                promoContDiscount4, // 33
                                null, // 34 - oma2
                                null, // 35 - oma3
                                null, // 36 - oma4
                                null, // 37 - oma1info
                                null, // 38 - oma2info
                                null, // 39 - oma3info
                                null, // 40 - oma4info
                                null, // 41 - isRivalsa
                                null, // 42 - isOma1Enabled
                                null, // 43 - isOma2Enabled
                                null, // 44 - isOma3Enabled
                                null, // 45 - rivalsaPrice
                                null, // 46 - lottoDepoSPID
                                null, // 47 - lottoDepoLongLati
                                interCode, // 48
                                fornitoreId, // 49
                                constraintId, // 50
                                constraintDescr, // 51
                                null, // 52 - articolo_qnt
                                null, // 53 - articolo_padre_id
                                null, // 54 - articolo_padre_qta
                                null, // 55 - articolo_note1
                                null, // 56 - articolo_note2
                        };
                        // Controlla promo corrente
                        if (discountValues == null) {
                            // Discounts are filled as in the single-lot branch.
                            logCollsList[18] = DialogUtils.pickValue(curPromo.discount_new, curPromo.discount);
                            logCollsList[19] = "0";
                            logCollsList[20] = "0";
                            logCollsList[21] = "0";
                        } else {
                            logCollsList[18] = discountValues[0];
                            logCollsList[19] = discountValues[1];
                            logCollsList[20] = discountValues[2];
                            logCollsList[21] = discountValues[3];
                        }
                        // Legge quantita lotto stock disponibilita
                        BigDecimal stockTmp = new BigDecimal(curItem.lottoGiac);
                        // Controlla movimento merci
                        if (lottoOutFlag.equalsIgnoreCase("F") || lottoOutFlag.equalsIgnoreCase("L")) {
                            // Ripartisce quantita' e omaggi sulla giacenza del lotto (fifo/lifo)
                            if (stockTmp.compareTo(BigDecimal.ZERO) > 0 && quantityDb.compareTo(BigDecimal.ZERO) > 0) {
                                // "F"/"L" allocation fills lots in list order: each lot takes as
                                // much of the remaining quantity as its stock allows, then gifts 1
                                // to 4 from the stock left. Example: quantity 12, gift 1 of 2, lot
                                // stocks 10 and 5: first lot 10 and 0, second lot 2 and 2.
                                logCollsList[13] = (quantityDb.compareTo(stockTmp) <= 0) ? quantityDb.toString() : stockTmp.toString();
                                stockTmp = stockTmp.subtract(new BigDecimal(logCollsList[13]));
                                // The remainders carry over to the next lot, and the write test
                                // above checks them, so lots after the amounts run out get no
                                // line.
                                quantityDb = quantityDb.subtract(new BigDecimal(logCollsList[13]));
                            } else {
                                logCollsList[13] = "0";
                            }
                            if (stockTmp.compareTo(BigDecimal.ZERO) > 0 && quantityGift1.compareTo(BigDecimal.ZERO) > 0) {
                                logCollsList[22] = (quantityGift1.compareTo(stockTmp) <= 0) ? quantityGift1.toString() : stockTmp.toString();
                                stockTmp = stockTmp.subtract(new BigDecimal(logCollsList[22]));
                                quantityGift1 = quantityGift1.subtract(new BigDecimal(logCollsList[22]));
                            } else {
                                logCollsList[22] = "0";
                            }
                            if (stockTmp.compareTo(BigDecimal.ZERO) > 0 && quantityGift2.compareTo(BigDecimal.ZERO) > 0) {
                                logCollsList[34] = (quantityGift2.compareTo(stockTmp) <= 0) ? quantityGift2.toString() : stockTmp.toString();
                                stockTmp = stockTmp.subtract(new BigDecimal(logCollsList[34]));
                                quantityGift2 = quantityGift2.subtract(new BigDecimal(logCollsList[34]));
                            } else {
                                logCollsList[34] = "0";
                            }
                            if (stockTmp.compareTo(BigDecimal.ZERO) > 0 && quantityGift3.compareTo(BigDecimal.ZERO) > 0) {
                                logCollsList[35] = (quantityGift3.compareTo(stockTmp) <= 0) ? quantityGift3.toString() : stockTmp.toString();
                                stockTmp = stockTmp.subtract(new BigDecimal(logCollsList[35]));
                                quantityGift3 = quantityGift3.subtract(new BigDecimal(logCollsList[35]));
                            } else {
                                logCollsList[35] = "0";
                            }
                            if (stockTmp.compareTo(BigDecimal.ZERO) > 0 && quantityGift4.compareTo(BigDecimal.ZERO) > 0) {
                                logCollsList[36] = (quantityGift4.compareTo(stockTmp) <= 0) ? quantityGift4.toString() : stockTmp.toString();
                                stockTmp.subtract(new BigDecimal(logCollsList[36]));
                                quantityGift4 = quantityGift4.subtract(new BigDecimal(logCollsList[36]));
                            } else {
                                logCollsList[36] = "0";
                            }
                        } else {
                            // Other lot handling writes each lot's own quantity and gifts.
                            logCollsList[13] = curItem.lottoQnt;
                            logCollsList[22] = curItem.lottoOma1;
                            logCollsList[34] = curItem.lottoOma2;
                            logCollsList[35] = curItem.lottoOma3;
                            logCollsList[36] = curItem.lottoOma4;
                        }
                        // Aggiunge le informazioni omaggi 1,2,3,4
                        logCollsList[37] = oma1Info;
                        logCollsList[38] = oma2Info;
                        logCollsList[39] = oma3Info;
                        logCollsList[40] = oma4Info;
                        // Riassegna il campo rivalsa calcolato
                        logCollsList[41] = promoTabList.get(promoTabIndex).isRivalsaEnabled() ? "1" : "0";
                        // Riassegna dati omaggi attivi
                        logCollsList[42] = oma1Enabled == 2 ? "1" : "0";
                        logCollsList[43] = oma2Enabled == 2 ? "1" : "0";
                        logCollsList[44] = oma3Enabled == 2 ? "1" : "0";
                        // Imposta il costo rivalsa
                        BigDecimal bdRivalsa = calculateSurcharge(logCollsList[13], logCollsList[14]);
                        logCollsList[45] = bdRivalsa.toPlainString();
                        // Aggiunge coordinate gps se abilitato
                        if (gestGps != null && gestGps.equalsIgnoreCase("1")) {
                            logCollsList[46] = EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "customer_gps_latitude");
                            logCollsList[47] = EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "customer_gps_longitude");
                        } else {
                            logCollsList[46] = "nd";
                            logCollsList[47] = "nd";
                        }
                        // Imposta i nuovi prezzi e totali
                        Map<String, BigDecimal> results = calculateTotals(logCollsList[13], priceCurrent, formula, iva, logCollsList[18], logCollsList[19], logCollsList[20], logCollsList[21]);
                        // Totals are computed per lot from the lot's quantity, unlike the
                        // single-lot line, which reuses the screen totals.
                        logCollsList[15] = results.get("tot").toPlainString();
                        logCollsList[16] = results.get("totIc").toPlainString();
                        // Calcola la quantita' totale dell'articolo
                        BigDecimal articoloQtaTmp = new BigDecimal(logCollsList[13]).add(new BigDecimal(logCollsList[22])).add(new BigDecimal(logCollsList[34])).add(new BigDecimal(logCollsList[35]));
                        logCollsList[52] = articoloQtaTmp.toPlainString();
                        // Controlla articolo padre
                        if (padreId != null && !padreId.isEmpty()) {
                            logCollsList[53] = padreId;
                            logCollsList[54] = articoloQtaTmp.multiply(new BigDecimal(padreFormula)).toPlainString();
                        }
                        // Controlla la quantita overstock
                        if (!(lottoOutFlag.equalsIgnoreCase("F") || lottoOutFlag.equalsIgnoreCase("L")) && !(bV1004_OVERSTOCK.equalsIgnoreCase("0")) && overstock) {
                            // Controlla se ci sarebbe un overstock
                            BigDecimal overstockTmp = new BigDecimal(logCollsList[13]).add(new BigDecimal(logCollsList[22])).add(new BigDecimal(logCollsList[34])).add(new BigDecimal(logCollsList[35])).subtract(new BigDecimal(logCollsList[23]));
                            // Per-lot excess for handling other than "F"/"L": the lot's quantity
                            // and gifts 1 to 3 minus the lot's stock in slot 23.
                            if (overstockTmp.compareTo(BigDecimal.ZERO) > 0) {
                                // Imposta i dati overstock
                                setOverstock(logCollsList[1], logCollsList[2], logCollsList[3], overstockTmp.toPlainString());
                            }
                        }
                        // Aggiunge le note
                        logCollsList[55] = note1;
                        logCollsList[56] = note2;
                        // Insert Query
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Insert Query
                                new StringBuilder(String.valueOf(TAG)).append(" : Insert Query");
                                // One insert per written lot, in list order, after the reset.
                                database.runQuery(17, logCollsList);
                            }
                        });
                    }
                }
            }
        }
    }

    //endregion

    //region Return Order region

    private void insertReturns(final PromoTabInfo curPromo, final List<String> promoList) {
        // Writes the return side when a return list exists: query 20 with "+" runs for each
        // promotion id, then query 17 inserts one line per return row.
        new StringBuilder(String.valueOf(TAG)).append(" : ins_reso() method");
        // Controlla lista reso
        if (returnList != null) {
            // Reset Returns
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reset Returns
                    new StringBuilder(String.valueOf(TAG)).append(" : Reset Returns");
                    for (String promoId : promoList) {
                        final String[] resultColls = {clienteId, destinazioneId, itemId, docTipoIn, promoId, "+", "+"};
                        database.runQuery(20, resultColls);
                    }
                }
            });
            // Inizia inserimento reso lotti
            for (ReturnItemBean curItem : returnList) {
                // Inizialializza array stringhe da passare alla query
                String itemArticoloId = itemId;
                String itemLotto = curItem.resoLotto;
                String itemLottoDescr = curItem.resoLottoDescr;
                String itemLottoDasca = curItem.resoLottoDasca;
                String docTipo = docTipoIn;
                String docSezionale = sezionaleIn;
                // The reason comes from the row, not from causaleIn.
                String docCausale = curItem.resoCausale;
                String docMovTipo = movTipoIn;
                String docMovCassa = curItem.movcassa;
                String docMovMaga = curItem.movmaga;
                // When either movement code is missing, both fall back to the item's incoming
                // codes.
                if (docMovCassa == null || docMovMaga == null) {
                    docMovCassa = movCassaIn;
                    docMovMaga = movMagaIn;
                }
                String docClienteId = clienteId;
                String docClienteIdDestinazione = destinazioneId;
                String docConsegnaData = deliveryDate;
                String docQnt = curItem.resoQnt;
                // Returns use the current price and the item stock; gifts, gift descriptions and
                // surcharge slots get fixed neutral values.
                String docPrezzo = priceCurrent;
                final String[] logCollsReturns = {
                        itemArticoloId, // 00
                        itemLotto, // 01
                        itemLottoDescr, // 02
                        itemLottoDasca, // 03
                        docTipo, // 04
                        docSezionale, // 05
                        docCausale, // 06
                        docMovTipo, // 07
                        docMovCassa, // 08
                        docMovMaga, // 09
                        docClienteId, // 10
                        docClienteIdDestinazione, // 11
                        docConsegnaData, // 12
                        docQnt, // 13
                        docPrezzo, // 14
                        null, // 15 - totale
                        null, // 16 - totalIc
                        curPromo.promoId, // 17
                        null, // 18 - sconto
                        null, // 19 - sconto1
                        null, // 20 - sconto2
                        null, // 21 - sconto3
                        "0", // 22 - oma1
                        stock, // 23
                        umisu, // 24
                        iva, // 25
                        null, // 26 - agente
                        docModPagamId, // 27
                        docInfoPagam, // 28
                        promoContId, // 29
                        promoContDiscount1, // 30
                        promoContDiscount2, // 31
                        promoContDiscount3, // 32
                        promoContDiscount4, // 33
                        "0", // 34 - oma2
                        "0", // 35 - oma3
                        "0", // 36 - oma4
                        "nd", // 37 - oma1info
                        "nd", // 38 - oma2info
                        "nd", // 39 - oma3info
                        "nd", // 40 - oma4info
                        "0", // 41 - isRivalsa
                        "0", // 42 - isOma1Enabled
                        "0", // 43 - isOma2Enabled
                        "0", // 44 - isOma3Enabled
                        "0", // 45 - rivalsaPrice
                        null, // 46 - lottoDepoSPID
                        null, // 47 - lottoDepoLongLati
                        interCode, // 48
                        fornitoreId, // 49
                        constraintId, // 50
                        constraintDescr, // 51
                        null, // 52 - articolo_qnt
                        null, // 53 - articolo_padre_id
                        null, // 54 - articolo_padre_qta
                        null, // 55 - articolo_note1
                        null, // 56 - articolo_note2
                };
                // Controlla promo corrente
                if (discountValues == null) {
                    logCollsReturns[18] = DialogUtils.pickValue(curPromo.discount_new, curPromo.discount);
                    logCollsReturns[19] = "0";
                    logCollsReturns[20] = "0";
                    logCollsReturns[21] = "0";
                } else {
                    logCollsReturns[18] = discountValues[0];
                    logCollsReturns[19] = discountValues[1];
                    logCollsReturns[20] = discountValues[2];
                    logCollsReturns[21] = discountValues[3];
                }
                // Imposta i nuovi prezzi e totali
                Map<String, BigDecimal> results = calculateTotals(docQnt, priceCurrent, formula, iva, logCollsReturns[18], logCollsReturns[19], logCollsReturns[20], logCollsReturns[21]);
                // Totals from the returned quantity with the line's discounts.
                logCollsReturns[15] = results.get("tot").toPlainString();
                logCollsReturns[16] = results.get("totIc").toPlainString();
                // The agent code is filled in after the array is built.
                logCollsReturns[26] = EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "agent_code");
                // Aggiunge coordinate gps se abilitato
                if (gestGps != null && gestGps.equalsIgnoreCase("1")) {
                    logCollsReturns[46] = EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "customer_gps_latitude");
                    logCollsReturns[47] = EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "customer_gps_longitude");
                } else {
                    logCollsReturns[46] = "nd";
                    logCollsReturns[47] = "nd";
                }
                // Calcola la quantita' totale dell'articolo
                BigDecimal articoloQtaTmp = new BigDecimal(logCollsReturns[13]).add(new BigDecimal(logCollsReturns[22])).add(new BigDecimal(logCollsReturns[34])).add(new BigDecimal(logCollsReturns[35]));
                // Item quantity equals the returned quantity, since the gift slots hold "0".
                logCollsReturns[52] = articoloQtaTmp.toPlainString();
                // Controlla articolo padre
                if (padreId != null && !padreId.isEmpty()) {
                    logCollsReturns[53] = padreId;
                    logCollsReturns[54] = articoloQtaTmp.multiply(new BigDecimal(padreFormula)).toPlainString();
                }
                // Aggiunge le note
                logCollsReturns[55] = note1;
                logCollsReturns[56] = note2;
                // Insert Returns
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Insert Returns Query
                        new StringBuilder(String.valueOf(TAG)).append(" : Insert Returns Query");
                        database.runQuery(17, logCollsReturns);
                    }
                });
            }
        }
    }

    /**
     * Lines are written only when hasPendingChanges reports input; query 21, with no parameters,
     * runs on every call, after the inserts.
     */
    private void saveOrder() {
        if (hasPendingChanges()) {
            // A single-lot sale uses the item fields, so the lot list is built here only for
            // several lots with a positive quantity, or for a single lot with stored gifts, which
            // insertSale takes from the list.
            BigDecimal qntDb = new BigDecimal(DialogUtils.pickValue(quantityEntered, quantityItem));
            // returnQuantity, the stored return total, decides whether the return list has to be
            // read; a list from the dialog is used as it is.
            BigDecimal returnDb = new BigDecimal(returnQuantity);
            // Controlla l'oggetto quantita'
            if (quantityList == null && qntDb.compareTo(BigDecimal.ZERO) > 0) {
                // Controlla se si tratta di lottoCount maggiore di 1
                if (Integer.valueOf(lottoCount) > 1 || new BigDecimal(gift).signum() > 0) {
                    // Inizializza la lista di oggetti QuantityItemBean
                    initLottoList();
                }
            }
            // Controlla l'oggetto reso
            if (returnList == null && returnDb.compareTo(BigDecimal.ZERO) > 0) {
                // Inizializza la lista di oggetti ReturnItemBean
                initReturnList();
            }
            // Inizializza la lista promo
            List<String> promoList = new ArrayList<>();
            // Every promotion id of the item is collected, so query 20 runs with every tab's id,
            // not only the selected one's.
            for (PromoTabInfo curTab : promoTabList) {
                promoList.add(curTab.promoId);
            }
            // Inserisce il movimento quantita
            insertSale(promoTabList.get(promoTabIndex), promoList);
            // Inserisce il movimento reso
            insertReturns(promoTabList.get(promoTabIndex), promoList);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new StringBuilder(String.valueOf(TAG)).append(" : Insert Query");
                database.runQuery(21, null);
            }
        });
    }

    //endregion

    /**
     * Text watcher per la quantita
     */
    private final class QuantityWatcher implements TextWatcher {
        /**
         * Window after the last keystroke during which a several-lot item does not reopen the lot
         * dialog.
         */
        private final long delayMillis = 1000L;// milliseconds
        /**
         * True when the next keystroke may open the lot dialog; the timer sets it back.
         */
        private Boolean firstEdit = true;
        private EditText editText;
        /**
         * Replaced on each several-lot keystroke; cancel() drops the pending reset so the window
         * restarts.
         */
        private Timer timer = new Timer();
        /**
         * Range of the last change, recorded in onTextChanged; dropTypedPoint uses it to remove
         * the point just typed.
         */
        private int changeStart;
        private int changeEnd;

        public QuantityWatcher(EditText editText) {
            super();
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // Example: typing one character at position 3 gives start 3 and end 4.
            changeStart = start;
            changeEnd = start + count;
        }

        @Override
        public void afterTextChanged(final Editable s) {
            String text = s.toString();
            // Controlla se si tratta di lottoCount maggiore di 1
            if (Integer.parseInt(lottoCount) > 1 && (lottoOutFlag.equalsIgnoreCase("D") || lottoOutFlag.equalsIgnoreCase("M"))) {
                // Disabilita il listener attuale per riabilitarlo successivamente
                editText.removeTextChangedListener(quantityWatcher);
                // For several "D"/"M" lots the field cannot be typed into: the last character is
                // removed with the watcher off, and the dialog takes the quantity.
                editText.setText(dropLastChar(text));
                // Riabilita il text changed listener
                editText.addTextChangedListener(quantityWatcher);
                timer.cancel();
                timer = new Timer();
                // firstEdit turns true again one second after the last keystroke, on the Timer's
                // own thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        QuantityWatcher.this.firstEdit = true;
                    }
                }, delayMillis);
                // Only the first keystroke of a burst opens the dialog.
                if (firstEdit) {
                    // Apre il dialog lotto
                    showQuantityDialog();
                    new StringBuilder(String.valueOf(TAG)).append(" : lottoCount > 1");
                }
                // Non intercetta il secondo trigger
                firstEdit = false;
            } else {
                // setText is called here with the watcher still attached, so afterTextChanged
                // re-enters with the cleaned text before this call continues with text.
                if (!text.equals("")) {
                    // Pulizia casella quantita'
                    if (text.length() > 1 && text.startsWith("0") && !text.contains(".")) {
                        // A leading zero is removed from whole numbers: "05" becomes "5", while
                        // "0.5" stays.
                        text = text.substring(1);
                        editText.setText(text);
                    }
                    if (text.startsWith(".")) {
                        // A leading point gets a "0" before it, so typing "." shows "0.".
                        text = "0" + text;
                        editText.setText(text);
                    }
                    // Controlla i decimali presenti
                    if (countOccurrences(text, ".") > 1) {
                        // The point just typed is removed: "1.2." becomes "1.2".
                        text = DecimalTextWatcher.dropTypedPoint(text, changeStart, changeEnd);
                        editText.setText(text);
                    }
                }
                // The discount is the typed one or, when empty, the hint.
                String qFieldDiscount = DialogUtils.pickValue(discountEdit.getText().toString(), discountEdit.getHint().toString());
                String qFieldQuantityItem;
                // Controlla se imputare la quantita' di default
                if (text.equals("")) {
                    // Empty field: totals use the stored quantity and quantityEntered returns to
                    // "-1".
                    qFieldQuantityItem = quantityEdit.getHint().toString();
                    quantityItem = quantityEdit.getHint().toString();
                    quantityEntered = "-1";
                } else if (text.charAt(text.length() - 1) == '.') {
                    qFieldQuantityItem = quantityEdit.getText().toString();
                    // Estrae il substring in caso si tratti dell'ultimo
                    // carattere
                    qFieldQuantityItem = qFieldQuantityItem.substring(0, qFieldQuantityItem.length() - 1);
                    // Trailing point: the number before it is used, so "2." counts as 2, and
                    // quantityItem is not refreshed here.
                    quantityEntered = qFieldQuantityItem;
                } else {
                    qFieldQuantityItem = quantityEdit.getText().toString();
                    quantityItem = quantityEdit.getHint().toString();
                    // A typed number becomes quantityEntered.
                    quantityEntered = text;
                }
                // Con sconti multipli usa lo sconto della promozione corrente
                String discountFin = discountLocked ? promoTabList.get(promoTabIndex).discount : qFieldDiscount;
                // Totals use the field's quantity with the tab's other three discounts.
                Map<String, BigDecimal> results = calculateTotals(qFieldQuantityItem, priceCurrent, formula, iva, discountFin, promoTabList.get(promoTabIndex).discount1, promoTabList.get(promoTabIndex).discount2, promoTabList.get(promoTabIndex).discount3);
                // Reimposta i totali
                total = results.get("tot").toString();
                totalIc = results.get("totIc").toString();
                if (!showPrices.equalsIgnoreCase("0")) {
                    totalItemLabel.setText(total);
                    totalIvaLabel.setText(totalIc);
                }
                // Imposta il nuovo calcolo colli
                setTotalColli();
            }
        }

        /**
         * Metodo che conta il numero di occorrenze della sotto-stringa target
         * @param str
         * @param target
         * @return
         */
        private int countOccurrences(String str, String target) {
            // Controlla le stringhe passate
            if (str.isEmpty() || target.isEmpty()) {
                // An empty string or target gives 0.
                return 0;
            }
            int count = 0, fromIndex = 0;
            // Counts non-overlapping matches: "1.2.3" with "." gives 2.
            while ((fromIndex = str.indexOf(target, fromIndex)) != -1) {
                count++;
                // Incrementa l'offset della lunghezza del target
                fromIndex += target.length();
            }
            return count;
        }

        /**
         * null and "" come back unchanged.
         */
        private String dropLastChar(String s) {
            if (s == null || s.length() == 0) {
                return s;
            }
            return s.substring(0, s.length() - 1);
        }
    }

    /**
     * Text change listener for discount
     */
    private final class DiscountWatcher extends DecimalTextWatcher {

        /**
         * DecimalTextWatcher delivers the cleaned text through onTextNormalized.
         */
        public DiscountWatcher(TextView editText) {
            super(editText);
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Stores the typed discount on the selected tab, then recomputes totals and carton count.
         * Empty text restores the hint as the tab discount with discount_new "-1"; a trailing
         * point records the number before it, so "12." gives "12"; any other text records itself
         * as discount_new and the hint as the tab discount.
         */
        @Override
        public final void onTextNormalized(TextView view, String normalizedText) {
            Map<String, BigDecimal> results;
            // Quantity from the field, or the hint when the field is empty.
            String qFieldQuantityItem = DialogUtils.pickValue(quantityEdit.getText().toString(), quantityEdit.getHint().toString());
            String qFieldDiscount = null;
            // Controlla se si tratta di un valore numerico
            if (normalizedText.equals("")) {
                qFieldDiscount = discountEdit.getHint().toString();
                // Set new value
                promoTabList.get(promoTabIndex).discount = discountEdit.getHint().toString();
                promoTabList.get(promoTabIndex).discount_new = "-1";
            } else if (normalizedText.charAt(normalizedText.length() - 1) == '.') {
                qFieldDiscount = discountEdit.getText().toString();
                // Estrae il substring in caso si tratti dell'ultimo
                // carattere
                qFieldDiscount = qFieldDiscount.substring(0, qFieldDiscount.length() - 1);
                // Set new value
                promoTabList.get(promoTabIndex).discount_new = qFieldDiscount;
            } else {
                qFieldDiscount = discountEdit.getText().toString();
                // Set new value
                promoTabList.get(promoTabIndex).discount = discountEdit.getHint().toString();
                promoTabList.get(promoTabIndex).discount_new = normalizedText;
            }
            // Con sconti multipli usa lo sconto della promozione corrente
            String discountFin = discountLocked ? promoTabList.get(promoTabIndex).discount : qFieldDiscount;
            // With a locked discount the tab discount replaces the typed one, as in the quantity
            // watcher.
            results = calculateTotals(qFieldQuantityItem, priceCurrent, formula, iva, discountFin,
                    promoTabList.get(promoTabIndex).discount1, promoTabList.get(promoTabIndex).discount2, promoTabList.get(promoTabIndex).discount3);
            // Reimposta i totali
            total = results.get("tot").toString();
            totalIc = results.get("totIc").toString();
            if (!showPrices.equalsIgnoreCase("0")) {
                totalItemLabel.setText(total);
                totalIvaLabel.setText(totalIc);
            }
            // Imposta il nuovo calcolo colli
            setTotalColli();
        }
    }

    /**
     * Dialog che mostra la descrizione completa di rifatturazione
     */
    public static class RifatDialogFragment extends DialogFragment {
        private static final String TAG = RifatDialogFragment.class.getSimpleName();
        // Dichiara la variabile della stringa descrizione
        private String description;
        // Dichiara le variabili per i widgets da associare al Dialog
        private Button closeButton;
        private WebView webView;

        /*
         * (non-Javadoc)
         * @see android.app.DialogFragment#setArguments(android.os.Bundle)
         */
        @Override
        public void setArguments(final Bundle args) {
            // args must not be null, because the description is read from it at once.
            super.setArguments(args);
            // Imposta i dati da bundle args
            this.description = args.getString("fulldescr");
        }

        /**
         * Override del metodo Dialog Fragment
         * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Builds a title-less dialog that ignores outside touches and shows description as
            // HTML in a WebView with JavaScript off, no zoom controls and no cache; the asset base
            // URL lets relative references in the HTML resolve against the app's assets.
            new StringBuilder(String.valueOf(TAG)).append(" : onCreateDialog() method");
            // Crea il dialog box
            Dialog retval = new Dialog(getActivity());
            // Rimuove il titolo della dialog
            retval.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Imposta il layout dialog
            retval.setContentView(R.layout.fragment_rifat_dialog);
            // Non chiudere la finestra quando si clicca fuori dal suo perimetro
            retval.setCanceledOnTouchOutside(false);
            // Associa i widgets del layout
            closeButton = (Button) retval.findViewById(R.id.close_rifat_button);
            webView = (WebView) retval.findViewById(R.id.rifat_webview);
            // Imposta le opzioni del web engine
            WebSettings webSettings = webView.getSettings();
            // Imposta le proprieta del web engine
            webSettings.setJavaScriptEnabled(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // html content must be encoded UTF-8
            webView.loadDataWithBaseURL("file:///android_asset/", description, "text/html", "utf-8", null);
            // Register OnClickListener event listener
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    new StringBuilder(String.valueOf(TAG)).append(" closeButton() onClick");
                    // Outside taps are ignored, so this button and the Back key close the dialog.
                    dismiss();
                }
            });
            return retval;
        }
    }
}
