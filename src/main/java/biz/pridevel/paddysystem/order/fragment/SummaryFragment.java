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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.activity.CashActivity;
import biz.pridevel.paddysystem.order.activity.CreateDocumentActivity;
import biz.pridevel.paddysystem.order.activity.DocumentActivity;
import biz.pridevel.paddysystem.order.activity.PaymentActivity;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.paddysystem.utility.DialogUtils;

import java.math.BigDecimal;

/**
 * Summary screen for one client and destination. It shows three tabs (sales, returns, payments)
 * with nested fragments and running totals. Its save-and-close flow writes the cart documents and
 * moves on to payment or document creation. It reads cliente_id, destinazione_id, subdescr and
 * summary_current_tab from its arguments.
 */
public class SummaryFragment extends Fragment implements OnClickListener, OnTabChangeListener {
	
	// list of application wide constants and static values
    private static final String TAG = SummaryFragment.class.getSimpleName();

	DatabaseHelper database;
	private Bundle arguments;
	private View rootView;
	private TabHost tabHost;
	private TextView totalIn;
	private TextView totalOut;
	private TextView totalSchedule;
	private TextView totalBalance;
	private TextView infoLabel;
	private Button backButton;
	private Button saveCloseButton;
	private String clientId;
	private String destinationId;
	private String subDescr;
	private int selectedTab;
	private int currentTab;
	private String captionIn;
	private String captionOut;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param bundle passed to this method containing values to build the fragment.
	 * @return A new instance of fragment {@link SummaryFragment}.
	 */
	public static final SummaryFragment newInstance(Bundle bundle) {
		Log.i(TAG, " : newInstance() method");
		SummaryFragment f = new SummaryFragment();
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Empty constructor required for fragment subclasses.
	 */
	public SummaryFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, " : onCreate() method");
		database = DatabaseHelper.getInstance(getActivity(), "paddy_order.db");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, " : onAttach() method");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, " : onCreateView() method");
		
		// class member arguments
		arguments = getArguments();
		if(arguments != null) {
			clientId = arguments.getString("cliente_id");
			destinationId = arguments.getString("destinazione_id");
			subDescr = arguments.getString("subdescr");
			currentTab = arguments.getInt("summary_current_tab");
		}
		
		/* Instantiate and set custom layout fragment_summary_tab to the view. The fragment_summary_tab.xml 
		 * has been set up in the layout folder */
		rootView = inflater.inflate(R.layout.fragment_summary_tab, null);
		Log.i(TAG, " : fragment_summary_tab is null = " + (rootView == null));
		
		// instantiate custom layout (fragment_summary_tab.xml) inflated components
		infoLabel = (TextView) rootView.findViewById(R.id.summary_info_label);
		tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
		totalIn = (TextView) rootView.findViewById(R.id.total_topay_in);
		totalOut = (TextView) rootView.findViewById(R.id.total_topay_out);
		totalSchedule = (TextView) rootView.findViewById(R.id.total_topay_schedule);
		totalBalance = (TextView) rootView.findViewById(R.id.total_topay_balance);
		backButton = (Button) rootView.findViewById(R.id.back_summary_button);
		saveCloseButton = (Button) rootView.findViewById(R.id.save_close_button);
		
		// register listeners
		saveCloseButton.setOnClickListener(this);
		
		// set default field values
		infoLabel.setText(Html.fromHtml(subDescr));
		
		// update this fragment UI thread fields
		getActivity().runOnUiThread(totalsUpdater);
		
		// set up the main component of the fragment TabHost widget
		String sales;
		if(captionOut != null) {
			sales = String.format(getResources().getString(R.string.summary_label), captionOut);
			Log.i(TAG, " : vendite = " + sales);
			// set the default 'Ordini: ' button name label
			backButton.setText(captionOut);
		}
		else {
			sales = getResources().getString(R.string.sales_label);
		}
		
		String returns;
		if(captionIn != null) {
			returns = String.format(getResources().getString(R.string.summary_label), captionIn);
			Log.i(TAG, " : resi = " + returns);
		}
		else {
			returns = getResources().getString(R.string.returns_label);
		}
		// setup() is required before addTab when the TabHost is obtained with findViewById instead
		// of a TabActivity.
		tabHost.setup();
		
		tabHost.addTab(buildTab("sales", sales, R.id.tab_sales));		
		tabHost.addTab(buildTab("returns", returns, R.id.tab_returns));		
		tabHost.addTab(buildTab("payments", getResources().getString(R.string.payments_label), R.id.tab_payments));
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, " : onActivityCreated() method");
		
		// The listener is set first, and onTabChanged is then called directly. Selecting the tab
		// that is already current does not notify the listener, so without this call the first tab
		// would get no child fragment and no button setup.
		tabHost.setOnTabChangedListener(this);
		
		// summary_current_tab 1 opens returns and 2 opens payments. Any other value opens sales,
		// including an absent key, which reads as 0.
		switch (currentTab) {
			case 1:
				// returns tab selected
				this.onTabChanged("returns");
				break;
			case 2:
				// payments tab selected
				this.onTabChanged("payments");
				break;
			default:
				// by default sales tab is selected
				this.onTabChanged("sales");
				break;
		}
		
		// set the tab chosen by onTabChanged() as the current one
		tabHost.setCurrentTab(selectedTab);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, " : onResume() method");
		// update this fragment UI thread fields
		getActivity().runOnUiThread(totalsUpdater);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, " onDestroyView() method");
		tabHost = null;
	}

	/**
	 * Creates a TabHost.TabSpec with the specified tag and label (for the TabHost widget).
	 * It uses a customized layout for the TabHost.TabSpec indicator (the view for the 
	 * tab that the user clicks).
	 * @param tag the tag used to refer to the fragment (to obtain cached instances)
	 * @param label the label for the TabHost.TabSpec indicator (the view for each tab)
	 * @param id the layout id resource used as the tab content
	 */
	private TabHost.TabSpec buildTab(String tag, String label, int id) {
		Log.i(TAG, " : buildTab() tag = " + tag);
		
		/* builds the default view for the tab, using the layout in res/layout/tab_indicator.xml which is our
		 * custom tab indicator view */ 
		View tabIndicator = LayoutInflater.from(getActivity()).inflate(
			R.layout.tab_indicator, 
			(ViewGroup) rootView.findViewById(android.R.id.tabs), 
			false
		);
		
		TextView tabTextView = (TextView) tabIndicator.findViewById(R.id.tab_indicator_label);
		tabTextView.setText(label);
		// center the text
		tabTextView.setGravity(Gravity.CENTER);

		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
		tabSpec.setIndicator(tabIndicator);
		// content = the layout id resource that hosts the tab fragment
		tabSpec.setContent(id);
		
		return tabSpec;
	}

	/**
	 * Updates the tab totals values for the TabHost widget.
	 */
	final Runnable totalsUpdater = new Runnable() {
		public final void run() {
			Log.i(TAG, " getTotal() method");
						
			// total TO PAY for the current client/destination based on sales/returns/payments
			String[] args = {
				clientId,
				destinationId,
				clientId,
				destinationId,
				clientId,
				destinationId,
				clientId,
				destinationId
			};
			
			// Query 22 takes the client/destination pair four times, so args repeats them in that
			// order.
			Cursor cursorTot = database.runQuery(22, args);
			
			/* sales (IVA and RIVALSA included) and returns totals, computed only when 
			 * the VIEWPREZZI pricing flag is set
			 */ 
			BigDecimal totiva = BigDecimal.ZERO;
			BigDecimal totresi = BigDecimal.ZERO;
			BigDecimal totimporto = BigDecimal.ZERO;
			
			String diva = cursorTot.getString(cursorTot.getColumnIndex("detiva_vendite"));
			String drivalsa = cursorTot.getString(cursorTot.getColumnIndex("detiva_rivalsa"));
			String dresi = cursorTot.getString(cursorTot.getColumnIndex("detiva_resi"));
			Integer viewPrezzi = cursorTot.getInt(cursorTot.getColumnIndex("viewprezzi"));
			
			if(viewPrezzi != null && viewPrezzi == 1) {
				// net cost PLUS IVA
				if(diva != null && diva.length() > 3) {
					// Each detail string holds entries separated by "r", and each entry is a net
					// amount and a percentage separated by "s". For "100.00s22" the entry adds
					// 100.00 × (1 + 0.22) = 122.00. Strings of three characters or fewer are
					// skipped. The rate passes through float and double before it becomes a
					// BigDecimal, so the product carries binary noise; rounding the running total
					// to two places after every entry keeps it in cents.
					String[] miva = diva.split("r");
					for(String s_miva : miva) {
						BigDecimal imponibile = new BigDecimal(s_miva.split("s")[0]);
						String iva = s_miva.split("s")[1];
						Float f_iva = Float.valueOf(iva);
						// sum product of the Importo * (1 + IVA)
						totiva = totiva.add(imponibile.multiply(new BigDecimal(f_iva.floatValue() * 0.01).add(BigDecimal.ONE))).setScale(2, BigDecimal.ROUND_HALF_UP);
					}
				}
				// net cost PLUS RIVALSA, added to the sales total
				if(drivalsa != null && drivalsa.length() > 3) {
					// Only the surcharge share is added here, not 1 + rate, because the net amount
					// is already counted in the IVA loop. For example, "200.00s4" adds 8.00 to the
					// sales total.
					String[] mrivalsa = drivalsa.split("r");
					for(String s_mrivalsa : mrivalsa) {
						BigDecimal imponibile = new BigDecimal(s_mrivalsa.split("s")[0]);
						String rivalsa = s_mrivalsa.split("s")[1];
						Float f_rivalsa = Float.valueOf(rivalsa);
						// sum product of the Importo * RIVALSA
						totiva = totiva.add(imponibile.multiply(new BigDecimal(f_rivalsa.floatValue() * 0.01))).setScale(2, BigDecimal.ROUND_HALF_UP);
					}
				}
				// net cost PLUS IVA of RESI - returned goods
				if(dresi != null && dresi.length() > 3) {
					// Returns use the same 1 + rate form as sales but are kept in a separate total
					// so the balance can subtract them.
					String[] mresi = dresi.split("r");
					for(String s_mresi : mresi) {
						BigDecimal imponibile = new BigDecimal(s_mresi.split("s")[0]);
						String resi = s_mresi.split("s")[1];
						Float f_resi = Float.valueOf(resi);
						// sum product of the Importo * (1 + IVA)
						totresi = totresi.add(imponibile.multiply(new BigDecimal(f_resi.floatValue() * 0.01).add(BigDecimal.ONE))).setScale(2, BigDecimal.ROUND_HALF_UP);
					}
				}
				// sales total MINUS returns total
				totimporto = totiva.subtract(totresi);
			}
			
			// totincassi must be a numeric string; a null or non-numeric value makes the
			// BigDecimal constructor throw before any field is updated.
			BigDecimal totale = new BigDecimal(cursorTot.getString(cursorTot.getColumnIndex("totincassi")));			
			
			totalIn.setText(totresi.toPlainString());
			// TOTAL sales + IVA + RIVALSA
			totalOut.setText(totiva.toPlainString());
			totalSchedule.setText(totale.toPlainString());
			// update TOTAL TO PAY
			totalBalance.setText(totale.add(totimporto).toPlainString());
			
			// read the row captions
			captionIn = cursorTot.getString(cursorTot.getColumnIndex("captionin"));
			Log.i(TAG, " : captionIn = " + captionIn);
			captionOut = cursorTot.getString(cursorTot.getColumnIndex("captionout"));
			Log.i(TAG, " : captionOut = " + captionOut);
			
			// clean up... close the Cursor.
			cursorTot.close();
		}
	};

	/**
	 * Writes the cart documents of the client/destination, with their IVA and RIVALSA details.
	 * @param documentParams client id, destination id and payment split type
	 */
	private void setQuery(final String[] documentParams) {
		Log.i(TAG, " setQuery() method");
		// run on the UI thread
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// read cart documents
				final String[] params = {
					documentParams[0], // clienteId
					documentParams[1] // destinazioneId
				};
				Cursor cursor = database.runQuery(27, params);
				if (cursor != null && cursor.getCount() > 0) {
					// move through the all records found until the query returned all rows 
					cursor.moveToFirst();
					while (cursor.isAfterLast() == false) {
						// Query 28 takes 22 parameters in this fixed order; indices 12 and 13 are
						// filled after the detail loops.
						String[] params1 = new String[22];
						params1[0] = EncryptedPrefs.readEncrypted("paddy_order_prefs", getActivity(), "agent_code");
						params1[1] = cursor.getString(cursor.getColumnIndex("id"));
						params1[2] = cursor.getString(cursor.getColumnIndex("progressivo"));
						params1[3] = params[0];
						params1[4] = params[1];
						params1[5] = cursor.getString(cursor.getColumnIndex("doctipo"));
						params1[6] = cursor.getString(cursor.getColumnIndex("sezionale"));
						params1[7] = cursor.getString(cursor.getColumnIndex("causale"));
						params1[8] = cursor.getString(cursor.getColumnIndex("movtipo"));
						params1[9] = cursor.getString(cursor.getColumnIndex("movcassa"));
						params1[10] = cursor.getString(cursor.getColumnIndex("movmaga"));
						params1[11] = cursor.getString(cursor.getColumnIndex("tot"));
						
						// whole document TOTAL: IMPONIBILE + VALORE IVA + VALORE RIVALSA
						BigDecimal docTotal = BigDecimal.ZERO;
						
						// write the IVA detail of the document
						for (String s_iva : cursor.getString(cursor.getColumnIndex("detiva")).split("r")) {
							BigDecimal imponibile = new BigDecimal(s_iva.split("s")[0]);
							Float f_iva = Float.valueOf(s_iva.split("s")[1]);
							// Entries with a zero net amount write no detail row and add nothing
							// to the document total.
							if(imponibile.compareTo(BigDecimal.ZERO) != 0) {
								BigDecimal i_iva = imponibile.multiply(new BigDecimal(f_iva.floatValue() * 0.01));
								// The document total adds each IVA entry as net plus tax rounded
								// to cents, and each rivalsa entry as the rounded surcharge alone.
								// For example, "100s22" and "100s4" give 122.00 + 4.00 = 126.00.
								BigDecimal importo = imponibile.add(i_iva).setScale(2, BigDecimal.ROUND_HALF_UP);
								String[] paramsTmp = {
									params1[0],
									params1[1],
									params1[2],
									params1[3],
									params1[4],
									imponibile.toPlainString(),
									Float.toString(f_iva.floatValue()),
									i_iva.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(),
									"open",
									params1[5],
									params1[6],
									"0"
								};
								// The last parameter of query 29 marks the row kind: "0" for IVA
								// and "1" for rivalsa.
								database.runQuery(29, paramsTmp);
								docTotal = docTotal.add(importo);
							}
						}
						
						// write the RIVALSA detail of the document
						for (String s_rivalsa : cursor.getString(cursor.getColumnIndex("detivarivalsa")).split("r")) {
							BigDecimal imponibile = new BigDecimal(s_rivalsa.split("s")[0]);
							Float f_rivalsa = Float.valueOf(s_rivalsa.split("s")[1]);
							if(imponibile.compareTo(BigDecimal.ZERO) != 0) {
								BigDecimal i_rivalsa = imponibile.multiply(new BigDecimal(f_rivalsa.floatValue() * 0.01));
								String[] paramsTmp = {
									params1[0],
									params1[1],
									params1[2],
									params1[3],
									params1[4],
									imponibile.toPlainString(),
									Float.toString(f_rivalsa.floatValue()),
									i_rivalsa.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(),
									"open",
									params1[5],
									params1[6],
									"1"
								};
								database.runQuery(29, paramsTmp);
								docTotal = docTotal.add(i_rivalsa.setScale(2, BigDecimal.ROUND_HALF_UP));
							}
						}
						
						// TOTCASSA
						params1[12] = docTotal.toPlainString();
						// TOTCASSAPOS: the document total is paid only when a split payment has been chosen
						BigDecimal isPaid = BigDecimal.ZERO;
						// TOTCASSAPOS equals docTotal when the split code is anything other than
						// "no" (case-insensitive), and 0 otherwise. documentParams[2] must not be null.
						if(!documentParams[2].equalsIgnoreCase("no")) {
							isPaid = BigDecimal.ONE;
						}
						params1[13] = docTotal.multiply(isPaid).toPlainString();
						params1[14] = cursor.getString(cursor.getColumnIndex("modpagam_id"));
						params1[15] = cursor.getString(cursor.getColumnIndex("intercode"));
						params1[16] = documentParams[2];
						params1[17] = cursor.getString(cursor.getColumnIndex("vincolo_id"));
						params1[18] = cursor.getString(cursor.getColumnIndex("vincolo_descr"));
						params1[19] = cursor.getString(cursor.getColumnIndex("colli"));
						params1[20] = cursor.getString(cursor.getColumnIndex("pezzi"));
						params1[21] = "open";
						
						database.runQuery(28, params1);
						
						// move to the next row
						cursor.moveToNext();
					} // while

					// clean up... close the Cursor.
					cursor.close();
					// Query 31 runs once after all documents are written, and only when query 27
					// returned rows.
					database.runQuery(31, null);
				} else if (cursor != null) {
					// clean up... close the empty Cursor.
					cursor.close();
				}
			}
		});
	}

	@Override
	public void onTabChanged(String tabId) {
		Log.i(TAG, " onTabChanged() tabId = " + tabId);
		// use getChildFragmentManager() to work with the nested fragment
		FragmentManager fm = getChildFragmentManager();
		
		if ("sales".equals(tabId)) {
			if (fm.findFragmentByTag(tabId) == null) {
				// set the modType key based on the TAB pressed
				arguments.putString("modType", "-");
				fm.beginTransaction().replace(
					R.id.tab_sales, 
					OrderSummaryListFragment.newInstance(arguments), tabId).commit();
			}
			// 'Ordini: ' button is enabled
			backButton.setEnabled(true);
			backButton.setBackgroundResource(R.drawable.orders_button);
			if(captionOut == null) {
				backButton.setText(R.string.orders_button);
			}
			else {
				backButton.setText(captionOut);
			}
			backButton.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                Log.i(TAG, " : sales button onClick()");
	                getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Cursor cursor = database.runQuery(56, null);
							// When query 56 returns no rows, the click does nothing. A positive
							// _check shows the warning and blocks the move to the document page.
							if (cursor != null && cursor.getCount() > 0) {
								// a positive check value means the customer data are not valid
								int negativeArt = cursor.getInt(cursor.getColumnIndex("_check"));
								if(negativeArt > 0) {
									DialogUtils.showAlert(
										getActivity(), 
										getResources().getString(R.string.err_title), 
										getResources().getString(R.string.customer_data_check_warn_label)
									);
								}
								else {
									// go to the document page
									Intent documentIntent = new Intent(getActivity(), DocumentActivity.class);
					                documentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(documentIntent);
									getActivity().finish();
								}
							}
							// clean up... close the Cursor.
							if (cursor != null) {
								cursor.close();
							}
						}
					});
	            }  		        
	        });
			selectedTab = 0;
		} else if ("returns".equals(tabId)) {
				if (fm.findFragmentByTag(tabId) == null) {
					// set the modType key based on the TAB pressed
					arguments.putString("modType", "+");
					fm.beginTransaction().replace(
						R.id.tab_returns, 
						OrderSummaryListFragment.newInstance(arguments), tabId).commit();
				}
				// 'Ritorni: ' button is disabled
				backButton.setEnabled(false);
				backButton.setBackgroundResource(R.drawable.return_button_disable);
			    if(captionIn == null) {
			    	backButton.setText(R.string.return_button);
			    }
			    else {
			    	backButton.setText(captionIn);
			    }
			selectedTab = 1;
		} else if ("payments".equals(tabId)) {
				if (fm.findFragmentByTag(tabId) == null) {
					fm.beginTransaction().replace(
			    		R.id.tab_payments, 
			    		CashSummaryFragment.newInstance(arguments), tabId).commit();
				}
				// 'Cassa - Incassi: ' button is enabled
				backButton.setEnabled(true);
				backButton.setBackgroundResource(R.drawable.cash_button);
				backButton.setText(R.string.cash_button);
				backButton.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		                Log.i(TAG, " : cash button onClick()");
		                
		                // go to the cash page
		                Intent intent = new Intent(getActivity(), CashActivity.class);
		                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                // set key-value pairs to pass parameters to the next Activity
		        		intent.putExtra("cliente_id", clientId);
		        		intent.putExtra("destinazione_id", destinationId);
		        		intent.putExtra("subdescr", subDescr);
		        		startActivity(intent);
		        		getActivity().finish();
		            }  		        
		        });
				selectedTab = 2;
		}
	}

	@Override
	public void onClick(View v) {
		Log.i(TAG, " : onClick() method");
		switch (v.getId()) {
			// PAGAMENTI fields
			case R.id.save_close_button:
				// run on the UI thread
			    this.getActivity().runOnUiThread(new Runnable() {
			    	public void run() {
			    		Log.i(TAG, " : SaveClose button onClick()");
		
			    		final String[] params = {
			    			clientId, 
			    			destinationId,
			    			clientId,
			    			destinationId
						};
									
						// Queries 25, 26 and 30 run ahead of reading the payment configuration
						// with query 24.
						database.runQuery(25, null);
						database.runQuery(26, null);
						database.runQuery(30, null);
						
						// read current client payment configuration
						Cursor cursorIva = database.runQuery(24, params);
						if(cursorIva == null) {
							DialogUtils.showAlert(getActivity(), null, getResources().getString(R.string.no_document_warn_label));
						}
						else {
							final int paycheckError = cursorIva.getInt(cursorIva.getColumnIndex("paycheckError"));
							final int paycheckNext = cursorIva.getInt(cursorIva.getColumnIndex("paycheckNext"));
							final int paycheckDialog = cursorIva.getInt(cursorIva.getColumnIndex("paycheckDialog"));
							final int paycheckMustPay = cursorIva.getInt(cursorIva.getColumnIndex("paycheckMustPay"));
												
							// clean up... close the Cursor.
							cursorIva.close();
							
							final String[] documentParams =  {
								clientId,
								destinationId,
								"no"
				    		};
												
							// The checks run in order. paycheckError stops with a warning.
							// paycheckNext writes the documents as a single payment and opens
							// document creation without finishing this activity. Otherwise the
							// payment page opens: directly when paycheckDialog is 0, or after the
							// split choice.
							if (paycheckError == 1) {
								DialogUtils.showAlert(
									getActivity(), 
									getResources().getString(R.string.warn_title), 
									getResources().getString(R.string.no_document_warn_label)
								);
								return;
							} else if (paycheckNext == 1) {
								Log.i(TAG, " : paycheckNext == 1");
								documentParams[2] = "no";
								
								// setQuery runs synchronously because this runnable is already on
								// the main thread, so the documents are written before the next
								// activity starts.
								setQuery(documentParams);
								
								// go to the document creation page
								Intent intent = new Intent(getActivity(), CreateDocumentActivity.class);
								intent.putExtra("params", documentParams);
								startActivity(intent);
								
								return;
							} else {
				        		final Intent paymentIntent = new Intent(getActivity(), PaymentActivity.class);
				        		
								if (paycheckDialog == 0) {
									Log.i(TAG, " : paycheckDialog == 0");
									documentParams[2] = "no";

									setQuery(documentParams);
									
					        		paymentIntent.putExtra("params", documentParams);
					        		paymentIntent.putExtra("subdescr", subDescr);
					                startActivity(paymentIntent);
								} else {
									Log.i(TAG, " : paycheckDialog == 1");
									
						    		// These indices must match the switch below: 0 is single
						    		// ("no"), 1 is cash ("C"), and 2 to 4 are "A1" to "A3".
						    		final String[] paySplitList = new String[5];
						            paySplitList[0] = getResources().getString(R.string.no); // single payment
						            paySplitList[1] = getResources().getString(R.string.cash_summary_label); // multiple payment - CASH
						            paySplitList[2] = getResources().getString(R.string.cash_check1_summary_label);
						            paySplitList[3] = getResources().getString(R.string.cash_check2_summary_label);
						            paySplitList[4] = getResources().getString(R.string.cash_check3_summary_label);

						            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());		
									builder.setIcon(android.R.drawable.ic_dialog_alert);
									builder.setCancelable(true);
									builder.setTitle(R.string.confirm_message_label);
									
									// Item 1 (cash) is preselected. Tapping any item acts at once,
									// because the dialog has no confirm button.
									builder.setSingleChoiceItems(paySplitList, 1, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int item) {
											switch(item) {
												// if the user selects the SINGLE payment option, else in the following cases (more payment modes available) the split field has a different value 
												case 0:
													documentParams[2] = "no"; // single payment
													break;
												case 1:
													documentParams[2] = "C"; // multiple payment - CASH
													break;
												case 2:
													documentParams[2] = "A1";
													break;
												case 3:
													documentParams[2] = "A2";
													break;
												case 4:
													documentParams[2] = "A3";
													break;
												default:
													break;
											}
											
						                    // A single payment proceeds when paycheckMustPay is 0
						                    // and asks for confirmation when it is 1. For any
						                    // other value it only shows the warning and writes
						                    // nothing.
						                    if (item == 0) { 
						                        if (paycheckMustPay == 0) {
						                        	Log.i(TAG, " : paycheckMustPay == 0");
													
													setQuery(documentParams);
													
								        			paymentIntent.putExtra("params", documentParams);
								        			paymentIntent.putExtra("subdescr", subDescr);
													startActivity(paymentIntent);
													dialog.dismiss();
													// finishes this current Activity
													getActivity().finish();
												} else if (paycheckMustPay == 1) {
													Log.i(TAG, " : paycheckMustPay == 1");
							        				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());		    
									        		builder.setIcon(android.R.drawable.ic_dialog_alert);
									        		builder.setCancelable(true);
									        		builder.setTitle(R.string.warn_title);
									        		builder.setMessage(R.string.warn_must_pay_check_label);
			
									        		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int id) {
															Log.i(TAG, " : mPayAlert positive onClick()");
															
															setQuery(documentParams);
															
										        			paymentIntent.putExtra("params", documentParams);
										        			paymentIntent.putExtra("subdescr", subDescr);
															startActivity(paymentIntent);
															dialog.dismiss();
															// finishes this current Activity
															getActivity().finish();
														}
									        		});
									        		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int id) {
															Log.i(TAG, " : mPayAlert negative onClick()");
															dialog.dismiss();
														}
									        		});
									        		
									        		builder.show();
		            							}
						                        else {
						                        	DialogUtils.showAlert(
						                        		getActivity(), 
						                        		null, 
						                        		getResources().getString(R.string.warn_must_pay_check_label)
													);
						                        }
						                    }
						                    else {
												setQuery(documentParams);
												
						        				paymentIntent.putExtra("params", documentParams);
						        				paymentIntent.putExtra("subdescr", subDescr);
						                        startActivity(paymentIntent);
						                        dialog.dismiss();
						                        // finishes this current Activity
												getActivity().finish();
						                    }
											
										}
		            				});		            				
		            				builder.show();
								}
							}
						}
			    	}
			    });
				
				break;
			default:
				break;
		}
		
	}
	
}
