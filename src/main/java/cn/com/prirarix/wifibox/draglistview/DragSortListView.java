package cn.com.prirarix.wifibox.draglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List view whose rows can be removed; a RemoveListener hears which row goes.
 */
public class DragSortListView extends ListView {

    public interface RemoveListener {
        void remove(int which);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
