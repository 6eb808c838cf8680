/*
 * Hosts a CustomerModifyFragment built from the "cliente_id" and "destinazione_id" intent extras.
 * When the sign dialog reports that it has closed, the activity reruns the fragment's updateUiTask
 * on the UI thread.
 */
package biz.pridevel.paddysystem.order.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.fragment.CustomerModifyFragment;
import biz.pridevel.paddysystem.order.fragment.ModuleSignDialogFragment;

public class CustomerModifyActivity extends FragmentActivity
		implements ModuleSignDialogFragment.OnModuleSignListener {

    private static final String TAG = CustomerModifyActivity.class.getSimpleName();

    /**
     * Both stay null when the intent carries no extras, and are then passed to the fragment as
     * null arguments.
     */
    private String clienteId, destinazioneId;

	@Override
	protected void onCreate (final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_modify);

        Log.i(TAG+" onCreate() method", "");

		if (getIntent() != null) {
			if (getIntent().getExtras() != null) {
				clienteId = getIntent().getExtras().getString("cliente_id");
				destinazioneId = getIntent().getExtras().getString("destinazione_id");
			}
		}

		// The fragment is built only on first creation. After a configuration change the fragment
		// manager restores the one already in the container, and building a new one here would
		// replace it and lose its restored state.
		if (savedInstanceState == null) {
			final Bundle menuArgs = new Bundle();
			final CustomerModifyFragment modifyFrag = new CustomerModifyFragment();

			menuArgs.putString("cliente_id", clienteId);
			menuArgs.putString("destinazione_id", destinazioneId);

			modifyFrag.setArguments(menuArgs);
			final android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
			final android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.container, modifyFrag);
			ft.commit();
		}
	}

	/**
	 * Called when the sign dialog closes. If the container holds no fragment, or holds one of
	 * another type so the cast throws, nothing is refreshed.
	 */
	@Override
	public final void onModuleSignClosed() {
        Log.i(TAG+" onModuleSign() method", "");

		CustomerModifyFragment modifyFrag;

        try {
            modifyFrag = (CustomerModifyFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
		catch (Exception e) {
            modifyFrag = null;
            Log.i (TAG+" onModuleSign() Exception", "");
		}
		if (modifyFrag == null) {

			return;
		}
        Log.i(CustomerModifyFragment.TAG+" refreshUI() method", "");
		modifyFrag.getActivity().runOnUiThread(modifyFrag.updateUiTask);
	}
}
