/*
 * Shows a dialog for choosing a refresh interval from the fixed values 3 to 7 and -1, stored as an
 * int in private preferences under a caller-given tag. onCreateDialog loads the stored value,
 * defaulting to 5, and marks the matching entry, or the entry for 5 when none matches. Row taps
 * move the mark and change mRefreshInterval only. OK saves it under the tag and then reports it to
 * the host activity, which must implement OnFragmentInteractionListener.
 */
package cn.com.prirarix.wifibox.fragment;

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
import cn.com.prirarix.wifibox.adapter.AdapterRefreshConfig;
import cn.com.prirarix.wifibox.common.RefreshConfig;
import cn.com.prirarix.wifibox.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link DialogFragment} subclass.
 * Activities that create an instance of this dialog fragment must
 * implement the {@link RefreshSettingFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class RefreshSettingFragment extends DialogFragment {

    /**
     * Preferences key, read from the arguments in onCreate.
     */
    private String mTag;

    /**
     * Interval currently marked: loaded from preferences, then changed by taps, then saved on OK.
     */
    private int mRefreshInterval;

    private ListView mListView;
    private AdapterRefreshConfig adapterRefreshConfig;
    /**
     * Filled in onCreateDialog and handed to the adapter, so toggling entries and calling
     * notifyDataSetChanged redraws the rows.
     */
    private List<RefreshConfig> mConfigList = new ArrayList<RefreshConfig>();
    private OnFragmentInteractionListener mListener;
    /**
     * Name of the preferences file; each dialog's tag is a key inside it.
     */
    public static final String REFRESH_VALUE = "refresh_value_3.3";
    private static final String TAG = "QQ";



    /** The tag is kept in the arguments, so a dialog that the system recreates keeps it. */
    public RefreshSettingFragment(String tag) {
        Bundle args = new Bundle();
        args.putString("tag", tag);
        setArguments(args);
    }

    /** Used by the system to recreate the dialog. */
    public RefreshSettingFragment() {
    }
    /**
     * Static, so code without a dialog can read the stored interval; returns 5 when the tag has no
     * value.
     */
    public static int  LoadData(Context context,String tag) {
        SharedPreferences srcollPos_Settings = context.getSharedPreferences(REFRESH_VALUE,
                context.MODE_PRIVATE);
        return srcollPos_Settings.getInt(tag, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTag = getArguments().getString("tag");


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if(!(getActivity() instanceof OnFragmentInteractionListener)){
            Log.e(TAG,"RuntimeExceptionRuntimeException");
            throw new RuntimeException(getActivity().toString() + " must implement OnFragmentInteractionListener");
        }else{
            mListener = (OnFragmentInteractionListener) getActivity();
        }

        // Loaded before the list exists and checked against it further down.
        mRefreshInterval = LoadData(getActivity(), mTag);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View refreshSettingView = inflater.inflate(R.layout.fragment_refresh_setting,null);

        // The order added here is the order shown in the list.
        mConfigList.add(new RefreshConfig(3, false));
        mConfigList.add(new RefreshConfig(4, false));
        mConfigList.add(new RefreshConfig(5, false));
        mConfigList.add(new RefreshConfig(6, false));
        mConfigList.add(new RefreshConfig(7, false));
        mConfigList.add(new RefreshConfig(-1, false));
        mListView = (ListView) refreshSettingView.findViewById(R.id.listView);
        adapterRefreshConfig = new AdapterRefreshConfig(getActivity(), mConfigList);
        mListView.setAdapter(adapterRefreshConfig);
        mListView.setDivider(null);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Exactly one entry stays selected, because all are cleared before the tapped one
                // is set.
                mRefreshInterval = mConfigList.get(position).getRefreshInterval();
                for (RefreshConfig config : mConfigList) {
                    config.setSelected(false);
                }
                mConfigList.get(position).setSelected(true);
                adapterRefreshConfig.notifyDataSetChanged();
            }});

        // Example: a stored 6 finds index 3 and marks it; a stored 10 matches nothing, so the
        // value becomes 5 and index becomes 2.
        int index = getIndexFromList(mRefreshInterval);

        if (index != -1) {
            mRefreshInterval = mConfigList.get(index).getRefreshInterval();
            for (RefreshConfig config : mConfigList) {
                config.setSelected(false);
            }
        } else {
            mRefreshInterval = 5;

            int i = 0;
            for (RefreshConfig config : mConfigList) {
                config.setSelected(false);
                if (config.getRefreshInterval() == mRefreshInterval) {
                    index = i;
                }
                i++;
            }
        }


        // index cannot be -1 here, because 5 is one of the added entries.
        mConfigList.get(index).setSelected(true);
        adapterRefreshConfig.notifyDataSetChanged();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(refreshSettingView)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.e(TAG,"onClick");
                                SaveData(getActivity(),mTag);
                                onUpdateRefreshInterval();
                            }
                        })
                .setNegativeButton(getString(R.string.cancel), null);

        return builder.create();
    }


    /**
     * Linear search for the first entry with an equal interval, returning -1 if none matches.
     */
    private int getIndexFromList(int interval) {
        int i = 0;
        for (RefreshConfig config : mConfigList) {
            if (config.getRefreshInterval() == interval) {
                return i;
            }
            i++;

        }
        return -1;
    }

    /**
     * Reported only while a listener is attached; onDetach clears it.
     */
    private void onUpdateRefreshInterval() {
        if (mListener != null) {
            mListener.updateRefreshInterval(mRefreshInterval);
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
     * Writes mRefreshInterval rather than a parameter, so it saves whatever is marked at the time
     * of the call; commit writes synchronously.
     */
    public void SaveData(Context context,String tag) {
        SharedPreferences srcollPos_Settings;
        SharedPreferences.Editor Ed;
        srcollPos_Settings = context.getSharedPreferences(REFRESH_VALUE,
                context.MODE_PRIVATE);

        Ed = srcollPos_Settings.edit();
        Ed.putInt(tag, mRefreshInterval);
        Ed.commit();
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
    public interface OnFragmentInteractionListener {
        public void updateRefreshInterval(int interval);
    }

}
