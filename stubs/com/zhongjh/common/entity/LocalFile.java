package com.zhongjh.common.entity;

import android.net.Uri;

/** Stand-in for the media picker library (served by no registry here): one picked file. */
public class LocalFile {

    private final Uri uri;

    public LocalFile(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
