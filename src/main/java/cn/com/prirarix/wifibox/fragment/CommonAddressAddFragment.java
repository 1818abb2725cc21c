/*
 * Shows a form with name and address fields and, on OK, saves a CommonAddress with the type passed
 * to newInstance before telling the host activity whether a row was written. The type travels in
 * the fragment arguments, so it survives the fragment being recreated. onCreateDialog reads the
 * type back, binds the host as listener, inflates the form and wires the buttons. The insert runs
 * through the application's DaoSession inside the click handler.
 */
package cn.com.prirarix.wifibox.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.application.App;
import cn.com.prirarix.wifibox.entity.CommonAddress;

import java.util.Date;

/**
 * Dialog that adds one saved address (name and address) of the given type, then reports the
 * result to the host activity.
 */
public class CommonAddressAddFragment extends DialogFragment {

    /**
     * Argument key under which newInstance stores the address type.
     */
    private static final String ARG_TYPE = "type";

    private int mType;
    private OnFragmentInteractionListener mListener;

    /**
     * The system recreates fragments through an empty constructor; create instances with
     * newInstance so the type argument is set.
     */
    public CommonAddressAddFragment() {
    }

    public static CommonAddressAddFragment newInstance(int type) {
        CommonAddressAddFragment fragment = new CommonAddressAddFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host must implement the listener; otherwise building the dialog throws
        // RuntimeException naming the activity.
        if (!(getActivity() instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(getActivity().toString() + " must implement OnFragmentInteractionListener");
        } else {
            mListener = (OnFragmentInteractionListener) getActivity();
        }
        // Read from the arguments each time the dialog is built, so the type is back after
        // recreation.
        mType = getArguments().getInt(ARG_TYPE);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Null root because AlertDialog places the view into its own layout.
        View addView = inflater.inflate(R.layout.fragment_common_address_add, null);
        final EditText etName = (EditText) addView.findViewById(R.id.et_name);
        final EditText etIp = (EditText) addView.findViewById(R.id.et_ip);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.common_address_add))
                .setView(addView)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding spaces are trimmed, so an address made only of spaces counts
                        // as empty.
                        String ip = etIp.getText().toString().trim();
                        // On empty input the dialog still closes, since AlertDialog dismisses on a
                        // button click; the listener gets false and nothing is saved.
                        if (TextUtils.isEmpty(ip)) {
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.please_input_address), Toast.LENGTH_LONG).show();
                            mListener.notifyAddResult(false);
                            return;
                        }
                        CommonAddress commonAddress = new CommonAddress();
                        commonAddress.setType(mType);
                        // The name is not checked and may be saved empty.
                        commonAddress.setName(etName.getText().toString().trim());
                        commonAddress.setIp(ip);
                        // The creation time is now; the insert that follows writes the row and
                        // sets the new id on this object.
                        commonAddress.setCreateTime(new Date());
                        ((App) getActivity().getApplication()).getDaoSession().getCommonAddressDao().insert(commonAddress);
                        // Reported only after the insert returns; an exception from the insert
                        // skips it.
                        mListener.notifyAddResult(true);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null);
        return builder.create();
    }

    /**
     * Implemented by the activity that shows this dialog; told whether an address was added.
     */
    public interface OnFragmentInteractionListener {
        /**
         * isOK is true after a row was inserted and false when the address was empty.
         */
        void notifyAddResult(boolean isOK);
    }
}
