/*
 * Draws each StationInfo of a route as a list row with one or two line icons, a direction icon
 * (start flag, end flag, line change or blank) and the English and Hindi names. The icons depend
 * on the station's stop type, its place in the list and the lines of its neighbours. Rows are
 * recycled through a ViewHolder kept in the view's tag, and tapping a row opens MetroInfoNext with
 * that station's English name.
 */
package com.talnovan.nexttometro.farecalculator;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.subfragment.MetroInfoNext;

import java.util.ArrayList;

public class RouteListAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	int lastPosition;
	
	// Line icons, indexed by line number - 1
	int[] lineIcons = { R.drawable.info_red, R.drawable.info_yellow,R.drawable.info_blue, R.drawable.info_airport,
			R.drawable.info_green, R.drawable.info_violet,R.drawable.info_blue };

	/**
	 * Holds the caller's list reference; it must be non-null, as getCount reads its size.
	 */
	private ArrayList<StationInfo> stations;

	public RouteListAdapter(Context context, ArrayList<StationInfo> stations) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.stations = stations;
	}

	@Override
	public int getCount() {
		return stations.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the StationInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		// Views are looked up and given the shared typeface only when a row is first inflated; a
		// recycled row reuses the holder from its tag.
		if (convertView == null) {
			lastPosition = position;
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.farecalculator_station_list_item,
					null);
			holder.lineIconOne = (ImageView) convertView.findViewById(R.id.line_icon_one);
			holder.directionIcon = (ImageView) convertView.findViewById(R.id.path_direction);
			holder.lineIconTwo = (ImageView) convertView.findViewById(R.id.line_icon_two);
			holder.stationNameView = (TextView) convertView.findViewById(R.id.stationName);
			holder.stationNameView.setTypeface(AppConstants.typeface);
			holder.hindiNameView = (TextView) convertView.findViewById(R.id.stationNameHindhi);
			holder.hindiNameView.setTypeface(AppConstants.typeface);
			
			convertView.setTag(holder);
		} else {					
			holder = (ViewHolder) convertView.getTag();
		}

		// Every branch sets all three icons, so a recycled row keeps no icon from the station it
		// showed before.
		if (stations.get(position).getStopType() != 1) { // station on a single line
			
			holder.lineIconOne.setBackgroundResource(lineIcons[stations.get(position).getLine() - 1]);
			holder.lineIconTwo.setBackgroundResource(R.drawable.empty);
			if (position == 0) { // first station
				holder.directionIcon.setBackgroundResource(R.drawable.ic_start_flag);
			}

			else if (position == (stations.size() - 1)) { // last station
				holder.directionIcon.setBackgroundResource(R.drawable.ic_end_flag);
			}
			
			else {
				holder.directionIcon.setBackgroundResource(R.drawable.empty);
 			}
		} else if (position != 0 && position != (stations.size() - 1)) { // junction inside the route

			if (stations.get(position - 1).getLine() != stations.get(position + 1).getLine()) {
				// line changes at this junction
				holder.directionIcon.setBackgroundResource(R.drawable.ic_change);
				holder.lineIconOne.setBackgroundResource(lineIcons[stations.get(position - 1).getLine() - 1]);
				holder.lineIconTwo.setBackgroundResource(lineIcons[stations.get(position + 1).getLine() - 1]);
			}
			else if (stations.get(position).getStationCode() == 334
					&& stations.get(position - 1).getStationCode() != 333) {

				if (stations.get(position + 1).getStationCode() != 335
						&& stations.get(position + 1).getStationCode() != 345) {
					holder.lineIconTwo.setBackgroundResource(R.drawable.empty);
					holder.directionIcon.setBackgroundResource(R.drawable.empty);
					holder.lineIconOne.setBackgroundResource(lineIcons[stations.get(position + 1).getLine() - 1]);
				} else {
					holder.lineIconTwo.setBackgroundResource(lineIcons[stations.get(position + 1).getLine() - 1]);
					holder.directionIcon.setBackgroundResource(R.drawable.ic_change);
					holder.lineIconOne.setBackgroundResource(lineIcons[stations.get(position + 1).getLine() - 1]);
				}
			}
			else {
				
				holder.lineIconTwo.setBackgroundResource(R.drawable.empty);
				holder.directionIcon.setBackgroundResource(R.drawable.empty);
				holder.lineIconOne.setBackgroundResource(lineIcons[stations.get(position + 1).getLine() - 1]);
			}
		} else { // junction at the first or last station

			// A junction at either end has no neighbour on one side, so it gets the generic
			// junction icon and a start or end flag.
			holder.lineIconOne.setBackgroundResource(R.drawable.ic_junction);
			holder.lineIconTwo.setBackgroundResource(R.drawable.empty);
			if (position != 0) {
				holder.directionIcon.setBackgroundResource(R.drawable.ic_end_flag);
			} else {
				holder.directionIcon.setBackgroundResource(R.drawable.ic_start_flag);
			}
		}
		
		holder.stationNameView.setText(stations.get(position).getEnglishName());
		holder.hindiNameView.setText((stations.get(position).getHindiName()));
        // A new listener is bound on every call, so a recycled row opens the station now at its
        // position.
        convertView.setOnClickListener(new StationClickListener(position));
        
		return convertView;
	}

	private class ViewHolder {
		public TextView hindiNameView;
		public ImageView directionIcon;
		public ImageView lineIconOne;
		public ImageView lineIconTwo;
		public TextView stationNameView;
	}
	
	/**
	 * The activity passes an application context, and starting an activity from a context that is
	 * not an Activity needs FLAG_ACTIVITY_NEW_TASK.
	 */
	class StationClickListener implements android.view.View.OnClickListener{
		
		private final int position;
		 
		StationClickListener(int position) {
		        this.position = position;
		}

		@Override
		public void onClick(View v) {
			
			 Intent i = new Intent(context, MetroInfoNext.class);
			 i.putExtra("Name", (stations.get(position).getEnglishName()));
			 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			 // Tells MetroInfoNext it was opened from a fare route.
			 i.putExtra("fromFareCalculator", true);
			 context.startActivity(i);
		}
		
	}
}
