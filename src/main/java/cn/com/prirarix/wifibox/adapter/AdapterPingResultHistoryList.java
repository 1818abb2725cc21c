/*
 * Shows stored ping results in a swipe list. Each row gives the start time's month-day and clock,
 * the target address, the packet-loss percentage and the average delay, and a swipe-left panel
 * deletes the record. Start times are parsed with one pattern whose clock uses ':' and, failing
 * that, one whose clock uses '-'. When neither matches, this bind leaves the row's text views
 * unset. Deletion removes the record from the database by start time, then from the list, then
 * redraws.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.PingResultHistory;
import cn.com.prirarix.wifibox.database.PingResultCommit;

import com.xyczero.customswipelistview.CustomSwipeBaseAdapter;

import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdapterPingResultHistoryList extends CustomSwipeBaseAdapter<PingResultHistory> {
	private LayoutInflater mLayout;
	/**
	 * This is scratch storage for the average delay of the row being bound; it is overwritten on
	 * each bind.
	 */
	private int resultSpeed=0;

	public AdapterPingResultHistoryList(Context context, List<PingResultHistory> list) {
		super(context);
		mLayout = LayoutInflater.from(context);
		setAdapterData(list);
	}

	@Override
	public int getCount() {
		return getAdapterData().size();
	}

	@Override
	public PingResultHistory getItem(int position) {
		return getAdapterData().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void bindItemView(View view, Context context, final int position) {
		TextView tvWeek = (TextView) view.findViewById(R.id.tv_week);    // 头一个日期
		TextView tvClock = (TextView) view.findViewById(R.id.tv_clock);

		TextView tvAddr = (TextView) view.findViewById(R.id.tv_addr);
		TextView tvLoss = (TextView)view.findViewById(R.id.tv_loss);
		TextView tvTime = (TextView)view.findViewById(R.id.tv_time);

		String starttime = getAdapterData().get(position).getmStartTime();

		// Lazy groups capture year, month, day, hour and minute and need "Y-M-D h:m:". For "Y-M-D
		// h:m:s", group 2 is the month and group 3 is the day.
		Pattern m3412_ping_mac = Pattern.compile("(.*?)-(.*?)-(.*?) (.*?):(.*?):");
		Matcher macmat3412 = m3412_ping_mac.matcher(starttime);
		if (macmat3412.find()) {
			String month=macmat3412.group(2);
			String day=macmat3412.group(3);
			String fstDate=month+"-"+day;
			// The clock is the text after the first space with each '-' turned into ':', so both
			// stored formats display with colons.
			String clock=starttime.split(" ")[1].replaceAll("-",":");
			tvWeek.setText(fstDate);
			tvClock.setText(clock);

			resultSpeed=getAdapterData().get(position).getmavgDelay();
			String showResultSpeed=String.valueOf(resultSpeed);
			tvTime.setText(context.getString(R.string.averagedelay)+showResultSpeed+" ms");

			tvAddr.setText(getAdapterData().get(position).getmAddr());

			DecimalFormat df=new DecimalFormat("######0.00");

			// Loss is lost/total*100 in double arithmetic. For example, 3 of 20 gives "15.00", and
			// a total of 0 does not throw.
			Double lost=(double)getAdapterData().get(position).getmLost();
			Double total=(double)getAdapterData().get(position).getmTotal();
			Double ratio=lost/total*100;

			tvLoss.setText(context.getString(R.string.packet_loss)+df.format(ratio)+" %");
		}
		else{
			// Older records use '-' as the time separator
			Pattern m3411_ping_mac = Pattern.compile("(.*?)-(.*?)-(.*?) (.*?)-(.*?)-");
			Matcher macmat3411 = m3411_ping_mac.matcher(starttime);

			if(macmat3411.find()) {
				String month = macmat3411.group(2);
				String day = macmat3411.group(3);
				String fstDate = month + "-" + day;
				String clock = starttime.split(" ")[1].replaceAll("-", ":");
				tvWeek.setText(fstDate);
				tvClock.setText(clock);
				tvAddr.setText(getAdapterData().get(position).getmAddr());
				DecimalFormat df = new DecimalFormat("######0.00");
				Double lost = (double) getAdapterData().get(position).getmLost();
				Double total = (double) getAdapterData().get(position).getmTotal();
				Double ratio = lost / total * 100;
				tvLoss.setText(context.getString(R.string.packet_loss) + df.format(ratio) + " %");

				resultSpeed=getAdapterData().get(position).getmavgDelay();
				String showResultSpeed=String.valueOf(resultSpeed);
				tvTime.setText(context.getString(R.string.averagedelay) + showResultSpeed+" ms");

			}
		}
	}

	@Override
	public void bindSwipeLeftView(final View view, final Context context, final int position) {
		view.findViewById(R.id.button_del)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The start time is the key passed to the database delete. The list entry
						// is removed after it, then the view redraws.
						String starttime=getAdapterData().get(position).getmStartTime();
						PingResultCommit commit=new PingResultCommit(context);
						commit.deleteByStartTime(starttime);
						getAdapterData().remove(position);
						notifyDataSetChanged();
						// The snackbar hangs off the root view so it shows over the whole screen,
						// not inside the swiped row.
						Snackbar.make(view.getRootView(), mContext.getResources().getString(R.string.delete_recode_success),Snackbar.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public View newItemView(Context context, int position, ViewGroup parent) {
		// Inflated with the parent but not attached, so the parent's layout params apply while the
		// base adapter adds the view.
		return mLayout.inflate(R.layout.adapter_ping_result_history_list_item, parent, false);
	}

	@Override
	public View newSwipeLeftView(Context context, int position, ViewGroup parent) {
		return mLayout.inflate(R.layout.adapter_ping_result_history_list_item_swipe, parent, false);
	}
}
