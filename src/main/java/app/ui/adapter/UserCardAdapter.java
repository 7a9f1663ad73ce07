/*
 * Shows each user of a raw list as a card with name, first IMEI, device model, added date and a
 * round avatar. Every bind resets all four texts and sets the avatar to a placeholder, then fills
 * them only when the user's name is non-empty. The avatar is loaded through Glide from the portal
 * address joined with the profile image path. The stored added date is reparsed and reformatted
 * for display.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.models.AllUserModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserCardAdapter extends RecyclerView.Adapter<UserCardAdapter.UserCardViewHolder> {

    private final Context context;
    /**
     * Elements must be AllUserModel; the cast happens in bindUserCard.
     */
    List users;
    public UserCardAdapter(Context context, List users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public UserCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
            .inflate(R.layout.item_user_card, parent, false);
        return new UserCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserCardViewHolder holder, int position) {
        bindUserCard(holder, position);
    }

    /**
     * Called from onBindViewHolder; getName() is dereferenced, so each user needs a non-null name.
     */
    public void bindUserCard(UserCardViewHolder holder, int position) {
        AllUserModel user = (AllUserModel) users.get(position);
        String name = user.getName();
        String imei = user.getImei();
        String model = user.getModel();
        String addedDate = user.getAddedDate();

        // A user whose name is empty gets a blank card, so a recycled card shows nothing of the
        // previous user.
        holder.nameText.setText("");
        holder.imeiText.setText("");
        holder.addedDateText.setText("");
        holder.modelText.setText("");
        // Clearing cancels any Glide request still loading into this recycled view, so an earlier
        // user's avatar can't arrive after the placeholder is set.
        com.bumptech.glide.Glide.with(context).clear(holder.avatarImage);
        holder.avatarImage.setImageResource(R.drawable.ic_user_placeholder);
        if (!name.isEmpty()) {
            holder.nameText.setText("User Name: " + name);
            holder.imeiText.setText("IMEI 1: " + imei);

            // The placeholder stays visible while the image loads.
            com.bumptech.glide.Glide.with(context)
                .load("https://portal.example/" +
                    user.getProfileImg())
                .apply(new com.bumptech.glide.request.RequestOptions()
                    .placeholder(R.drawable.ic_user_placeholder))
                .into(holder.avatarImage);
            Date date = null;
            try {
                // A value whose start doesn't fit the pattern throws ParseException, which is
                // printed and leaves date null.
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(addedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Re-shown with full month and weekday names and 12-hour time with an AM/PM marker, in
            // the device's default locale; a date in another form is shown as given.
            String formatted = date == null ? addedDate : new SimpleDateFormat("dd MMMM yyyy, EEEE,hh:mm a").format(date);
            // A stored time of 14:30:00 is printed as 02:30 PM, after the weekday and a comma with
            // no space.
            holder.addedDateText.setText("Added Date: " + formatted);
            // String.valueOf turns a null model into the text "null".
            holder.modelText.setText(String.valueOf(model));
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero cards.
        if (users != null)
            return users.size();
        else
            return 0;
    }

    /**
     * Holds the avatar and the four text views, looked up once per inflated card.
     */
    public class UserCardViewHolder extends RecyclerView.ViewHolder {
        TextView modelText, addedDateText, imeiText, nameText;
        CircleImageView avatarImage;

        public UserCardViewHolder(View view) {
            super(view);
            avatarImage = view.findViewById(R.id.profileImage);
            modelText = view.findViewById(R.id.deviceModelText);
            addedDateText = view.findViewById(R.id.addedDateText);
            imeiText = view.findViewById(R.id.imeiText);
            nameText = view.findViewById(R.id.nameText);
        }
    }

}
