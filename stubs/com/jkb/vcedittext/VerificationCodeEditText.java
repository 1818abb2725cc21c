// Stand-in for VercodeEditText (com.jkb.vcedittext), written from the app's calls only.
package com.jkb.vcedittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText for a code of a set number of figures: android:maxLength when the layout sets it,
 * else 6. Every change goes to the listener, and once all figures are typed, onInputCompleted.
 */
public class VerificationCodeEditText extends EditText implements VerificationAction {

    private static final int DEFAULT_FIGURES = 6;

    private OnVerificationCodeChangedListener mListener;

    public VerificationCodeEditText(Context context) {
        this(context, null);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getFigures() < 0) {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(DEFAULT_FIGURES)});
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListener != null) {
                    mListener.onVerCodeChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener != null && s.length() == getFigures()) {
                    mListener.onInputCompleted(s);
                }
            }
        });
    }

    @Override
    public void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener) {
        mListener = listener;
    }

    /** The length the filters allow, or -1 when none is set. */
    private int getFigures() {
        InputFilter[] filters = getFilters();
        if (filters != null) {
            for (InputFilter filter : filters) {
                if (filter instanceof InputFilter.LengthFilter) {
                    return ((InputFilter.LengthFilter) filter).getMax();
                }
            }
        }
        return -1;
    }
}
