package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bumptech.glide.c.l;
import com.briribex.pdfreader.config.MyAppGlideModule;

import java.util.Collections;
import java.util.Set;

final class b_2 extends a_2 {
  private final MyAppGlideModule a;

  @NonNull
  @Override
  l.a_2 b() {
    return d();
  }

  b_2() {
    a = new MyAppGlideModule();
    if (Log.isLoggable("Glide", Log.DEBUG)) {
      Log.d("Glide", "Discovered AppGlideModule from annotation: com.briribex.pdfreader.config.MyAppGlideModule");
    }
  }

  @Override
  public void a(@NonNull Context context, @NonNull f_2 builder) {
    a.a(context, builder);
  }

  @Override
  public void a(
      @NonNull Context context,
      @NonNull e_2 glide,
      @NonNull Registry registry) {
    a.a(context, glide, registry);
  }

  @Override
  public boolean c() {
    return a.c();
  }

  @NonNull
  @Override
  public Set<Class<?>> a() {
    return Collections.emptySet();
  }

  @NonNull
  c_2 d() {
    return new c_2();
  }
}
