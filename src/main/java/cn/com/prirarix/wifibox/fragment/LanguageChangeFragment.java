/*
 * Shows a dialog with English and Chinese choices. Picking the language that is not current stores
 * it through LanguageUtil, sets result 1 on the host activity and finishes it. Picking the current
 * one only shows a toast saying that language is already in use.
 */
package cn.com.prirarix.wifibox.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.LanguageUtil;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class LanguageChangeFragment extends DialogFragment {

    /**
     * Both views are assigned in onCreateDialog and are null before it runs.
     */
    TextView mTextViewEn;
    TextView mTextViewZh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View languageChangeView = inflater.inflate(R.layout.language_change_fragment,null);

        mTextViewEn = (TextView)languageChangeView.findViewById(R.id.textView_en);
        mTextViewZh = (TextView) languageChangeView.findViewById(R.id.textView_zh);

        mTextViewEn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // English is applied only while the app is in Chinese, passed as language 2.
                if(LanguageUtil.isZh(getActivity())){
                    changeLanguage(2);
                    Toast.makeText(getActivity(),getActivity().getString(R.string.set_lan),Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getActivity(),getActivity().getString(R.string.en_now),Toast.LENGTH_SHORT).show();
                }
            }
        });
        mTextViewZh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chinese is applied only while the app is not in Chinese, passed as language 1.
                if(!LanguageUtil.isZh(getActivity())){
                    changeLanguage(1);
                    Toast.makeText(getActivity(),getActivity().getString(R.string.set_lan),Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getActivity(),getActivity().getString(R.string.zh_now),Toast.LENGTH_SHORT).show();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(languageChangeView);
        return builder.create();
    }

    /**
     * Finishes the host activity right after saving; result code 1 is what a caller that used
     * startActivityForResult receives.
     */
    public void changeLanguage(int language){
        LanguageUtil.setLanguage(getActivity(),language);

        getActivity().setResult(1);
        getActivity().finish();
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
    public interface OnFragmentLanguageListener {
        public void updateLanguage(int language);
    }

}
