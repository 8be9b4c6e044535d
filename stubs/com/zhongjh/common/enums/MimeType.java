package com.zhongjh.common.enums;

import java.util.EnumSet;
import java.util.Set;

/** Stand-in for the media picker library (served by no registry here): the kinds of media to pick. */
public enum MimeType {
    IMAGE("image/*"), VIDEO("video/*"), AUDIO("audio/*");

    public final String mime;

    MimeType(String mime) {
        this.mime = mime;
    }

    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }
}
