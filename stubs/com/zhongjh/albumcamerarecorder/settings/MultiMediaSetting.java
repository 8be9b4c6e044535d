package com.zhongjh.albumcamerarecorder.settings;

import android.content.ClipData;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zhongjh.common.entity.LocalFile;
import com.zhongjh.common.enums.MimeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Stand-in for the media picker library (served by no registry here): hands on to Android's own picker. */
public class MultiMediaSetting {

    private final Fragment fragment;

    private MultiMediaSetting(Fragment fragment) {
        this.fragment = fragment;
    }

    public static MultiMediaSetting from(Fragment fragment) {
        return new MultiMediaSetting(fragment);
    }

    public GlobalSetting choose(Set<MimeType> mimeTypes) {
        return new GlobalSetting(fragment, mimeTypes);
    }

    /** The picked files of the picker's result; an empty list when nothing was picked. */
    public static List<LocalFile> obtainLocalFileResult(Intent data) {
        List<LocalFile> files = new ArrayList<LocalFile>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                files.add(new LocalFile(clip.getItemAt(i).getUri()));
            }
        } else if (data != null && data.getData() != null) {
            files.add(new LocalFile(data.getData()));
        }
        return files;
    }
}
