package com.zhongjh.common.entity;

/**
 * Stand-in for the media picker library (served by no registry here): where captured media is
 * saved, public or private, under a FileProvider authority and a folder.
 */
public class SaveStrategy {

    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public SaveStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
