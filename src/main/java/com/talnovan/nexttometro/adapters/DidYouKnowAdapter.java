/*
 * Shows each DoYouKnowCard as a card with its upper-cased title and details. Tapping the card's
 * know-more area opens a dialog with the full text, a share button and a favourite check box. The
 * card's flag ("1" or "0") is read when the dialog opens and compared with the box when the dialog
 * is dismissed. Only a change is written through DbController, copied into items and reported to
 * the host fragment. setItems swaps the whole list and redraws it.
 */
package com.talnovan.nexttometro.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.R;
import me.biubiubiu.justifytext.library.JustifyTextView;
import com.talnovan.nexttometro.dyktab.DykTabFragment;
import com.talnovan.nexttometro.model.DoYouKnowCard;

import java.util.ArrayList;

/***
 * Adapter for the "Do You Know" cards; a card can be opened in a dialog,
 * shared and marked as favourite
 */
public class DidYouKnowAdapter extends RecyclerView.Adapter {

    /**
     * Backs every count, bind and dialog; setItems replaces the whole list, and the dismiss
     * listener replaces single entries with updated copies.
     */
    private ArrayList<DoYouKnowCard> items;
    Context context;
    Double latitude, longitude;
    DykTabFragment host;
    /**
     * Static, so one value is shared by every instance; it is set to the id of the card whose
     * dialog was last dismissed, whether or not its flag changed.
     */
    public static String selectedId = "";

    public DidYouKnowAdapter(ArrayList<DoYouKnowCard> dykItems, Context context, DykTabFragment host,
                             Double lat, Double lng) {
        items = dykItems;
        this.context = context;
        this.latitude = lat;
        this.longitude = lng;
        this.host = host;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /***
     * Inflates the layout of a single card
     */
    public DidYouKnowViewHolder createDykHolder(ViewGroup dykViewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; the favourites
        // adapter inflates the same card layout.
        View view = LayoutInflater.from(dykViewGroup.getContext())
                .inflate(R.layout.item_dyk_all_fab, dykViewGroup, false);

        return new DidYouKnowViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The adapter is raw-typed, so the holder arrives as RecyclerView.ViewHolder and must be
        // cast; onCreateViewHolder creates only DidYouKnowViewHolder, so the cast holds.
        bindDykItem((DidYouKnowViewHolder) holder, i);
    }

    public void bindDykItem(DidYouKnowViewHolder viewHolder, final int position) {

        viewHolder.titleView.setText(items.get(position).getTitle().toUpperCase());
        viewHolder.detailsView.setText(items.get(position).getDetails());
        // position is captured as final, and every nested listener calls items.get(position) when
        // it runs, so it reads whatever entry sits at that index at click or dismiss time.
        viewHolder.knowMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The flag as it stood when the dialog opened; the dismiss listener compares the
                // box against this captured value, not against the list entry it may replace.
                final String fabstatus = items.get(position).getFavourite();

                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = host.getHostActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.do_you_know_details_dialog, null);
                builder.setView(dialogView);

                JustifyTextView dykCardBody = (JustifyTextView) dialogView.findViewById(R.id.details);
                dykCardBody.setTextSize(15);
                TextView dykCardTitle = (TextView) dialogView.findViewById(R.id.dyktitle);
                Button shareDyk = (Button) dialogView.findViewById(R.id.sharedyk);
                Button closedyk = (Button) dialogView.findViewById(R.id.clsbtn);
                final CheckBox fab = (CheckBox) dialogView.findViewById(R.id.fabCheckBox);

                dykCardTitle.setText(items.get(position).getTitle().toUpperCase());

                String dykCrdTxt = items.get(position).getDetails();

                // Only "1", in any case, ticks the box; "0" or any other value leaves it unticked.
                if(items.get(position).getFavourite().equalsIgnoreCase("1")){
                    fab.setChecked(true);
                } else {
                    fab.setChecked(false);
                }

                dykCardBody.setText(dykCrdTxt);
                shareDyk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shared text is a heading, the card's details, a credit line and the
                        // app's store page address, built from getPackageName().
                        String playStoreUrl = "https://play.google.com/store/apps/details?id="
                                .concat(context.getPackageName());
                        String SharetextToShare = "\n\n Do You Know: \n\n"
                                + items.get(position).getDetails() + "\n\nVia transitinfo.example\n\n" + playStoreUrl;
                        Intent dykIntent = new Intent();
                        dykIntent.setAction(Intent.ACTION_SEND);
                        dykIntent.putExtra(Intent.EXTRA_TEXT, SharetextToShare);

                        // NEW_TASK is needed for startActivity when context is not an Activity.
                        dykIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        dykIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        dykIntent.setType("text/plain");
                        context.startActivity(dykIntent);
                    }
                });

                final AlertDialog dialog = builder.create();
                // A touch outside dismisses the dialog and so runs the dismiss listener below,
                // which saves a flag change the same way as the close button.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                closedyk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        selectedId = items.get(position).getId();
                        // Writes only on a real change. Example: a card that opened with "0" and
                        // is ticked gets "1" in the database and in items. If it is ticked and
                        // then unticked before closing, nothing is written.
                        if (fab.isChecked() && fabstatus.equalsIgnoreCase("0")) {


                            DbController dbController = new DbController(host.getHostActivity());
                            // The card in items takes the new flag too, so it follows the database.
                            dbController.setDoYouKnowFab(items.get(position).getId(), "1");
                            // DoYouKnowCard is rebuilt with the same id, title, details and expiry
                            // date, so only the flag differs and a later dialog for this card
                            // starts from the new value.
                            items.set(position, new DoYouKnowCard(items.get(position).getId(), items.get(position).getTitle(), items.get(position).getDetails(), items.get(position).getExpiryDate(), "1"));

                            // The second argument is the flag the card had before this change.
                            host.onFavouriteChanged("A Card added to Favourite", "0");

                        } else if (!(fab.isChecked()) && fabstatus.equalsIgnoreCase("1")) {
                            // The mirror case: a card that opened as "1" and is closed unticked is
                            // set to "0" in the database and in items.
                            DbController dbController = new DbController(host.getHostActivity());
                            dbController.setDoYouKnowFab(items.get(position).getId(), "0");
                            items.set(position, new DoYouKnowCard(items.get(position).getId(), items.get(position).getTitle(), items.get(position).getDetails(), items.get(position).getExpiryDate(), "0"));


                            host.onFavouriteChanged("A Card removed from Favourite", "1");


                        }

                    }
                });

            }
        });
    }

    public void setItems(ArrayList<DoYouKnowCard> items) {
        // The list is kept by reference, not copied; notifyDataSetChanged rebinds every visible
        // card.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createDykHolder(viewGroup, i);
    }

    /***
     * Holds the views of a single "Do You Know" card
     */


    public class DidYouKnowViewHolder extends RecyclerView.ViewHolder {

        public final CardView cardView;
        public final TextView titleView;
        public final TextView detailsView;
        public final LinearLayout titleLayout;
        public final LinearLayout knowMoreLayout;

        /**
         * Looks up the card's views once per inflated layout, so each bind only sets text and
         * listeners.
         */
        public DidYouKnowViewHolder(View view) {
            super(view);

            cardView = (CardView) view.findViewById(R.id.card_view_do_you_know);
            titleView = (TextView) view.findViewById(R.id.title);
            detailsView = (TextView) view.findViewById(R.id.details);

            knowMoreLayout = (LinearLayout) view.findViewById(R.id.knowmorell);
            titleLayout = (LinearLayout) view.findViewById(R.id.titlell);
        }

    }
}
