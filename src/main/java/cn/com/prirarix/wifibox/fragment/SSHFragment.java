/*
 * Collects SSH connection details from four text fields and, when the connect button is pressed,
 * checks them and opens SSHTerminalActivity with them as intent extras. onCreateView binds the
 * fields and installs the click listener, so it has to run before any click can happen. The
 * listener stops at the first failing check and shows a toast, so only a fully valid form reaches
 * startActivity.
 */
package cn.com.prirarix.wifibox.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.activity.SSHTerminalActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SSHFragment extends Fragment {
    private EditText mETHostName;
    private EditText mETPort;
    private EditText mETUserName;

    public static SSHFragment newInstance() {
        SSHFragment fragment = new SSHFragment();
        return fragment;
    }

    /**
     * Bound in onCreateView together with the other three fields; unlike them, its text is passed
     * on untrimmed.
     */
    private EditText mETPassWord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_ssh, container, false);
        mETHostName = (EditText) mView.findViewById(R.id.et_host_name);
        mETPort = (EditText) mView.findViewById(R.id.et_port);
        mETUserName = (EditText) mView.findViewById(R.id.et_username);
        mETPassWord = (EditText) mView.findViewById(R.id.et_password);

        mView.findViewById(R.id.btn_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String regex = "^(?=(\\b|\\D))(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\" +
                        ".(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\" +
                        ".(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\" +
                        ".(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])(?=(\\b|\\D))$";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(mETHostName.getText().toString().trim());
                // Checks run in a fixed order (host, user name, port, password, then address
                // format). Each one returns early, so only the first problem gets a toast.
                if (TextUtils.isEmpty(mETHostName.getText())) {
                    Toast toast = Toast.makeText(getContext(), null, Toast.LENGTH_LONG);
                    toast.setText(R.string.please_input_ip);
                    toast.show();
                    return;
                } else if (TextUtils.isEmpty(mETUserName.getText())) {
                    Toast toast = Toast.makeText(getContext(), null, Toast.LENGTH_LONG);
                    toast.setText(R.string.enter_username_1);
                    toast.show();
                    return;
                } else if (TextUtils.isEmpty(mETPort.getText())) {
                    Toast toast = Toast.makeText(getContext(), null, Toast.LENGTH_LONG);
                    toast.setText(R.string.enter_port);
                    toast.show();
                    return;
                } else if (TextUtils.isEmpty(mETPassWord.getText())) {
                    Toast toast = Toast.makeText(getContext(), null, Toast.LENGTH_LONG);
                    toast.setText(R.string.enter_password);
                    toast.show();
                    return;
                } else if (!matcher.find()) {
                    Toast toast = Toast.makeText(getContext(), null, Toast.LENGTH_LONG);
                    toast.setText(R.string.the_ip_address_is_invalid);
                    toast.show();
                    return;
                }

                String address = mETHostName.getText().toString().trim();
                String port = mETPort.getText().toString().trim();
                // The password is not trimmed, so leading or trailing spaces are passed through as
                // typed; the other three values are trimmed.
                String password = mETPassWord.getText().toString();
                String username = mETUserName.getText().toString().trim();

                Intent intent = new Intent(getContext(), SSHTerminalActivity.class);
                intent.putExtra("address", address);
                // The port field is only known to be non-empty at this point. A value such as
                // "22a", or a number too large for an int, lands in the catch, reuses the
                // enter-port toast and does not start the terminal.
                try {
                    intent.putExtra("port", Integer.parseInt(port));
                } catch (NumberFormatException e) {
                    Toast toast = Toast.makeText(getContext(), null, Toast.LENGTH_LONG);
                    toast.setText(R.string.enter_port);
                    toast.show();
                    return;
                }
                // The extras travel under the keys "address", "port", "username" and "password";
                // only the port is sent as an int, the rest as strings.
                intent.putExtra("username", username);
                intent.putExtra("password", password);
                startActivity(intent);
            }
        });

        return mView;
    }

}
