/*
 * Subclasses Glide's RequestManager so its request builders are GlideRequestBuilder and its stored
 * default options are AppRequestOptions. The as override is the single place builders are created
 * here.
 */
package ua.calvatix.livechannels.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        if (!(requestOptions instanceof AppRequestOptions)) {
            // Copies the given settings onto a new AppRequestOptions; a value already of that type
            // is stored as it is.
            requestOptions = new AppRequestOptions().apply(requestOptions);
        }
        super.setRequestOptions(requestOptions);
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        // This cast holds only if super builds its builders through as(Class) below.
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public GlideRequestBuilder<Drawable> load(String string) {
        // In Glide, load with a String starts from asDrawable, so the builder yields Drawables.
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceType) {
        // Passes the manager's glide and context on, and the builder keeps this manager for
        // running its requests.
        return new GlideRequestBuilder<>(this.glide, this, resourceType, this.context);
    }
}
