/*
 * Wraps Glide requests that put images into a ProgressImageView, and builds a GIF listener. The
 * bitmap loaders apply ImageTransformation and the automatic disk cache strategy. The URL and
 * avatar loaders start the view's progress indicator before the request and stop it from both
 * listener callbacks. loadAvatar takes its URL from the saved login response unless a locally
 * stored value overrides it. The GIF listener sets the loop count and uses reflection into Glide
 * internals to log when one playback pass should end.
 */
package com.briribex.pdfreader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.belvolix.pdfreader.R;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.config.GlideHelper;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.utils.prefs.PrefsHelper;
import com.briribex.pdfreader.widget.progressimageview.ProgressImageView;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import briribex.kmdatacenter.bean.response.LoginResponse;

public class ImageLoader {

    /**
     * Both callbacks return false, so Glide still delivers the drawable or the failure to the
     * target as usual.
     */
    public static RequestListener<GifDrawable> createGifListener(final int loopCount) {
        return new RequestListener<GifDrawable>() {

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target,
                                        boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                try {
                    // Every field and class here is looked up by string name. If one is absent at
                    // runtime, the catch blocks print it and the GIF still displays. The
                    // setLoopCount call and the completion log are then skipped, because they run
                    // after the lookups.
                    Field stateField = GifDrawable.class.getDeclaredField("state");
                    stateField.setAccessible(true);
                    // 内部类需特殊处理
                    Class<?> stateClass = Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable$GifState");
                    Field frameLoaderField = stateClass.getDeclaredField("frameLoader");
                    frameLoaderField.setAccessible(true);
                    Field gifDecoderField = Class.forName("com.bumptech.glide.load.resource.gif.GifFrameLoader")
                            .getDeclaredField("gifDecoder");
                    gifDecoderField.setAccessible(true);
                    Class<?> gifDecoderClass = Class.forName("com.bumptech.glide.gifdecoder.GifDecoder");
                    // Follows GifDrawable's state to its frame loader and then to the GifDecoder
                    // instance, which holds the per-frame delays.
                    Object gifDecoder = gifDecoderField.get(frameLoaderField.get(stateField.get(resource)));
                    Method getDelayMethod = gifDecoderClass.getDeclaredMethod("getDelay", int.class);
                    getDelayMethod.setAccessible(true);

                    // set loop count
                    resource.setLoopCount(loopCount);

                    // cal total play time
                    int delay = 0;
                    // getDelay gives each frame's delay in milliseconds, so the sum is one pass.
                    // For example, 3 frames of 100 ms give 300 ms. The sum ignores loopCount, so
                    // the log fires after the first pass whatever count was set.
                    int frameCount = resource.getFrameCount();
                    for (int i = 0; i < frameCount; i++) {
                        delay += (int) getDelayMethod.invoke(gifDecoder, i);
                    }

                    // log complete
                    new Handler(Looper.getMainLooper()).postDelayed(() -> logPlayComplete(), delay);

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }

            private void logPlayComplete() {
                Logger.d((Object) "图片播放完成");
            }

        };
    }

    public static void loadFile(File file, final ProgressImageView progressImageView) {
        // Loads a local file without touching the progress indicator. Memory caching stays
        // enabled, so repeating the same file and options can be served from memory.
        GlideHelper.withView(progressImageView).asBitmap().load(file)
                .apply(new RequestOptions().transform(new ImageTransformation()))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false)
                .into(progressImageView);
    }

    public static void loadImage(Context context, String url, final ProgressImageView progressImageView) {
        // A null or empty url makes no request and never starts progress, so the view keeps what
        // it showed.
        if (!TextUtils.isEmpty(url)) {

            // Progress starts before the request is built. Each listener callback stops it, so it
            // ends on both success and failure.
            progressImageView.startProgress();
            // 加载图片
            GlideHelper.withView(progressImageView).asBitmap().load(url)
                    .apply(new RequestOptions().transform(new ImageTransformation()))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<Bitmap> target, boolean isFirstResource) {

                            progressImageView.stopProgress();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model,
                                                       Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            progressImageView.stopProgress();
                            return false;
                        }
                    })
                    .placeholder(context.getResources().getDrawable(R.color.white_color))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(progressImageView);
        }

    }

    public static void loadAvatar(final ProgressImageView progressImageView) {
        // Without a saved login response, nothing is loaded.
        LoginResponse userProfile = AppPrefs.getLoginResponse();

        if (userProfile != null) {
            String localPath = PrefsHelper.getInstance().getString2(MyApplication.getInstance(), "newUrl", "newUrl");
            String avatarUrl = "";
            // 获取后台传递过来的头像
            try {
                // Each link of the relationships, member, data, attributes and avatar_urls chain
                // is null-checked before getJpg is read. Any exception is printed and leaves
                // avatarUrl empty.
                if (userProfile.getRelationships() != null &&
                        userProfile.getRelationships().getMember() != null &&
                        userProfile.getRelationships().getMember().getData() != null &&
                        userProfile.getRelationships().getMember().getData().getAttributes() != null &&
                        userProfile.getRelationships().getMember().getData().getAttributes().getAvatar_urls() != null) {
                    avatarUrl = userProfile.getRelationships().getMember().getData().getAttributes().getAvatar_urls().getJpg();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Because this runs in finally, a non-empty stored value replaces the server URL
                // even when reading the profile throws.
                if (TextUtils.isEmpty(localPath)) {
                    // do nothing

                } else {
                    avatarUrl = localPath;
                }
            }

            if (!TextUtils.isEmpty(avatarUrl)) {

                // The request matches loadImage but has no placeholder and no centerCrop. When
                // neither source gives a URL, this point is never reached.
                progressImageView.startProgress();
                // 加载图片
                GlideHelper.withView(progressImageView).asBitmap().load(avatarUrl)
                        .apply(new RequestOptions().transform(new ImageTransformation()))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                        Target<Bitmap> target, boolean isFirstResource) {

                                progressImageView.stopProgress();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model,
                                                           Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                progressImageView.stopProgress();
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(progressImageView);
            }
        }

    }

}
