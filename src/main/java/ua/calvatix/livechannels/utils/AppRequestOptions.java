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

/**
 * Each override only narrows the return type to AppRequestOptions so chained calls keep this type.
 * Every cast assumes super returns an instance of this class.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public AppRequestOptions a(float sizeMultiplier) {
        return (AppRequestOptions)super.a(sizeMultiplier);
    }

    @Override
    public AppRequestOptions a(DecodeFormat decodeFormat) {
        return (AppRequestOptions)super.a(decodeFormat);
    }

    @Override
    public AppRequestOptions a(BaseRequestOptions<?> options) {
        return (AppRequestOptions)super.a(options);
    }

    @Override
    public AppRequestOptions G() {
        // Returns this instead of the super result.
        super.G();
        return this;
    }

    @Override
    public AppRequestOptions H() {
        return (AppRequestOptions)super.H();
    }

    @Override
    public AppRequestOptions I() {
        return (AppRequestOptions)super.I();
    }

    @Override
    public AppRequestOptions J() {
        return (AppRequestOptions)super.J();
    }

    @Override
    public <Y> AppRequestOptions a(Option<Y> option, Y value) {
        return (AppRequestOptions)super.a(option, value);
    }

    @Override
    public AppRequestOptions a(Key key) {
        return (AppRequestOptions)super.a(key);
    }

    @Override
    public AppRequestOptions a(DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions)super.a(downsampleStrategy);
    }

    @Override
    public AppRequestOptions a(boolean flag) {
        return (AppRequestOptions)super.a(flag);
    }

    @Override
    public AppRequestOptions a(Priority priority) {
        return (AppRequestOptions)super.a(priority);
    }

    @Override
    public AppRequestOptions a(Class<?> resourceClass) {
        return (AppRequestOptions)super.a(resourceClass);
    }

    @Override
    public AppRequestOptions a(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions)super.a(diskCacheStrategy);
    }

    @Override
    public AppRequestOptions a(Drawable drawable) {
        return (AppRequestOptions)super.a(drawable);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions)super.b();
    }

    @Override
    public AppRequestOptions b(boolean flag) {
        return (AppRequestOptions)super.b(flag);
    }

    @Override
    public AppRequestOptions c() {
        return (AppRequestOptions)super.c();
    }

    @Override
    public AppRequestOptions a(int value) {
        return (AppRequestOptions)super.a(value);
    }

    @Override
    public AppRequestOptions a(int width, int height) {
        return (AppRequestOptions)super.a(width, height);
    }

    @Override
    public AppRequestOptions a(Transformation<Bitmap> transformation) {
        return (AppRequestOptions)super.a(transformation);
    }

    @Override
    public AppRequestOptions clone() {
        // clone keeps the runtime class, so the cast holds.
        return (AppRequestOptions)super.clone();
    }
}
