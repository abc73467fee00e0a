/*
 * Combines two Glide modules behind the single entry point Glide calls. Builder options come only
 * from MyGlideModule, while components come from the OkHttp integration module first and then from
 * MyGlideModule. getRequestManagerFactory connects GeneratedRequestManagerFactory, so every
 * request manager Glide builds comes from it.
 */
package com.bumptech.glide;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bralazo.color.util.MyGlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Written by hand in the form Glide's annotation processor (4.11.0) generates from the
 * {@code @GlideModule} classes on the class path: the okhttp3-integration library module, then the
 * app's MyGlideModule. Glide finds this class by name at its first use.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final MyGlideModule appGlideModule;

  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new MyGlideModule();
    // Only logs which modules were combined, and only when the Glide tag is loggable at DEBUG.
    if (Log.isLoggable("Glide", Log.DEBUG)) {
      Log.d("Glide", "Discovered AppGlideModule from annotation: com.bralazo.color.util.MyGlideModule");
      Log.d("Glide", "Discovered LibraryGlideModule from annotation: com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule");
    }
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide,
      @NonNull Registry registry) {
    // The OkHttp module registers first, so the app module's registrations are applied after it
    // and on top of it.
    new OkHttpLibraryGlideModule().registerComponents(context, glide, registry);
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    // The app module decides whether Glide modules declared in the manifest are also read.
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  @NonNull
  public Set<Class<?>> getExcludedModuleClasses() {
    // An empty set excludes no library module.
    return Collections.emptySet();
  }

  @Override
  @NonNull
  GeneratedRequestManagerFactory getRequestManagerFactory() {
    return new GeneratedRequestManagerFactory();
  }
}
