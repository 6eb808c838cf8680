package biz.pridevel.paddysystem.order.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.activity.CashActivity;
import biz.pridevel.paddysystem.order.activity.CustomerModifyActivity;
import biz.pridevel.paddysystem.order.activity.DocumentActivity;
import biz.pridevel.paddysystem.order.activity.MovementsListCustomerActivity;
import biz.pridevel.paddysystem.order.activity.NoteListActivity;
import biz.pridevel.paddysystem.order.activity.SummaryActivity;

/**
 * The customer's home for one destination, one tab of CustomerMainActivity: the destination's
 * description and a button for each of the customer's screens. Each button of the layout's
 * customer_buttons_layout starts its screen in onClick with the tab's cliente_id, destinazione_id
 * and subdescr as extras.
 */
public class CustomerMainFragment extends Fragment implements View.OnClickListener {

	private String clienteId, destinazioneId, subdescr;

	/**
	 * Arguments cliente_id, destinazione_id, descrid and subdescr of one destination.
	 */
	public static final CustomerMainFragment newInstance(Bundle arguments) {
		CustomerMainFragment fragment = new CustomerMainFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_customer_main, container, false);
		Bundle arguments = getArguments();
		clienteId = arguments.getString("cliente_id");
		destinazioneId = arguments.getString("destinazione_id");
		subdescr = arguments.getString("subdescr");
		((TextView) rootView.findViewById(R.id.customer_main_label)).setText(Html.fromHtml(subdescr == null ? "" : subdescr));
		ViewGroup buttons = (ViewGroup) rootView.findViewById(R.id.customer_buttons_layout);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			buttons.getChildAt(i).setOnClickListener(this);
		}
		return rootView;
	}

	@Override
	public void onClick(View button) {
		Intent intent;
		switch (button.getId()) {
		// One case per button of fragment_customer_main: the screen it starts, with any extra of its own.
		case R.id.sales_button:
			intent = new Intent(getActivity(), DocumentActivity.class);
			break;
		case R.id.cash_button:
			intent = new Intent(getActivity(), CashActivity.class);
			break;
		case R.id.movements_list_button:
			intent = new Intent(getActivity(), MovementsListCustomerActivity.class);
			break;
		case R.id.customer_modify_button:
			intent = new Intent(getActivity(), CustomerModifyActivity.class);
			break;
		case R.id.summary_button:
			intent = new Intent(getActivity(), SummaryActivity.class);
			break;
		case R.id.customer_notes_button:
			intent = new Intent(getActivity(), NoteListActivity.class);
			break;
		default:
			return;
		}
		intent.putExtra("cliente_id", clienteId);
		intent.putExtra("destinazione_id", destinazioneId);
		intent.putExtra("subdescr", subdescr);
		startActivity(intent);
	}
}
