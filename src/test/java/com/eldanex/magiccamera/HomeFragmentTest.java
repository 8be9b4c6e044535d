/*
 * Runs the home screen under Robolectric against a local ProcessingServer and follows a user's
 * path: tap an effect, pass the permission check, answer the picker, then wait while upload,
 * polling and download run on real threads and post back to the main looper. Each test gets a
 * fresh server and activity, and setUp rewrites the static settings and empties resultPaths so
 * that earlier tests do not leak in.
 */
package com.eldanex.magiccamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.eldanex.magiccamera.ui.home.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import config.AppConfig;
import server.ProcessingServer;
import util.PermissionUtils;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private ProcessingServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private HomeFragment fragment;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots for the JVM's life: one external storage for all tests.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "external").toAbsolutePath());
        server = new ProcessingServer();
        AppConfig.serverUrl = server.url();
        // With 100 ms polls each pass adds 0.1 s of elapsed time, so the 20 s limit allows about
        // 200 passes before a timeout.
        AppConfig.pollInterval = 100;
        AppConfig.timeLimit = 20;
        // resultPaths is static, so results from earlier tests would otherwise make the waits
        // below succeed at once.
        HomeFragment.resultPaths.clear();
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // when it is looked up below.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        fragment = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startShowsHomeScreenAndRecordsPageStats() {
        // Ids follow the pattern btn_, btn_share_ or iv_right_, then the effect, then _compound,
        // and view() resolves them by name.
        String[] effects = {"cartoon", "3d_cartoon", "cartoon_hand", "cartoon_art", "cartoon_sketch", "cartoon_design"};
        String[] words = {"卡通", "3D卡通", "手绘", "艺术", "素描", "设计"};
        for (int i = 0; i < 6; i++) {
            assertEquals(words[i], ((TextView) view("btn_" + effects[i] + "_compound")).getText().toString());
            assertEquals("分享", ((TextView) view("btn_share_" + effects[i] + "_compound")).getText().toString());
            assertNotNull(view("iv_right_" + effects[i] + "_compound"));
        }
        // The first PageStats line is the resume logged during setup. Pausing adds a second line
        // whose duration varies, so only its prefix is checked.
        assertEquals("resume MainActivity", ShadowLog.getLogsForTag("PageStats").get(0).msg);
        controller.pause();
        assertTrue(ShadowLog.getLogsForTag("PageStats").get(1).msg.startsWith("pause MainActivity after "));
    }

    @Test
    public void permissionDialogCloseAndAgree() {
        // No permissions are granted in this test, so each tap brings up the permission dialog
        // rather than the picker.
        activity.findViewById(R.id.btn_cartoon_compound).performClick();
        click(HomeFragment.permissionDialog, AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        activity.findViewById(R.id.btn_cartoon_art_compound).performClick();
        click(HomeFragment.permissionDialog, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        // Only the low 16 bits are compared, so any bits the fragment machinery adds above them do
        // not matter.
        assertEquals(500, started.requestCode & 0xffff);
    }

    @Test
    public void processedPhotoIsShownAndShared() throws Exception {
        // Pixel (0,0) is 0xff3366 and the server XORs every pixel with 0xffffff, so the result
        // must read 0x00cc99 there.
        pick(R.id.btn_cartoon_compound, png(0xff3366));
        assertTrue(fragment.progressDialog.isShowing());
        // The cartoon type appears in resultPaths only after the download has finished and its
        // message has run on the main looper.
        waitFor(() -> HomeFragment.resultPaths.containsKey(AppConfig.typeCartoon));

        assertFalse(fragment.progressDialog.isShowing());
        assertTrue(AppConfig.taskMap.isEmpty());
        assertNotNull(((BitmapDrawable) fragment.cartoonImage.getDrawable()).getBitmap());
        byte[] result = Files.readAllBytes(Paths.get(HomeFragment.resultPaths.get(AppConfig.typeCartoon)));
        // getRGB returns ARGB with alpha 0xff, so the mask leaves just the colour to compare.
        assertEquals(0x00cc99, ImageIO.read(new ByteArrayInputStream(result)).getRGB(0, 0) & 0xffffff);

        activity.findViewById(R.id.btn_share_cartoon_compound).performClick();
        // The started activity is the chooser, which carries the send intent under EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        InputStream in = activity.getContentResolver().openInputStream(stream);
        // Reading the shared URI through the content resolver must give the saved file's exact
        // bytes, which checks the FileProvider mapping end to end.
        assertArrayEquals(result, in.readAllBytes());
        in.close();
    }

    @Test
    public void shareWithoutResultShowsToast() {
        // Nothing has been processed for 3D cartoon, so sharing stops at a toast and starts no
        // activity.
        activity.findViewById(R.id.btn_share_3d_cartoon_compound).performClick();
        assertEquals("请先准备好照片~~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptySelectionShowsToast() throws Exception {
        // A result intent without data gives an empty file list, so neither the upload nor the
        // progress dialog starts.
        pick(R.id.btn_cartoon_sketch_compound, null);
        assertEquals("请选择文件！", ShadowToast.getTextOfLatestToast());
        assertFalse(fragment.progressDialog.isShowing());
        assertTrue(AppConfig.taskMap.isEmpty());
    }

    @Test
    public void failedTaskClosesProgress() throws Exception {
        // Bytes that are not an image make the server store an empty result and report failed,
        // which must close the progress dialog without a timeout.
        pick(R.id.btn_cartoon_hand_compound, "no image".getBytes("UTF-8"));
        waitFor(() -> !fragment.progressDialog.isShowing());
        assertTrue(AppConfig.taskMap.isEmpty());
        assertFalse(HomeFragment.timeoutDialog.isShowing());
    }

    @Test
    public void timeoutDialogCloseStopsTask() throws Exception {
        // With the server gone no request succeeds, so only the 0.5 s limit, about five 100 ms
        // polls, can end the task.
        server.stop();
        AppConfig.timeLimit = 0.5;
        pick(R.id.btn_cartoon_design_compound, png(0));
        waitFor(() -> HomeFragment.timeoutDialog.isShowing());
        assertFalse(fragment.progressDialog.isShowing());

        click(HomeFragment.timeoutDialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(AppConfig.taskStopped);
        assertTrue(AppConfig.taskMap.isEmpty());
    }

    private android.view.View view(String id) {
        // Resolves an id from its resource name in the app package, so the test can build view
        // names in a loop.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private static void click(AlertDialog dialog, int button) {
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Idling runs the queued dismissal, so the dialog is closed before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static byte[] png(int rgb) throws Exception {
        // A 4x4 RGB image in which only pixel (0,0) is set and the other pixels stay black.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** With permissions held, taps the button and answers the picker with the bytes (null: nothing picked). */
    private void pick(int buttonId, byte[] bytes) throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(PermissionUtils.PERMISSIONS);
        activity.findViewById(buttonId).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Intent data = new Intent();
        if (bytes != null) {
            // The file goes under external storage's Pictures folder so that the FileProvider for
            // this authority can give it a URI.
            File file = new File(Environment.getExternalStorageDirectory(), "Pictures/picked");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            data.setData(FileProvider.getUriForFile(activity, "com.eldanex.provider", file));
        }
        // Delivers RESULT_OK for the recorded picker request, as the system does after a pick.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, data);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks every 20 ms for up to 10 s and idles the main looper each time, so messages that
        // worker threads send to the handler are handled.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
