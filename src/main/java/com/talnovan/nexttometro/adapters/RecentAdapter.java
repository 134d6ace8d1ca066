/*
 * Shows recent searches, each stored as a "place:metro" string, as cards whose header colour
 * cycles by position. Tapping a card opens Next with the chosen search and the stored coordinates.
 * moveItem and removeItem change the list in response to drags and swipes from
 * RecentSwipeCallback. removeItem also tells RecentSearchActivity to drop the search and, once the
 * list is empty, to update its empty state.
 */
package com.talnovan.nexttometro.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.RecentSearchActivity;
import com.talnovan.nexttometro.subfragment.Next;

import java.util.ArrayList;
import java.util.Collections;

public class RecentAdapter extends RecyclerView.Adapter {

    private ArrayList<String> searches;
    Context context;
    /**
     * Sent to Next as the latitude and longitude extras with every tap.
     */
    Double latitude, longitude;
    RecentSearchActivity activity;

    public RecentAdapter(ArrayList<String> searches, Context context, RecentSearchActivity activity, Double latitude, Double longitude) {
        this.searches = searches;
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return searches.size();
    }

    public RecentAdapter.RecentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.item_recent, parent, false);

        return new RecentAdapter.RecentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindViewHolder((RecentViewHolder) holder, position);
    }

    public void bindViewHolder(final RecentAdapter.RecentViewHolder holder, final int position) {

        // Header gradient cycles through six colours
        if(position % 6 == 0) {
            holder.placeNameLayout.setBackgroundResource(R.drawable.gradient_color0);
        } else if(position % 6 == 1) {
            holder.placeNameLayout.setBackgroundResource(R.drawable.gradient_color1);
        } else if(position % 6 == 2) {
            holder.placeNameLayout.setBackgroundResource(R.drawable.gradient_color2);
        } else if(position % 6 == 3) {
            holder.placeNameLayout.setBackgroundResource(R.drawable.gradient_color3);
        } else if(position % 6 == 4) {
            holder.placeNameLayout.setBackgroundResource(R.drawable.gradient_color4);
        } else if(position % 6 == 5) {
            holder.placeNameLayout.setBackgroundResource(R.drawable.gradient_color5);
        }

        // Each entry must contain a colon. split(":") puts the place before the first colon at
        // index 0 and the next part at index 1, so "Park:Central" shows Park and Central. An entry
        // with no colon throws ArrayIndexOutOfBoundsException when index 1 is read.
        for(int i=0; i<=searches.size()-1; i++){
            String separate[] = searches.get(position).split(":");
            holder.placeName.setText(separate[0]);
            holder.metroName.setText(separate[1]);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's adapter position at click time rather than the bind-time
                // position, so a card shifted by a move or removal opens the search it currently
                // shows.
                String search = searches.get(holder.getAdapterPosition());
                Intent newIntent = new Intent(context, Next.class);
                newIntent.putExtra("Selection", search);
                newIntent.putExtra("latitude", latitude);
                newIntent.putExtra("longitude", longitude);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(newIntent);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public class RecentViewHolder extends RecyclerView.ViewHolder {
        public final CardView cardView;
        public final TextView placeName;
        public final TextView metroName;
        public final LinearLayout placeNameLayout;

        public RecentViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view_recent);
            placeName = (TextView) itemView.findViewById(R.id.placename);
            metroName = (TextView) itemView.findViewById(R.id.metroname);
            placeNameLayout = (LinearLayout) itemView.findViewById(R.id.placeNameLL);

        }
    }

    public void moveItem(int oldPos, int newPos) {
        // Swaps the two entries and tells the RecyclerView to animate the move. For example,
        // dragging from 1 to 2 exchanges those two entries.
        Collections.swap(searches, oldPos, newPos);
        notifyItemMoved(oldPos, newPos);
    }

    public void removeItem(int position) {
        // The search text is read and passed to the activity before the list entry is removed,
        // because afterwards that position holds the following entry.
        activity.removeSearch(searches.get(position));
        searches.remove(position);
        notifyItemRemoved(position);
        // Only the removal that empties the list triggers updateEmptyState.
        if (searches.size() == 0) {
            activity.updateEmptyState();
        }
    }
}
