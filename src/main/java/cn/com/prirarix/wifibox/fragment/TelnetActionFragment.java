/*
 * Shows the text passed to newInstance in a dialog whose copy button puts it on the clipboard as
 * plain text, labelled with the terminal output string, and confirms with a short toast. The text
 * is kept in the fragment arguments, so a recreated dialog shows the same content.
 */
package cn.com.prirarix.wifibox.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;

/**
 * Opened by a long press on the telnet output: shows the output and copies it to the clipboard.
 */
public class TelnetActionFragment extends DialogFragment {
    private static final String ARG_TEXT = "text";

    public static TelnetActionFragment newInstance(String text) {
        TelnetActionFragment fragment = new TelnetActionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so that the click listener below can capture it.
        final String text = getArguments().getString(ARG_TEXT);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.terminal_output)
                .setMessage(text)
                .setPositiveButton(R.string.copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        // Replaces any clip already there; the label describes the clip, and the
                        // text is what gets pasted.
                        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.terminal_output), text));
                        // Shown after the copy, using the activity as context; the dialog then
                        // closes as AlertDialog buttons do.
                        Toast.makeText(getActivity(), R.string.copied, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
