/*
 * Returns a fragment's Glide request manager as GlideRequests, which works only when Glide is set
 * up to build that type.
 */
package ua.calvatix.livechannels.utils;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

final public class GlideUtils {

    public static GlideRequests getGlide(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }
}
