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
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.g;


/**
 * Request options whose setters return this type, so chained calls keep it.
 */
public final class CustomRequestOptions extends g implements Cloneable {
    /**
     * Each single-letter override forwards to the named method of the same role below. Callers
     * that hold only the base type therefore still get this subclass back.
     */
    @Override
    @CheckResult
    public g a() {
        return cloneOptions();
    }

    /**
     * FloatRange is a lint hint only. Values outside 0 to 1 are not rejected at runtime.
     */
    @Override
    @CheckResult
    @NonNull
    public g a(@FloatRange(from = 0.0, to = 1.0) float f) {
        return sizeMultiplier(f);
    }

    @Override
    @CheckResult
    @NonNull
    public g a(@DrawableRes int i) {
        return placeholder(i);
    }

    @Override
    @CheckResult
    @NonNull
    public g a(int i, int i1) {
        return override(i, i1);
    }

    @Override
    @CheckResult
    @NonNull
    public g a(@Nullable Drawable drawable) {
        return placeholder(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public g a(@NonNull Priority priority) {
        return priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public g a(@NonNull DecodeFormat format) {
        return format(format);
    }

    /**
     * The raw option type makes this an unchecked call, so the value's type is not checked against
     * the option at compile time.
     */
    @Override
    @CheckResult
    @NonNull
    public g a(@NonNull com.bumptech.glide.load.d option, @NonNull Object value) {
        return set(option, value);
    }

    /**
     * The raw h is passed to transform, which expects h<Bitmap>. That is an unchecked conversion.
     */
    @Override
    @CheckResult
    @NonNull
    public g a(@NonNull h transformation) {
        return transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public g a(@NonNull DownsampleStrategy strategy) {
        return downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public g a(@NonNull g options) {
        return apply(options);
    }

    @Override
    @CheckResult
    @NonNull
    public g b(@DrawableRes int i) {
        return error(i);
    }

    @Override
    @CheckResult
    @NonNull
    public g b(@NonNull com.bumptech.glide.load.c key) {
        return signature(key);
    }

    @Override
    @CheckResult
    @NonNull
    public g b(@NonNull com.bumptech.glide.load.engine.h strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public g b(@NonNull Class resourceClass) {
        return decode(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public g b(boolean z) {
        return skipMemoryCache(z);
    }

    @Override
    @CheckResult
    @NonNull
    public g c(boolean z) {
        return onlyRetrieveFromCache(z);
    }

    /**
     * Declares CloneNotSupportedException, but delegates to cloneOptions, which declares none.
     */
    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        return cloneOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public g d() {
        return disallowHardwareConfig();
    }

    @Override
    @CheckResult
    @NonNull
    public g e() {
        return centerCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public g f() {
        return fitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public g g() {
        return centerInside();
    }

    @Override
    @CheckResult
    @NonNull
    public g h() {
        return circleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public g i() {
        return dontTransform();
    }

    @Override
    @CheckResult
    @NonNull
    public g j() {
        return dontAnimate();
    }

    @Override
    @NonNull
    public g k() {
        return lock();
    }

    @Override
    @NonNull
    public g l() {
        return autoClone();
    }

    /**
     * The named methods must call super, not the single-letter overrides. Calling an override
     * would bounce between the pair until the stack overflows.
     */
    @CheckResult
    @NonNull
    public final CustomRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float f) {
        // Each cast assumes the superclass call returns an object of this class. Anything else
        // throws ClassCastException.
        return (CustomRequestOptions) super.a(f);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions skipMemoryCache(boolean z) {
        return (CustomRequestOptions) super.b(z);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.h strategy) {
        return (CustomRequestOptions) super.b(strategy);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions priority(@NonNull Priority priority) {
        return (CustomRequestOptions) super.a(priority);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions placeholder(@Nullable Drawable drawable) {
        return (CustomRequestOptions) super.a(drawable);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions placeholder(@DrawableRes int i) {
        return (CustomRequestOptions) super.a(i);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions error(@DrawableRes int i) {
        return (CustomRequestOptions) super.b(i);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions onlyRetrieveFromCache(boolean z) {
        return (CustomRequestOptions) super.c(z);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions override(int i, int i1) {
        return (CustomRequestOptions) super.a(i, i1);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions signature(@NonNull com.bumptech.glide.load.c key) {
        return (CustomRequestOptions) super.b(key);
    }

    @CheckResult
    public final CustomRequestOptions cloneOptions() {
        // Same pairing as the overrides: a() calls this method and this method calls super.a().
        // Routing it through this.a() would recurse.
        return (CustomRequestOptions) super.a();
    }

    @CheckResult
    @NonNull
    public final <T> CustomRequestOptions set(@NonNull com.bumptech.glide.load.d<T> option, @NonNull T value) {
        return (CustomRequestOptions) super.a(option, value);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (CustomRequestOptions) super.b(resourceClass);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions format(@NonNull DecodeFormat format) {
        return (CustomRequestOptions) super.a(format);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions disallowHardwareConfig() {
        return (CustomRequestOptions) super.d();
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (CustomRequestOptions) super.a(strategy);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions centerCrop() {
        return (CustomRequestOptions) super.e();
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions fitCenter() {
        return (CustomRequestOptions) super.f();
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions centerInside() {
        return (CustomRequestOptions) super.g();
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions circleCrop() {
        return (CustomRequestOptions) super.h();
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions transform(@NonNull h<Bitmap> transformation) {
        return (CustomRequestOptions) super.a(transformation);
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions dontTransform() {
        return (CustomRequestOptions) super.i();
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions dontAnimate() {
        return (CustomRequestOptions) super.j();
    }

    @CheckResult
    @NonNull
    public final CustomRequestOptions apply(@NonNull g options) {
        return (CustomRequestOptions) super.a(options);
    }

    @NonNull
    public final CustomRequestOptions lock() {
        // Unlike the other methods, lock and autoClone carry no CheckResult, so ignoring their
        // return value raises no lint warning.
        return (CustomRequestOptions) super.k();
    }

    @NonNull
    public final CustomRequestOptions autoClone() {
        return (CustomRequestOptions) super.l();
    }
}
