package com.bumptech.glide;

import android.content.Context;

import app.imageload.ImageRequestManager;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Builds the app's ImageRequestManager where Glide would build its plain RequestManager (the
 * factory Glide's annotation processor writes beside GeneratedAppGlideModuleImpl).
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {

    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode,
                                Context context) {
        return new ImageRequestManager(glide, lifecycle, treeNode, context);
    }
}
