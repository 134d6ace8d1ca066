/*
 * Backs an ExpandableListView. Group headers come from listDataHeader, and child counts come from
 * listChildData keyed by header. Each child row is drawn from the stations list, indexed by child
 * position alone. The MetroDetails value from getStartDate gives the station id, possibly as
 * "id~direction", and getCount picks a line icon. Each row's station name is looked up through
 * DbController as it is bound, and row views are recycled through a StationViewHolder kept in the
 * view's tag.
 */
package com.talnovan.nexttometro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.model.MetroDetails;

import java.util.HashMap;
import java.util.List;

public class StationListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<String> _listDataHeader; // header titles

    LayoutInflater inflater;
    /**
     * Indexed by MetroDetails.getCount(), so every count must be from 0 to 8; for example, count 2
     * picks info_violet.
     */
    int[] background_icons;

    DbController database;
    // child data in format of header title, child title
    private HashMap<String, List<String>> _listDataChild;

    /**
     * Indexed by child position only, whatever the group, so it needs at least as many entries as
     * the largest group has children.
     */
    List<MetroDetails> stations;

    public StationListAdapter(Context context, List<String> listDataHeader,
                                HashMap<String, List<String>> listChildData, List<MetroDetails> stations) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        database = new DbController(_context);
        this.stations = stations;

        inflater = LayoutInflater.from(context);

        this.background_icons = new int[]{
                R.drawable.info_red,
                R.drawable.info_yellow,
                R.drawable.info_violet,
                R.drawable.info_blue,
                R.drawable.info_green,
                R.drawable.info_airport,
                R.drawable.info_rapidmetro,
                R.drawable.info_magenta,
                R.drawable.info_pink,
        };


    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {


        StationViewHolder stationViewHolder;
        String stationId_direction;
        String stationId;
        String stationName;
        // A new row is inflated and its holder stored with setTag; a recycled row reads its holder
        // back, which skips the findViewById calls.
        if(convertView == null)
        {
            stationViewHolder = new StationViewHolder();
            convertView = inflater.inflate(R.layout.farecalculator_station_list_item, parent, false);
            stationViewHolder.lineIconOne = (ImageView) convertView.findViewById(R.id.line_icon_one);
            stationViewHolder.pathDirection = (ImageView) convertView.findViewById(R.id.path_direction);
            stationViewHolder.lineIconTwo = (ImageView) convertView.findViewById(R.id.line_icon_two);
            stationViewHolder.stationName = (TextView) convertView.findViewById(R.id.stationName);

            convertView.setTag(stationViewHolder);
        }
        else
        {
            stationViewHolder = (StationViewHolder) convertView.getTag();
        }


        // Both icons are reset first, because a recycled row may still show the arrow and second
        // icon from an earlier interchange row.
        stationViewHolder.pathDirection.setVisibility(View.GONE);
        stationViewHolder.lineIconTwo.setVisibility(View.GONE);

        // an entry containing "~" marks an interchange between two lines
        if(stations.get(childPosition).getStartDate() != null && stations.get(childPosition).getStartDate().contains("~"))
        {
            // The part before "~" is the station id. Past index 0, the row shows the previous
            // station's line icon, the direction arrow and this station's line icon. Example:
            // "12~34" at index 5, with the previous count 0 and its own count 3, shows the red
            // icon, the arrow and the blue icon, and looks up "12".
            if(childPosition != 0)
            {
                stationId = stations.get(childPosition).getStartDate().split("~")[0];
                stationId_direction = stations.get(childPosition).getStartDate().split("~")[1];

                stationViewHolder.pathDirection.setVisibility(View.VISIBLE);
                stationViewHolder.lineIconTwo.setVisibility(View.VISIBLE);
                stationViewHolder.lineIconOne.setBackgroundResource(background_icons[stations.get(childPosition-1).getCount()]);
                stationViewHolder.lineIconTwo.setBackgroundResource(background_icons[stations.get(childPosition).getCount()]);
            }
            else
            {
                // Index 0 has no previous station, so only this station's icon is shown, though
                // the value is still split for its id.
                stationId = stations.get(childPosition).getStartDate().split("~")[0];
                stationId_direction = stations.get(childPosition).getStartDate().split("~")[1];
                stationViewHolder.pathDirection.setVisibility(View.GONE);
                stationViewHolder.lineIconTwo.setVisibility(View.GONE);
                stationViewHolder.lineIconOne.setBackgroundResource(background_icons[stations.get(childPosition).getCount()]);
            }
        }
        else
        {
            // A value without "~" is used whole as the station id; a null value reaches
            // getStationNameById as null.
            stationViewHolder.lineIconOne.setBackgroundResource(background_icons[stations.get(childPosition).getCount()]);
            stationId = stations.get(childPosition).getStartDate();
        }

        // One database lookup runs on every bind, including rebinds of recycled rows.
        stationName = database.getStationNameById(stationId);

        stationViewHolder.stationName.setText(stationName);



        return convertView;

    }


    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root's layout params from XML are not applied;
            // recycled header views skip inflation and only get new text.
            convertView = infalInflater.inflate(R.layout.list_group, null);

        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not reported as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Caches a child row's views; it is stored in the row's tag on first inflation.
     */
    private class StationViewHolder
    {
        public TextView stationName;
        public ImageView lineIconOne;
        public ImageView pathDirection;
        public ImageView lineIconTwo;
    }

}
