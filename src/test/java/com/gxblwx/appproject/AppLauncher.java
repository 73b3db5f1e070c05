package com.gxblwx.appproject;

import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import app.media.MediaTools;
import io.flutter.embedding.engine.FlutterJNI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (not a test): under Robolectric it starts MainActivity, plays the Flutter side for
 * one call given as -Dchannel= -Dmethod= -Dargs=<json>, and prints the answer and what the app sent
 * back to the Flutter side. See the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A device reports its system features; Robolectric's package manager starts with none.
        FeatureInfo touchscreen = new FeatureInfo();
        touchscreen.name = PackageManager.FEATURE_TOUCHSCREEN;
        shadowOf(activity.getPackageManager()).addSystemAvailableFeature(touchscreen);
        FlutterJNI engine = ((a0.n) MediaTools.getInstance().owner).f;
        engine.sent.clear();
        Answer answer = new Answer();
        engine.invokeFromFlutter(System.getProperty("channel", MainActivity.DEVICE_INFO_CHANNEL),
                System.getProperty("method", "getDeviceInfo"),
                toJava(new JSONTokener(System.getProperty("args", "null")).nextValue()), answer);
        // Answers may come later on the main looper, from the page's callbacks or a worker thread.
        for (int i = 0; i < 1200 && answer.count == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        System.out.println("answer: " + answer);
        for (Object[] sent : engine.sent) {
            System.out.println("sent to Flutter: " + Arrays.toString(sent));
        }
    }

    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
