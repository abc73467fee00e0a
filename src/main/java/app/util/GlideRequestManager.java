/*
 * Extends Glide's RequestManager so every builder-producing method hands back GlideRequestBuilder,
 * which keeps chains such as load(url).centerCrop() on the subclass. In the inherited code,
 * asBitmap, asDrawable, asFile, asGif, download and each load all go through as(Class), which is
 * overridden here; that is what lets their casts succeed. setRequestOptions makes sure the stored
 * options are always of GlideOptions type.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequestManager extends RequestManager {

    /**
     * Arguments go straight to RequestManager, whose lifecycle ties pausing, resuming and clearing
     * of its requests to the host component.
     */
    public GlideRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @Override
    public GlideRequestManager addDefaultRequestListener(RequestListener<Object> requestListener) {
        return (GlideRequestManager)super.addDefaultRequestListener(requestListener);
    }

    /**
     * Merges the given options into this manager's defaults, unlike setDefaultRequestOptions,
     * which replaces them.
     */
    @NonNull
    @Override
    public synchronized GlideRequestManager applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return (GlideRequestManager)super.applyDefaultRequestOptions(requestOptions);
    }

    /**
     * Builds the subclass builder directly from the inherited glide and context fields and this
     * manager, so each path through as(Class) yields a GlideRequestBuilder.
     */
    @NonNull
    @Override
    public GlideRequestBuilder as(@NonNull Class resourceClass) {
        return new GlideRequestBuilder(glide, this, resourceClass, context);
    }

    @NonNull
    @Override
    public GlideRequestBuilder asBitmap() {
        return (GlideRequestBuilder)super.asBitmap();
    }

    @NonNull
    @Override
    public GlideRequestBuilder asDrawable() {
        return (GlideRequestBuilder)super.asDrawable();
    }

    @NonNull
    @Override
    public GlideRequestBuilder asFile() {
        return (GlideRequestBuilder)super.asFile();
    }

    @NonNull
    @Override
    public GlideRequestBuilder asGif() {
        return (GlideRequestBuilder)super.asGif();
    }

    /**
     * Equals downloadOnly().load(model); the result loads the model into a File.
     */
    @NonNull
    @Override
    public GlideRequestBuilder download(@Nullable Object model) {
        return (GlideRequestBuilder)super.download(model);
    }

    @NonNull
    @Override
    public GlideRequestBuilder downloadOnly() {
        return (GlideRequestBuilder)super.downloadOnly();
    }

    /**
     * Each load overload is asDrawable().load(...) in the inherited code, so the model decodes to
     * a Drawable by default.
     */
    @Override
    public GlideRequestBuilder load(@Nullable Bitmap bitmap) {
        return (GlideRequestBuilder)super.load(bitmap);
    }

    @Override
    public GlideRequestBuilder load(@Nullable Drawable drawable) {
        return (GlideRequestBuilder)super.load(drawable);
    }

    @Override
    public GlideRequestBuilder load(@Nullable Uri uri) {
        return (GlideRequestBuilder)super.load(uri);
    }

    @Override
    public GlideRequestBuilder load(@Nullable File file) {
        return (GlideRequestBuilder)super.load(file);
    }

    @Override
    public GlideRequestBuilder load(@Nullable @DrawableRes @RawRes Integer integer) {
        return (GlideRequestBuilder)super.load(integer);
    }

    @Override
    public GlideRequestBuilder load(@Nullable Object model) {
        return (GlideRequestBuilder)super.load(model);
    }

    @Override
    public GlideRequestBuilder load(@Nullable String string) {
        return (GlideRequestBuilder)super.load(string);
    }

    @Override
    public GlideRequestBuilder load(@Nullable URL url) {
        return (GlideRequestBuilder)super.load(url);
    }

    @Override
    public GlideRequestBuilder load(@Nullable byte[] model) {
        return (GlideRequestBuilder)super.load(model);
    }

    /**
     * Options that are already GlideOptions are stored as given. Any other RequestOptions is
     * copied onto a fresh GlideOptions first; for example, a plain RequestOptions with centerCrop
     * becomes a new GlideOptions carrying centerCrop.
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        if (requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
            return;
        }
        super.setRequestOptions(new GlideOptions().apply(requestOptions));
    }

    /**
     * Replaces the defaults outright; the replacement also passes through setRequestOptions and
     * gets wrapped there.
     */
    @NonNull
    @Override
    public synchronized GlideRequestManager setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return (GlideRequestManager)super.setDefaultRequestOptions(requestOptions);
    }
}
