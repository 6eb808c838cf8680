/*
 * Lets the user pick a Bluetooth printer from devices found by discovery. Nothing is listed until
 * the refresh button clears the lists and starts a discovery. A broadcast receiver, registered in
 * onCreateDialog and unregistered in onDismiss, adds each newly found device and restores the
 * refresh button when discovery ends. Tapping a row requests a bond with that device and stores
 * its name and address encrypted in the optFile preferences. It then notifies the hosting activity
 * and closes.
 */
package biz.pridevel.paddysystem.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import biz.pridevel.paddysystem.R;
import biz.pridevel.paddysystem.task.EncryptedPrefs;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class PrinterConnectionDialogFragment extends DialogFragment {
	
	private static final String TAG = PrinterConnectionDialogFragment.class.getSimpleName();
	
	private String optFile;
	
	// Bluetooth variables.
	private BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Kept in step with deviceAdapter, so the same index names the same device in both; the click
	 * listener depends on this.
	 */
	private ArrayList<BluetoothDevice> devices = null;
	private BluetoothDevice selectedDevice;
	private DeviceClickListener itemClickListener;
	
	/**
	 * Shows each device as its name and address on two lines.
	 */
	ArrayAdapter<String> deviceAdapter;
	
	// UI variables.
	private ListView printersList;
	private ImageButton refreshButton;
	private ProgressBar progressBar;
	
	private OnPrinterSelectedListener listener;
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		this.optFile = args.getString("opt_file");
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Initialize listener.
		try {
			listener = (OnPrinterSelectedListener) getActivity();
		} catch (ClassCastException e) {
			// The activity does not implement the listener; it stays unset.
		}
		
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_printer_connection_dialog);
		dialog.setCanceledOnTouchOutside(true);
		
		printersList = (ListView) dialog.findViewById(R.id.printers_listview);
		refreshButton = (ImageButton) dialog.findViewById(R.id.refresh_printers_button);
		progressBar = (ProgressBar) dialog.findViewById(R.id.printers_search_progressbar);
		
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		devices = new ArrayList<BluetoothDevice>();
		
		deviceAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
	    printersList.setAdapter(deviceAdapter);

	    itemClickListener = new DeviceClickListener();

	    // Update the list view.
	    deviceAdapter.notifyDataSetChanged();
	    
	    // Listen to the action appears.
	    IntentFilter filter = new IntentFilter();
	    
	    // Add actions.
	    filter.addAction(BluetoothDevice.ACTION_FOUND);
	    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
	    
	    // Register the receiver.
	    getActivity().registerReceiver(discoveryReceiver, filter);
	    
	    // Set some event listeners.
	    refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both lists are cleared together so their indices keep matching.
				devices.clear();
				deviceAdapter.clear();
				deviceAdapter.notifyDataSetChanged();
				// The button stays hidden until discovery finishes or fails to start.
				refreshButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				
				// Start a new discovery.
				startSearching();
			}
		});
	    
		return dialog;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Attached in onStart, after onCreateDialog has made both the list view and the listener.
		printersList.setOnItemClickListener(itemClickListener);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (discoveryReceiver != null) {
			getActivity().unregisterReceiver(discoveryReceiver);
		}
		
		super.onDismiss(dialog);
	}
	
	private void startSearching() {
		// When discovery cannot start, the button returns at once so the user can retry without
		// waiting for a finished broadcast.
		if (!bluetoothAdapter.startDiscovery()) {
			refreshButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	}
	
	private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Found devices are matched by address, so a device reported several times in one
			// discovery is listed once.
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice foundDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				
				// Check if the devices is already in the list.
				boolean isNew = true;
				if (devices.size() > 0) {
					for (int i=0; i < devices.size(); i++) {
						if (foundDevice.getAddress().equals(devices.get(i).getAddress())) {
							isNew = false;
						}
					}
					if (isNew) {
						deviceAdapter.add(foundDevice.getName() + "\n" + foundDevice.getAddress());
						devices.add(foundDevice);
						// Update the list view.
						deviceAdapter.notifyDataSetChanged();
					}
				} else {
					// With an empty list the device is added without scanning for duplicates.
					deviceAdapter.add(foundDevice.getName() + "\n" + foundDevice.getAddress());
					devices.add(foundDevice);
					// Update the list view.
					deviceAdapter.notifyDataSetChanged();
				}
			}
			
			// Discovery ending, whether or not anything was found, brings back the refresh button.
			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				refreshButton.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}
		}
	};
	
	final class DeviceClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> list, View view, int position, long id) {
			// Get the selected device.
			selectedDevice = devices.get(position);
			
			// Initialize a variable.
			Boolean ok = false;
			
			try {
				// The bond request and both saves share one try, so an exception from createBond
				// skips saving the name and address.
				ok = PrinterConnectionDialogFragment.createBondWithDevice(selectedDevice);
				// Stored under "printer_name" and "printer_address" in the optFile preferences.
				EncryptedPrefs.saveEncrypted(optFile, getActivity(), "printer_name", selectedDevice.getName());
				EncryptedPrefs.saveEncrypted(optFile, getActivity(), "printer_address", selectedDevice.getAddress());
			} catch (Exception e) {
				// The error is ignored; the listener is notified anyway.
			}
			
			// Reached whether bonding and saving succeeded or not.
			listener.onPrinterSelected();
			dismiss();

		}
	}
	
	/**
	 * Looks up createBond on BluetoothDevice by reflection and returns its result; a missing
	 * method or a failed call reaches the caller as an exception.
	 */
	public static boolean createBondWithDevice(BluetoothDevice device) throws Exception {
		Method method = Class.forName("android.bluetooth.BluetoothDevice")
		.getMethod("createBond");
		Boolean ret = (Boolean) method.invoke(device);
		return ret.booleanValue();
	}
		
	/**
	 * Implemented by the hosting activity; it is called after a device is tapped, whatever the
	 * bond or save outcome.
	 */
	public interface OnPrinterSelectedListener {
		public void onPrinterSelected();
	}
}
