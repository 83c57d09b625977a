/*
 * Subclasses Glide's RequestOptions so each chained option call returns AppRequestOptions instead
 * of the base type, and chains stay typed as this class. Every override calls the superclass and
 * casts the result, or returns this. GlideRequests copies any plain RequestOptions into this type
 * before storing them as its defaults.
 */
package ua.calvatix.livechannels.utils;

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

public final class AppRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions)super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestOptions format(DecodeFormat decodeFormat) {
        return (AppRequestOptions)super.format(decodeFormat);
    }

    /**
     * Copies the settings of the given options onto this one; GlideRequests uses this to turn
     * plain RequestOptions into this type.
     */
    @Override
    public AppRequestOptions apply(BaseRequestOptions<?> options) {
        return (AppRequestOptions)super.apply(options);
    }

    @Override
    public AppRequestOptions lock() {
        // The base result is ignored and this is returned, so no cast is needed; once locked, the
        // options should not be changed further.
        super.lock();
        return this;
    }

    @Override
    public AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions)super.optionalCenterCrop();
    }

    @Override
    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions)super.optionalCenterInside();
    }

    @Override
    public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions)super.optionalFitCenter();
    }

    @Override
    public <Y> AppRequestOptions set(Option<Y> option, Y value) {
        return (AppRequestOptions)super.set(option, value);
    }

    @Override
    public AppRequestOptions signature(Key key) {
        return (AppRequestOptions)super.signature(key);
    }

    @Override
    public AppRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions)super.downsample(downsampleStrategy);
    }

    @Override
    public AppRequestOptions skipMemoryCache(boolean flag) {
        return (AppRequestOptions)super.skipMemoryCache(flag);
    }

    @Override
    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions)super.priority(priority);
    }

    @Override
    public AppRequestOptions decode(Class<?> resourceClass) {
        return (AppRequestOptions)super.decode(resourceClass);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions)super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public AppRequestOptions placeholder(Drawable drawable) {
        return (AppRequestOptions)super.placeholder(drawable);
    }

    @Override
    public AppRequestOptions autoClone() {
        // With autoClone set, later option calls work on a copy, which the clone override keeps as
        // this class.
        return (AppRequestOptions)super.autoClone();
    }

    @Override
    public AppRequestOptions useAnimationPool(boolean flag) {
        return (AppRequestOptions)super.useAnimationPool(flag);
    }

    @Override
    public AppRequestOptions dontTransform() {
        return (AppRequestOptions)super.dontTransform();
    }

    @Override
    public AppRequestOptions placeholder(int value) {
        // Takes a drawable resource id, the same form CardPresenter passes as its placeholder.
        return (AppRequestOptions)super.placeholder(value);
    }

    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions)super.override(width, height);
    }

    @Override
    public AppRequestOptions transform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions)super.transform(transformation);
    }

    @Override
    public AppRequestOptions clone() {
        // Object.clone keeps the runtime class, so the copy is still an AppRequestOptions and the
        // cast succeeds.
        return (AppRequestOptions)super.clone();
    }
}
