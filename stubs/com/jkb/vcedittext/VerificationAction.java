// Stand-in for VercodeEditText (com.jkb.vcedittext), written from the app's calls only.
package com.jkb.vcedittext;

/**
 * A field for a verification code that reports its changes.
 */
public interface VerificationAction {

    void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener);

    interface OnVerificationCodeChangedListener {

        /** The text changed, as in TextWatcher.onTextChanged. */
        void onVerCodeChanged(CharSequence s, int start, int before, int count);

        /** All figures of the code have been typed. */
        void onInputCompleted(CharSequence s);
    }
}
