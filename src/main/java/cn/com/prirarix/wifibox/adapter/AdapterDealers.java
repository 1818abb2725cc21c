/*
 * Shows dealer entities as rows with the name, business manager, address, distance and a dial
 * button. When a keyword is set, its first occurrence in the name is colored green. One shared
 * click listener serves every dial button: getView stores the row's dealer in the button's tag,
 * and the listener reads it back, sends an analytics event and opens the phone dialer with that
 * dealer's number. Distances are shown with fewer decimals as they get larger.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.entity.TAppDealer;
import cn.com.prirarix.wifibox.utils.EmptyUtil;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterDealers extends BaseAdapter {
	private Context mContext;
	private List<TAppDealer> mData;
	private String keyWord = null;
	/**
	 * Shared by all rows. It depends on getView having put the row's TAppDealer into the clicked
	 * button's tag, which getView does only for dealers with a phone number.
	 */
	View.OnClickListener mPhoneClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TAppDealer dealer = (TAppDealer) v.getTag();
			if (EmptyUtil.isEmpty(dealer.getBmTel())) return;
			
			Map<String, String> params = new HashMap<>();
			params.put("dealer", dealer.getName());
			UmengUtils.onEvent(mContext, "dealer_dial", params);
			// 拨打电话
			String num = dealer.getBmTel();
			// ACTION_DIAL opens the dialer with the number filled in and places no call itself.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an
			// Activity, for example an application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	};

	public AdapterDealers(Context mContext, List<TAppDealer> data) {
		super();
		this.mContext = mContext;
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null for every position, so callers must read dealers from the list
		// given to the constructor.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			// Inflated without a parent, so the list does not supply layout parameters for the
			// item's root view.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_dealers_item, null);
			TextView company = (TextView) convertView.findViewById(R.id.company);
			TextView chairman = (TextView) convertView.findViewById(R.id.chairman);
			TextView distance = (TextView) convertView.findViewById(R.id.distance);
			TextView address = (TextView) convertView.findViewById(R.id.address);
			ImageView ivDial = convertView.findViewById(R.id.dial);
			
			holder = new ViewHolder();
			holder.setTvCompany(company);
			holder.setTvChairman(chairman);
			holder.setTvDistance(distance);
			holder.setTvAddress(address);
			holder.setIvDial(ivDial);

			// The listener is attached once per inflated row. Recycled rows keep it, and only the
			// button's tag changes from position to position.
			ivDial.setOnClickListener(mPhoneClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = mData.get(position).getName();
        SpannableStringBuilder styleName = new SpannableStringBuilder(name);
        // Example: for the name "Alpha Beta" and keyword "Beta", start is 6 and end is 10, so
        // those four characters turn green. If the keyword is absent, indexOf returns -1 and the
        // name stays plain. Only the first match is colored.
        if (keyWord != null) {
        	int start = name.indexOf(keyWord);
        	int end = name.indexOf(keyWord) + keyWord.length();
        	if (start >= 0) {
        		ForegroundColorSpan styleSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.wifiCheckGreen));
        		styleName.setSpan(styleSpan, 
					start, /**起始*/
					end, /**结束*/
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}
		}
        
		holder.getTvCompany().setText(styleName);
		holder.getTvAddress().setText(mData.get(position).getAddress());
		holder.getTvChairman().setText(mContext.getString(R.string.chairman, mData.get(position).getBusinessManager()));
		// The tag is refreshed only for dealers with a number. Otherwise the button is hidden, so
		// it cannot be clicked with the tag left over from an earlier position.
		if (!TextUtils.isEmpty(mData.get(position).getBmTel())) {
			holder.getIvDial().setTag(mData.get(position));
			holder.getIvDial().setVisibility(View.VISIBLE);
		} else {
			holder.getIvDial().setVisibility(View.GONE);
		}
		
		// Example: 0.5 becomes ".50 km", because "#" prints no leading zero. 250.44 becomes "250.4
		// km", and 731.9 becomes "731 km" because intValue truncates. A null distance shows "--
		// km".
		if (mData.get(position).getDistance() != null) {
			if (mData.get(position).getDistance() < 100) {
				DecimalFormat df = new DecimalFormat("#.00");
				holder.getTvDistance().setText(df.format(mData.get(position).getDistance()) + " km");
			} else if (mData.get(position).getDistance() < 500) {
				DecimalFormat df = new DecimalFormat("#.0");
				holder.getTvDistance().setText(df.format(mData.get(position).getDistance()) + " km");
			} else {
				holder.getTvDistance().setText(mData.get(position).getDistance().intValue() + " km");
			}
		} else {
			holder.getTvDistance().setText("-- km");
		}
		
		return convertView;
	}

	/**
	 * Caches the five child views of an inflated row. getView stores it in the row's tag.
	 */
	private class ViewHolder {
		TextView tvCompany;
		TextView tvAddress;
		TextView tvDistance;
		TextView tvChairman;
		ImageView ivDial;

		public TextView getTvCompany() {
			return tvCompany;
		}
		public void setTvCompany(TextView tvCompany) {
			this.tvCompany = tvCompany;
		}
		public TextView getTvAddress() {
			return tvAddress;
		}
		public void setTvAddress(TextView tvAddress) {
			this.tvAddress = tvAddress;
		}
		public TextView getTvDistance() {
			return tvDistance;
		}
		public void setTvDistance(TextView tvDistance) {
			this.tvDistance = tvDistance;
		}
		public TextView getTvChairman() {
			return tvChairman;
		}
		public void setTvChairman(TextView tvChairman) {
			this.tvChairman = tvChairman;
		}
		public ImageView getIvDial() {
			return ivDial;
		}
		public void setIvDial(ImageView ivDial) {
			this.ivDial = ivDial;
		}
	}

	public String getKeyWord() {
		return keyWord;
	}

	/**
	 * Only stores the keyword. The highlighting appears when rows are next drawn by getView, for
	 * example after notifyDataSetChanged.
	 */
	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}
}
