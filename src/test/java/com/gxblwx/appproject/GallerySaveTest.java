/*
 * Drives the gallery channel end to end. Each test writes a small byte file into the activity's
 * cache, sends a save call through FlutterJNI and drains the main looper so that posted replies
 * reach the Answer. At the default SDK level the save becomes a MediaStore row, which is read back
 * through the ContentResolver. legacySdk drops SDK_INT to 28, where the save first requests the
 * write permission, and the test completes that request by calling onRequestPermissionsResult by
 * hand. The Scanner shadow replaces MediaScannerConnection.scanFile.
 */
package com.gxblwx.appproject;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import app.media.MediaTools;
import io.flutter.embedding.engine.FlutterJNI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: the gallery channel's saves, into MediaStore (API 29+) or the public folder (API 28). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GallerySaveTest.Scanner.class)
public class GallerySaveTest {
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * 0x89 followed by PNG opens a PNG signature; every save must return these seven bytes
     * unchanged.
     */
    private static final byte[] BYTES = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** The device's media scanner: indexes the file and answers with its content uri. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        static String mimeType;

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Only the first path and mime type are used, since each save scans one file; the
            // callback runs at once with a fixed uri that the legacy tests expect back verbatim.
            mimeType = mimeTypes[0];
            callback.onScanCompleted(paths[0], Uri.parse("content://media/external/images/media/42"));
        }
    }

    @After
    public void restoreSdk() {
        // SDK_INT is a static field that legacySdk overwrites with 28; without this reset, later
        // tests in the same run would take the legacy path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    private static void legacySdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
    }

    private File file(String name, byte[] bytes) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private Answer save(String method, Object args) {
        FlutterJNI engine = ((a0.n) MediaTools.getInstance().owner).f;
        Answer answer = new Answer();
        engine.invokeFromFlutter(MainActivity.GALLERY_CHANNEL, method, args, answer);
        // Replies may be posted to the main looper, so it is drained before the Answer is read; a
        // save still waiting on permission stays unanswered here.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    private Answer saveImage(String path) {
        return save("saveImageToGallery", Collections.singletonMap("path", path));
    }

    /** Reads the row back: name, mime type, folder, pending flag, and the stored bytes. */
    private void assertRow(Answer answer, String name, String mime, String folder) throws Exception {
        Uri uri = Uri.parse((String) ((Map) answer.value).get("uri"));
        ContentResolver resolver = activity.getContentResolver();
        try (Cursor row = resolver.query(uri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            String displayName = row.getString(row.getColumnIndexOrThrow("_display_name"));
            assertTrue(displayName, displayName.matches(name));
            assertEquals(mime, row.getString(row.getColumnIndexOrThrow("mime_type")));
            assertTrue(row.getString(row.getColumnIndexOrThrow("relative_path")).startsWith(folder + "/示例相册"));
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow("is_pending")));
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            assertArrayEquals(BYTES, in.readAllBytes());
        }
    }

    @Test
    public void imageAndVideoBecomeMediaStoreRows() throws Exception {
        Answer image = saveImage(file("shot.png", BYTES).getPath());
        assertRow(image, "sample_image_\\d+\\.png", "image/png", "Pictures");
        Answer video = save("saveVideoToGallery", Collections.singletonMap("path", file("my clip.mov", BYTES).getPath()));
        // The video keeps its own name with the space turned into an underscore and .mp4 appended,
        // so my clip.mov becomes my_clip.mov.mp4 with type video/mp4.
        assertRow(video, "my_clip\\.mov\\.mp4", "video/mp4", "Movies");
        assertEquals(1, image.count);
        assertEquals(1, video.count);
    }

    @Test
    public void legacySaveAsksPermissionThenCopiesAndAnswersTheScan() throws Exception {
        legacySdk();
        Answer answer = saveImage(file("shot.jpeg", BYTES).getPath());
        // No answer yet: the legacy save waits for the permission result under request code 24061.
        assertEquals(0, answer.count);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(24061, request.requestCode);
        assertEquals(Arrays.asList(WRITE), Arrays.asList(request.requestedPermissions));

        shadowOf(activity).grantPermissions(WRITE);
        // 0 is PERMISSION_GRANTED; calling the callback by hand resumes the waiting save, which
        // copies the file and answers once the Scanner callback fires.
        activity.onRequestPermissionsResult(24061, new String[]{WRITE}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        Map result = (Map) answer.value;
        assertEquals("content://media/external/images/media/42", result.get("uri"));
        File saved = new File((String) result.get("path"));
        assertEquals("示例相册", saved.getParentFile().getName());
        // A .jpeg source is saved with a .jpg extension inside the album folder, and the scanner
        // is given image/jpeg.
        assertTrue(saved.getName(), saved.getName().matches("sample_image_\\d+\\.jpg"));
        assertArrayEquals(BYTES, Files.readAllBytes(saved.toPath()));
        assertEquals("image/jpeg", Scanner.mimeType);
        assertEquals(1, answer.count);
    }

    @Test
    public void badArgumentsAreRejectedBeforeAnySave() throws Exception {
        // In order: null arguments, a whitespace-only path, a path that does not exist and an
        // existing but empty file; the last two share file_missing.
        assertEquals("invalid_args", save("saveImageToGallery", null).code);
        assertEquals("invalid_path", saveImage(" \t").code);
        assertEquals("file_missing", saveImage(new File(activity.getCacheDir(), "gone.png").getPath()).code);
        assertEquals("file_missing", saveImage(file("empty.png", new byte[0]).getPath()).code);
    }

    @Test
    public void secondSaveWhilePermissionIsPendingIsBusy() throws Exception {
        legacySdk();
        String path = file("shot.png", BYTES).getPath();
        Answer first = saveImage(path);
        // The first save is still waiting on the permission request, so the second is turned away
        // at once with save_busy and the first stays unanswered.
        assertEquals("save_busy", saveImage(path).code);
        assertEquals(0, first.count);
    }

    @Test
    public void refusedPermissionAnswersPermissionDeniedAndParksNothing() throws Exception {
        legacySdk();
        String path = file("shot.png", BYTES).getPath();
        Answer answer = saveImage(path);
        shadowOf(activity).denyPermissions(WRITE);
        // -1 is PERMISSION_DENIED; the waiting save is answered with permission_denied and its
        // message.
        activity.onRequestPermissionsResult(24061, new String[]{WRITE}, new int[]{-1});
        assertEquals("permission_denied", answer.code);
        assertEquals("未获得相册写入权限", answer.message);
        // Nothing stays parked: once allowed, the next save goes through instead of being busy.
        shadowOf(activity).grantPermissions(WRITE);
        Answer next = saveImage(path);
        // The Scanner's uri shows this save finished within the call; next.toString() serves as
        // the assertion's failure text.
        assertEquals(next.toString(), "content://media/external/images/media/42", ((Map) next.value).get("uri"));
    }
}
