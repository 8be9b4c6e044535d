package com.zhongjh.albumcamerarecorder.settings;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zhongjh.common.entity.SaveStrategy;
import com.zhongjh.common.enums.MimeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Stand-in for the media picker library (served by no registry here): opens Android's own picker. */
public class GlobalSetting {

    private final Fragment fragment;
    private final Set<MimeType> mimeTypes;
    private final Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
            .setType("*/*")
            .addCategory(Intent.CATEGORY_OPENABLE);

    GlobalSetting(Fragment fragment, Set<MimeType> mimeTypes) {
        this.fragment = fragment;
        this.mimeTypes = mimeTypes;
    }

    /** Android's picker has no camera: its settings go along as an extra. */
    public void cameraSetting(CameraSetting cameraSetting) {
        intent.putExtra("cameraMimeTypes", cameraSetting.mimeTypes.toString());
    }

    /** The picker offers the chosen types that the album shows. */
    public void albumSetting(AlbumSetting albumSetting) {
        mimeTypes.retainAll(albumSetting.mimeTypes);
        intent.putExtras(albumSetting.extras);
    }

    public GlobalSetting allStrategy(SaveStrategy strategy) {
        intent.putExtra("isPublic", strategy.isPublic)
                .putExtra("authority", strategy.authority)
                .putExtra("directory", strategy.directory);
        return this;
    }

    public GlobalSetting maxSelectablePerMediaType(Integer maxSelectable, int maxImage, int maxVideo, int maxAudio,
                                                  int imageCount, int videoCount, int audioCount) {
        int max = maxSelectable != null ? maxSelectable
                : maxImage - imageCount + maxVideo - videoCount + maxAudio - audioCount;
        // Android's picker gets only whether more than one item may be picked, so no count limit
        // applies in this stub, unlike the library's per-type maximums.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1);
        return this;
    }

    public void forResult(int requestCode) {
        List<String> mimes = new ArrayList<String>();
        for (MimeType type : mimeTypes) {
            mimes.add(type.mime);
        }
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimes.toArray(new String[0]));
        fragment.startActivityForResult(intent, requestCode);
    }
}
