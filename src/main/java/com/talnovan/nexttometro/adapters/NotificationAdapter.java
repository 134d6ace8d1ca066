/*
 * Binds a list of NotificationItem records into cards in a RecyclerView. Each card shows a
 * formatted creation date, the action as a header, the content body, a route button and a share
 * button. onCreateViewHolder and onBindViewHolder hand off to inflateViewHolder and
 * bindViewHolder, which do the work. The route button's icon and click target depend on the item's
 * action: "update" opens the app's store listing, an empty action/detail pair hides the button,
 * and anything else opens Next with the action and detail. Share sends the item's text through an
 * ACTION_SEND intent.
 */
package com.talnovan.nexttometro.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnovan.nexttometro.R;
import me.biubiubiu.justifytext.library.JustifyTextView;
import com.talnovan.nexttometro.model.NotificationItem;
import com.talnovan.nexttometro.subfragment.Next;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter {

    /**
     * The constructor replaces this empty list with the caller's list, which the adapter reads by
     * position on every bind and click.
     */
    private List<NotificationItem> items = new ArrayList<>();
    Context context;
    /**
     * Rebuilt on each share click, so it holds the text of the last item shared.
     */
    String shareText = "";

    public NotificationAdapter(List<NotificationItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The false argument inflates the card without attaching it to parent, because RecyclerView
     * attaches item views itself.
     */
    public NotificationAdapter.NotificationViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.item_notification_again, parent, false);

        return new NotificationAdapter.NotificationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindViewHolder((NotificationViewHolder) holder, position);
    }

    /**
     * Runs each time a position scrolls into view with a possibly recycled holder, so every visual
     * property set in one branch must also be reset in the others.
     */
    public void bindViewHolder(final NotificationAdapter.NotificationViewHolder holder, final int position) {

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

        String formattedDate = "";

        // Converts the stored "yyyy-MM-dd HH:mm:ss" text into a "day, abbreviated month, year"
        // label. If parsing fails, the stack trace is printed and the date label is left empty.
        try {
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy");
            formattedDate = targetFormat.format(originalFormat.parseObject(items.get(position).getCreationDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.creationDate.setText(formattedDate);

        holder.placeName.setText(items.get(position).getAction());
        String content = items.get(position).getContent();
        // With one argument, TextView.setTextSize takes the value in scaled pixels.
        holder.content.setTextSize(15);
        holder.content.setText(content);

        // getAction must not be null here, since equalsIgnoreCase is called on it. notify is the
        // bare action for "update" in any letter case, otherwise "action : detail". A null detail
        // is concatenated as the text null, so action "shop" with no detail gives "shop : null".
        String notify;
        if(items.get(position).getAction().equalsIgnoreCase("update")){
             notify = items.get(position).getAction();
        } else {
             notify = items.get(position).getAction() + " : " + items.get(position).getDetail();
        }

        Log.d("metro",notify);
        // A recycled holder may have had the route controls hidden by an item with no action.
        holder.routeButton.setVisibility(View.VISIBLE);
        holder.routeIcon.setVisibility(View.VISIBLE);
        holder.verticalLine.setVisibility(View.VISIBLE);
        // There are three cases. "update" shows the update icon. " : " (empty action and detail)
        // or "null : null" disables and hides the button, its icon and the divider. Any other text
        // shows the directions icon.
        if(notify.equalsIgnoreCase("update")){
            holder.routeButton.setImageResource(R.drawable.update_icon);
            holder.routeButton.setEnabled(true);
        } else if("null : null".equalsIgnoreCase(notify) || " : ".equalsIgnoreCase(notify)){
            holder.routeButton.setImageResource(R.drawable.close);
            holder.routeButton.setEnabled(false);
            holder.routeButton.setVisibility(View.GONE);
            holder.routeIcon.setVisibility(View.GONE);
            holder.verticalLine.setVisibility(View.GONE);
        } else {
            holder.routeButton.setImageResource(android.R.drawable.ic_menu_directions);
            holder.routeButton.setEnabled(true);
        }
        //Onclick Route Button
        holder.routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String notify;
                if(items.get(position).getAction().equalsIgnoreCase("update")){
                    notify = items.get(position).getAction();
                } else {
                    notify = items.get(position).getAction() + " : " + items.get(position).getDetail();
                }
                Log.d("metro",notify);
                if (notify.equalsIgnoreCase("update")) {
                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                    // NEW_TASK is required to start an activity from a context that is not an
                    // Activity. NO_HISTORY keeps the store screen off the back stack, and
                    // NEW_DOCUMENT with MULTIPLE_TASK opens it in its own task.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        context.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    }
                } else if("null : null".equalsIgnoreCase(notify) || " : ".equalsIgnoreCase(notify)) {}
                else {
                    Intent newIntent = new Intent(context, Next.class);
                    // Next receives the "action : detail" text under the Selection key.
                    newIntent.putExtra("Selection", notify);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(newIntent);
                }
            }
        });

        //Onclick Share Button
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is the action, the content, a signature line and the store link,
                // separated by blank lines.
                String shareAppLink = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                shareText = "\n\n" + items.get(position).getAction() + " \n\n" + items.get(position).getContent()
                        + "\n\nVia TalnoVan\n" + shareAppLink;

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                shareIntent.setType("text/plain");
                context.startActivity(shareIntent);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Looks up each child view once when the card is inflated, so bindViewHolder only has to set
     * values.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        protected CardView cardView;
        protected TextView placeName;
        protected JustifyTextView content;
        protected ImageButton routeButton;
        protected ImageButton shareButton;
        protected TextView creationDate;
        protected LinearLayout routeIcon;
        protected LinearLayout placeNameLayout;
        protected View verticalLine;

        public NotificationViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.card_view_notification);
            placeName = (TextView) v.findViewById(R.id.placename);
            content = (JustifyTextView) v.findViewById(R.id.content);
            routeButton = (ImageButton) v.findViewById(R.id.route);
            shareButton = (ImageButton) v.findViewById(R.id.share);
            creationDate = (TextView) v.findViewById(R.id.creationDate);
            routeIcon = (LinearLayout) v.findViewById(R.id.routIcon);
            placeNameLayout = (LinearLayout) v.findViewById(R.id.placeNameLL);
            verticalLine = v.findViewById(R.id.verticleLineView);
        }
    }
}
