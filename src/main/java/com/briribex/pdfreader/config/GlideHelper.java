package com.briribex.pdfreader.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.e_2;

/**
 * Static shortcuts that return GlideRequests for a context, an activity, a fragment or a view.
 */
public final class GlideHelper {
    @NonNull
    public static e_2 getRetriever(@NonNull final Context context) {
        return e_2.a(context);
    }

    @NonNull
    public static GlideRequests withContext(@NonNull final Context context) {
        // Each cast assumes the returned object is a GlideRequests. Any other type throws
        // ClassCastException.
        return (GlideRequests) e_2.b(context);
    }

    @NonNull
    public static GlideRequests withActivity(@NonNull final FragmentActivity activity) {
        return (GlideRequests) e_2.a(activity);
    }

    @NonNull
    public static GlideRequests withFragment(@NonNull final Fragment fragment) {
        return (GlideRequests) e_2.a(fragment);
    }

    @NonNull
    public static GlideRequests withView(@NonNull final View view) {
        return (GlideRequests) e_2.a(view);
    }
}
