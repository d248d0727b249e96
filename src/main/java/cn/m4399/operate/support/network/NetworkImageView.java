package cn.m4399.operate.support.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import cn.m4399.operate.AppContext;

/**
 * ImageView that can run bitmap processors on each image loaded from a URL before showing it.
 */
public class NetworkImageView extends com.android.volley.toolbox.NetworkImageView {
    private BitmapLoader.BitmapProcessor[] processors;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Load the network image and apply the processors to the loaded bitmap.
     *
     * @param url        The URL of the network image to load
     * @param processors The processors to apply to the loaded bitmap
     */
    public void setImageUrlWithProcessors(String url, BitmapLoader.BitmapProcessor... processors) {
        // The processors are stored before the URL is handed to the loader, so a bitmap set during
        // this call goes through the new processors.
        this.processors = processors;
        super.setImageUrl(url, AppContext.imageLoader());
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null && processors != null) {
            Drawable fresh = null;
            for (BitmapLoader.BitmapProcessor processor : processors) {
                // Each processor gets the output of the one before when that is a bitmap, else the
                // original bitmap.
                fresh = processor.process(fresh instanceof BitmapDrawable ? (BitmapDrawable) fresh : new BitmapDrawable(bitmap));
            }
            // If there are no processors, or the last one returns null, the plain bitmap is shown
            // instead.
            if (fresh != null) {
                super.setImageDrawable(fresh);
                return;
            }
        }
        super.setImageBitmap(bitmap);
    }

    void loadImage(String url, BitmapLoader loader,
                   BitmapLoader.BitmapProcessor... processors) {
        this.processors = processors;
        super.setImageUrl(url, loader);
    }
}
