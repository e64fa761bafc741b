/*
 * A Glide request manager whose builders are GlideRequest and which keeps its default options as
 * CustomRequestOptions. as creates each GlideRequest, while asBitmap, asGif, asDrawable and load
 * reach it through the superclass and cast the result back. setRequestOptions wraps any other
 * option type before storing it.
 */
package com.briribex.pdfreader.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {
  public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @CheckResult
  @Override
  @NonNull
  public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
    // Every typed builder starts here, which is why the casts in the methods below hold. Passing
    // this ties each request to this manager's lifecycle.
    return new GlideRequest<ResourceType>(this.glide, this, resourceClass, this.context);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequest<Bitmap> asBitmap() {
    return (GlideRequest<Bitmap>) super.asBitmap();
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequest<GifDrawable> asGif() {
    return (GlideRequest<GifDrawable>) super.asGif();
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequest<Drawable> asDrawable() {
    return (GlideRequest<Drawable>) super.asDrawable();
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequest<Drawable> load(@Nullable String string) {
    return (GlideRequest<Drawable>) super.load(string);
  }

  /**
   * Keeps the stored defaults a CustomRequestOptions, so the options a GlideRequest starts from
   * pass its instanceof test. Options of any other type are copied with apply into a new
   * CustomRequestOptions rather than kept.
   */
  @Override
  protected void setRequestOptions(@NonNull RequestOptions options) {
    if (options instanceof CustomRequestOptions) {
      super.setRequestOptions(options);
    } else {
      super.setRequestOptions(new CustomRequestOptions().apply(options));
    }
  }
}
