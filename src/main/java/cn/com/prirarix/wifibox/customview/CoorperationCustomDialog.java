/*
 * Builds a dialog from the dialog_coorperation_new_project layout in the mydialog style, offering
 * a create button, a join button and a cancel image. The constructor inflates the layout and looks
 * up all three views before setContentView, so callers can attach click listeners through the
 * setters at any time after construction.
 */
package cn.com.prirarix.wifibox.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.prirarix.wifibox.R;

public class CoorperationCustomDialog extends Dialog {

    private Button mBtnCreate;
    private Button mBtnJoin;
    private ImageView img_cancel;

    public CoorperationCustomDialog(Context context) {
        super(context, R.style.mydialog);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_coorperation_new_project,
                null);
        mBtnCreate = (Button) view.findViewById(R.id.create_project_button);
        mBtnJoin = (Button) view.findViewById(R.id.join_project_button);
        img_cancel = (ImageView) view.findViewById(R.id.img_cancel);
        setContentView(view);
    }


    /**
     * Each setter replaces any listener set earlier on the same view; the dialog adds no click
     * behaviour of its own.
     */
    public void setOnCreateListener(View.OnClickListener onCreateListener) {
        mBtnCreate.setOnClickListener(onCreateListener);
    }

    public void setOnJoinListener(View.OnClickListener onJoinListener) {
        mBtnJoin.setOnClickListener(onJoinListener);
    }

    public void setOnCancel(View.OnClickListener onCancel) {
        img_cancel.setOnClickListener(onCancel);
    }
}
