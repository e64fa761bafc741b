/*
 * Abstract AppGlideModule base that adds an abstract set of excluded module classes and a
 * request-manager factory hook, which yields null unless a subclass overrides it.
 */
package com.bumptech.glide;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Set;

abstract class GeneratedAppGlideModule extends com.bumptech.glide.module.AppGlideModule {

  @NonNull
  abstract Set<Class<?>> getExcludedModuleClasses();

  @Nullable
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    return null;
  }
}
