/*
 * Concrete Glide app module that wraps one MyAppGlideModule, built in the constructor, and
 * forwards options, component registration and the manifest-parsing switch to it. It excludes no
 * module classes. It replaces the base's null factory with a new GeneratedRequestManagerFactory
 * from d(), so request managers come out as GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.briribex.pdfreader.config.MyAppGlideModule;

import java.util.Collections;
import java.util.Set;

final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final MyAppGlideModule appGlideModule;

  @NonNull
  @Override
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    return d();
  }

  GeneratedAppGlideModuleImpl() {
    appGlideModule = new MyAppGlideModule();
    // The discovery message is written only when the Glide tag is loggable at debug level.
    if (Log.isLoggable("Glide", Log.DEBUG)) {
      Log.d("Glide", "Discovered AppGlideModule from annotation: com.briribex.pdfreader.config.MyAppGlideModule");
    }
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(
      @NonNull Context context,
      @NonNull Glide glide,
      @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @NonNull
  @Override
  public Set<Class<?>> getExcludedModuleClasses() {
    return Collections.emptySet();
  }

  @NonNull
  GeneratedRequestManagerFactory d() {
    return new GeneratedRequestManagerFactory();
  }
}
