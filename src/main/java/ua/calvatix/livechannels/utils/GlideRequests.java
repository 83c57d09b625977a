package ua.calvatix.livechannels.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager that hands out GlideRequestBuilder and keeps options as AppRequestOptions.
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, Lifecycle requestTracker, RequestManagerTreeNode treeNode, Context context) {
        super(glide, requestTracker, treeNode, context);
    }

    @Override
    protected void a(RequestOptions requestOptions) {
        // Plain options are wrapped, so the stored options are always AppRequestOptions.
        if (!(requestOptions instanceof AppRequestOptions)) {
            requestOptions = new AppRequestOptions().a(requestOptions);
        }
        super.a(requestOptions);
    }

    @Override
    public GlideRequestBuilder<Bitmap> e() {
        // This cast holds only if super builds its builders through a(Class) below.
        return (GlideRequestBuilder<Bitmap>) super.e();
    }

    @Override
    public GlideRequestBuilder<Drawable> f() {
        return (GlideRequestBuilder<Drawable>) super.f();
    }

    @Override
    public GlideRequestBuilder<Drawable> a(String string) {
        return (GlideRequestBuilder<Drawable>) super.a(string);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> a(Class<ResourceType> resourceType) {
        // Every builder made by type from this manager is a GlideRequestBuilder.
        return new GlideRequestBuilder<>(this.c, this, resourceType, this.d);
    }
}
