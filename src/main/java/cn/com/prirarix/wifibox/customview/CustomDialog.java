/*
 * Wraps the dialog_custom_corner layout in a dialog with the mydialog style: a title, a close
 * image, a positive button and a FrameLayout that receives a caller-supplied content view. The
 * class attaches no click behaviour, not even dismissal, so the listeners passed to
 * setOnCancelClick and setPositive_button decide what happens on a tap.
 */
package cn.com.prirarix.wifibox.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;

public class CustomDialog extends Dialog {
    private TextView dialog_title;

    private ImageView img_cancel;
    private Button positive_button;
    private FrameLayout content_fmlayout;

    public CustomDialog(Context context) {
        super(context, R.style.mydialog);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_custom_corner, null);
        dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        img_cancel = (ImageView) view.findViewById(R.id.img_close_button);
        positive_button = (Button) view.findViewById(R.id.positive_btn);
        content_fmlayout = (FrameLayout) view.findViewById(R.id.content_framelayout);
        setContentView(view);
    }

    public void setDialog_title(String title) {

        dialog_title.setText(title);
    }

    /**
     * Each call adds another child and keeps the earlier ones, so a FrameLayout stacks them on top
     * of each other. Each child fills the frame's width and wraps its own height.
     */
    public void addViewToContent(View contentView) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        content_fmlayout.addView(contentView, lp);
    }

    /**
     * The close view is the layout's img_close_button image, held in img_cancel.
     */
    public void setOnCancelClick(View.OnClickListener listener) {
        img_cancel.setOnClickListener(listener);
    }

    public void setPositive_button(View.OnClickListener listener) {
        positive_button.setOnClickListener(listener);
    }
}
