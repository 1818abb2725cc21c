/*
 * Builds a dialog showing the disclaimer string with one OK button; it holds no state and takes no
 * arguments.
 */
package cn.com.prirarix.wifibox.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import cn.com.prirarix.wifibox.R;

/**
 * Shows the disclaimer text (the same text as the first-run dialog) with an OK button.
 */
public class DisclaimerFragment extends DialogFragment {

    public static DisclaimerFragment newInstance() {
        return new DisclaimerFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null listener on OK means the button just closes the dialog.
        builder.setTitle(getString(R.string.disclaimer))
                .setMessage(getString(R.string.disclaimer_content))
                .setPositiveButton(getString(R.string.ok), null);
        return builder.create();
    }
}
