package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendeno.emilocker.retailer.data.models.BannerModel;

import java.util.List;

/**
 * One image per banner. Tapping a banner opens its link.
 */
public class BannerAdapter extends RecyclerView.g_2<BannerAdapter.BannerViewHolder> {
    private final Context context;
    private final List banners;

    public BannerAdapter(Context context, List banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public BannerViewHolder l(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131558483, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void j(BannerViewHolder holder, int position) {
        BannerModel banner = (BannerModel) banners.get(position);
        com.bumptech.glide.b_2.u(context).s(banner.getImageUrl()).x0(holder.bannerImage);
        // The banner is captured at bind, and the listener replaces any set during the row's
        // earlier use.
        holder.a.setOnClickListener(v -> openLink(banner, v));
    }

    @Override
    public int c() {
        // A null list counts as zero rows.
        return banners == null ? 0 : banners.size();
    }

    private void openLink(BannerModel banner, View v){
        String link = banner.getLinkUrl();
        // Null or blank links do nothing.
        if(link != null && !link.trim().isEmpty()) {
            try {
                // Any failure to start the view activity, such as no app for the URI, is
                // swallowed.
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(link)));
            } catch (Throwable th){}
        }
    }


    static class BannerViewHolder extends RecyclerView.D_2 {
        ImageView bannerImage;

        BannerViewHolder(View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(2131362215);
        }
    }
}
