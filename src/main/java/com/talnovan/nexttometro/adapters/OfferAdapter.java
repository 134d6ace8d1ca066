/*
 * Lists merchant offers as cards, each showing merchant name, offer text, details and a countdown
 * to the offer's end date. Tapping a card opens OfferDetailsActivity, passing the offer's fields
 * and the adapter's coordinates as extras. The terms text and terms area open the same untitled
 * terms dialog, the share area sends a plain-text summary, and the like area shows a toast.
 * setTimeLeft produces the countdown by writing the shared timeLeft field, which bindItem reads
 * right afterwards, so those two calls must stay in that order.
 */
package com.talnovan.nexttometro.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.model.OfferItem;
import com.talnovan.nexttometro.subfragment.OfferDetailsActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OfferAdapter extends RecyclerView.Adapter {
    private static DecimalFormat dateFormatter = new DecimalFormat(".#");
    private List<OfferItem> offers = new ArrayList<>();
    Context context;
    Double latitude, longitude;
    /**
     * Result of the most recent setTimeLeft call; shared by all rows, so it is meaningful only
     * right after that call.
     */
    String timeLeft = "";

    /**
     * Keeps the caller's list reference, replacing the empty list the field starts with.
     */
    public OfferAdapter(List<OfferItem> items, Context context, Double lati, Double longi) {
        this.offers = items;
        this.context = context;
        this.latitude = lati;
        this.longitude = longi;
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    public OfferViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.offer_item;
        final View root = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new OfferViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((OfferViewHolder) holder, position);
    }

    /**
     * Every listener here reads offers at the position captured for this bind, so it acts on the
     * data the row was last bound with.
     */
    public void bindItem(final OfferViewHolder holder, final int position) {

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OfferDetailsActivity.class);
                Log.d("offer","offer code for applying is : "+offers.get(position).getOfferCode());

                intent.putExtra("offerCode", offers.get(position).getOfferCode());
                intent.putExtra("offerName", offers.get(position).getMerchantName());
                intent.putExtra("offer", offers.get(position).getOffer());
                intent.putExtra("offerDetails", offers.get(position).getOfferDetails());
                intent.putExtra("imageurl", offers.get(position).getImageUrl());
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);

                // NEW_TASK is needed when context is not an Activity; NO_ANIMATION skips the
                // transition.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                context.startActivity(intent);
            }
        });

        holder.termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap, and its content is one fixed layout, the same
                // for every offer.
                Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.term_and_conditions_for_eoffer);
                dialog.show();
            }
        });

        holder.merchantName.setText(offers.get(position).getMerchantName());
        holder.merchantOffer.setText(offers.get(position).getOffer());
        holder.merchantOfferDetails.setText(offers.get(position).getOfferDetails());
        // Must run before the next line, which reads the timeLeft field this call sets.
        setTimeLeft(offers.get(position).getEndDate());
        holder.timeLeftText.setText(timeLeft);

        holder.termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.term_and_conditions_for_eoffer);
                dialog.show();
            }
        });

        // Compared ignoring case; a null or any other value hides the terms area.
        if (offers.get(position).getTermsFlag() != null && offers.get(position).getTermsFlag().equalsIgnoreCase("1")) {
            holder.termsLayout.setVisibility(View.VISIBLE);
        } else {
            holder.termsLayout.setVisibility(View.GONE);
        }

        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses the countdown already shown on the card rather than recomputing it, so
                // the shared text matches what the user sees.
                String shareBody = offers.get(position).getMerchantName() + "\n\n" + offers.get(position).getOffer() + "\nExpires in: " + holder.timeLeftText.getText().toString() + "\n\n";
                String packageName = context.getApplicationContext().getPackageName();
                String shareAppLink = "https://play.google.com/store/apps/details?id=" + packageName;
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + "More on RailGuide:- \n" + shareAppLink);
                sharingIntent.setType("text/plain");
                context.startActivity(sharingIntent);
            }
        });

        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Like the app", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets timeLeft to the largest non-zero unit of the time left until date, parsed as yyyy-MM-dd
     * HH:mm:ss in the device's default time zone: days first, then hours, minutes, seconds. For
     * example, an end 3 hours 10 minutes ahead gives diff 11,400,000 ms, sec 11400, mint 190.0,
     * hour 3 and day 0, so the text is "3 hours left ".
     */
    public void setTimeLeft(String date) {

        // Cleared first, so a parse failure or an expired offer leaves an empty string rather than
        // the previous row's text.
        timeLeft = "";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date currentDate = new Date();
            // A string that does not match the pattern throws here and ends in the catch with
            // timeLeft still empty.
            Date endDate = sdf.parse(date);

            Log.d("offer", "End date wich going to parse is : " + date);

            //milliseconds
            long diff = Math.max(0, endDate.getTime() - currentDate.getTime());

            // diff is clamped at zero, so a past end date counts as no time left; integer division
            // drops the milliseconds before the value becomes a double.
            double sec = diff / 1000;
            double mint = sec / 60.0;
            // Hours and days are truncated, so 47 hours 59 minutes gives hour 47 and day 1, which
            // produces "1 day left".
            long hour = (long) (mint / 60.0);
            long day = hour / 24;

            Log.d("remaining", "sec: " + sec);
            Log.d("remaining", "mint: " + mint);
            Log.d("remaining", "hour: " + hour);
            Log.d("remaining", "day: " + day);
            Log.d("remaining", "month: ");

            System.out.println("difference:" + diff / 1000);

            // Cast to int so whole numbers print without a decimal part.
            String secText = String.valueOf((int) sec);
            String mintText = String.valueOf((int) mint);
            String hourText = String.valueOf(hour);
            String dayText = String.valueOf(day);

            // Each later branch is reached only when every larger unit is zero; only days get a
            // singular form, for exactly 1.
            if (!dayText.equalsIgnoreCase("") && !dayText.equalsIgnoreCase("0") && !dayText.equalsIgnoreCase("0.0")) {
                if (dayText.equalsIgnoreCase("1")) {
                    dayText += " day left";
                } else {
                    dayText += " days left";
                }
                timeLeft = dayText;
            } else if (!hourText.equalsIgnoreCase("") && !hourText.equalsIgnoreCase("0") && !hourText.equalsIgnoreCase("0.0")) {
                hourText += " hours left ";
                timeLeft = hourText;
            } else if (!mintText.equalsIgnoreCase("") && !mintText.equalsIgnoreCase("0") && !mintText.equalsIgnoreCase("0.0")) {
                mintText += " minutes left ";
                timeLeft = mintText;
            } else if (!secText.equalsIgnoreCase("") && !secText.equalsIgnoreCase("0") && !secText.equalsIgnoreCase("0.0")) {
                secText += " seconds left ";
                timeLeft = secText;
            }

        } catch (Exception e) {
            // The error is only printed; bindItem still reads timeLeft, which is then empty.
            e.printStackTrace();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Static holder with no behaviour of its own; bindItem attaches every listener.
     */
    public static class OfferViewHolder extends RecyclerView.ViewHolder {
        protected CardView cardView;
        protected TextView merchantName;
        protected TextView merchantOffer;
        protected TextView merchantOfferDetails;
        protected TextView timeLeftText;
        protected TextView termsText;
        protected LinearLayout termsLayout, shareLayout, likeLayout;
        protected ImageView offerImage;

        public OfferViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.card_view);
            merchantName = (TextView) v.findViewById(R.id.marchantName);
            merchantOffer = (TextView) v.findViewById(R.id.marchantOffer);
            merchantOfferDetails = (TextView) v.findViewById(R.id.marchantOfferdetails);
            timeLeftText = (TextView) v.findViewById(R.id.timeLeftText);
            termsText = (TextView) v.findViewById(R.id.talnovanTC);
            offerImage = (ImageView) v.findViewById(R.id.offerImage);
            termsLayout = (LinearLayout) v.findViewById(R.id.n2mlo);
            shareLayout = (LinearLayout)v.findViewById(R.id.shareLayout);
            likeLayout = (LinearLayout)v.findViewById(R.id.likeLayout);
        }
    }
}
