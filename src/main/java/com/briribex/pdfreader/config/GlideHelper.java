/*
 * Static shortcuts onto Glide: getRetriever returns the Glide singleton for a context. Each
 * with-method casts the RequestManager from Glide.with to GlideRequests, so it relies on Glide
 * being set up to create that type. The context, activity, fragment and view variants differ only
 * in which lifecycle Glide ties the requests to.
 */
package com.briribex.pdfreader.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;

public final class GlideHelper {
    @NonNull
    public static Glide getRetriever(@NonNull final Context context) {
        // Gives the process-wide Glide instance and builds it on first use.
        return Glide.get(context);
    }

    @NonNull
    public static GlideRequests withContext(@NonNull final Context context) {
        return (GlideRequests) Glide.with(context);
    }

    @NonNull
    public static GlideRequests withActivity(@NonNull final FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    @NonNull
    public static GlideRequests withFragment(@NonNull final Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequests withView(@NonNull final View view) {
        return (GlideRequests) Glide.with(view);
    }
}
