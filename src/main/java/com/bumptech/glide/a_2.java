package com.bumptech.glide;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.c.l;

import java.util.Set;

abstract class a_2 extends com.bumptech.glide.d.a_2 {

  @NonNull
  abstract Set<Class<?>> a();

  @Nullable
  l.a_2 b() {
    return null;
  }
}
