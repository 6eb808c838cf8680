/*
 * Shows an order screen as a three-tab TabHost, with a header of order totals and a button that
 * leads on to the order summary. The customer, destination, description text and default tab come
 * from the fragment arguments, which are passed unchanged to whichever child fragment a tab loads.
 * Each tab's child fragment is created the first time the tab is selected and is then found again
 * by its tab tag. On every resume, totalsUpdater reads query 13 to fill the totals labels. The
 * summary button reads query 63, whose result decides whether SummaryActivity opens, opens after a
 * warning, or is blocked with a message.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.activity.SummaryActivity;
import biz.pridevel.paddysystem.utility.DialogUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class OrderTabsFragment extends Fragment implements OnClickListener, OnTabChangeListener {

    private static final String TAG = OrderTabsFragment.class.getSimpleName();

    /**
     * Kept so that onTabChanged can hand the same bundle to each child fragment it creates.
     */
    private Bundle arguments;
    private DatabaseHelper database;
    private TabHost tabHost;
    private View rootView;

    /**
     * Index of the selected tab. 0, 1 and 2 match the order in which onCreateView adds the order,
     * new_item and company tabs.
     */
    private int currentTab;
    private Button summaryClosingButton;

    /**
     * These five fields stay null until onCreateView copies them from the arguments, and they stay
     * null if no arguments were set.
     */
    private String clienteId;
    private String destinazioneId;
    private String descrId;
    private String subDescr;
    private String defaultTab;

    /**
     * Creates the fragment with its arguments attached. The arguments are only read later, in
     * onCreateView.
     */
    public static final OrderTabsFragment newInstance(Bundle arguments) {
        new StringBuilder().append(TAG).append(" : newInstance() method").toString();
        OrderTabsFragment fragment = new OrderTabsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private TextView salesInfoLabel, totalOrderLabel, totalIvaOrderLabel;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new StringBuilder().append(TAG).append(" : onCreate() method").toString();
        // One helper for the whole fragment, used by both totalsUpdater and the summary button
        // handler.
        database = DatabaseHelper.getInstance(getActivity(), "paddy_order.db");
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        new StringBuilder().append(TAG).append(" : onAttach() method").toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        new StringBuilder().append(TAG).append(" : onCreateView() method").toString();
        // Reading the arguments here, rather than in onCreate, means onActivityCreated and
        // totalsUpdater can rely on these fields only after the view has been created.
        arguments = getArguments();
        if (arguments != null) {
            clienteId = arguments.getString("cliente_id");
            destinazioneId = arguments.getString("destinazione_id");
            descrId = arguments.getString("descrid");
            subDescr = arguments.getString("subdescr");
            defaultTab = arguments.getString("deftab");
        }
        rootView = inflater.inflate(R.layout.fragment_document_tab, null);
        new StringBuilder().append(TAG).append(" : fragment_sales_tab is null = ").append(rootView == null).toString();
        salesInfoLabel = (TextView) rootView.findViewById(R.id.sales_info_label);
        tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
        totalOrderLabel = (TextView) rootView.findViewById(R.id.total_order_label);
        totalIvaOrderLabel = (TextView) rootView.findViewById(R.id.total_iva_order_label);
        summaryClosingButton = (Button) rootView.findViewById(R.id.summary_closing_button);
        // The fragment itself handles the click, and onClick picks the action by view id.
        summaryClosingButton.setOnClickListener(this);
        // set up the tab host
        tabHost.setup();
        // The tags "order", "new_item" and "company" must match the strings tested in
        // onTabChanged, and the order of these calls fixes tab indexes 0, 1 and 2.
        tabHost.addTab(buildTab("order", R.string.order_label, R.id.tab_order));
        tabHost.addTab(buildTab("new_item", R.string.new_item_label, R.id.tab_new_item));
        tabHost.addTab(buildTab("company", R.string.company_label, R.id.tab_company));
        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new StringBuilder().append(TAG).append(" : onActivityCreated() method").toString();
        // The listener is registered only here, after the tabs were added, so adding them in
        // onCreateView loads no child fragment.
        tabHost.setOnTabChangedListener(this);

        String defTab = "order";
        currentTab = 0;
        // Default tab codes are matched ignoring case: "e" gives order (0), "t" gives new_item
        // (1), "g" gives company (2). For example, "T" selects index 1. A null, empty or unknown
        // code keeps tab 0.
        if (defaultTab != null && !defaultTab.isEmpty() && !defaultTab.equalsIgnoreCase("")) {
            if (defaultTab.equalsIgnoreCase("e")) {
                defTab = "order";
                currentTab = 0;
            } else if (defaultTab.equalsIgnoreCase("t")) {
                defTab = "new_item";
                currentTab = 1;
            } else if (defaultTab.equalsIgnoreCase("g")) {
                defTab = "company";
                currentTab = 2;
            }
        }

        tabHost.setCurrentTab(currentTab);
        // TabHost does not notify its listener when the requested index is already current, and
        // tab 0 is current once the first tab is added. The explicit call loads tab 0's child
        // fragment; tabs 1 and 2 were loaded by the listener.
        if (currentTab == 0) {
            onTabChanged(defTab);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        new StringBuilder().append(TAG).append(" : onResume() method").toString();
        // Runs the totals refresh on every resume, so the header shows current figures after
        // returning from another screen. Called from the main thread, runOnUiThread runs it at
        // once.
        getActivity().runOnUiThread(totalsUpdater);
    }

    /**
     * Builds a tab with a custom indicator. The indicator is inflated against the tabs widget only
     * for its layout parameters (attach is false), and the tab's content is a view id inside
     * fragment_document_tab.
     */
    private TabSpec buildTab(String tabTag, int labelId, int tabContentId) {
        new StringBuilder().append(TAG).append(" : buildTab() tag = ").append(tabTag).toString();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View tab = inflater.inflate(R.layout.tab_indicator, (ViewGroup) rootView.findViewById(android.R.id.tabs), false);
        TextView labelView = (TextView) tab.findViewById(R.id.tab_indicator_label);
        labelView.setText(labelId);
        TabSpec spec = tabHost.newTabSpec(tabTag);
        spec.setIndicator(tab);
        spec.setContent(tabContentId);
        return spec;
    }

    /**
     * Adds the tab's child fragment into that tab's container only if no fragment with the tab tag
     * exists yet, so returning to a tab keeps its earlier instance. An unknown tabId changes
     * nothing, not even currentTab.
     */
    public void onTabChanged(String tabId) {
        new StringBuilder().append(TAG).append(" onTabChanged() tabId = ").append(tabId).toString();
        FragmentManager fragmentManager = getChildFragmentManager();
        if ("order".equals(tabId)) {
            if (fragmentManager.findFragmentByTag(tabId) == null) {
                fragmentManager.beginTransaction().replace(R.id.tab_order, ItemOrderListFragment.newInstance(arguments), tabId).commit();
            }
            currentTab = 0;
        } else if ("new_item".equals(tabId)) {
            if (fragmentManager.findFragmentByTag(tabId) == null) {
                fragmentManager.beginTransaction().replace(R.id.tab_new_item, ItemListFragment3.newInstance(arguments), tabId).commit();
            }
            currentTab = 1;
        } else if ("company".equals(tabId)) {
            if (fragmentManager.findFragmentByTag(tabId) == null) {
                fragmentManager.beginTransaction().replace(R.id.tab_company, ItemListFragment2.newInstance(arguments), tabId).commit();
            }
            currentTab = 2;
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        new StringBuilder().append(TAG).append(" onDestroyView() method").toString();
        // The TabHost belongs to the destroyed view, so the reference is dropped here.
        tabHost = null;
    }

    /**
     * Reads query 13 for the customer and destination, then fills the description label and both
     * totals labels. The net totals ("tot", "totmaster") are shown as they come. The VAT-inclusive
     * totals are built from the "detiva" strings. The current cursor row is read without moving
     * the cursor, so the cursor must come back positioned on a row.
     */
    final Runnable totalsUpdater = new Runnable() {

        public void run() {

            new StringBuilder().append(TAG).append(" getTotal() method").toString();

            final String[] args = new String[] { clienteId, destinazioneId };

            salesInfoLabel.setText(Html.fromHtml(subDescr));

            Cursor cursor = database.runQuery(13, args);
            String tot = cursor.getString(cursor.getColumnIndex("tot"));
            String totMaster = cursor.getString(cursor.getColumnIndex("totmaster"));
            String detIvaTot = cursor.getString(cursor.getColumnIndex("detiva_tot"));
            String detIvaTotMaster = cursor.getString(cursor.getColumnIndex("detiva_totmaster"));
            BigDecimal totIva = BigDecimal.ZERO;
            // A VAT detail string holds entries separated by "r", each written as amount "s" rate
            // percent. For example, "100.00s22r50.00s10" gives about 22.00 plus 5.00, so totIva =
            // 27.00. Strings of three characters or fewer are skipped, which leaves totIva at
            // zero.
            if (detIvaTot != null && detIvaTot.length() > 3) {
                for (String detIvaWithTax : detIvaTot.split("r")) {
                    BigDecimal detIva = new BigDecimal(detIvaWithTax.split("s")[0]);
                    Float tax = Float.valueOf(detIvaWithTax.split("s")[1]);
                    // The percentage becomes a fraction through float and double arithmetic, so
                    // the factor is a binary approximation. The running total is rounded half-up
                    // to two decimals after each entry.
                    BigDecimal taxCalculation = new BigDecimal(0.01 * tax.floatValue());
                    totIva = totIva.add(detIva.multiply(taxCalculation)).setScale(2, RoundingMode.HALF_UP);
                }
            }
            // Same parsing and rounding as above, applied to the master VAT detail string.
            BigDecimal totIvaMaster = BigDecimal.ZERO;
            if (detIvaTotMaster != null && detIvaTotMaster.length() > 3) {
                for (String detIvaWithTax : detIvaTotMaster.split("r")) {
                    BigDecimal detIva = new BigDecimal(detIvaWithTax.split("s")[0]);
                    Float tax = Float.valueOf(detIvaWithTax.split("s")[1]);
                    BigDecimal taxCalculation = new BigDecimal(0.01 * tax.floatValue());
                    totIvaMaster = totIvaMaster.add(detIva.multiply(taxCalculation)).setScale(2, RoundingMode.HALF_UP);
                }
            }

            new StringBuilder().append(TAG).append(" : Cursor null = ").append(cursor == null).toString();
            new StringBuilder().append(TAG).append(" : Cursor totalOrder = ").append(tot).toString();
            new StringBuilder().append(TAG).append(" : Cursor totalMasterOrder = ").append(totMaster).toString();
            new StringBuilder().append(TAG).append(" : Cursor totalVat = ").append(detIvaTot).toString();
            new StringBuilder().append(TAG).append(" : Cursor totalMasterVat = ").append(detIvaTotMaster).toString();

            // Turns the colour resource into an HTML "#RRGGBB" string, with the alpha byte masked
            // off. For example, 0xFF2E7D32 becomes "#2E7D32".
            String totalOrderStyle = String.format("#%06X", (0xFFFFFF & getResources().getColor(R.color.puddy_green)));
            // Builds "label tot € (totMaster €)", with both figures in bold and coloured. &#8364;
            // is the euro sign and &nbsp; keeps the parts on one line.
            StringBuilder totalOrderMsg = new StringBuilder()
            .append(getResources().getString(R.string.total_order_label))
            .append("&nbsp;<font color='")
            .append(totalOrderStyle)
            .append("'><b>")
            .append(tot)
            .append("</b></font>&#8364;&nbsp;(<font color='")
            .append(totalOrderStyle)
            .append("'><b>")
            .append(totMaster)
            .append("</b></font>&#8364;)");
            totalOrderLabel.setText(Html.fromHtml(totalOrderMsg.toString()));

            StringBuilder totalOrderIvaMsg = new StringBuilder()
            .append(getResources().getString(R.string.total_iva_order_label))
            .append("&nbsp;<font color='")
            .append(totalOrderStyle)
            .append("'><b>")
            .append(totIva.add(new BigDecimal(tot)).toPlainString())
            .append("</b></font>&#8364;&nbsp;(<font color='")
            .append(totalOrderStyle)
            .append("'><b>")
            .append(totIvaMaster.add(new BigDecimal(totMaster)).toPlainString())
            .append("</b></font>&#8364;)");
            totalIvaOrderLabel.setText(Html.fromHtml(totalOrderIvaMsg.toString()));

            cursor.close();
        }
    };

    /**
     * Only the summary button is handled. Its check runs as a Runnable posted to the UI thread.
     */
    public void onClick(View v) {
        new StringBuilder().append(TAG).append(" : onClick() method").toString();
        switch (v.getId()) {
        case R.id.summary_closing_button: {
            new StringBuilder().append(TAG).append(" : summary button onClick()").toString();
            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    // The query gets four parameters: the customer and destination pair, then the
                    // same pair again.
                    String[] params = new String[]
                            {
                            clienteId,
                            destinazioneId,
                            clienteId,
                            destinazioneId
                    };

                    Cursor cursor = database.runQuery(63, params);

                    // A null or empty result shows nothing and does not navigate.
                    if (cursor != null && cursor.getCount() > 0) {
                        String _msg = cursor.getString(cursor.getColumnIndex("_msg"));
                        int _check = cursor.getInt(cursor.getColumnIndex("_check"));
                        // _check = 0 -> open the summary
                        // _check = 1 -> show a dialog box with the message, then open the summary
                        // _check = 2 -> stay on the current tab and show the message
                        switch (_check) {
                        case 0:
                            Intent openOrderSummaryIntent = new Intent(getActivity(), SummaryActivity.class);
                            openOrderSummaryIntent.putExtra("summary_current_tab", 0);
                            startActivity(openOrderSummaryIntent);
                            // Finishing the hosting activity removes it from the back stack, so
                            // going back from the summary does not return to this screen.
                            getActivity().finish();
                            break;
                        case 1:
                            AlertDialog.Builder alertOrderSummaryDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertOrderSummaryDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                            // The dialog cannot be dismissed without pressing OK, and OK opens the
                            // summary, so case 1 always ends in SummaryActivity.
                            alertOrderSummaryDialogBuilder.setCancelable(false);
                            alertOrderSummaryDialogBuilder.setTitle(R.string.warn_title);
                            alertOrderSummaryDialogBuilder.setMessage(_msg);
                            alertOrderSummaryDialogBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent openOrderSummaryIntent = new Intent(getActivity(), SummaryActivity.class);
                                    openOrderSummaryIntent.putExtra("summary_current_tab", 0);
                                    startActivity(openOrderSummaryIntent);
                                    getActivity().finish();
                                }
                            });
                            alertOrderSummaryDialogBuilder.show();
                            break;
                        case 2:
                            DialogUtils.showAlert(getActivity(), null, _msg);
                            break;
                        // Any other _check value leaves the screen unchanged and shows nothing.
                        default:
                            break;
                        }
                    }
                    // The cursor is closed whenever it exists, including when it has no rows.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            });
            break;
        }
        }
    }
}
