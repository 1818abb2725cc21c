/*
 * Shows a dialog listing countries read from a bundled JSON asset and lets the user pick one,
 * marking the pick through an "isSelected" entry in each row's map. onCreateDialog builds the
 * list, then initCountrySetting marks the country stored under the tag in private preferences,
 * falling back to "china". Row taps only change mCountry, mContinent and the mark. OK writes
 * mCountry back under the tag and then hands the country and continent to the host activity, which
 * must implement OnFragmentCountryListener.
 */
package cn.com.prirarix.wifibox.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.AdapterCountry;
import cn.com.prirarix.wifibox.utils.LocalFileUtils;
import cn.com.prirarix.wifibox.utils.Log;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link DialogFragment} subclass.
 * Activities that create an instance of this dialog fragment must
 * implement the {@link cn.com.prirarix.wifibox.fragment.CountryListFragment.OnFragmentCountryListener} interface
 * to handle interaction events.
 */
public class CountryListFragment extends DialogFragment {

    /**
     * Preferences key, read from the arguments in onCreate; used both to load and to save the
     * choice.
     */
    private String mTag;
    /**
     * Name of the marked country; set by initCountrySetting, then by each row tap, and is what OK
     * saves.
     */
    private String mCountry;
    /**
     * "area" value of the marked row, reported alongside the country but never saved.
     */
    private String mContinent;

    private int mChoice = -2;

    private AdapterCountry mAdapter;
    private ListView mListView;
    /**
     * One map per JSON entry with keys id, name, code, area and isSelected. The same maps are
     * handed to the adapter, so changing them and calling notifyDataSetChanged redraws the rows.
     */
    private List<Map<String,String>> mCountryList;


    /**
     * The host activity, set in onCreateDialog and cleared in onDetach, so an OK after detaching
     * reports nothing.
     */
    private OnFragmentCountryListener mListener;

    /**
     * Name of the preferences file; each dialog's tag is a key inside it.
     */
    public static final String COUNTRY_VALUE = "country_value_3.3";
    private static final String TAG = "Tommy";

    private JSONArray jsonArray;

    /**
     * The tag is the preferences key this dialog reads its choice from and writes it back to. It
     * is kept in the arguments, so a dialog that the system recreates keeps it.
     */
    public CountryListFragment(String tag) {
        Bundle args = new Bundle();
        args.putString("tag", tag);
        setArguments(args);
    }

    /** Used by the system to recreate the dialog. */
    public CountryListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only for dialogs made by the tag constructor or recreated from
        // one.
        mTag = getArguments().getString("tag");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        // Fails before any view is built when the host activity cannot receive the result.
        if (!(getActivity() instanceof OnFragmentCountryListener)) {
            Log.e(TAG,"RuntimeExceptionRuntimeException");
            throw new RuntimeException(getActivity().toString()
                    + " must implement OnFragmentInteractionListener");
        } else {
            mListener = (OnFragmentCountryListener) getActivity();
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View viewFragment = inflater.inflate(R.layout.fragment_country_list, null);

        mCountryList = getCountryList();
        mAdapter = new AdapterCountry(getActivity().getApplicationContext(), mCountryList);

        mListView = (ListView) viewFragment.findViewById(R.id.countryListView);
        mListView.setAdapter(mAdapter);
        mListView.setDivider(null);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only the in-memory pick changes here; nothing is stored until OK is pressed.
                mCountry = mCountryList.get(position).get("name");
                mContinent = mCountryList.get(position).get("area");

                // Clearing every row first keeps exactly one row marked; tapping row 4 after row 1
                // unmarks 1 and marks 4.
                for (Map<String,String> map : mCountryList) {
                    map.put("isSelected", "false");
                }
                mCountryList.get(position).put("isSelected", "true");

                mAdapter.notifyDataSetChanged();
            }
        });

        // Must run after mCountryList is filled and mAdapter exists, since it reads the list and
        // calls notifyDataSetChanged on the adapter.
        initCountrySetting();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(viewFragment)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.e(TAG,"onClick");
                                // Saving happens before the listener is told. Without a row tap,
                                // the stored country and its continent are passed. Cancel passes
                                // no listener, so it just dismisses without saving.
                                saveCountrySetting(getActivity(), mTag);
                                onUpdateCountry();
                            }
                        })
                .setNegativeButton(getString(R.string.cancel), null);

        return builder.create();
    }

    /**
     * Marks the stored country, or "china" when the stored name is not in the list. Example: a
     * stored name found at index 7 marks row 7 and takes its area as mContinent; an unknown name
     * sets mCountry to "china" and uses that row. The list needs a row named "china" whenever the
     * stored name is missing, because index must not stay -1 when get(index) runs.
     */
    private void initCountrySetting(){

        mCountry = loadCountrySetting(getActivity(), mTag);

        // -1 when no row's name equals the stored value; the match is case-sensitive.
        int index = getIndexFromList(mCountry);

        if (index != -1) {
            for(Map<String,String> map : mCountryList){
                map.put("isSelected", "false");
            }
        } else {
            mCountry = "china";

            int i = 0;
            for(Map<String,String> map : mCountryList) {

                map.put("isSelected", "false");
                if (map.get("name").equals(mCountry)){index = i;}
                i++;
            }
        }

        mCountryList.get(index).put("isSelected", "true");
        mContinent = mCountryList.get(index).get("area");

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search by exact "name" match, returning the first matching position or -1.
     */
    private int getIndexFromList(String country) {

        int i = 0;

        for (Map<String,String> map : mCountryList) {

            if (map.get("name").equals(country)) {
                return i;
            }
            i++;
        }

        return -1;
    }

    /**
     * Returns "China" when nothing has been stored under the tag yet.
     */
    private String loadCountrySetting(Activity activity, String tag) {
        SharedPreferences settings;
        settings = activity.getSharedPreferences(COUNTRY_VALUE,
                Activity.MODE_PRIVATE);
        return settings.getString(tag, "China");
    }

    /**
     * Stores mCountry under the tag; commit writes synchronously on the calling thread, which here
     * is the UI thread.
     */
    public void saveCountrySetting(Activity activity,String tag) {
        SharedPreferences settings;
        SharedPreferences.Editor Ed;
        settings = activity.getSharedPreferences(COUNTRY_VALUE,
                Activity.MODE_PRIVATE);

        Ed = settings.edit();
        Ed.putString(tag, mCountry);
        Ed.commit();
    }

    /**
     * Parses the asset "country-list.json" as an array of objects; each object's "code" fills both
     * id and code. A null parse result yields an empty list.
     */
    private List<Map<String, String>> getCountryList() {

        mChoice = -2;
        jsonArray = JSONArray.parseArray(LocalFileUtils.readText(getActivity(),"country-list.json"));
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        if(jsonArray!=null){
            list.clear();
            for (int i = 0; i < jsonArray.size(); i++) {

                Map<String, String> itemMap = new HashMap<String, String>();

                itemMap.put("id", jsonArray.getJSONObject(i).getString("code"));
                itemMap.put("name",  jsonArray.getJSONObject(i).getString("name"));
                itemMap.put("code",  jsonArray.getJSONObject(i).getString("code"));
                itemMap.put("area",  jsonArray.getJSONObject(i).getString("area"));

                list.add(itemMap);
            }
        }

        return list;
    }

    /**
     * Passes the current pick, and is skipped when no listener is attached.
     */
    private void onUpdateCountry() {
        if (mListener != null) {
            mListener.onUpdateCountry(mCountry, mContinent);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentCountryListener {
        void onUpdateCountry(String country,String continent);
    }
}
