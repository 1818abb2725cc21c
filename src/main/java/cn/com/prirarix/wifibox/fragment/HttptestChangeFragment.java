/*
 * Shows a dialog with a text box for an HTTP test address and a single OK button. On OK a
 * non-empty entry is stored under a key chosen by the app's language, while an empty entry is
 * replaced by the value already stored under that key. Either way the resulting address goes to
 * the host activity, which must implement OnHttptestChangeListener, and the dialog closes.
 */
package cn.com.prirarix.wifibox.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.datakeep.DefaultSaveData;
import cn.com.prirarix.wifibox.utils.Log;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class HttptestChangeFragment extends DialogFragment {

    private EditText mHttpedit;
    private Button mButton;
    private String mHttpurl;
    private OnHttptestChangeListener mListener;
    private String mTag;

    public HttptestChangeFragment() {
    }
    public HttptestChangeFragment(String tag) {
        this.mTag =tag;
    }
    /**
     * Reads an int stored under the given tag through DefaultSaveData; needs no dialog instance.
     */
    public static int  LoadData(Context context,String tag) {
        return  DefaultSaveData.readIntData(context, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fails before the view is built when the host activity cannot receive the address.
        if(!(getActivity() instanceof OnHttptestChangeListener)){
            Log.e("ContentValues","RuntimeExceptionRuntimeException");
            throw new RuntimeException(getActivity().toString() + " must implement OnFragmentInteractionListener");
        }else{
            mListener = (OnHttptestChangeListener) getActivity();
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View HttptestChangeView = inflater.inflate(R.layout.fragment_http_test_changed,null);

        mHttpedit = (EditText) HttptestChangeView.findViewById(R.id.editView_http);
        mButton = (Button) HttptestChangeView.findViewById(R.id.button_ok);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHttpurl = mHttpedit.getText().toString();
                Log.e("ContentValues","mHttpurl ="+mHttpurl +mHttpurl.length());
                String strhttp;
                // Separate addresses are kept per language: "HTTPTEST" when LanguageUtil reports
                // Chinese, otherwise "HTTPTEST_EN".
                if( LanguageUtil.isZh(getActivity().getApplicationContext()) ) {
                    strhttp = "HTTPTEST";
                } else {
                    strhttp = "HTTPTEST_EN";
                }

                // Example: in an English setting, typing an address stores it under "HTTPTEST_EN";
                // leaving the box empty reads back the address already stored under that key and
                // reports it instead.
                if(mHttpurl.length()!=0){
                    DefaultSaveData.writeStringData(getActivity(), strhttp,mHttpurl);
                }else {
                    mHttpurl = DefaultSaveData.readStringData(getActivity(), strhttp);
                }
                mHttpedit.setText(mHttpurl);
                // The listener is told after storing, then the dialog dismisses itself, since it
                // has no dialog buttons of its own.
                updateHttp();
                HttptestChangeFragment.this.dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(HttptestChangeView);

        return builder.create();
    }
    private void updateHttp(){
        if(mListener!=null){
            mListener.updateHttp(mHttpurl);
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnHttptestChangeListener {
        public void updateHttp(String httpurl);
    }

}
