/*
 * Starts the activity under Robolectric and uses shadows to add two system features and fixed
 * memory figures. It then calls getDeviceInfo on the device-info channel through the FlutterJNI
 * reached from the MediaTools singleton and checks each field of the returned map. A second call
 * with an unknown method name checks that the handler answers not implemented instead of failing.
 */
package com.gxblwx.appproject;

import android.app.ActivityManager;
import android.content.pm.FeatureInfo;
import android.os.Build;

import app.media.MediaTools;
import io.flutter.embedding.engine.FlutterJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Test
    public void getDeviceInfoAnswersTheDeviceThroughTheRegisteredHandler() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FeatureInfo camera = new FeatureInfo();
        camera.name = "android.hardware.camera";
        shadowOf(activity.getPackageManager()).addSystemAvailableFeature(camera);
        shadowOf(activity.getPackageManager()).addSystemAvailableFeature(new FeatureInfo());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB in bytes; the expected physicalRamSize of 4096 shows the answer
        // reports megabytes, that is bytes >> 20.
        memory.totalMem = 4L << 30;
        // 1536L << 20 bytes comes back as availableRamSize 1536, in the same megabyte unit.
        memory.availMem = 1536L << 20;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        FlutterJNI engine = ((a0.n) MediaTools.getInstance().owner).f;

        Answer answer = new Answer();
        engine.invokeFromFlutter(MainActivity.DEVICE_INFO_CHANNEL, "getDeviceInfo", null, answer);
        Map info = (Map) answer.value;
        assertEquals(Build.BOARD, info.get("board"));
        assertEquals(Build.BRAND, info.get("brand"));
        assertEquals(Build.MODEL, info.get("model"));
        assertEquals(35, ((Map) info.get("version")).get("sdkInt"));
        // The unnamed feature is left out.
        assertEquals(Collections.singletonList("android.hardware.camera"), info.get("systemFeatures"));
        assertEquals(true, info.get("isPhysicalDevice"));
        assertEquals(4096L, info.get("physicalRamSize"));
        assertEquals(1536L, info.get("availableRamSize"));
        assertTrue(info.containsKey("totalDiskSize") && info.containsKey("freeDiskSize"));

        Answer other = new Answer();
        // A method name the handler does not know gets a not-implemented answer on the same
        // channel.
        engine.invokeFromFlutter(MainActivity.DEVICE_INFO_CHANNEL, "getBatteryLevel", null, other);
        assertTrue(other.notImplemented);
    }
}
