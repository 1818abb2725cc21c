// Stand-in for citypickerview 2.1.1 (com.lljjcoder), written from the app's calls only.
package com.lljjcoder.citywheel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.ProvinceBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for a province, then for one of its cities, in two list dialogs, starting on the configured
 * ones. The choice goes to the listener's onSelected (no district), a back press or Cancel to onCancel.
 * The provinces and cities come from the asset city_picker.json:
 * [{"name": province, "city": [city, ...]}, ...].
 */
public class CityPickerView {

    private static final String TAG = "CityPickerView";
    private static final String DATA_ASSET = "city_picker.json";

    private final CityConfig mConfig;
    private OnCityItemClickListener mListener;

    public CityPickerView(CityConfig config) {
        mConfig = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        mListener = listener;
    }

    public void show() {
        final Map<String, List<String>> data;
        try {
            data = loadData(mConfig.context);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "cannot read " + DATA_ASSET, e);
            // A missing or unparsable asset is only logged, so no dialog appears and the listener
            // gets neither onSelected nor onCancel.
            return;
        }
        final String[] provinces = data.keySet().toArray(new String[0]);
        new AlertDialog.Builder(mConfig.context)
                .setTitle(mConfig.title)
                .setSingleChoiceItems(provinces, indexOf(provinces, mConfig.province), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showCities(provinces[which], data.get(provinces[which]));
                    }
                })
                .setNegativeButton(android.R.string.cancel, mCancelClick)
                .setOnCancelListener(mCancel)
                .show();
    }

    private void showCities(final String province, List<String> cityList) {
        final String[] cities = cityList.toArray(new String[0]);
        int checked = province.equals(mConfig.province) ? indexOf(cities, mConfig.city) : -1;
        new AlertDialog.Builder(mConfig.context)
                .setTitle(province)
                .setSingleChoiceItems(cities, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mListener != null) {
                            mListener.onSelected(new ProvinceBean(province), new CityBean(cities[which]), null);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, mCancelClick)
                .setOnCancelListener(mCancel)
                .show();
    }

    private final DialogInterface.OnClickListener mCancelClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mListener != null) {
                mListener.onCancel();
            }
        }
    };

    private final DialogInterface.OnCancelListener mCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (mListener != null) {
                mListener.onCancel();
            }
        }
    };

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static Map<String, List<String>> loadData(Context context) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = context.getAssets().open(DATA_ASSET);
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        JSONArray provinces = new JSONArray(out.toString("UTF-8"));
        Map<String, List<String>> data = new LinkedHashMap<>();
        for (int i = 0; i < provinces.length(); i++) {
            JSONObject province = provinces.getJSONObject(i);
            JSONArray cityArray = province.getJSONArray("city");
            List<String> cities = new ArrayList<>();
            for (int j = 0; j < cityArray.length(); j++) {
                cities.add(cityArray.getString(j));
            }
            data.put(province.getString("name"), cities);
        }
        return data;
    }
}
