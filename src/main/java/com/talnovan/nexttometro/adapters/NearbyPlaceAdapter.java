/*
 * Lists PlaceInfo entries as coloured cards showing an address and an approximate distance.
 * Tapping a card starts the Next screen with a selection string, the coordinates passed to this
 * adapter and a true itsfromnearme flag. Card backgrounds cycle through six gradient drawables by
 * list position.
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
import com.talnovan.nexttometro.model.PlaceInfo;
import com.talnovan.nexttometro.subfragment.Next;

import java.util.ArrayList;
import java.util.List;

public class NearbyPlaceAdapter  extends RecyclerView.Adapter<NearbyPlaceAdapter.NearbyPlaceViewHolder>{

    /**
     * The constructor replaces this empty list with its argument, which is kept by reference and
     * must not be null, because getItemCount calls size() on it.
     */
    private List<PlaceInfo> places = new ArrayList<PlaceInfo>();
    Context context;
    /**
     * Passed unchanged as extras on every launch of Next; no row displays them.
     */
    Double latitude,longitude;

    public NearbyPlaceAdapter(List<PlaceInfo> items, Context context,Double lat, Double lng) {
        places = items;
        this.context = context;
        this.latitude = lat;
        this.longitude = lng;
    }

    @Override
    public int getItemCount(){
        return places.size();
    }

    public NearbyPlaceViewHolder createPlaceHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item, viewGroup, false);


        return new NearbyPlaceViewHolder(view);
    }
    @Override
    public void onBindViewHolder(NearbyPlaceViewHolder nearbyPlaceViewHolder, int i) {
        bindPlace(nearbyPlaceViewHolder,i);
    }

    public void bindPlace(NearbyPlaceViewHolder placeHolder, int position) {

        // The branch taken equals position mod 6: position 13 (2×6+1) gets gradient_color1, and
        // position 30 gets gradient_color0. The listed positions end at 71, so from position 72 on
        // no branch matches, setBackgroundResource is not called and the row keeps the background
        // its view already had.
        if(position == 0
                || position == 6
                || position == 12
                || position == 18
                || position == 24
                || position == 30
                || position == 36
                || position == 42
                || position == 48
                || position == 54
                || position == 60
                || position == 66)
        {
            placeHolder.container.setBackgroundResource(R.drawable.gradient_color0);
        } else
        if(position == 1
                || position == 7
                || position == 13
                || position == 19
                || position == 25
                || position == 31
                || position == 37
                || position == 43
                || position == 49
                || position == 55
                || position == 61
                || position == 67)
        {
            placeHolder.container.setBackgroundResource(R.drawable.gradient_color1);
        }else
        if(position == 2
                || position == 8
                || position == 14
                || position == 20
                || position == 26
                || position == 32
                || position == 38
                || position == 44
                || position == 50
                || position == 56
                || position == 62
                || position == 68)
        {
            placeHolder.container.setBackgroundResource(R.drawable.gradient_color2);
        }else
        if(position == 3
                || position == 9
                || position == 15
                || position == 21
                || position == 27
                || position == 33
                || position == 39
                || position == 45
                || position == 51
                || position == 57
                || position == 63
                || position == 69)
        {
            placeHolder.container.setBackgroundResource(R.drawable.gradient_color3);
        }else
        if(position == 4
                || position == 10
                || position == 16
                || position == 22
                || position == 28
                || position == 34
                || position == 40
                || position == 46
                || position == 52
                || position == 58
                || position == 64
                || position == 70)
        {
            placeHolder.container.setBackgroundResource(R.drawable.gradient_color4);
        }else if(position == 5
                || position == 11
                || position == 17
                || position == 23
                || position == 29
                || position == 35
                || position == 41
                || position == 47
                || position == 53
                || position == 59
                || position == 65
                || position == 71)
        {
            placeHolder.container.setBackgroundResource(R.drawable.gradient_color5);
        }
        // The name view shows getAddress(), and the distance line shows getName() inside
        // "Approximate Distance: … Km".
        placeHolder.nameView.setText(places.get(position).getAddress());
        placeHolder.distanceView.setText("Approximate Distance: " + places.get(position).getName() + " Km");
        placeHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built as address, " : ", title; for example, address A and title B give "A : B",
                // sent under the key "Selection".
                String Selection = places.get(position).getAddress()+ " : " + places.get(position).getTitle();
                Intent intent = new Intent(context, Next.class);
                intent.putExtra("Selection", Selection);
                intent.putExtra("latitude",latitude);
                intent.putExtra("longitude",longitude);
                // Marks this launch of Next with a true itsfromnearme extra.
                intent.putExtra("itsfromnearme",true);
                // NEW_TASK is needed for startActivity when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                context.startActivity(intent);
            }
        });
    }

    @Override
    public NearbyPlaceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i){
        return createPlaceHolder(viewGroup, i);
    }

    public static class NearbyPlaceViewHolder extends RecyclerView.ViewHolder{

        protected CardView cardView;
        protected TextView nameView;
        protected TextView distanceView;
        LinearLayout container;

        /**
         * Looks up the row's views once per inflated layout, so each bind only sets background,
         * text and listener.
         */
        public NearbyPlaceViewHolder(View placeView){
            super(placeView);
            cardView = (CardView) placeView.findViewById(R.id.card_view);
            nameView = (TextView) placeView.findViewById(R.id.placename);
            distanceView = (TextView) placeView.findViewById(R.id.distance);
            container = (LinearLayout) placeView.findViewById(R.id.placeNameLL);
        }
    }
}
