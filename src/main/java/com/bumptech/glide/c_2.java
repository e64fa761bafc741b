package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.c.l;
import com.bumptech.glide.c.m;
import com.briribex.pdfreader.config.GlideRequests;

final class c_2 implements l.a_2 {
  @NonNull
  @Override
  public i a(
      @NonNull e_2 glide,
      @NonNull com.bumptech.glide.c.h lifecycle,
      @NonNull m requestManagerTreeNode,
      @NonNull Context context) {
    return new GlideRequests(glide, lifecycle, requestManagerTreeNode, context);
  }
}
