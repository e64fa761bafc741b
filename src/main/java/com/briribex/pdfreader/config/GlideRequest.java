/*
 * Extends Glide's RequestBuilder so that every chained call returns a GlideRequest and so that
 * option setters work on CustomRequestOptions. Each option setter takes the builder's mutable
 * options and calls the same setter on them when they already are CustomRequestOptions. Otherwise
 * it first copies them into a fresh CustomRequestOptions. Either way it stores the result back in
 * requestOptions and returns this. The remaining overrides only call the superclass and cast its
 * result, which works because those superclass methods hand back the same builder. GlideRequests
 * creates these builders.
 */
package com.briribex.pdfreader.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

@SuppressWarnings({"unchecked", "deprecation", "CheckResult"})
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    // Package-private. GlideRequests.as passes itself as requestManager, along with its glide, its
    // context and the wanted resource class, which fixes TranscodeType for every later load.
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    // Object cloning keeps the runtime class, so the copy returned by super.clone is a
    // GlideRequest and the cast holds.
    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    // Changes this builder in place and returns this, not a copy, despite @CheckResult. getMutableOptions()
    // is reused when it already is a CustomRequestOptions; otherwise a new CustomRequestOptions is
    // built from requestOptions with apply first. Either way the result replaces requestOptions.
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        if (getMutableOptions() instanceof CustomRequestOptions) {
            requestOptions = ((CustomRequestOptions)getMutableOptions()).diskCacheStrategy(strategy);
        } else {
            requestOptions = new CustomRequestOptions().apply(requestOptions).diskCacheStrategy(strategy);
	    }
        return this;
    }

    // Follows the same in-place route as diskCacheStrategy. A null drawable is accepted and handed
    // to the options as given.
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
        if (getMutableOptions() instanceof CustomRequestOptions) {
            requestOptions = ((CustomRequestOptions) getMutableOptions()).placeholder(drawable);
        } else {
            requestOptions = new CustomRequestOptions().apply(requestOptions).placeholder(drawable);
        }
        return this;
    }

    // Resource-id variant of placeholder. The id is passed on unchecked, so whatever int the
    // caller gives reaches the options unchanged.
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
        if (getMutableOptions() instanceof CustomRequestOptions) {
            requestOptions = ((CustomRequestOptions) getMutableOptions()).placeholder(resourceId);
        } else {
            requestOptions = new CustomRequestOptions().apply(requestOptions).placeholder(resourceId);
        }
        return this;
    }

    // Sets the drawable resource shown when the load fails. It uses the same copy-on-first-use of
    // CustomRequestOptions as the other setters.
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
        if (getMutableOptions() instanceof CustomRequestOptions) {
            requestOptions = ((CustomRequestOptions) getMutableOptions()).error(resourceId);
        } else {
            requestOptions = new CustomRequestOptions().apply(requestOptions).error(resourceId);
        }
        return this;
    }
    // Passing true makes the load bypass Glide's memory cache, and false keeps the default. The
    // flag is stored on the options and read when the request runs.
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        if (getMutableOptions() instanceof CustomRequestOptions) {
            requestOptions = ((CustomRequestOptions) getMutableOptions()).skipMemoryCache(skipMemoryCache);
        } else {
            requestOptions = new CustomRequestOptions().apply(requestOptions).skipMemoryCache(skipMemoryCache);
        }
        return this;
    }

    // Width and height go to the options without any range check here. For example, override(200,
    // 100) asks Glide to size the resource to 200 by 100 pixels instead of using the target view's
    // size.
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequest<TranscodeType> override(int width, int height) {
        if (getMutableOptions() instanceof CustomRequestOptions) {
            requestOptions = ((CustomRequestOptions) getMutableOptions()).override(width , height);
        } else {
            requestOptions = new CustomRequestOptions().apply(requestOptions).override(width , height);
        }
        return this;
    }

    // Chooses the bitmap decode format. For example, DecodeFormat.PREFER_RGB_565 uses 2 bytes per
    // pixel against 4 for ARGB_8888.
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequest<TranscodeType> format(@NonNull DecodeFormat decodeFormat) {
        if (getMutableOptions() instanceof CustomRequestOptions) {
            requestOptions = ((CustomRequestOptions) getMutableOptions()).format(decodeFormat);
        } else {
            requestOptions = new CustomRequestOptions().apply(requestOptions).format(decodeFormat);
        }
        return this;
    }

    // Clears transformations from the options, so a centerCrop, fitCenter or transform set earlier
    // on this builder no longer applies.
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequest<TranscodeType> dontTransform() {
        if (getMutableOptions() instanceof CustomRequestOptions) {
            requestOptions = ((CustomRequestOptions) getMutableOptions()).dontTransform();
        } else {
            requestOptions = new CustomRequestOptions().apply(requestOptions).dontTransform();
        }
        return this;
    }

    // The transformation applies to bitmap resources, and a later dontTransform call removes it.
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        if(getMutableOptions() instanceof CustomRequestOptions) {
            requestOptions = ((CustomRequestOptions) getMutableOptions()).transform(transformation);
        } else {
            requestOptions = new CustomRequestOptions().apply(requestOptions).transform(transformation);
        }
        return this;
    }


    // Disables GIF animation through the options. Cross-fades and other arrival animations are set
    // separately with transition().
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequest<TranscodeType> dontAnimate() {
        if (getMutableOptions() instanceof CustomRequestOptions) {
            requestOptions = ((CustomRequestOptions) getMutableOptions()).dontAnimate();
        } else {
            requestOptions = new CustomRequestOptions().apply(requestOptions).dontAnimate();
        }
        return this;
    }

    // Scales so the image fills the requested size on both axes and crops whatever overflows.
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequest<TranscodeType> centerCrop() {
        if (getMutableOptions() instanceof CustomRequestOptions) {
            requestOptions = ((CustomRequestOptions) getMutableOptions()).centerCrop();
        } else {
            requestOptions = new CustomRequestOptions().apply(requestOptions).centerCrop();
        }
        return this;
    }

    // Scales so the whole image fits inside the requested size, keeping its aspect ratio, so
    // nothing is cropped.
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequest<TranscodeType> fitCenter() {
        if (getMutableOptions() instanceof CustomRequestOptions) {
            requestOptions = ((CustomRequestOptions) getMutableOptions()).fitCenter();
        } else {
            requestOptions = new CustomRequestOptions().apply(requestOptions).fitCenter();
        }
        return this;
    }


    // Loads a smaller copy first. For example, 0.25f with a 400 by 400 target shows a 100 by 100
    // thumbnail until the full load arrives. Values outside 0 to 1 are rejected by the superclass.
    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    // Generic model load. The overloads below take String, Uri, File, resource id and bytes, and
    // each one only narrows the superclass's return type.
    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable Object model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable String string) {
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
        return (GlideRequest<TranscodeType>) super.load(uri);
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable File file) {
        return (GlideRequest<TranscodeType>)super.load(file);
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        // The resource id may be either a drawable or a raw resource, and may be null like the
        // other models.
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable byte[] bytes) {
        return (GlideRequest<TranscodeType>) super.load(bytes);
    }

    // Merges the given options into this builder through the superclass, not through the
    // CustomRequestOptions route the setters above use.
    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> apply(@NonNull RequestOptions options) {
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    // Sets the animation played when the resource arrives, for any transition whose type accepts
    // TranscodeType.
    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
    }

    // listener replaces any listeners set before, while addListener below adds to them.
    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> listener) {
        return (GlideRequest<TranscodeType>) super.listener(listener);
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> listener) {
        return (GlideRequest<TranscodeType>) super.addListener(listener);
    }
}
