/*
 * Lists banner images in a RecyclerView, one item_banner row per BannerModel, with each image
 * loaded through Glide from the model's image URL. Tapping a row starts an ACTION_VIEW intent for
 * the model's link URL, if it has one.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.models.BannerModel;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {
    private final Context context;
    /**
     * Raw list read by position; each element is cast to BannerModel at bind time.
     */
    private final List banners;

    public BannerAdapter(Context context, List banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_banner, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        BannerModel banner = (BannerModel) banners.get(position);
        com.bumptech.glide.Glide.with(context).load(banner.getImageUrl()).into(holder.bannerImage);
        // The listener is reset on every bind, so a recycled row opens the link of its current
        // banner.
        holder.itemView.setOnClickListener(v -> openLink(banner, v));
    }

    @Override
    public int getItemCount() {
        return banners == null ? 0 : banners.size();
    }

    private void openLink(BannerModel banner, View v){
        String link = banner.getLinkUrl();
        // A null or whitespace-only link makes the tap do nothing.
        if(link != null && !link.trim().isEmpty()) {
            try {
                // Any throwable from starting the activity, such as no app to handle the URI, is
                // discarded.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            } catch (Throwable th){}
        }
    }


    static class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView bannerImage;

        BannerViewHolder(View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.bannerImage);
        }
    }
}
