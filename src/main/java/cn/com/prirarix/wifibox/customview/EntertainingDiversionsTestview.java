/*
 * A TextView that always reports itself as focused, so its marquee scrolls even while another view
 * actually holds input focus.
 */
package cn.com.prirarix.wifibox.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class EntertainingDiversionsTestview extends AppCompatTextView {

	public EntertainingDiversionsTestview(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public EntertainingDiversionsTestview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EntertainingDiversionsTestview(Context context) {
		super(context);
	}

	/**该属性使TextView拥有焦点，从而让跑马灯效果生效
	 * 或者动态的调用setSelected(true)来取而代之*/
	@Override
	public boolean isFocused() {
		return true;
	}
}
