/*
 * Shows the warehouse stock of the current agent as a searchable list, with an action-bar spinner
 * that switches between two or three views. Setup happens once in onActivityCreated, which reads
 * options and encrypted preferences into fields. Every data load then goes through restartLoader
 * with the current navigation mode as the loader id. onCreateLoader turns that id and the current
 * search text into a QueryCursorLoader, and onLoadFinished swaps the resulting cursor into the
 * list adapter. Tapping a row copies its columns into a Bundle and opens ModifyWarehouseFragment,
 * possibly behind a password prompt decided by the stored options.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SearchView;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.adapter.QueryCursorLoader;
import biz.pridevel.paddysystem.order.adapter.WarehouseListAdapter;
import biz.pridevel.paddysystem.task.Decryptor;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.paddysystem.utility.DialogUtils;

import java.util.ArrayList;

/**
 * The fragment is its own spinner, loader, row-click and search listener, so navigationMode and
 * searchQuery are the shared state that each of these callbacks reads or writes before restarting
 * the loader.
 */
public class WarehouseFragment extends ListFragment implements ActionBar.OnNavigationListener,
                            LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener,
                            SearchView.OnQueryTextListener
{
    private static final String TAG = WarehouseFragment.class.getSimpleName();

    /**
     * Obtained from DatabaseHelper.getInstance in onActivityCreated and handed to every
     * QueryCursorLoader, so no loader may be created before that method has run.
     */
    private DatabaseHelper database;
    private OptionsManager settings;

    /**
     * Row adapter for the list view; it stays null until onActivityCreated, which is why the
     * loader callbacks check it before swapping cursors.
     */
    private WarehouseListAdapter adapter = null;

    /**
     * Read once in onActivityCreated; "0" hides the third navigation item, and any other value
     * adds it.
     */
    private String presaleSetting;
    /**
     * "R" or "L", compared case-insensitively, choose the starting view; any other value falls
     * back to the reference view.
     */
    private String defaultViewSetting;
    /**
     * "0" blocks edits in the first two views, "1" allows them without a prompt, and any other
     * value is the password itself, compared exactly.
     */
    private String modPassword;
    /**
     * Bound as the first query argument for the two mode-specific loaders.
     */
    private String agentCode;
    /**
     * Edits in the first two views are allowed only while this equals "stop", ignoring case.
     */
    private String startStopState;

    /**
     * Doubles as the spinner position and the loader id, so 0 and 1 match NavigationModes and 2
     * means the third item.
     */
    private int navigationMode;

    /**
     * Starts empty, so the first query receives the pattern "%%".
     */
    private String searchQuery = "";

    /**
     * Holds only the ids that onCreateLoader and onItemClick compare against; any position above
     * MAGA_LOTTO_MODE is handled as the third view.
     */
    private final class NavigationModes
    {
        public static final int MAGA_MODE = 0;                  // reference view
        public static final int MAGA_LOTTO_MODE = 1;            // lot view
    }

    /**
     * Does all one-time wiring; the options and preferences read here are cached, so later changes
     * to them take effect only when the fragment is created again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // GIVE A TEXT FOR EMPTY LIST VIEW
        String text = getResources().getString(R.string.empty_warehouse_label);
        // Set before the list is shown, so an empty cursor from the first load shows this label
        // instead of a blank list.
        setEmptyText(text);

        // CREATE NEW DATABASE HELPER ISTANCE
        database = DatabaseHelper.getInstance(getActivity(), "paddy_order.db");

        // CREATE NEW OPTIONS ISTANCE
        settings = new OptionsManager(getActivity());

        presaleSetting = settings.getOption("GESTMAGA_PRENOTATO");

        defaultViewSetting = settings.getOption("MAGA_DEFAULT_VIEW");

        modPassword = settings.getOption("GESTMAGA_MOD");

        // READ WORKED AGENT CODE FROM ENCRYPTED PREFERENCES
        agentCode = EncryptedPrefs.readEncrypted("paddy_order_prefs", getActivity(),
                "agent_code");

        // Read from the same encrypted preference file as the agent code.
        startStopState = EncryptedPrefs.readEncrypted("paddy_order_prefs", getActivity(),
                "start_stop_state");

        // A missing or empty state is treated as "stop", so a fresh install lets edits through
        // when the other options allow them.
        if(startStopState == null || startStopState.isEmpty() || startStopState.equalsIgnoreCase(""))
            startStopState = "stop";

        // CREATING A NEW ADAPTER
        adapter = new WarehouseListAdapter(getActivity());

        /**
         * ACTION BAR SETUP
         */
        // creating array list for spinner navigation items
        ArrayList navigation_items = new ArrayList<String>();
        // Spinner positions follow the order of these add calls, 0 then 1, and this order must
        // match the NavigationModes ids.
        navigation_items.add(getResources().getString(R.string.referenza_warehouse_label));
        // The third label is added only when presaleSetting is not "0", so the spinner then has
        // three items and position 2 reaches the else branch of onCreateLoader.
        navigation_items.add(getResources().getString(R.string.lotto_warehouse_label));

        // Check the condition to avoid adding presale into navigation list
        if(!presaleSetting.equalsIgnoreCase("0"))
            navigation_items.add(getResources().getString(R.string.presale_warehouse_label));

        // create an adapter instance for list navigation spinner
        ArrayAdapter adapter = new ArrayAdapter<String>(
                getActivity().getActionBar().getThemedContext(),
                android.R.layout.simple_list_item_1,
                android.R.id.text1, navigation_items);

        // adding nav adapter to actionbar
        getActivity().getActionBar().setListNavigationCallbacks(adapter, this);

        // SET THE ADAPTER ON LIST VIEW
        setListAdapter(this.adapter);
        // The local ArrayAdapter above feeds the spinner only; the list uses this.adapter, which
        // is set just before this line.
        getListView().setOnItemClickListener(this);

        // Hides the list behind the progress indicator until onLoadFinished calls
        // setListShown(true).
        setListShown(false);

        // This fragment adds the search item to the options menu
        setHasOptionsMenu(true);

        // Example: "l" fails the "R" test, passes the case-insensitive "L" test and selects
        // MAGA_LOTTO_MODE (1); "X" falls through to MAGA_MODE (0).
        if(defaultViewSetting.equalsIgnoreCase("R"))
            navigationMode = NavigationModes.MAGA_MODE;
        else
        {
            if(defaultViewSetting.equalsIgnoreCase("L"))
                navigationMode = NavigationModes.MAGA_LOTTO_MODE;
            else
                navigationMode = NavigationModes.MAGA_MODE;
        }

        // Moves the spinner to the chosen default view, keeping its position in line with
        // navigationMode.
        getActivity().getActionBar().setSelectedNavigationItem(navigationMode);
    }

    /**
     * Each return to the foreground requeries through reload, so edits made elsewhere show up in
     * the list.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        reload();
    }

    /**
     * Refreshes the warehouse list.
     *
     * It restart the Loader for the current view.
     */
    public final void reload()
    {
        // Asks the current rows to redraw at once; fresh data arrives later through
        // onLoadFinished.
        adapter.notifyDataSetChanged();

        // Restarting with the current mode as the id drops any earlier loader with that id and
        // builds a new one from the current search text.
        getLoaderManager().restartLoader(navigationMode, null, this);
    }

    /**
     * The bundle must carry the row columns and the "OP" key that onItemClick puts into it.
     */
    public final void showModifyDialog(Bundle bundle)
    {

        ModifyWarehouseFragment newFragment = new ModifyWarehouseFragment();

        newFragment.setArguments(bundle);

        // Uses the activity's platform FragmentManager rather than this support fragment's
        // manager.
        newFragment.show(getActivity().getFragmentManager(), "fragment_warehouse_modify_dialog");
    }

    /**
     * Chooses the query by loader id, which is always the navigation mode, and reads searchQuery
     * and agentCode at the moment the loader is built.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        QueryCursorLoader loader;

        if(id == NavigationModes.MAGA_MODE)
        {
            // Query text is decrypted at runtime and takes two bound arguments: the agent code and
            // the search text wrapped in percent signs, for example "abc" becomes "%abc%".
            loader = new QueryCursorLoader(getActivity(), database, Decryptor.decryptString(getActivity(), "aibsnEIJGyYjtj81CHmqA6Bp55ax1smDSambYv1JkylKvneY1oy03G2QlZ1c8G/QW+g3AxVZHGYJC5+Y+vY2qNDyOaDvq9I08ntHbZDATVP4ypB56WkKyzsHWyN5phT5je4AU+7XPj8WuDcsS5mSx6qrIV9l1VIoV0xjSZW22jHfWFsVXXuALeYuTdJpJDRKmKetNRE+zukUh+Ps86wTJ346PfFRXyHdC0NdAnmCu0/v/0GD3YEUnmSJPwHR41uv1LMA6sa+41OX3kKg2RQ+Dkj+DLoEa7qcXkvz6IMjK3eQggf0J1x05hCEBNWrfqyxCJb92OBIjHWJGoAxp0aPTcvNcSzPkm0Qs9m6HvyRf3G4PuIAx7rilPARXltWBDE/FD6wDr7LI1EjZmt40+51i/AMaCnW7EWfv3J7g/k4xzU21MHuPtGE9GtbLzGXcFTF+xZWZ2J/8JYxa9bCewu4PhOUnjk5DlxKvgVWPCVagwkLN2Vy6SvKsRzQaIxUCQJvxzQ8/ubEEekmQjvFpy97UAhjf/8J6nkdRnka+hf6aHMb5rM3grabXSfv71gKzCos3iixnanqS2gUvDQr6+DR1xCEY2Pt5YI3YrqaYrY5R+tZWRlKQY7U5wURTIMD/Ox5CBRE/hDqeAh+qpieAa43YYzPQHySrZEIH+yWBqg8w1tv6lUiLBclgF7yPYoVh66H8NmZlUGrYDwRu0mVhHwv6NwhheZXgaC2x2jSpOIuN5H3UNwCTIWqFYfm+bHHtVn93LhX7vPunEnIjP1JaBN7IHjMPuuOHIXmYgEQtTdFwaye/nHy3PCaOVcb4WvYiAUVmcIDGE03/s15Lf3QDNnRre3VAJ5g2qZ8n3YGGUlPnMWqrxt/Pa1PTsrecDTpwWgI2dmWUp+rKYGGg2vplkwG/qoQTa6KYJrMdxSefKjn9WO51myr8k2gEtufOXcxdpht01t5i7kS87C/QmYC+ByFLH0cmsdG4rYdOA8hoOPBsoyuw3adV231BG2J4KfuoSrWeUQhqZguHXJ9brrLdp/uGAt5kFLns/4csWEv1vw5Wgs4gencaQoLuZJmtQ6sAR+fL0L6bJXs72wDcrVf+UIhg4P8QMdBJcXr86+3+2JRNJVf+YCCcqAg1GDWI+qiVdyijIX/OmytYtvvqx/7NeaXCxzvnYgyOdQQAqO9pWMdFsXdwhr7NBEEybs5R0uQGdoRAJI1thtt606d6pBn9J5ue3uAtR4Rdl+7jvrSubUYpTiXdewIl3SjIMcfgTY1OSIazI7245AWzS6DXIQbG7kVNx9wD6WJBpknwcRvZnwnYAxLexSgWTMjpscFKvf9yK3QFO3AQgTaWfpNeae8BBrs7x2gePoDfc2Pb/rowOlIb/nwIuijXEbViLYt0Jb50WSNqpgnU9ljeBAGLS6GNUnso29LbGj07BZEsc+IWSgU3fY6fPoUOsezV1/mBYEPv2yUDkXM2qZYtEQ6bXYn4zbtXzUCBvc/5C1tGYwMWUvyftolNljlRKLmLCtw5axFrwPgBLrYvRUdtnSZIcKBIcSb5pmVqFjCzDXRBhfUNj0QkPDL/CeaiXsGd/263iGkUV/tZTpz1nWSJBPU55NqHIA2e5GVjeDzS+2laUlP0vvntZB622ussFcUBhPRd4oWcxwGzCrp/vSWlohXAv3rnjQRR7xH7LeuuBDcxqwQ6i2iN8JQMimknoCbAaPH6qKadJvbKoHjEFhARsAJWNPksUfj2Tl9sKnJ8mmQdHvylhAL8fHJUOAbVwV1BSEOYOwLDkJDn+Ynwfvu2cSqazqS0JLu2WeHEvqvLs28+k8eBZsaDpM74xKS5d79Mn1nmpRiIfk227AkUdeZxRtFKxctasaZ8okTk/LD/cVHL6Kv9nIINpLWqziWcfqeh94WEMwgaTbkZ40lM6raYDaa2hvzbfEX4BxyTygWCTGtNzK+m2U+SfL4NjgfCTFCK5tONxI4GpZJP5e80WZEQtFIrE49CFKMmEOee1WByqrkaDQ6PtHMD/tcpU78B/h3B3yDARCukCDWfKoRbd6q3JDMjgJrKKVRq6O6/iQP8PPgOPtIaWRX03nIhmQVPmrrP68qE4rkZskj2e7fYfwm0FvnXTJRwiCUWwuCb0zx1BrnVDuguDBtMRRLRQNAlUke+DMNbJ6B6Tb9kljU+HFvDkrTUFVACbssFbZm0kKoiYECzZS9zQf5yuwDBngHWoyFB0KAYUITwhDMIRqSNumy56YIhrt8SChRAtWTreNkQcnBO6HysJw2ffiS+NULinVsRmAlsgt4Vsm4FVES9YxxAJFJalr2qlkkD+0m6mZEhhU26yb9VECEvcf5Yso41ZRaqhmMqB1l8EuUY5c8iZHaX6nxjvfYqbxM/9359H7eTl1JpXsElldbRn/l2ReQO1w8/OqWlZFiKCwy9Zhe8U5kXHiZiOFC4/nusGZ35eKzl1807U0DPwDw9aji5t22xMVdTqKTyUMpQI9vw1qhzd4+mQnkQ9sXAjr6zrnJtkFD8EsaEnm9Mv4cSVIDMcGjRm/iTYgaoQBMX6rigp69MK/sI45JaM7FeHYQ0uSEbeXt5VpHtTxzq8aJyu2qle/mHGDs9sUrPArRb8rtwuuEYD31dmq1e566Qpry62FhnsnA5SzansCoUNMVdf8xlCc7hRSqeDTdvjY3Bzw/Uxx87pyeBrxMXjSdaqvPSzurNa6u1SQK6jtN0kLd0BMbKkKigxp2T1s9T+Td8drSyYnjNYSQkO1KOeGH/TfFhiQPlYO/FPVCGnnIdQeGOmb18qV4hy9gTOPHSnIO0zE/LD46mSez3rQ1nUl9TZqWp0ttsO0E2YgdOIXH7CX0wAGaDud9hxtp5xPTbjmOUm2YxbAwadBc2/KNcs5UaZjv4rjQYPkliLmdj+kXwA9ZlWVCfzUzT6yvg2sfFpIhLklQ08/7yFSUM94BqsY7Rw4Dy3z3DbN4oeXkrLrCye5A+s6IrBYY0HY5XjJW087JKKTluv/E6OR20dKTUgXHGbx9cIRxlGTN8YrOACbSw0w7s8rYAy+SRVIUfdwSDL2S5b4xa4Du+r2LDBeldor6AZRgtRxfRp5XhL+U+r5LX6yEGxcZxxilLpSD2Gw0dHU+TvNHNUuXz1SmK0NjpR+tl+A9+ciLWvcawOg69KZ9kYee5OP2ZDIJt/kYHCcIRcQDjd5VAjz5T5HZgloKkXktusREF6swM6nWNjtS0pqobp9Wv/GPLawWb7u6P38HkQ6UJ4p44iwnPAdeewSPMrg0j/4bLeYrBomd/aSo0CkKRbdX+0z0WNEKm18qqp6ft1jiJ5ERCVQ4ZuLt7Z3JN6m3rb/t7llii56Mc6QVGl2OUdZ5cWJ6YO1UG1x4+uq4o3q65Os1F+dLyE54iP7+jfFW4Kk2J7yCGfzvfjZX7CNXCIrHtbnUnKxP3vb/vxkW5o8VG9L5caXTRFanFRhCjC5o2wgbPar7dznFsLv16z9ttniZRCH7bbQ20ObkvE3q1bXNP+d/Ecy2kGpSqXlMXwZTD4iEMDKRwZXx9HnZaOVU2Z0T1Q7P+tDJHwdo4+GGKuxXOrdMQs/jZiN8WtGqeffTXttnMbwIOkh33RDHnotz6ia0vuMAn6bivX+FSz1tVvNgEtBvw1mheDMqp+eES4q5kGSQ1dVNmbvrTSVN4W4ZAs+GOdFM2Fzg76MeqXawxDrZMUNMhZxuNrrRT+EIXmRgcuZvYgSr1ZBIZwDyeHNhz82ONt/p/qbGzUbczIZy88xxyq0T3eGAA4YvhuV+/1oqOVQ5ZXnOfdyc8SQjfGMo3db+YTJo2h8QZ30MnnzJWMmpgD9KReCxAPm90CbsfzmxTNNg4dc/WEMuKIODWEC/S0rSmuuEDqQ3i1FS/ANwCnxO53r/hKrpXvFCf+ThgIHFJYh9/ZVaxegoWWA66UbqBEKdOTtvQ8qxmLXigi+JSwj6iyRq2K9Y0dYkCOiVUNXBKbDB89ai/eb2OKn85jUJVRcGOTn5fx0V07nSYudTzF2YjAc2jRFZG9+zWjBjh7nMRCnIT6kXT+/w/OtNxOAfKEE4WAhnjLATu51R1NdNzBPvM4Nhwk5LuzeosRFujoQyguyQAsFAtoksHdBYw/ppXjO9Os2Ez2k9/DSi/3jAO4LpRKUNUW81ipB8FGGVBj3I5bLKFmBuHJmbYvXkOCWJrlmE5DvgKvJz4ZfhR0QyfgTxOdaHesMKgs19LmMYnmGCvX0AALtfBROL/Zrtqx6CAwtaUUY3Piot/orKS3SH6Z09gD3zEBMM3L5eWdtTXeILvkLyO/wK0am16z+M1OWneeCBCQDFZeJ1MKUYScRcnmfsFvc4YOz3HdcSKqIgwNG+1/MPlrZSDIKm8nIH/tn8fiTp8FI="),
                                            new String[]{agentCode, "%" + searchQuery + "%"});
        }
        else if(id == NavigationModes.MAGA_LOTTO_MODE)
        {
            // Same argument layout as the reference view, with a different decrypted query for the
            // lot view.
            loader = new QueryCursorLoader(getActivity(), database, Decryptor.decryptString(getActivity(), "DlB4AEHNVCgcxObMCTEpAH5SLauZx9SJQfeKMTYroQdLHbFIeMZxG677bJk2HwxTjca1e4RgeIgg1zwhuctbWBVyMUXGxstr7cQf5uKvW7uWRIiD1a2XXikJpw0fpDMyMlaSCfOsMLmXaFo5Qp1mLnJTWtS1b4ophd9/mtnwTbqvbeB+pN0tIDFwOZXNxUkXe2gkaSnSZjsMgUf3DF/iygVUXuTq7K+Qm9IRNXAdYeb30Jt0qiwjbcm4FUzRK8SB8vnUzb5vxnwaF+H8eaopzUFtpJ/AMvtsm+jyqL6F+86PILtetzeoACdFt/GgfwAlpVEpT+rH9ZDpyjvR3oIzIJ2fFrF9JqHUgD2Aqoek+YZX4j/wjzg+G9Xw5zlAbiFsRoVMpWCUDyJOlbOhfvCBDU6ZuXqEn2oiCrFk0aNKL6rof+Xo459f63fz/KQQWo9YFInRXLwSz2+6GyBFmoRx1v8VrEK8lw1C1p+EUkc+3cG7osasZP2+f6tUsimuLXtFD8MCLO5qxcLB1isXUNwhXUTVpKczG/Eu+qBbYDYu6KD72qm0o+9EcLIeNQPYQI8EFGXpvPNFfJRu9kP2RNUIpjQZYDFDS66t5CRW1c7fFVzl6i3ouq+rIkGyc3rtsZPUMwYPn8mITjkuQQoDDlupd2YIDTDSg6ospJVC5Wr4h+H1k6GdOjUhCUQqQhvwMy0R+Zx+kOp4MOl4YGF0jJZ0znyizLT22F66i3TPp9YpEb6BGn0l9BNVGR/FfVbT7GSMDsfpXYsI4GJ+CmL2uWDq0K+ChyMWArr1HfaLDe7jrNHvXF6wLU0VoKhTWtWja/w9Lis0Ulr9mNbcOOqXm9/PcaSX4kwaiFL+8sYiHmZmiKEh6XVMB3gBZYISczaSuCzxNJLY72fSYGcIpoVWUmBHb4EBBghidP//INQ2dSAyLT4K86oE/DHtslyZT8+wPoW2sL8nqOXpT6U5rIwmQFcPhQtdHdsr3erPebSqklr1BBWuLmyQ5DBzpfz8O/+mFWNoKuZNUKMEKVNaBKRAN8PDWv6Zg755gNzMSWWaejZmcT1KOX1ty1263sk7nWCVeMdr5loM2EoqGzneiuCiy0VaOTtz3zFqaHZ4wGLSrZsX3HiYD6wvsQ80wyX6YgVCaTsPdGa2B7nIK+MfOb9j0jBELty81MrNjUNCoeB+xEym3T2X9pLToBzwT4vwzsUlkBh5uYddiUzONHEDgPEvEQsuKxuHhhI8b1qmqecQe6WTg929uVBATj3kKasySaBGvTXxy5mUDGhuAQyWlPVrPsjnugQUAeBcU+Jhx+mljRf2G37PNMbyalSPHQmoobB8pzLKIgwaIzfTO7hYuZVMFOtH+J1Tz2busBfDZ9peGI71nvSDTaExqnS3QsIzAmNshIWgT8ZnpQhp9quCSTIXJkdrx0gE1UQkomMNzrU3AQVBh6MZkdPA/AdyCEg5yRvQ/PQAzJZmSPEDcA+u2cw7OffIYVq25wywu5cd1ZuCPUQL5X/pd1zfCpVsTCBtamoxnuCZ4dIM9uosAatKyLbDskkmEobVihKscTdvM7ux+ZSIcHMTumFM762kjuaZqpzpUFyn"),
                                            new String[]{agentCode, "%" + searchQuery + "%"});
        }
        else
        {
            // Every id above MAGA_LOTTO_MODE lands here; the first argument is an empty string
            // instead of the agent code.
            loader = new QueryCursorLoader(getActivity(), database, Decryptor.decryptString(getActivity(), "DlB4AEHNVCgcxObMCTEpAH5SLauZx9SJQfeKMTYroQdLHbFIeMZxG677bJk2HwxT2U7QLh5wflTP3mO9Qjc2rgI051Pvhz4mVMYTXiGmRQy7MRpCspiWx1B1EAYBbmDm6TAhsxeeJ81EaO7je3C+dflTWhQkwwXEVDhInQImLYHdopA7NCi6Iqb66W52cTP1hGPsW4NdZnQosCChuSxMwzcd32MMTnr6E09drEImpeLtq3nI0JPmaPBt/OmBRtc+61ukzMybq2fgTTTd8EGYRbFZUQD8ElEojrp0N6+3KgllMHCmvT88xGAqQHDwGnx6ZlG9AziZwub4mo5uObZFaDCVFPmq+xSJ4oBdoEv5GOYIENE/IzpphaCoSVDeIAMpwwD9TEo98Nc6HD5DzjGaXeb7V2bt3sDzvkWMGKNEWxZIx7R13KAFsV9s30cjUOQkV/iNpiNlRL840UlUwfQ532Dc7C14sUx6xApYh8aVU6Ej+3Zu6TOfxDTqZ5/z1l1AENq2qEZqdkxadNuvDF1yd4s+UOiLQaOylUTyOJ6YM3e+eBktEqwc5GGU7vaQcgKrrsqNNeN/jQebtvTh5J7XwLJWGwFpJeFGevRiXsVfbjM1t/EaLJWFUwIFUIuVawotbI9/r7bQnGLT9YnyPXPfSpTJBXLRdHKToezcMUPhZP8bNcWCuLDeVAAurG654H2HFHx40vkFZ46tDJnsLWdPlA4JhcqeJPDkxqVnumL67losaRYlxz988YdG/nVyGdzrFoJp8vL1zAqytwD+hPtZFDjiZ7y5HLXdP+PNElQQabo3e+kJelU42OvVZPj68gb7bIBu2zCvyM47BzeoMWRx6Yhwb6soy7efF5z5Bmzfd63j4kkhzTQ0EVntU8z4nW/H4bOiAd4vQiEyha8L1djOTRKPIDoNChFBHU5EMD8qvTJnDRqA1AXaTG4cDrZfEzRWc3VuVLKj8YzfRLnH9Vc/BIK3+qziAhMvEumrd3DHzB0fskP8C5Qn0zf/KJALcZCCb9yjpZKqeuqb8CegLVpMqLteh3oWYwI2HWOIaAY9V9UqZpdcJWrCHb2TT8bNuoTFnSQfsMFJkU1XPG+/eDG9a2i2vCkBORAxwBKJWyxF6tePz8KLK2hR/nhm7vd6HrO9kObUpqDiRqDFLnKVwX39wJMr0pd7GKqOJKDoIx0lrN+QnU9oQd7neuR/B9HYnr+bkid6yvgRwT/g1dyRjhaDeAshWfFG2DnvSRnspO2XXYtbvjhvMGxKDwkC5e3DItATSYKXFyTrqM3emCq0Ov91LNFczpuy2kIzYNe90lfFw2znexiMCyxBnOKk2csv9C+4XuoG/UQdE8BNu0BSRSPIbnLzgewRAk1MPhq9Cj5nkp1vSwSYeBl/yssRqOo52EmOa2U4pUz0uR42gtBCgfKhFgkM4kG3AzyQcQxocJpWSrRQD+nen1xzWU2QffeoliDQzg5UYhO9fFDkMqib01aCmxCqB72ZZ9xQDKx/hwu+ERGnnPYUOgw8Kc9Jw3yIxP4CoOtt35pIgHumx82yJbX79r22mq4b3s+hAeGh+BD+QbgWYlWO8hyauHjqR0e7F1Qug+XgIltK517mxfS7SsSXhk8rV6YXBy8pco0idAjrn+I="),
                                            new String[]{"", "%" + searchQuery + "%"});
        }

        return loader;
    }

    /**
     * Runs on the main thread once a query completes; the raw Loader signature means the result
     * has to be cast to Cursor.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        Cursor cursor = (Cursor) data;

        // A null cursor is ignored, so the list keeps its previous rows while still being revealed
        // below.
        if(adapter != null && cursor != null)
            adapter.swapCursor(cursor);

        // Reveals the list hidden at setup, also when the cursor is null.
        setListShown(true);
    }

    /**
     * Swapping in null makes the adapter drop its cursor reference before the loader releases that
     * cursor.
     */
    @Override
    public void onLoaderReset(Loader loader)
    {
        if(adapter != null)
            adapter.swapCursor(null);
    }

    /**
     * Builds a Bundle from the tapped row and chooses between opening the edit dialog, asking for
     * a password first, or refusing with an alert.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long id)
    {
        // The adapter's getItem returns the shared cursor positioned on the tapped row, so all
        // reads below come from that row.
        Cursor tempCursor = (Cursor) parent.getAdapter().getItem(position);

        // Every column read here must exist in all three queries; getColumnIndex returns -1 for a
        // missing one, and getString then fails.
        String magaListArtId = tempCursor.getString(tempCursor.getColumnIndex("articolo_id"));

        String magaListPzxct = tempCursor.getString(tempCursor.getColumnIndex("pzxct"));

        String magaListUmxpz = tempCursor.getString(tempCursor.getColumnIndex("umxpz"));

        String magaListLotto = tempCursor.getString(tempCursor.getColumnIndex("lotto"));

        String magaListGiac = tempCursor.getString(tempCursor.getColumnIndex("giac"));

        String magaListGiacStart = tempCursor.getString(tempCursor.getColumnIndex("giacstart"));

        String magaListT_LottoDialog = tempCursor.getString(tempCursor.getColumnIndex("lottomod"));

        String magaListT_DascaLottoDialog = tempCursor.getString(tempCursor.getColumnIndex("lottodascamod"));

        String magaListT_GiacDialog = tempCursor.getString(tempCursor.getColumnIndex("giacmod"));

        String magaListT_GiacStartDialog = tempCursor.getString(tempCursor.getColumnIndex("giacstartmod"));

        String magaListGlotto = tempCursor.getString(tempCursor.getColumnIndex("glotto"));

        String magaListUm = tempCursor.getString(tempCursor.getColumnIndex("umisu"));

        // NEW BUNDLE
        final Bundle bundle = new Bundle();
        // Push event information to DialogFragment
        bundle.putString("articolo_id", magaListArtId);
        // Bundle keys repeat the column names, so the dialog reads the values under the same names
        // the queries use.
        bundle.putString("pzxct", magaListPzxct);
        bundle.putString("umxpz", magaListUmxpz);

        bundle.putString("lottomod", magaListT_LottoDialog);
        bundle.putString("lottodascamod", magaListT_DascaLottoDialog);
        bundle.putString("giacmod", magaListT_GiacDialog);
        bundle.putString("giacstartmod", magaListT_GiacStartDialog);
        bundle.putString("glotto", magaListGlotto);
        bundle.putString("umisu", magaListUm);

        // presale view
        if(navigationMode > NavigationModes.MAGA_LOTTO_MODE)
        {
            // Rows in the third view are tagged with this operation and open the dialog without
            // any password or start/stop check.
            bundle.putString("OP", "PRENOTATO");

            showModifyDialog(bundle);
        }
        else
        {
            // Rows in the reference and lot views get this operation and still have to pass the
            // modPassword and startStopState checks below.
            bundle.putString("OP", "QUANTITA");

            // Check warehouse modifiable status
            if(!modPassword.equalsIgnoreCase("0") && startStopState.equalsIgnoreCase("stop"))
            {
                // "1" -> no password needed, otherwise the setting itself is the password
                if(!modPassword.equalsIgnoreCase("1"))
                {
                    // Creating a new EditText
                    final EditText passwordEdit = new EditText(getActivity());
                    // Left gravity
                    passwordEdit.setGravity(Gravity.LEFT);
                    // The Done action on the keyboard replaces a newline key in this single-line
                    // input.
                    passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    // The password variation masks the typed characters.
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // Create a new Alert Dialog Builder
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // building dialog alert
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    // Back or a tap outside closes the prompt without opening the edit dialog.
                    builder.setCancelable(true);
                    builder.setTitle(R.string.password_warehouse_warn_label);
                    // Set an EditText view to get user input
                    builder.setView(passwordEdit);
                    // dialog alert ok button
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        // The positive button handler validates the entered text against
                        // modPassword and only then opens the edit dialog.
                        @Override
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            // Hide the keyboard
                            InputMethodManager imm = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard forced open after show() is closed here before the
                            // input is checked.
                            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);

                            // Leading and trailing spaces are trimmed, so " 1234 " matches a
                            // stored "1234".
                            String value = passwordEdit.getText().toString().trim();

                            // non-null or empty check
                            if(!TextUtils.isEmpty(value))
                            {
                                // Uses equals, so unlike the option checks above the password
                                // comparison is case-sensitive.
                                if(modPassword.equals(value))
                                {
                                    // Start the modify DialogFragment
                                    showModifyDialog(bundle);

                                    // dismiss the dialog
                                    dialog.dismiss();
                                }
                                else
                                {
                                    // Wrong password
                                    DialogUtils.showAlert(getActivity(),
                                            null, getResources().getString(R.string.wrong_password_warehouse_warn_label));
                                }
                            }
                            else
                            {
                                // Empty password
                                DialogUtils.showAlert(getActivity(),
                                        null, getResources().getString(R.string.empty_password_warehouse_warn_label));
                            }
                        }
                    });
                    // dialog alert cancel button
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        // Cancel does nothing except close the keyboard and the prompt.
                        @Override
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            // Hide the keyboard
                            InputMethodManager imm = (InputMethodManager) getActivity()
                                                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);

                            // Closes the prompt; the edit dialog is not opened.
                            dialog.dismiss();
                        }
                    });
                    // The dialog is shown before focus is requested, so the EditText is already
                    // attached when it takes focus.
                    builder.show();

                    // Focuses the field so the forced keyboard below types straight into it.
                    passwordEdit.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getActivity()
                                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED opens the keyboard without a tap; each prompt button hides it
                    // again explicitly.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
                else
                {
                    // Start the modify DialogFragment
                    showModifyDialog(bundle);
                }
            }
            else
            {
                // Warehouse can't be modified now
                DialogUtils.showAlert(getActivity(), null, getResources().getString(R.string.end_check_warehouse_warn_label));
            }
        }
    }

    /**
     * Called with the spinner position, which becomes the new navigation mode and loader id;
     * searchQuery is kept, so the filter carries over between views.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId)
    {
        navigationMode = itemPosition;

        getLoaderManager().restartLoader(navigationMode, null, this);

        // Returning false reports the selection as not consumed; the loader has already been
        // restarted.
        return false;
    }

    /**
     * Wires the search action view that must be present in the menu under
     * R.id.action_search_warehouse; findItem returns null otherwise.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // SearchManager provides the searchable configuration of the hosting activity for the view
        // below.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.action_search_warehouse);
        SearchView searchView = (SearchView) item.getActionView();

        if(searchView != null)
        {
            // Searchable info comes from the hosting activity's component name.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(
                    getActivity().getComponentName()));
            // The search field starts collapsed as an icon until the user taps it.
            searchView.setIconifiedByDefault(true);
        }

        // LISTENING TO SEARCH QUERY ON ACTION BAR
        searchView.setOnQueryTextListener(WarehouseFragment.this);
    }

    /**
     * Each text change re-runs the query, so the list filters while the user types.
     */
    @Override
    public boolean onQueryTextChange(String newText)
    {
        // A null or empty text is stored as "", and the next query then gets the pattern "%%".
        searchQuery = !TextUtils.isEmpty(newText) ? newText : "";

        // Uses the current navigation mode, so filtering applies only to the view on screen.
        getLoaderManager().restartLoader(navigationMode, null, this);

        // Returning true tells the SearchView that the change was handled here.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Returning true marks the submit as handled, so the SearchView takes no default action;
        // results already follow onQueryTextChange.
        return true;
    }
}
