/*
 * Subclasses Glide's RequestOptions so that each chained setter returns GlideOptions instead of
 * the base type, letting calls chain without casts. Each override only delegates to the superclass
 * and casts the result back. The casts hold because the base setters return this object or, after
 * autoClone, a clone of it, and cloning keeps the runtime class.
 */
package app.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideOptions extends RequestOptions implements Cloneable {
    @Override
    public GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @Override
    public GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @Override
    public GlideOptions optionalCircleCrop() {
        return (GlideOptions) super.optionalCircleCrop();
    }

    @Override
    public GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @Override
    public GlideOptions optionalTransform(Transformation transformation) {
        // Optional transforms are skipped for resource types they cannot handle, whereas transform
        // fails for them.
        return (GlideOptions) super.optionalTransform(transformation);
    }

    @Override
    public GlideOptions optionalTransform(Class resourceClass, Transformation transformation) {
        return (GlideOptions) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    public GlideOptions override(int size) {
        // Sets a square target, the same as override(size, size); for example, 200 requests 200 by
        // 200 pixels.
        return (GlideOptions) super.override(size);
    }

    @Override
    public GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @Override
    public GlideOptions placeholder(int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @Override
    public GlideOptions placeholder(Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    @Override
    public GlideOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @Override
    public GlideOptions set(Option option, Object value) {
        // Stores a value under the given option key; with raw types, the value's type is not
        // checked at compile time.
        return (GlideOptions) super.set(option, value);
    }

    @Override
    public GlideOptions signature(Key key) {
        return (GlideOptions) super.signature(key);
    }

    @Override
    public GlideOptions sizeMultiplier(float multiplier) {
        // Scales the target size, and Glide accepts only values from 0 to 1. For example, 0.5 on a
        // 400-pixel view loads about 200 pixels.
        return (GlideOptions) super.sizeMultiplier(multiplier);
    }

    @Override
    public GlideOptions skipMemoryCache(boolean skip) {
        return (GlideOptions) super.skipMemoryCache(skip);
    }

    @Override
    public GlideOptions theme(Resources.Theme theme) {
        return (GlideOptions) super.theme(theme);
    }

    @Override
    public GlideOptions timeout(int timeoutMs) {
        return (GlideOptions) super.timeout(timeoutMs);
    }

    @Override
    public GlideOptions transform(Transformation transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    @Override
    public GlideOptions transform(Class resourceClass, Transformation transformation) {
        return (GlideOptions) super.transform(resourceClass, transformation);
    }

    @Override
    public final GlideOptions transform(Transformation... transformations) {
        // Applies the transformations in sequence, each one's output feeding the next.
        return (GlideOptions) super.transform(transformations);
    }

    @Override
    public final GlideOptions transforms(Transformation... transformations) {
        return (GlideOptions) super.transforms(transformations);
    }

    @Override
    public GlideOptions useAnimationPool(boolean useAnimationPool) {
        return (GlideOptions) super.useAnimationPool(useAnimationPool);
    }

    @Override
    public GlideOptions useUnlimitedSourceGeneratorsPool(boolean useUnlimited) {
        return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(useUnlimited);
    }

    @Override
    public GlideOptions apply(BaseRequestOptions options) {
        // Copies the values set in options over this instance, so options set in both take the
        // value from options.
        return (GlideOptions) super.apply(options);
    }

    @Override
    public GlideOptions autoClone() {
        // After this, changing a locked instance changes a copy instead of throwing, so a shared
        // locked default stays unchanged.
        return (GlideOptions) super.autoClone();
    }

    @Override
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @Override
    public GlideOptions centerInside() {
        return (GlideOptions) super.centerInside();
    }

    @Override
    public GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    @Override
    public GlideOptions clone() {
        // Returns an independent, unlocked copy; changing it leaves this instance unchanged.
        return (GlideOptions) super.clone();
    }

    @Override
    public GlideOptions decode(Class resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @Override
    public GlideOptions disallowHardwareConfig() {
        return (GlideOptions) super.disallowHardwareConfig();
    }

    @Override
    public GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideOptions dontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    @Override
    public GlideOptions dontTransform() {
        // Removes all transformations, including any set earlier in the chain.
        return (GlideOptions) super.dontTransform();
    }

    @Override
    public GlideOptions downsample(DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @Override
    public GlideOptions encodeFormat(Bitmap.CompressFormat format) {
        return (GlideOptions) super.encodeFormat(format);
    }

    @Override
    public GlideOptions encodeQuality(int quality) {
        // Quality used when re-encoding bitmaps, from 0 to 100.
        return (GlideOptions) super.encodeQuality(quality);
    }

    @Override
    public GlideOptions error(int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @Override
    public GlideOptions error(Drawable drawable) {
        return (GlideOptions) super.error(drawable);
    }

    @Override
    public GlideOptions fallback(int resourceId) {
        return (GlideOptions) super.fallback(resourceId);
    }

    @Override
    public GlideOptions fallback(Drawable drawable) {
        return (GlideOptions) super.fallback(drawable);
    }

    @Override
    public GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @Override
    public GlideOptions format(DecodeFormat format) {
        return (GlideOptions) super.format(format);
    }

    @Override
    public GlideOptions frame(long frameTimeMicros) {
        // Frame time is in microseconds; for example, 1500000 picks the video frame at 1.5
        // seconds.
        return (GlideOptions) super.frame(frameTimeMicros);
    }

    @Override
    public GlideOptions lock() {
        // After locking, further setters throw IllegalStateException unless autoClone was called.
        return (GlideOptions) super.lock();
    }

    @Override
    public GlideOptions onlyRetrieveFromCache(boolean onlyFromCache) {
        return (GlideOptions) super.onlyRetrieveFromCache(onlyFromCache);
    }
}
