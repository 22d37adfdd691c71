/*
 * Shows ten-day forecast entries as rows of the shared weather_list_item layout, reusing each
 * inflated row through a ViewHolder kept in its tag. Each row gets a configuration-derived icon,
 * its day and date, the weather text and a high/low temperature pair, on alternating white and
 * light gray backgrounds.
 */
package com.cyvarix.broadcast.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvarix.broadcast.Broadcast;
import com.cyvarix.broadcast.ImageLoader;
import com.cyvarix.broadcast.R;
import com.cyvarix.broadcast.data.TenDayData;

import java.util.List;

public class WeatherTenDayListAdapter extends ArrayAdapter<TenDayData> {

	private static final String TAG = "WeatherTenDayListAdapter";
	private Context mContext;
	private ImageLoader imageLoader;

	public WeatherTenDayListAdapter(Context context, int resourceId,
			List<TenDayData> objects) {
		super(context, resourceId, objects);
		mContext = context;
		imageLoader = ImageLoader.getInstance(context);
	}

	/**
	 * Holds the row's five child views, found once when the row is inflated.
	 */
	private class ViewHolder {
		TextView line1;
		TextView line2;
		TextView status;
		TextView temp;
		ImageView iv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.weather_list_item,
					null);
			holder = new ViewHolder();
			holder.line1 = (TextView) convertView.findViewById(R.id.line1);
			holder.line2 = (TextView) convertView.findViewById(R.id.line2);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.temp = (TextView) convertView.findViewById(R.id.temp);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TenDayData td = getItem(position);
		// The icon comes from the weather description alone, so days with the same text share one
		// icon URL.
		String imageUrl = Broadcast.mConfiguration.getWeatherIconSmallUrl(td
				.getWeather());
		holder.iv.setTag(imageUrl);
		imageLoader.DisplayImage(imageUrl, mContext, holder.iv, true, -1);
		holder.line1.setText(td.getDay());
		holder.line2.setText(td.getDate());
		holder.status.setText(td.getWeather());
		// High and low are joined with a slash, e.g. high 75 and low 60 show as "75/60".
		holder.temp.setText(td.getHigh() + "/" + td.getLow());
		// Odd positions are light gray and even ones white; each case is set explicitly because
		// rows are recycled.
		if (position % 2 != 0) {
			convertView.setBackgroundColor(Color.LTGRAY);
		} else {
			convertView.setBackgroundColor(Color.WHITE);
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Forecast rows are for display only and are never enabled for clicks.
		return false;
	}
}
