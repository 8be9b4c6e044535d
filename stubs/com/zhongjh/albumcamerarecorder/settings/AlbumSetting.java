package com.zhongjh.albumcamerarecorder.settings;

import android.os.Bundle;

import com.zhongjh.common.enums.MimeType;

import java.util.Set;

/** Stand-in for the media picker library (served by no registry here): album options, as picker extras. */
public class AlbumSetting {

    /**
     * These options only ride along as extras; Android's picker reads none of these keys, so they
     * change nothing here.
     */
    final Bundle extras = new Bundle();
    Set<MimeType> mimeTypes;

    public AlbumSetting(boolean mediaTypeExclusive) {
        extras.putBoolean("mediaTypeExclusive", mediaTypeExclusive);
    }

    public AlbumSetting mimeTypeSet(Set<MimeType> mimeTypes) {
        this.mimeTypes = mimeTypes;
        return this;
    }

    public AlbumSetting countable(boolean countable) {
        extras.putBoolean("countable", countable);
        return this;
    }

    public AlbumSetting originalEnable(boolean originalEnable) {
        extras.putBoolean("originalEnable", originalEnable);
        return this;
    }

    public AlbumSetting maxOriginalSize(int maxOriginalSize) {
        extras.putInt("maxOriginalSize", maxOriginalSize);
        return this;
    }
}
