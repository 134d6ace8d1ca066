/*
 * Shows a scrolling list of fact cards. Each card shows an uppercased title and its details,
 * except the card whose id and title both equal "Seemore" (ignoring case), which shows a link that
 * opens DoYouKnowActivity through the host fragment. Tapping a card's know-more area opens a
 * detail dialog with share, close and favourite controls. The adapter-wide selectedPosition
 * carries the tapped row from that click to the dialog's dismiss handler. That handler records the
 * favourite flag and read state through DbController and then removes the card, so each card
 * leaves the list once its dialog closes.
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
import com.talnovan.nexttometro.dyktab.DoYouKnowActivity;
import com.talnovan.nexttometro.fragments.JourneyPlannerFragment;
import com.talnovan.nexttometro.model.DoYouKnowCard;

import java.util.ArrayList;

public class DoYouKnowAdapter extends RecyclerView.Adapter {

    /**
     * Id of the last card saved as a favourite from a dialog; being static, it is shared by every
     * instance of this adapter.
     */
    public static String selectedId = "";
    Context context;
    Double latitude, longitude;
    JourneyPlannerFragment fragment;
    /**
     * Row the open dialog acts on; there is one field for the whole adapter, written on each
     * know-more tap and read by the dismiss handler, so it holds the most recent tap.
     */
    int selectedPosition = 0;

    /**
     * Holds the caller's list reference as given, so removeItem also shrinks the caller's list.
     */
    private ArrayList<DoYouKnowCard> items;

    public DoYouKnowAdapter(ArrayList<DoYouKnowCard> items, Context context, JourneyPlannerFragment fragment, Double latitude, Double longitude) {
        this.items = items;
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.fragment = fragment;
    }

    /**
     * Uses the host fragment's activity as context, so the fragment must be attached when the
     * see-more link is tapped.
     */
    private void openDoYouKnowActivity() {
        Intent intent = new Intent(fragment.getActivity(), DoYouKnowActivity.class);
        fragment.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inflates without attaching to parent, since RecyclerView attaches rows itself; viewType is
     * ignored, so every row uses the same layout.
     */
    public DoYouKnowViewHolder inflateViewHolder(final ViewGroup parent, int viewType) {

        int layout = R.layout.item_doyouknow;

        final View root = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

        return new DoYouKnowViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((DoYouKnowViewHolder) holder, position);
    }

    /**
     * Both layouts are set on every bind because holders are recycled: a holder that last showed
     * the see-more card would otherwise keep its content hidden.
     */
    public void bindItem(final DoYouKnowViewHolder holder, final int position) {

        holder.titleText.setText(items.get(position).getTitle().toUpperCase());
        holder.detailsText.setText(items.get(position).getDetails());

        // Both id and title must match; a real card with only one of them equal to Seemore still
        // shows its content.
        if (items.get(position).getId().equalsIgnoreCase("Seemore") && items.get(position).getTitle().equalsIgnoreCase("Seemore")) {
            holder.contentLayout.setVisibility(View.GONE);
            holder.seeMoreLayout.setVisibility(View.VISIBLE);
        } else {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.seeMoreLayout.setVisibility(View.GONE);
        }

        holder.seeMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDoYouKnowActivity();
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    /**
     * Notifies the removal and then the range from position onward so the rows below are rebound
     * against the shortened list; for example, removing position 2 of 5 leaves 4 items and rebinds
     * from 2.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }

    /**
     * Inner class, so its click handler can reach the adapter's items, fragment, context and
     * selectedPosition.
     */
    public class DoYouKnowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final CardView cardView;
        public final TextView titleText;
        public final TextView detailsText, seeMoreText;
        public final LinearLayout knowMoreLayout;
        public final LinearLayout titleLayout, contentLayout, seeMoreLayout;

        public DoYouKnowViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.card_view_do_you_know);

            titleText = (TextView) v.findViewById(R.id.title);
            detailsText = (TextView) v.findViewById(R.id.details);
            knowMoreLayout = (LinearLayout) v.findViewById(R.id.knowmorell);
            titleLayout = (LinearLayout) v.findViewById(R.id.titlell);
            contentLayout = (LinearLayout) v.findViewById(R.id.contentll);
            seeMoreLayout = (LinearLayout) v.findViewById(R.id.seemorell);
            seeMoreText = (TextView) v.findViewById(R.id.seemore);

            // Only the know-more area opens the dialog; no other view in the card gets a listener
            // here.
            knowMoreLayout.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (view.equals(knowMoreLayout)) {
                // The dismiss handler acts on the item shown in this dialog
                selectedPosition = getAdapterPosition();

                //Creating the instance of AlertDialog builder
                AlertDialog.Builder builder = new AlertDialog.Builder(context);


                // Inflated with no parent; setView on the builder places it inside the dialog.
                View dialogView = fragment.getActivity().getLayoutInflater().inflate(R.layout.do_you_know_details_dialog, null);
                builder.setView(dialogView);

                final JustifyTextView details = (JustifyTextView) dialogView.findViewById(R.id.details);
                details.setTextSize(15);
                final TextView dyktitle = (TextView) dialogView.findViewById(R.id.dyktitle);
                final Button shareButton = (Button) dialogView.findViewById(R.id.sharedyk);
                final Button close = (Button) dialogView.findViewById(R.id.clsbtn);
                final CheckBox fabCheckBox = (CheckBox) dialogView.findViewById(R.id.fabCheckBox);

                // Reads the item at the holder's current adapter position, which stays correct
                // after rows above it were removed.
                dyktitle.setText(items.get(getAdapterPosition()).getTitle().toUpperCase());
                details.setText(items.get(getAdapterPosition()).getDetails());

                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPosition = 0;

                        // The shared text holds the card's details and a store link built from
                        // this app's package name.
                        String packageName = context.getPackageName();
                        String playStoreUrl = "https://play.google.com/store/apps/details?id=" + packageName;
                        String shareText = "\n\n Quick Info: \n\n" + items.get(getAdapterPosition()).getDetails() + "\n\nVia railguide.example\n\n" + playStoreUrl;

                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        // NEW_TASK lets startActivity work even when context is not an Activity.
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        shareIntent.setType("text/plain");
                        context.startActivity(shareIntent);

                        // Puts selectedPosition back to this holder's position after launching the
                        // share, so the later dismissal still targets this card.
                        selectedPosition = getAdapterPosition();
                    }
                });


                final AlertDialog dialog = builder.create();
                // Touching outside also dismisses, which runs the dismiss handler below just as
                // the close button does.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // Runs on every dismissal, whether by close, outside touch or back. The card is
                // always marked read and removed, and it is first saved as a favourite only when
                // the checkbox is ticked.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (fabCheckBox.isChecked()) {
                            fragment.showCardAddedSnackbar();
                            // Stores the favourite flag as the string "1" against the card's id.
                            new DbController(fragment.getActivity()).setDoYouKnowFab(items.get(selectedPosition).getId(), "1");

                            selectedId = items.get(selectedPosition).getId();
                        }
                        new DbController(fragment.getActivity()).markDoYouKnowRead((items.get(selectedPosition).getId()));
                        // Removal comes last because the id lookups above read items at
                        // selectedPosition, which would point at the next card once this one is
                        // gone.
                        removeItem(selectedPosition);
                    }
                });


            }
        }
    }
}
