/*
 * Shows each user of a raw list as a plain row of name, first IMEI, device model and added date,
 * with no image. Each bind blanks the four texts first, then fills them only when the user's name
 * is non-empty, reparsing the stored added date for display.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserSimpleAdapter extends RecyclerView.Adapter<UserSimpleAdapter.UserSimpleViewHolder> {

    private final Context context;
    /**
     * Elements must be AllUserModel; bindUserSimple casts each one.
     */
    List users;

    public UserSimpleAdapter(Context context, List users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public UserSimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
            .inflate(R.layout.item_user_simple, parent, false);
        return new UserSimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserSimpleViewHolder holder, int position) {
        bindUserSimple(holder, position);
    }

    /**
     * Called from onBindViewHolder; since getName() is dereferenced, each user needs a non-null
     * name.
     */
    public void bindUserSimple(UserSimpleViewHolder holder, int position) {
        AllUserModel user = (AllUserModel) users.get(position);
        String name = user.getName();
        String imei = user.getImei();
        String model = user.getModel();
        String addedDate = user.getAddedDate();

        // A user whose name is empty gets a blank row, so a recycled row shows nothing of the
        // previous user.
        holder.nameText.setText("");
        holder.imeiText.setText("");
        holder.addedDateText.setText("");
        holder.modelText.setText("");
        if (!name.isEmpty()) {
            holder.nameText.setText("User Name: " + name);
            holder.imeiText.setText("IMEI 1: " + imei);

            Date date = null;
            try {
                // Expects "yyyy-MM-dd HH:mm:ss" with 24-hour time. It is shown with full month and
                // weekday names and 12-hour time in the default locale, or as given in another form.
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(addedDate);
            } catch (ParseException e) {
                // On a value that doesn't start in the expected form, the stack trace is printed
                // and date stays null, so the raw text is shown.
                e.printStackTrace();
            }
            String formatted = date == null ? addedDate : new SimpleDateFormat("dd MMMM yyyy, EEEE,hh:mm a").format(date);
            // A stored time of 14:30:00 is shown as 02:30 PM, after the weekday and a comma with
            // no space.
            holder.addedDateText.setText("Added Date: " + formatted);
            // A null model is shown as the text "null" by String.valueOf.
            holder.modelText.setText(String.valueOf(model));
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        if (users != null)
            return users.size();
        else
            return 0;
    }

    /**
     * Holds the four text views, looked up once per inflated row.
     */
    public class UserSimpleViewHolder extends RecyclerView.ViewHolder {
        TextView modelText, addedDateText, imeiText, nameText;

        public UserSimpleViewHolder(View view) {
            super(view);
            modelText = view.findViewById(R.id.deviceModelText);
            addedDateText = view.findViewById(R.id.addedDateText);
            imeiText = view.findViewById(R.id.imeiText);
            nameText = view.findViewById(R.id.nameText);
        }
    }

}
