/*
 * Runs the home screen, where the user picks one photo per processing type, uploads it to a server
 * and shows the converted image that comes back. A processing button checks permissions and opens
 * the media picker with the type as request code. onActivityResult uploads the file on a worker
 * thread, records a task in the shared AppConfig.taskMap and starts StatusPollThread. The handler
 * then reacts to status replies by downloading the result and placing it in the matching image
 * view. Static resultPaths and pendingType link these steps, so only one result slot is pending at
 * a time.
 */
package com.eldanex.magiccamera.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.eldanex.magiccamera.R;
import com.eldanex.magiccamera.databinding.FragmentHomeBinding;
import com.zhongjh.albumcamerarecorder.settings.AlbumSetting;
import com.zhongjh.albumcamerarecorder.settings.CameraSetting;
import com.zhongjh.albumcamerarecorder.settings.GlobalSetting;
import com.zhongjh.albumcamerarecorder.settings.MultiMediaSetting;
import com.zhongjh.common.entity.LocalFile;
import com.zhongjh.common.entity.SaveStrategy;
import com.zhongjh.common.enums.MimeType;

import config.AppConfig;

import home.HomeViewModel;
import home.PermissionAgreeListener;
import home.PermissionCloseListener;
import home.StatusPollThread;
import home.TimeoutDismissListener;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import share.ShareUtils;

import stats.PageStats;

import transfer.DownloadTask;
import transfer.UploadTask;

import util.PermissionUtils;

import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Static, so shared by every instance: permissionDialog is rebuilt on each click made without
     * permission, and timeoutDialog is rebuilt in each onCreateView and shown by the handler on
     * timeout.
     */
    public static AlertDialog permissionDialog;
    public static AlertDialog timeoutDialog;

    /**
     * Maps a processing type to the local path of its latest downloaded result; showResult writes
     * it and the share buttons read it, and being static it outlives the view.
     */
    public static Map<Integer, String> resultPaths = new HashMap<Integer, String>();
    /**
     * Type of the request last sent to the picker; the handler uses it to choose which image view
     * receives a downloaded result.
     */
    public static int pendingType = 0;

    /**
     * This class only ever sets it to true, so once a click passes the permission check, later
     * clicks reach the picker even when the current check fails.
     */
    public boolean permissionGranted = false;

    public View rootView;
    public ImageView cartoonImage, cartoon3dImage, handImage, artImage, sketchImage, designImage;
    public String currentImagePath = "";
    public ProgressDialog progressDialog;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // msgDownloaded is tested first, so it wins if its id equals a type or another
                // message id; the path in msg.obj must be set before showResult reads it.
                if (AppConfig.msgDownloaded == msg.what) {
                    hideProgress(HomeFragment.this);
                    AppConfig.updateStatus(AppConfig.statusStore, 1, 1);

                    currentImagePath = msg.obj.toString();
                    Log.d("@@@更新图片地址", currentImagePath);

                    showResult(HomeFragment.this, pendingType);
                } else if (isKnownType(msg.what)) {
                    Bundle data = msg.getData();
                    String result = data.getString("result");
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    Log.d("req_msg_sign", code);
                } else if (AppConfig.msgProgress == msg.what) {
                    // A null obj falls back to "...", and the text is placed into the spinner
                    // message.
                    String message = msg.obj == null ? "..." : (String) msg.obj;
                    message = String.format("正在处理中 %s", message);
                    progressDialog.setMessage(message);
                } else if (0 == msg.what) {
                    Bundle data = msg.getData();
                    String result = data.getString("result");
                    Log.d("@@@fin_home_msg", result);
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("status");
                    if (status.equals("success")) {
                        String code = obj.getString("code");
                        Log.d("@@@fin_home_msg_sign", code);
                        // For code "abc_3" this builds serverUrl + "/downloadfile/abc_3"; the
                        // download runs on its own thread and reports back with msgDownloaded.
                        String url = String.format("%s/downloadfile/%s", AppConfig.serverUrl, code);
                        new Thread(new DownloadTask(url, handler)).start();

                        // The containsKey and remove run under one write lock, so other users of
                        // taskLock never see a half-updated map.
                        AppConfig.taskLock.writeLock().lock();
                        if (AppConfig.taskMap.containsKey(code)) {
                            AppConfig.taskMap.remove(code);
                        }
                        AppConfig.taskLock.writeLock().unlock();
                    } else if (!status.equals("waiting")) {
                        hideProgress(HomeFragment.this);
                        AppConfig.taskLock.writeLock().lock();
                        AppConfig.taskMap.clear();
                        AppConfig.taskLock.writeLock().unlock();
                    }
                } else if (AppConfig.msgTimeout == msg.what) {
                    Log.d("@@@fin_home_timeout", "timeout");
                    hideProgress(HomeFragment.this);
                    timeoutDialog.show();
                } else {
                    Log.d("@@@update_app: 消息类型错误", Integer.toString(msg.what));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        HomeViewModel homeViewModel = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory()).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // Fails with a NullPointerException when a required view is missing from the layout.
        FragmentHomeBinding.bind(root);

        rootView = root;

        // Six result views, each paired with one processing button and one share button below.
        cartoonImage = rootView.findViewById(R.id.iv_right_cartoon_compound);
        cartoon3dImage = rootView.findViewById(R.id.iv_right_3d_cartoon_compound);
        handImage = rootView.findViewById(R.id.iv_right_cartoon_hand_compound);
        artImage = rootView.findViewById(R.id.iv_right_cartoon_art_compound);
        sketchImage = rootView.findViewById(R.id.iv_right_cartoon_sketch_compound);
        designImage = rootView.findViewById(R.id.iv_right_cartoon_design_compound);

        setPermissionClick(R.id.btn_cartoon_compound);
        setPermissionClick(R.id.btn_3d_cartoon_compound);
        setPermissionClick(R.id.btn_cartoon_hand_compound);
        setPermissionClick(R.id.btn_cartoon_art_compound);
        setPermissionClick(R.id.btn_cartoon_design_compound);
        setPermissionClick(R.id.btn_cartoon_sketch_compound);

        setShareClick(R.id.btn_share_cartoon_compound);
        setShareClick(R.id.btn_share_3d_cartoon_compound);
        setShareClick(R.id.btn_share_cartoon_hand_compound);
        setShareClick(R.id.btn_share_cartoon_art_compound);
        setShareClick(R.id.btn_share_cartoon_design_compound);
        setShareClick(R.id.btn_share_cartoon_sketch_compound);

        // Not cancelable, so it stays up until hideProgress is called from the handler.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("处理中...");
        progressDialog.setCancelable(false);

        // Closing is handled by TimeoutDismissListener, which receives this fragment.
        timeoutDialog = new AlertDialog.Builder(getContext())
                .setIcon(R.drawable.my_icon)
                .setTitle("提示：任务处理超时~~")
                .setMessage("1.请重新上传文件\n" +
                        "2.调整文件大小")
                .setNegativeButton("关闭",
                        new TimeoutDismissListener(this))
                .create();

        timeoutDialog.setCancelable(false);

        return rootView;
    }

    /**
     * Binds a share button that looks up the stored result for its type in resultPaths; a type
     * with no result yet gives a null path.
     */
    public final void setShareClick(int btnId) {
        View btn = rootView.findViewById(btnId);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String imagePath = null;

                    if (v.getId() == R.id.btn_share_cartoon_compound) {
                        imagePath = resultPaths.get(AppConfig.typeCartoon);
                    } else if (v.getId() == R.id.btn_share_3d_cartoon_compound) {
                        imagePath = resultPaths.get(AppConfig.type3dCartoon);
                    } else if (v.getId() == R.id.btn_share_cartoon_art_compound) {
                        imagePath = resultPaths.get(AppConfig.typeArt);
                    } else if (v.getId() == R.id.btn_share_cartoon_design_compound) {
                        imagePath = resultPaths.get(AppConfig.typeDesign);
                    } else if (v.getId() == R.id.btn_share_cartoon_hand_compound) {
                        imagePath = resultPaths.get(AppConfig.typeHand);
                    } else if (v.getId() == R.id.btn_share_cartoon_sketch_compound) {
                        imagePath = resultPaths.get(AppConfig.typeSketch);
                    } else {
                        return;
                    }

                    ShareUtils.shareImage(getContext(), imagePath);

                } catch (Exception e) {

                    Toast.makeText(getContext(), "请先准备好照片~~", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Binds a processing button: check permissions, then map the button id to a type and open the
     * picker.
     */
    public final void setPermissionClick(int btnId) {

        View btn = rootView.findViewById(btnId);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentActivity activity = getActivity();
                boolean enable = PermissionUtils.hasPermissions(activity);

                if (enable) {
                    permissionGranted = true;
                } else {
                    // Without permission a fresh non-cancelable dialog is shown each click; its
                    // buttons get this fragment through PermissionCloseListener and
                    // PermissionAgreeListener.
                    permissionDialog = new AlertDialog.Builder(activity)
                            .setIcon(R.drawable.my_icon)
                            .setTitle("提示：使用该功能需要以下权限")
                            .setMessage("1.为了能够导入处理文件，需要访问文件管理权限\n" +
                                    "2.为了对图片进行合并和识别图片，需要使用相机权限\n" +
                                    "3.为了保存处理好的照片，需要访问相册权限")
                            .setNegativeButton("关闭",
                                    new PermissionCloseListener(HomeFragment.this))
                            .setPositiveButton("同意",
                                    new PermissionAgreeListener(HomeFragment.this))
                            .create();

                    permissionDialog.setCancelable(false);
                    permissionDialog.show();
                }

                if (permissionGranted) {

                    int curProcType = 0;

                    if (v.getId() == R.id.btn_cartoon_compound) {
                        curProcType = AppConfig.typeCartoon;
                    } else if (v.getId() == R.id.btn_3d_cartoon_compound) {
                        curProcType = AppConfig.type3dCartoon;
                    } else if (v.getId() == R.id.btn_cartoon_art_compound) {
                        curProcType = AppConfig.typeArt;
                    } else if (v.getId() == R.id.btn_cartoon_design_compound) {
                        curProcType = AppConfig.typeDesign;
                    } else if (v.getId() == R.id.btn_cartoon_hand_compound) {
                        curProcType = AppConfig.typeHand;
                    } else if (v.getId() == R.id.btn_cartoon_sketch_compound) {
                        curProcType = AppConfig.typeSketch;
                    } else {
                        // An unmapped id returns before pendingType changes, so the previous
                        // pending type stays.
                        return;
                    }

                    // forResult only launches the picker; the result comes later in
                    // onActivityResult, so setting pendingType after this call still happens
                    // before the result is handled.
                    startPicker(HomeFragment.this, curProcType);

                    pendingType = curProcType;
                }
            }
        }); // btn.setOnClickListener
    }

    /**
     * Seven types count as known, including typeOther, which has no button or image view here.
     */
    public static boolean isKnownType(int type) {
        return AppConfig.typeCartoon == type
                || AppConfig.type3dCartoon == type
                || AppConfig.typeArt == type
                || AppConfig.typeDesign == type
                || AppConfig.typeSketch == type
                || AppConfig.typeHand == type
                || AppConfig.typeOther == type;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The request code is the pickType handed to forResult, so only picker results go on to
        // upload.
        if (resultCode == Activity.RESULT_OK && isKnownType(requestCode)) {
            String procType = Integer.toString(requestCode);
            List<InputStream> inputStreams = new ArrayList<InputStream>();
            List<String> fileNames = new ArrayList<String>();

            List<LocalFile> selected = MultiMediaSetting.obtainLocalFileResult(data);

            String code = "";
            try {
                // Zero or several selected files are both rejected with a toast and nothing is
                // uploaded.
                if (1 != selected.size()) {
                    Toast.makeText(getContext(), "请选择文件！", Toast.LENGTH_LONG).show();
                    return;
                }

                Uri uri = selected.get(0).getUri();

                InputStream ins = getContext().getContentResolver().openInputStream(uri);
                inputStreams.add(ins);

                DocumentFile file = DocumentFile.fromSingleUri(getContext(), uri);// Create new DocumentFile wrapping the Uri.
                String fileName = file.getName();
                fileNames.add(fileName);

                // The task code is the file digest, an underscore and the type; with digest "abc"
                // and type 3 it is "abc_3", giving the URL serverUrl + "/phototocartoon/3/abc_3".
                StringBuilder imageName = new StringBuilder();
                imageName.append(PermissionUtils.getFileMd5(getContext(), uri));
                imageName.append("_").append(procType);

                code = imageName.toString();

                Log.e("md5", code);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "文件无法读取！", Toast.LENGTH_LONG).show();
                return;
            }

            String fullUrl = String.format("%s/phototocartoon/%s/%s",
                    AppConfig.serverUrl, procType, code);

            // The upload gets the stream, file name, request code and handler, so its replies come
            // back to the handler.
            new Thread(new UploadTask(inputStreams, fullUrl, fileNames, requestCode, handler)).start();

            // Register the pending task
            AppConfig.taskLock.writeLock().lock();
            // A repeated upload of the same file and type keeps its first submit time, formatted
            // to the minute.
            if (!AppConfig.taskMap.containsKey(code)) {
                Log.d("@@@add_task", code);
                Date date = new Date(System.currentTimeMillis());
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String submitTime = dateFormat.format(date);
                AppConfig.taskMap.put(code, submitTime);
            }
            AppConfig.taskLock.writeLock().unlock();

            // Shared progress state is reset before the spinner shows and StatusPollThread starts
            // with this fragment.
            AppConfig.elapsedTime = 0.0;
            AppConfig.taskFinished = false;
            AppConfig.taskStopped = false;

            progressDialog.show();
            new StatusPollThread(this).start();
        } else if (resultCode == Activity.RESULT_OK && 500 == requestCode) {
            Log.d("@@@授权完成", "授权");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Configures the media picker for all media types and launches it with pickType as the request
     * code, clearing the shared finished and stopped flags first.
     */
    public static void startPicker(final HomeFragment fragment, final int pickType) {

        AppConfig.taskFinished = false;
        AppConfig.taskStopped = false;

        CameraSetting cameraSetting = new CameraSetting();
        cameraSetting.mimeTypeSet(MimeType.ofAll());
        AlbumSetting albumSetting = new AlbumSetting(false).mimeTypeSet(MimeType.ofAll())
                .countable(true)
                .originalEnable(true)
                .maxOriginalSize(10);

        GlobalSetting globalSetting = MultiMediaSetting.from(fragment)
                .choose(MimeType.ofAll());
        globalSetting.cameraSetting(cameraSetting);
        globalSetting.albumSetting(albumSetting);
        globalSetting.allStrategy(new SaveStrategy(true, "com.eldanex.provider", "com.eldanex.magiccamera"))
                .maxSelectablePerMediaType(null, 1, 0, 0, 0, 0, 0)
                .forResult(pickType);
    }

    /**
     * Dismisses only when showing, so repeated calls from several handler branches are harmless.
     */
    public static void hideProgress(HomeFragment fragment) {
        if (fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
    }

    /**
     * Decodes currentImagePath, which is null on failure, into the view for pendingType, then
     * records the path even for a type with no view such as typeOther.
     */
    public static void showResult(HomeFragment fragment, int pendingType) {
        Bitmap bmp = BitmapFactory.decodeFile(fragment.currentImagePath);

        if (pendingType == AppConfig.type3dCartoon) {
            fragment.cartoon3dImage.setImageBitmap(bmp);
        } else if (pendingType == AppConfig.typeArt) {
            fragment.artImage.setImageBitmap(bmp);
        } else if (pendingType == AppConfig.typeDesign) {
            fragment.designImage.setImageBitmap(bmp);
        } else if (pendingType == AppConfig.typeHand) {
            fragment.handImage.setImageBitmap(bmp);
        } else if (pendingType == AppConfig.typeSketch) {
            fragment.sketchImage.setImageBitmap(bmp);
        } else if (pendingType == AppConfig.typeCartoon) {
            fragment.cartoonImage.setImageBitmap(bmp);
        }

        resultPaths.put(pendingType, fragment.currentImagePath);
    }

    @Override
    public void onResume() {
        // Page statistics are reported before the superclass call, and the same order is used in
        // onPause.
        PageStats.onResume(this.getActivity());

        super.onResume();
    }


    @Override
    public void onPause() {
        PageStats.onPause(this.getActivity());

        super.onPause();
    }
}
