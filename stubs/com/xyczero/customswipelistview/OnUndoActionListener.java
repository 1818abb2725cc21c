// Stand-in for custom-swipelistview (com.xyczero.customswipelistview), written from the app's calls only.
package com.xyczero.customswipelistview;

/**
 * Told when the user asks to undo the last swipe removal.
 */
public interface OnUndoActionListener {

    void onUndoAction();
}
