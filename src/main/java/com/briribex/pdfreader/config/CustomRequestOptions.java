/*
 * A Glide RequestOptions subclass whose option setters are overridden with this class as the
 * return type. Each override calls the base method and casts the result, which relies on the base
 * returning this object or a clone of it. The single-letter methods forward to those overrides, so
 * their results are also this class at runtime even though they are declared as RequestOptions.
 * cloneOptions is the one path to super.clone, and both a() and clone go through it.
 */
package com.briribex.pdfreader.config;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;


/**
 * Request options whose setters return this type, so chained calls keep it.
 */
public final class CustomRequestOptions extends RequestOptions implements Cloneable {
    /**
     * Each single-letter shorthand forwards to the named method of the same role below. Callers
     * that hold only the base type still get this subclass back through the named overrides.
     */
    @CheckResult
    public RequestOptions a() {
        return cloneOptions();
    }

    /**
     * Java picks the overload by the argument's type: a(0.5f) goes to sizeMultiplier, while a(1)
     * with an int goes to placeholder below.
     */
    @CheckResult
    @NonNull
    public RequestOptions a(@FloatRange(from = 0.0, to = 1.0) float f) {
        return sizeMultiplier(f);
    }

    @CheckResult
    @NonNull
    public RequestOptions a(@DrawableRes int i) {
        return placeholder(i);
    }

    /**
     * The two ints go to override as width and height, in that order.
     */
    @CheckResult
    @NonNull
    public RequestOptions a(int i, int i1) {
        return override(i, i1);
    }

    /**
     * A null drawable is allowed and is passed straight to placeholder.
     */
    @CheckResult
    @NonNull
    public RequestOptions a(@Nullable Drawable drawable) {
        return placeholder(drawable);
    }

    @CheckResult
    @NonNull
    public RequestOptions a(@NonNull Priority priority) {
        return priority(priority);
    }

    @CheckResult
    @NonNull
    public RequestOptions a(@NonNull DecodeFormat format) {
        return format(format);
    }

    /**
     * Raw Option and Object arguments are passed to the generic set, so the value is not checked
     * against the option's type when compiled.
     */
    @CheckResult
    @NonNull
    public RequestOptions a(@NonNull com.bumptech.glide.load.Option option, @NonNull Object value) {
        return set(option, value);
    }

    /**
     * The raw Transformation is passed to transform, which expects Transformation<Bitmap>. That is an unchecked conversion.
     */
    @CheckResult
    @NonNull
    public RequestOptions a(@NonNull Transformation transformation) {
        return transform(transformation);
    }

    @CheckResult
    @NonNull
    public RequestOptions a(@NonNull DownsampleStrategy strategy) {
        return downsample(strategy);
    }

    @CheckResult
    @NonNull
    public RequestOptions a(@NonNull RequestOptions options) {
        return apply(options);
    }

    /**
     * Like a(int) and a(float), b is overloaded by argument type: an int goes to error, a boolean
     * to skipMemoryCache, a Key to signature, a DiskCacheStrategy to diskCacheStrategy and a Class
     * to decode.
     */
    @CheckResult
    @NonNull
    public RequestOptions b(@DrawableRes int i) {
        return error(i);
    }

    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull com.bumptech.glide.load.Key key) {
        return signature(key);
    }

    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return diskCacheStrategy(strategy);
    }

    /**
     * The raw Class is accepted as Class<?> by decode.
     */
    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull Class resourceClass) {
        return decode(resourceClass);
    }

    @CheckResult
    @NonNull
    public RequestOptions b(boolean z) {
        return skipMemoryCache(z);
    }

    /**
     * c is the only letter that takes a boolean for onlyRetrieveFromCache, so b(true) and c(true)
     * set different flags.
     */
    @CheckResult
    @NonNull
    public RequestOptions c(boolean z) {
        return onlyRetrieveFromCache(z);
    }

    /**
     * Narrows the return type and delegates to cloneOptions.
     */
    @Override
    @CheckResult
    public CustomRequestOptions clone() {
        return cloneOptions();
    }

    @CheckResult
    @NonNull
    public RequestOptions d() {
        return disallowHardwareConfig();
    }

    @CheckResult
    @NonNull
    public RequestOptions e() {
        return centerCrop();
    }

    @CheckResult
    @NonNull
    public RequestOptions f() {
        return fitCenter();
    }

    @CheckResult
    @NonNull
    public RequestOptions g() {
        return centerInside();
    }

    @CheckResult
    @NonNull
    public RequestOptions h() {
        return circleCrop();
    }

    @CheckResult
    @NonNull
    public RequestOptions i() {
        return dontTransform();
    }

    @CheckResult
    @NonNull
    public RequestOptions j() {
        return dontAnimate();
    }

    @NonNull
    public RequestOptions k() {
        return lock();
    }

    /**
     * autoClone makes later changes apply to a copy, which is why its own return value can be
     * ignored.
     */
    @NonNull
    public RequestOptions l() {
        return autoClone();
    }

    /**
     * Declared final, like every named override here, so the cast-and-return pattern cannot be
     * replaced further down.
     */
    @CheckResult
    @NonNull
    public final CustomRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float f) {
        return (CustomRequestOptions) super.sizeMultiplier(f);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions skipMemoryCache(boolean z) {
        return (CustomRequestOptions) super.skipMemoryCache(z);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (CustomRequestOptions) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions priority(@NonNull Priority priority) {
        return (CustomRequestOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions placeholder(@Nullable Drawable drawable) {
        return (CustomRequestOptions) super.placeholder(drawable);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions placeholder(@DrawableRes int i) {
        return (CustomRequestOptions) super.placeholder(i);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions error(@DrawableRes int i) {
        return (CustomRequestOptions) super.error(i);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions onlyRetrieveFromCache(boolean z) {
        return (CustomRequestOptions) super.onlyRetrieveFromCache(z);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions override(int i, int i1) {
        return (CustomRequestOptions) super.override(i, i1);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions signature(@NonNull com.bumptech.glide.load.Key key) {
        return (CustomRequestOptions) super.signature(key);
    }

    @CheckResult
    public final CustomRequestOptions cloneOptions() {
        // a() and clone() call this method, and this method calls super.clone().
        // Routing it through this.clone() would recurse.
        return (CustomRequestOptions) super.clone();
    }

    /**
     * The generic signature ties the value's type to the option's type parameter.
     */
    @CheckResult
    @NonNull
    public final <T> CustomRequestOptions set(@NonNull com.bumptech.glide.load.Option<T> option, @NonNull T value) {
        return (CustomRequestOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (CustomRequestOptions) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions format(@NonNull DecodeFormat format) {
        return (CustomRequestOptions) super.format(format);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions disallowHardwareConfig() {
        return (CustomRequestOptions) super.disallowHardwareConfig();
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (CustomRequestOptions) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions centerCrop() {
        return (CustomRequestOptions) super.centerCrop();
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions fitCenter() {
        return (CustomRequestOptions) super.fitCenter();
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions centerInside() {
        return (CustomRequestOptions) super.centerInside();
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions circleCrop() {
        return (CustomRequestOptions) super.circleCrop();
    }

    /**
     * Accepts only Transformation<Bitmap>, which is why the raw a(Transformation) needs an
     * unchecked conversion.
     */
    @CheckResult
    @NonNull
    public final CustomRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (CustomRequestOptions) super.transform(transformation);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions dontTransform() {
        return (CustomRequestOptions) super.dontTransform();
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions dontAnimate() {
        return (CustomRequestOptions) super.dontAnimate();
    }

    /**
     * Merges the given options into this one and keeps this class as the result type.
     */
    @CheckResult
    @NonNull
    public final CustomRequestOptions apply(@NonNull RequestOptions options) {
        return (CustomRequestOptions) super.apply(options);
    }

    @NonNull
    public final CustomRequestOptions lock() {
        return (CustomRequestOptions) super.lock();
    }

    @NonNull
    public final CustomRequestOptions autoClone() {
        return (CustomRequestOptions) super.autoClone();
    }
}
