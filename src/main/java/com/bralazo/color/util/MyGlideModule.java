/*
 * Configures the app's single Glide instance in two steps. When Glide is built, it checks whether
 * the system reports low memory and, if so, makes every request default to low priority, skip the
 * memory cache and cache everything on disk. When components are registered, it replaces Glide's
 * URL loader with one backed by an OkHttp client with fixed timeouts and retries. It also adds a
 * chain that decodes an InputStream into an SVG and turns that into a PictureDrawable. Manifest
 * parsing is switched off, so GlideModule entries declared in the manifest are not loaded.
 */
package com.bralazo.color.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import svg.SvgDecoder;
import svg.SvgDrawableTranscoder;

import app.util.LogUtils;

/**
 * The app-wide Glide setup. Glide reaches it through com.bumptech.glide.GeneratedAppGlideModuleImpl
 * (written by hand in the annotation processor's form), so only one such module should exist.
 */
@GlideModule
public class MyGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
        // getSystemService may return null, so the memory check is skipped in that case and Glide
        // keeps its normal defaults.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // lowMemory is read only once, when Glide is built, so these defaults stay in place
            // even if memory frees up later.
            if (memoryInfo.lowMemory) {
                // Skipping the memory cache keeps decoded bitmaps out of RAM, and caching both
                // source and transformed data on disk lets later loads avoid the network.
                builder.setDefaultRequestOptions(new RequestOptions()
                        .priority(Priority.LOW)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.ALL));
                LogUtils.i("rx", "applyOptions low");
            }
        }

    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

        // 创建OkHttpClient实例
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        // 使用Okhttp3作为网络请求库
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
        // 注册SVG解码器
        registry.register(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder())
                .append(InputStream.class, SVG.class, new SvgDecoder());
        // 调用父类的registerComponents
        super.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from scanning the manifest for older-style module
        // declarations.
        return false;
    }
}
