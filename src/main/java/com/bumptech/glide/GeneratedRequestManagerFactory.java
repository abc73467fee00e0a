/*
 * Supplies the factory Glide calls whenever it needs a new RequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import app.util.GlideRequestManager;

/**
 * Written by hand in the form Glide's annotation processor (4.11.0) generates: every
 * RequestManager is the app's GlideRequestManager, which GlideHelper casts to.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
  @Override
  @NonNull
  public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    // Glide's arguments are passed through unchanged, so the new manager follows the lifecycle and
    // tree node Glide gives it.
    return new GlideRequestManager(glide, lifecycle, treeNode, context);
  }
}
