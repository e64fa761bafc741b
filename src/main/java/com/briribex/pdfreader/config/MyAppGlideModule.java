package com.briribex.pdfreader.config;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.a.k;
import com.bumptech.glide.load.engine.b.h;
import com.bumptech.glide.load.engine.b.j;
import com.bumptech.glide.request.g;
import com.briribex.pdfreader.controller.StoragePaths;

import java.io.File;


public class MyAppGlideModule extends com.bumptech.glide.d.a_2 {
    /**
     * 300 * 1024 * 1024 = 314,572,800 bytes (300 MiB), which fits in an int.
     */
    private static final int DISK_CACHE_SIZE = 300 * 1024 * 1024;

    @Override
    public void a(Context context, f_2 builder) {
        super.a(context, builder);
        j calculator = new j.a_2(context).a(2f).b(3f).a();

        builder.a(new h(calculator.a()));
        builder.a(new k(calculator.b()));

        builder.a(new com.bumptech.glide.load.engine.b.f(context, "imgCache", DISK_CACHE_SIZE));

        // When external storage is mounted, images go to <external storage root>/imgCache;
        // otherwise they go to "imgCache" through the context. Both use DISK_CACHE_SIZE.
        if (StoragePaths.isExternalStorageMounted()) {
            File externalStorageRoot = Environment.getExternalStorageDirectory();
            String downloadDirectoryPath = externalStorageRoot.getAbsolutePath() + "/imgCache";
            builder.a(new com.bumptech.glide.load.engine.b.d(downloadDirectoryPath, DISK_CACHE_SIZE));
        } else {
            builder.a(new com.bumptech.glide.load.engine.b.f(context, "imgCache", DISK_CACHE_SIZE));
        }
        g requestOptions = new g().a(DecodeFormat.PREFER_ARGB_8888).d();
        builder.a(requestOptions);

    }

    @Override
    public boolean c() {
        return false;
    }
}
