/*
 * Shows one customer's document movements in a list and opens a tapped movement for printing. The
 * fragment's arguments supply the customer id, destination id and a label; the layout's label
 * shows that label, and a cursor loader fills the list from an SQL query that is decrypted at load
 * time. The loader starts once the activity exists and is restarted on every resume, so the list
 * is re-read each time the screen comes back. Tapping a row looks up that row's stored document
 * and passes it to PrintDocumentActivity, or shows a warning when none is found.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.activity.PrintDocumentActivity;
import biz.pridevel.paddysystem.order.adapter.MovementDateAdapter;
import biz.pridevel.paddysystem.order.adapter.QueryCursorLoader;
import biz.pridevel.paddysystem.task.Decryptor;
import biz.pridevel.paddysystem.utility.DialogUtils;

/**
 * Acts as its own loader callbacks and list click listener, so the list view, adapter and loader
 * all report back to this instance.
 */
public class CustomerMovementsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private static final String TAG = CustomerMovementsFragment.class.getSimpleName();
    private MovementDateAdapter adapter = null;
    private DatabaseHelper database;
    private ListView movementsList;
    private Bundle arguments;
    private String destinationId;
    private String customerId;
    private String subDescription;
    private View rootView;
    private TextView customerLabel;
    /**
     * Factory that attaches the caller's bundle as the fragment arguments, which onActivityCreated
     * later reads the customer, destination and label from.
     */
    public final static CustomerMovementsFragment newInstance(Bundle arguments) {
        StringBuilder builder = new StringBuilder(TAG);
        builder.append(" : ").append("newInstance()").append(" method");
        CustomerMovementsFragment fragment = new CustomerMovementsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StringBuilder builder = new StringBuilder(TAG);
        builder.append(" : ").append("onCreateView()").append(" method");
        // The label and list views found here are kept in fields because onActivityCreated fills
        // them after this method returns.
        rootView = inflater.inflate(R.layout.fragment_movements_list_customer, null);
        builder = new StringBuilder(TAG);
        builder.append(" : ").append("fragment_item_list is null").append(" = ").append((rootView == null));
        customerLabel = (TextView) rootView.findViewById(R.id.movement_list_customer_label);
        movementsList = (ListView) rootView.findViewById(R.id.customer_movements_listview);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        StringBuilder builder = new StringBuilder(TAG);
        builder.append(" ").append("onActivityCreated()").append(" method");
        database = DatabaseHelper.getInstance(getActivity(), "paddy_order.db");
        arguments = getArguments();
        // Without arguments the ids stay null, the label keeps its layout text and the query below
        // is still run with null parameters.
        if (arguments != null) {
            customerId = arguments.getString("cliente_id");
            destinationId = arguments.getString("destinazione_id");
            subDescription = arguments.getString("subdescr");
            // The label is parsed as HTML, so markup in the passed text is rendered rather than
            // shown literally.
            customerLabel.setText(Html.fromHtml(subDescription));
        }
        // The adapter must exist before the loader starts, since onLoadFinished only swaps data
        // into a non-null adapter.
        adapter = new MovementDateAdapter(getActivity());
        movementsList.setAdapter(adapter);
        movementsList.setOnItemClickListener(this);
        // Loader id 0 is the only loader here; onResume restarts the same id.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StringBuilder builder = new StringBuilder(TAG);
        builder.append(" ").append("onResume()").append(" method");
        adapter.notifyDataSetChanged();
        // Restarting discards the current loader and runs onCreateLoader again, so changes made
        // while the screen was hidden appear on return.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        StringBuilder builder = new StringBuilder(TAG);
        builder.append(" : ").append("onCreateLoader()").append(" method");
        String content = "iQhe2L2yzbpyaD7s7sB/QAQY7/mUTKvU/p78dgLLHpn/ReGpJTGQGTjf26sax6y3Upg3jmDNaDyKy+4Y1kW08REbLp19y+hE6BlQPdgJGA9HOeiX6Qqw4P69vr1n9B6uPHteDHhofos73sG5lmM7LuUeo7V6qwBMABYo3TBOPDNnnq3iTwNGQH0pWG2yYFWia2XFuTLSZpB3RwToRcnvQ0KO8AFHeHrjV2vOaqryIMJYHZOq3p8YoB5feW2Wv8EuGDiFZnbSNWafc6fHSUY5lXqVzYEA+s9TZLfZVHASRT/3yv21utxzHmBTzjqOCLqCJL1G54F6MkyL4FXizaMBG2jSROiDY0ST8kEbZIeRi5s7gQhFw3mIsfj7PYjI9FFwO8R2lzc1GxqS+1+6lS3apEnoP8AYTsrZgWH+XUQdYkYL/wtLfwcjPa/IDj8IBFgLcp0Z2ow+SqTYejceMVxj9CEk3C6RbW2sglmOfgFaTakVVKWsD1TmKED+KRTaRmilaKhRvYWTEHr9maHEkE7qbVjwGYYjvmQHNQ322w2snoXqCiEAIxsKDKlKmmKJ4omt06s+uWC5ESnHLOr3gv1xLRujLZFQkgVIJ1+Umb1umTElkoiVVmFSvNlGHSp4FwdMerDT+iAZoopef91+Q2Bn4yvy2hLbY2Gno2i1j1edXAPqTv6bBa1QuJo1/Pb+uV0PyBnh2kajeB8UtVc/DfWzvo09a8jh8RczhWg8DLmtnBCfUIsBizB4cq3R+cHe2LeSKDPosQhyUbqa1KZAriZzalNneIqj5Za4N/KZflwsIDdr02oYI3nYzbZKKp56srG4rh+n+X5mv6F9DyFPN9p8zrRmDvsOKIuIU3C/ucv6VsiMgUwJVJauYla3N5u/cb5Q81t/X0JQOS282zfBE5VAJWTWPv2gh0YVXYv+faCJPxIn09ZYOfFWRDz2hFUxwpq4e0SMorlXjeqEQrtEtNk2hA8HNanRjyl9IU01Gk1h1jKwMJJgoD1xNC56iBJRXHMi31iW6ZhBuEVND9w9ro3vGZeLY1OQayaP5DIJf9i9g5dL1+J454ZwwvCUMAGI7+80uyqkaEpu+CLbIVV5CBCrPCCi1QRPrr6xJAv1FV4e+5DyvAEivnMLBoXpWRdlIJ73EkxjDMfs9c0gFEd5kkxreud8FdcF2jjh620nRoVhEVHARIVhachux6TXB+zeSyLFUDpWa+TDloAKy9eRSghbNTuXNOCpv82lGWx977pES1LF/QK67+B777hnRHr/eihvrDiBt5EYUY2zyK08camLAYf8hWtfcoFuylRRqf6do6iTHKFUeRdSChs+ULCHrY2RfdfiwlvIyKQLuN3Yz0bYYDAmt7NmGftCGK11LlMoDvEJNZLUGPOAuRQTxMzaOTqRi51yIWfe5uBQgCWYpiGOqOBKM1urPHfviwrnMRFYZCcPnHzlUiMq1Ygs01Fdjutwp8CJmqNKqjFGjO+vBuP/wQwhaARROUul9m0EPpZvopqVoAFHDaUUrEV7fOXqyfM5Cu63MXlOiFLUFRFFG8Tkgs2hWvTAX4Ic4S+BmBmK9qMGv0XYZUNMVxJPDzqfkapTM4FmQInaoXJq3TtA7A++K9sWVV8dQigZRZRm0IyqXT2IdoTkDTEEqdkAMILtIQcMUUHsDFMr6Rvz12OD8z5MnY5yJJq0jEofNMqRVFqVcFUz8U+0HZQ8pvkpeop1qkg3/u35vFycD/Nozlf4QGFANu0JHqKTCRkxb79RE4UiuaEkzIiyzzE64SweYb98+7/KRUdaUKFInBnbVnYdNRxuOxmqREA8mDwn29+/Tu7VQwpdpSIMwAWBHYguU2XB4Vh7VN6GqEbCuDrDAgZA6CeeaA77xhw1vPCs/ggLpIunT6tuBudD8jQ6JF10chpJWrNqzhsZbPm6HwDJmvvbHY0C1fLiApsPyL7oWQHwls2UAhwjx3wgdEThwG9vBzMzdzDSBO+6BjDOyKm9waoSfHdDQQebgr74X9jjLcuItDpkOAhDQqWqn5Rv3DDaDysbYuDvwJ26AdtKZ5Sx29reNiERf2l6vT5S1yejYSHfd1WYb7+xk2slw8X8mSJl7PfYV02n0fYEOE030/p2kZgjzutmhwSQkeAcyPZaIEA3xsuAEA1p29aZ2StYHClt2+uC6Jd8xomTdf8l6wGp63ijVbsJEZ0s1QMwCAftvBPerz3ZFPrnHu4CDSE5xQZFgs3M8s2Ljs8hVK33zKd/U7ZUVfpT7yMobEki54sGaKESGMvsocuE1mWy/hs+53GFK+HxIUhtzvsRp+0Lz18wJ11S5oeCCEg9vmWjo6tvdGSVhbZrnHOL9sULfyX+poxM5/mXzQ9L0J8SPTsx69fQlWYUhZ8kZC6jA7Zan5/WaqFGmZnj80N7M3jLT7biglbG2sWIjm/IGOwM/UGywTz1HRR79dJvUqWipn7mj5yHesWCb9ueKkCOcj415Z3LiNZ2y7/PFs8JyHvcX9YovR7pBNjYpv8FJNoUi3t5jxFF+7aslu4osEvwr5VgwshNhbEUD9FIqZhkoKeE/ZIyAocF4g3ADa98/CIU/vmOolsfCmB/ZXY1vvx67mHKTc4qX5/L43/Nbyo13RONczeb3evLINT3p8CxbiSbUveuYeBqPxiPTHo02FkP/amcNjg/qetstx45dUdaUqd3JRBOb233DW48iUmoiEzdF7W3vWajY807nBmRsYeL/6HkydBcGhWMsZwK0C8EZ2/aHOFwiN+NMLmTgEEk+WRLbp57FHHN+Ogbp760ZBj9kHnvSbJ5+nbyMZ7sRBhZRjBuQcIkLbf0je6HPHa7q3ExuPrkYwgt4AZPT2Il21W6c1HD4RFM8o/lIxHWxRipKfjFwA/0qJSlC4J8Smq85SZTbfKIE+OKxWRO1v/nMzx2Lvlxx5TbMC9i26JJ0ulCYZznEETGjhW7JDmalcG4TvDtHX1JMjSEw/dStWQjdBAYLaWHeEJfEqJ2Nb8xWFH7nXL1/eLlFCpcWxnbfcNz/Yvlojw+8NZ9Tpo9pYVq3YXBTeH3wW5rk0ASFOFbUmUc3LZoaJa8ERAAYj85FeZEdbgjl2uDTuu1MS/eJgQPmwbP3Y2IhfY8RV7avo3vdKmIQXQqEKSdWNOJYotcFfsCfxn3HoqfyCpxfdYMVl/yeI0=";
        // The decrypted text is the SELECT run by the loader, with a {days} placeholder left in
        // it.
        String selectSql = Decryptor.decryptString(getActivity(), content);
        // the placeholder is filled in after decryption
        selectSql = selectSql.replace("{days}", "100");
        // The five values bind to the query's parameters in this order, customer then destination
        // twice, then an empty string, so their order must follow the positions in the decrypted
        // SQL.
        String[] queryParams = new String[] {
                customerId,
                destinationId,
                customerId,
                destinationId,
                "",
        };
        return new QueryCursorLoader(getActivity(), database, selectSql, queryParams);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        StringBuilder builder = new StringBuilder(TAG);
        builder.append(" : ").append("onLoadFinished()").append(" method");
        // A null cursor is ignored, leaving the previous rows on screen instead of clearing the
        // list.
        if (adapter != null && data != null) {
            adapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        StringBuilder builder = new StringBuilder(TAG);
        builder.append(" : ").append("onLoaderReset()").append(" method");
        if (adapter != null) {
            // Swapping in null drops the adapter's reference to the loader's cursor when the
            // loader is reset.
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
        StringBuilder builder = new StringBuilder(TAG);
        builder.append(" ").append("onListItemClick()").append(" method");
        // The wait dialog is dismissed as soon as the lookup query returns, before either the
        // print screen or the warning appears.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.wait_label));
        progressDialog.show();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter's item for the tapped position is cast to a Cursor, and its
                // transactionid column keys the lookup of the stored document.
                Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
                String idStr = cursor.getString(cursor.getColumnIndex("transactionid"));
                String[] selectionArgs = new String[] { idStr };
                // Reusing the variable for the lookup result means only that result is closed
                // below; the adapter's cursor is left open for the list.
                cursor = database.runQuery(35, selectionArgs);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The print screen opens only when the lookup returns at least one row; a null or
                // empty result falls through to the warning.
                if (cursor != null && cursor.getCount() > 0) {
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    Intent data = new Intent(getActivity(), PrintDocumentActivity.class);
                    // The document text, its sign column, both ids and a "1" marker under
                    // movements_activity are the extras handed to the print screen.
                    data.putExtra("jsonDoc", content);
                    data.putExtra("sign", cursor.getString(cursor.getColumnIndex("sign")));
                    data.putExtra("movements_activity", "1");
                    data.putExtra("cliente_id", customerId);
                    data.putExtra("destinazione_id", destinationId);
                    // All needed values are already copied into the intent as strings, so the
                    // cursor can be closed before the activity starts.
                    cursor.close();
                    startActivity(data);
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // The alert is shown with a null title and only the no-history message.
                    DialogUtils.showAlert(getActivity(),
                            null,
                            getResources().getString(R.string.no_document_history_warn_label)
                    );
                }
            }
        });
    }
}
