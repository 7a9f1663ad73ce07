// Stand-in for Glide's RequestBuilder: loads a URL into an ImageView.
// into() shows the placeholder, fetches and decodes the URL off the main thread, then on the main thread shows it and tells the listener.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestBuilder<TranscodeType> {
    private static final ExecutorService LOADER = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "glide-load");
        t.setDaemon(true);
        return t;
    });
    /** The latest request per view (main thread only): a newer one replaces an older one, as Glide cancels it. */
    static final Map<ImageView, Object> CURRENT = new WeakHashMap<>();

    private final Context context;
    private final String url;
    private RequestOptions options = new RequestOptions();
    private RequestListener<TranscodeType> listener;

    RequestBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public RequestBuilder<TranscodeType> apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        this.listener = listener;
        return this;
    }

    public Target<TranscodeType> into(ImageView view) {
        // This is an empty target, whereas Glide returns the view target it loads into.
        Target<TranscodeType> target = new Target<TranscodeType>() {};
        Object request = new Object();
        CURRENT.put(view, request);
        if (options.getPlaceholderId() != 0) view.setImageResource(options.getPlaceholderId());
        Handler main = new Handler(Looper.getMainLooper());
        // Every load goes to the network, with no memory or disk cache, unlike Glide, which serves
        // repeated URLs from its caches.
        LOADER.execute(() -> {
            Bitmap bitmap = null;
            Exception error = null;
            try {
                bitmap = fetch();
            } catch (Exception e) {
                error = e;
            }
            Bitmap loaded = bitmap;
            Exception failure = error;
            main.post(() -> deliver(view, request, target, loaded, failure));
        });
        return target;
    }

    private Bitmap fetch() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            // The image is decoded at full size, not scaled down to the view as Glide does.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) throw new IOException("Cannot decode the image at " + url);
            return options.isCircleCrop() ? circle(bitmap) : bitmap;
        } finally {
            connection.disconnect();
        }
    }

    private static Bitmap circle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(out);
        canvas.translate((size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f);
        canvas.drawCircle(source.getWidth() / 2f, source.getHeight() / 2f, size / 2f, paint);
        return out;
    }

    @SuppressWarnings("unchecked")
    private void deliver(ImageView view, Object request, Target<TranscodeType> target, Bitmap bitmap, Exception error) {
        if (CURRENT.get(view) != request) return;
        CURRENT.remove(view);
        if (error != null) {
            // The placeholder stays; there is no error drawable.
            if (listener != null) listener.onLoadFailed(new GlideException("Load failed for " + url, error), url, target, true);
            return;
        }
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        if (listener == null || !listener.onResourceReady((TranscodeType) drawable, url, target, DataSource.REMOTE, true)) {
            view.setImageDrawable(drawable);
        }
    }
}
