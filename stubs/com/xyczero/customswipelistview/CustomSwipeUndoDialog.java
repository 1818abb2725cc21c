// Stand-in for custom-swipelistview (com.xyczero.customswipelistview), written from the app's calls only.
package com.xyczero.customswipelistview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * A dialog with one Undo button, which hands the undo to its listener and closes.
 */
public class CustomSwipeUndoDialog extends Dialog {

    private OnUndoActionListener mUndoActionListener;

    public CustomSwipeUndoDialog(Context context) {
        super(context);
        Button undo = new Button(context);
        undo.setText("Undo");
        undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUndoActionListener != null) {
                    mUndoActionListener.onUndoAction();
                }
                dismiss();
            }
        });
        setContentView(undo);
    }

    public void setUndoActionListener(OnUndoActionListener listener) {
        mUndoActionListener = listener;
    }
}
