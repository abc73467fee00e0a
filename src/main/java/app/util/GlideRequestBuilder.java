/*
 * Extends Glide's RequestBuilder so its fluent methods return GlideRequestBuilder instead of the
 * base type, letting option calls chain after GlideRequestManager.load without losing the
 * subclass. Each override only calls the inherited method and casts the result. The cast holds
 * because those methods return either this builder or a clone of it, and clone keeps the runtime
 * class. The builder is mutable, so a caller needing two variants of one request should clone
 * before changing options.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

public class GlideRequestBuilder extends RequestBuilder implements Cloneable {
    /**
     * Derived-request constructor: it takes the settings and model of other but decodes to
     * resourceClass, as getDownloadOnlyRequest does with File.
     */
    GlideRequestBuilder(@NonNull Class resourceClass, @NonNull RequestBuilder<?> other) {
        super(resourceClass, other);
    }

    /**
     * GlideRequestManager.as uses this to start a fresh builder bound to that manager.
     */
    GlideRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class resourceClass, @NonNull Context context) {
        super(glide, requestManager, resourceClass, context);
    }

    /**
     * Replaces any listeners already set with this one, and null clears them. Use addListener to
     * keep earlier ones.
     */
    @Override
    public GlideRequestBuilder listener(@Nullable RequestListener requestListener) {
        return (GlideRequestBuilder)super.listener(requestListener);
    }

    
    /**
     * Every load overload only records the model; nothing is fetched until the request is passed
     * to into or submit.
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
    public GlideRequestBuilder load(@Nullable @DrawableRes @RawRes Integer resId) {
        return (GlideRequestBuilder)super.load(resId);
    }

    
    /**
     * Accepts any model type; loading fails later if no registered loader handles its class.
     */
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

    /**
     * For a byte[] model the inherited code turns off disk and memory caching unless those options
     * were set explicitly.
     */
    @Override
    public GlideRequestBuilder load(@Nullable byte[] model) {
        return (GlideRequestBuilder)super.load(model);
    }

    /**
     * When true, the request fails instead of reaching the source if the resource is not already
     * cached.
     */
    @Override
    public GlideRequestBuilder onlyRetrieveFromCache(boolean isOnlyRetrieveFromCache) {
        return (GlideRequestBuilder)super.onlyRetrieveFromCache(isOnlyRetrieveFromCache);
    }

    /**
     * The optional transforms apply only to resource types they support and are skipped for
     * others, whereas centerCrop and the other required forms fail on unsupported types.
     */
    @Override
    public GlideRequestBuilder optionalCenterCrop() {
        return (GlideRequestBuilder)super.optionalCenterCrop();
    }

    @Override
    public GlideRequestBuilder optionalCenterInside() {
        return (GlideRequestBuilder)super.optionalCenterInside();
    }

    @Override
    public GlideRequestBuilder optionalCircleCrop() {
        return (GlideRequestBuilder)super.optionalCircleCrop();
    }

    @Override
    public GlideRequestBuilder optionalFitCenter() {
        return (GlideRequestBuilder)super.optionalFitCenter();
    }

    
    @Override
    public GlideRequestBuilder optionalTransform(@NonNull Transformation transformation) {
        return (GlideRequestBuilder)super.optionalTransform(transformation);
    }

    @Override
    public GlideRequestBuilder optionalTransform(@NonNull Class resourceClass, @NonNull Transformation transformation) {
        return (GlideRequestBuilder)super.optionalTransform(resourceClass, transformation);
    }

    /**
     * Fixes the decode size at targetSize by targetSize pixels instead of the target view's
     * measured size.
     */
    @Override
    public GlideRequestBuilder override(int targetSize) {
        return (GlideRequestBuilder)super.override(targetSize);
    }

    @Override
    public GlideRequestBuilder override(int width, int height) {
        return (GlideRequestBuilder)super.override(width, height);
    }

    
    /**
     * The placeholder shows while loading, error shows after a failure, and fallback shows when
     * the model is null.
     */
    @Override
    public GlideRequestBuilder placeholder(@DrawableRes int resourceId) {
        return (GlideRequestBuilder)super.placeholder(resourceId);
    }

    @Override
    public GlideRequestBuilder placeholder(@Nullable Drawable drawable) {
        return (GlideRequestBuilder)super.placeholder(drawable);
    }

    /**
     * Orders this load against other pending loads.
     */
    @Override
    public GlideRequestBuilder priority(@NonNull Priority priority) {
        return (GlideRequestBuilder)super.priority(priority);
    }

    
    /**
     * Stores a value for a decoder or loader option; the option and value pair also becomes part
     * of the cache key.
     */
    @Override
    public GlideRequestBuilder set(@NonNull Option option, @NonNull Object value) {
        return (GlideRequestBuilder)super.set(option, value);
    }

    /**
     * Adds key to the cache key, so changing the signature forces a fresh load of the same model.
     */
    @Override
    public GlideRequestBuilder signature(@NonNull Key key) {
        return (GlideRequestBuilder)super.signature(key);
    }

    /**
     * Scales the target size, and Glide rejects values outside 0 to 1. For example, 0.5 on a
     * 400x300 view decodes for 200x150.
     */
    @Override
    public GlideRequestBuilder sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestBuilder)super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * Skips only the memory cache; the disk cache still follows diskCacheStrategy.
     */
    @Override
    public GlideRequestBuilder skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestBuilder)super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public GlideRequestBuilder theme(@Nullable Resources.Theme theme) {
        return (GlideRequestBuilder)super.theme(theme);
    }
  
    /**
     * Builds a File request that carries over this builder's settings and model through the copy
     * constructor, then applies the inherited DOWNLOAD_ONLY_OPTIONS. No cast is needed because
     * apply is overridden here.
     */
    @Override
    protected GlideRequestBuilder getDownloadOnlyRequest() {
        return (new GlideRequestBuilder(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS));
    }

    /**
     * Appends to the listeners already set, unlike listener, which replaces them.
     */
    @Override
    public GlideRequestBuilder addListener(@Nullable RequestListener requestListener) {
        return (GlideRequestBuilder)super.addListener(requestListener);
    }

    
    /**
     * Loads the same model at sizeMultiplier of full size as a preview, shown until the full
     * request finishes. Values outside 0 to 1 are rejected.
     */
    @Override
    public GlideRequestBuilder thumbnail(float sizeMultiplier) {
        return (GlideRequestBuilder)super.thumbnail(sizeMultiplier);
    }

    
    /**
     * Merges requestOptions into this builder's options; for an option set twice the later call
     * wins.
     */
    @Override
    public GlideRequestBuilder apply(@NonNull BaseRequestOptions requestOptions) {
        return (GlideRequestBuilder)super.apply(requestOptions);
    }

    
    /**
     * Runs thumbRequestBuilder alongside this request and shows its result until the main one
     * completes; null removes the thumbnail.
     */
    @Override
    public GlideRequestBuilder thumbnail(@Nullable RequestBuilder thumbRequestBuilder) {
        return (GlideRequestBuilder)super.thumbnail(thumbRequestBuilder);
    }

    
    @Override
    public GlideRequestBuilder centerCrop() {
        return (GlideRequestBuilder)super.centerCrop();
    }

    /**
     * Declared final, so a subclass of this builder cannot override it.
     */
    @Override
    public final GlideRequestBuilder thumbnail(@Nullable RequestBuilder... requestBuilders) {
        return (GlideRequestBuilder)super.thumbnail(requestBuilders);
    }

    @Override
    public GlideRequestBuilder centerInside() {
        return (GlideRequestBuilder)super.centerInside();
    }

    /**
     * timeoutMs is in milliseconds and is used by the HTTP loader; other model types ignore it.
     */
    @Override
    public GlideRequestBuilder timeout(int timeoutMs) {
        return (GlideRequestBuilder)super.timeout(timeoutMs);
    }

    @Override
    public GlideRequestBuilder circleCrop() {
        return (GlideRequestBuilder)super.circleCrop();
    }

    @Override
    public GlideRequestBuilder transform(@NonNull Transformation transformation) {
        return (GlideRequestBuilder)super.transform(transformation);
    }

    /**
     * Returns an independent copy whose options can change without affecting this builder.
     */
    @Override
    public GlideRequestBuilder clone() {
        return (GlideRequestBuilder)super.clone();
    }

    @Override
    public GlideRequestBuilder transform(@NonNull Class resourceClass, @NonNull Transformation transformation) {
        return (GlideRequestBuilder)super.transform(resourceClass, transformation);
    }

    @Override
    public GlideRequestBuilder decode(@NonNull Class resourceClass) {
        return (GlideRequestBuilder)super.decode(resourceClass);
    }

    /**
     * Several transformations passed together run in the given order, the output of one feeding
     * the next.
     */
    @Override
    public GlideRequestBuilder transform(@NonNull Transformation... transformationArray) {
        return (GlideRequestBuilder)super.transform(transformationArray);
    }

    @Override
    public GlideRequestBuilder disallowHardwareConfig() {
        return (GlideRequestBuilder)super.disallowHardwareConfig();
    }

    @Override
    public GlideRequestBuilder transforms(@NonNull Transformation... transformationArray) {
        return (GlideRequestBuilder)super.transforms(transformationArray);
    }

    /**
     * Chooses which of the source data and the decoded resource are written to the disk cache.
     */
    @Override
    public GlideRequestBuilder diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestBuilder)super.diskCacheStrategy(diskCacheStrategy);
    }

    /**
     * Sets the animation from placeholder to loaded resource; dontAnimate turns animations off.
     */
    @Override
    public GlideRequestBuilder transition(@NonNull TransitionOptions transitionOptions) {
        return (GlideRequestBuilder)super.transition(transitionOptions);
    }

    @Override
    public GlideRequestBuilder useAnimationPool(boolean isUseAnimationPool) {
        return (GlideRequestBuilder)super.useAnimationPool(isUseAnimationPool);
    }

    @Override
    public GlideRequestBuilder dontAnimate() {
        return (GlideRequestBuilder)super.dontAnimate();
    }

    @Override
    public GlideRequestBuilder useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequestBuilder)super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public GlideRequestBuilder dontTransform() {
        return (GlideRequestBuilder)super.dontTransform();
    }

    @Override
    public GlideRequestBuilder downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequestBuilder)super.downsample(downsampleStrategy);
    }

    @Override
    public GlideRequestBuilder encodeFormat(@NonNull Bitmap.CompressFormat compressFormat) {
        return (GlideRequestBuilder)super.encodeFormat(compressFormat);
    }

    /**
     * quality runs 0 to 100 and applies when Glide writes a transformed bitmap to the disk cache
     * in encodeFormat.
     */
    @Override
    public GlideRequestBuilder encodeQuality(int quality) {
        return (GlideRequestBuilder)super.encodeQuality(quality);
    }

    @Override
    public GlideRequestBuilder error(@DrawableRes int resourceId) {
        return (GlideRequestBuilder)super.error(resourceId);
    }

    /**
     * Starts requestBuilder only if this request fails and shows its result instead.
     */
    @Override
    public GlideRequestBuilder error(@Nullable RequestBuilder requestBuilder) {
        return (GlideRequestBuilder)super.error(requestBuilder);
    }

    @Override
    public GlideRequestBuilder error(@Nullable Drawable drawable) {
        return (GlideRequestBuilder)super.error(drawable);
    }

    @Override
    public GlideRequestBuilder fallback(@DrawableRes int resourceId) {
        return (GlideRequestBuilder)super.fallback(resourceId);
    }

    @Override
    public GlideRequestBuilder fallback(@Nullable Drawable drawable) {
        return (GlideRequestBuilder)super.fallback(drawable);
    }

    @Override
    public GlideRequestBuilder fitCenter() {
        return (GlideRequestBuilder)super.fitCenter();
    }

    /**
     * Chooses the bitmap config to decode to; disallowHardwareConfig rules out hardware bitmaps.
     */
    @Override
    public GlideRequestBuilder format(@NonNull DecodeFormat format) {
        return (GlideRequestBuilder)super.format(format);
    }

    /**
     * Picks the video frame at frameTimeMicros microseconds when the model is a video.
     */
    @Override
    public GlideRequestBuilder frame(long frameTimeMicros) {
        return (GlideRequestBuilder)super.frame(frameTimeMicros);
    }
}
