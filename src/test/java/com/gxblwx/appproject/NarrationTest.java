/*
 * Drives narrateVideo and cancelNarration on the narration channel, with FakeMedia shadows in
 * place of the muxer, extractor and codec. The video and audio helpers register synthetic tracks
 * under cache paths, and narrate sends the call and polls the main looper until an answer arrives.
 * The tests then read the muxed tracks back from FakeMedia. One test checks the mixed PCM sample
 * by sample along with the stretched video timestamps. Another checks three rejections by their
 * messages, and the last cancels from inside the muxer-open hook.
 */
package com.gxblwx.appproject;

import android.media.MediaFormat;
import android.os.Looper;

import app.media.MediaTools;
import app.testing.FakeMedia;
import io.flutter.embedding.engine.FlutterJNI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeMedia.ShadowMuxer.class, FakeMedia.ShadowExtractor.class, FakeMedia.ShadowCodec.class})
public class NarrationTest {
    private MainActivity activity;
    private FlutterJNI engine;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        engine = ((a0.n) MediaTools.getInstance().owner).f;
    }

    /** A video of 8 samples, one every 0.5 s, 4 s long. */
    private String video(File file) throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 180);
        format.setLong(MediaFormat.KEY_DURATION, 4000000L);
        FakeMedia.Track track = new FakeMedia.Track(format);
        for (int i = 0; i < 8; i++) {
            // Timestamps run 0, 500000 … 3500000 µs, and only the first sample gets flag 1.
            track.add(new byte[100], i * 500000L, i == 0 ? 1 : 0);
        }
        FakeMedia.put(file, Collections.singletonList(track));
        return file.getPath();
    }

    /** An audio file in the cache: frames of the given channel values, in samples of 4096 bytes. */
    private String audio(String name, int rate, int frames, int... channels) throws Exception {
        // Each 16-bit value takes two bytes per channel, little-endian; the loop writes the
        // channel values frame after frame until the buffer is full.
        ByteBuffer pcm = ByteBuffer.allocate(frames * channels.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        while (pcm.hasRemaining()) {
            for (int value : channels) {
                pcm.putShort((short) value);
            }
        }
        FakeMedia.Track track = new FakeMedia.Track(MediaFormat.createAudioFormat("audio/mp4a-latm", rate, channels.length));
        for (int at = 0; at < pcm.capacity(); at += 4096) {
            track.add(Arrays.copyOfRange(pcm.array(), at, Math.min(at + 4096, pcm.capacity())),
                    at / 2 / channels.length * 1000000L / rate, 1);
        }
        File file = new File(activity.getCacheDir(), name);
        FakeMedia.put(file, Collections.singletonList(track));
        return file.getPath();
    }

    private static Map<String, Object> clip(String path, int startMs, int slotMs, int audioMs) {
        Map<String, Object> clip = new HashMap<>();
        clip.put("path", path);
        clip.put("startMs", startMs);
        clip.put("slotMs", slotMs);
        clip.put("audioDurationMs", audioMs);
        clip.put("playbackRate", 1.0);
        return clip;
    }

    /** Calls narrateVideo as the Flutter side does and waits (bounded) for its answer on the main looper. */
    private Answer narrate(String videoPath, List<Map<String, Object>> clips, String bgmPath) throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("videoPath", videoPath);
        args.put("clips", clips);
        // The output must last 5 s, so the 4 s video is stretched to match, and bgmVolume 0.5
        // halves the music.
        args.put("expectedDurationMs", 5000);
        args.put("bgmPath", bgmPath);
        args.put("bgmVolume", 0.5);
        Answer answer = new Answer();
        engine.invokeFromFlutter(MainActivity.NARRATION_CHANNEL, "narrateVideo", args, answer);
        // Up to 2000 rounds of 10 ms, about 20 s, idling the main looper each round so a reply
        // posted there is delivered; exactly one answer must result.
        for (int i = 0; i < 2000 && answer.count == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answer.count);
        return answer;
    }

    @Test
    public void narrateVideoLaysClipsAndLoopedMusicUnderTheStretchedVideo() throws Exception {
        String video = video(new File(activity.getCacheDir(), "video.mp4"));
        // 0.4 s at 16 kHz stereo (800 | 1200) in a 1 s slot at 0.5 s; 0.75 s at 48 kHz mono squeezed into
        // 0.5 s at 2 s; 0.25 s of music at 8 kHz looped at half volume.
        String first = audio("voice1.m4a", 16000, 6400, 800, 1200);
        String second = audio("voice2.m4a", 48000, 36000, -2000);
        String music = audio("music.m4a", 8000, 2000, 300);
        Answer answer = narrate(video, Arrays.asList(clip(first, 500, 1000, 400), clip(second, 2000, 500, 750)), music);

        List<FakeMedia.Track> tracks = FakeMedia.tracks((String) answer.value);
        assertEquals(2, tracks.size());
        FakeMedia.Track audio = tracks.get(1);
        assertEquals("audio/mp4a-latm", audio.format.getString(MediaFormat.KEY_MIME));
        assertEquals(32000, audio.format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] sample : audio.data) {
            bytes.write(sample);
        }
        ShortBuffer pcm = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        // 5 s at 32 kHz: each clip at its start over the music (150); the music fades over the last second.
        assertEquals(160000, pcm.limit());
        // Music 300 at half volume gives 150. The stereo clip averages 800 and 1200 to 1000, plus
        // 150 gives 1150, from 0.5 s (16000) for 0.4 s (12800 values, up to 28799). The mono clip
        // gives -2000 + 150 = -1850 from 2 s (64000) through its 0.5 s slot (to 79999). The fade
        // starts at 4 s (128000), reaches 75 halfway at 144000 and 0 at the last value.
        int[][] expected = {{0, 150}, {15999, 150}, {16000, 1150}, {28799, 1150}, {28800, 150}, {63999, 150},
                {64000, -1850}, {79999, -1850}, {80000, 150}, {127999, 150}, {144000, 75}, {159999, 0}};
        for (int[] at : expected) {
            assertEquals("sample " + at[0], at[1], pcm.get(at[0]));
        }
        // The video's 4 s are stretched to the 5 s of the output.
        List<Long> times = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // 500000 µs spacing times 5/4 gives 625000 µs per sample.
            times.add(i * 625000L);
        }
        assertEquals("video/avc", tracks.get(0).format.getString(MediaFormat.KEY_MIME));
        assertEquals(times, tracks.get(0).times);
        // No narration- temporary file may remain in the cache after success.
        assertEquals(0, activity.getCacheDir().list((dir, name) -> name.startsWith("narration-")).length);
    }

    @Test
    public void narrateVideoRejectsOutsidePathsOverlapsAndNothingToLay() throws Exception {
        String video = video(new File(activity.getCacheDir(), "video.mp4"));
        String voice = audio("voice.m4a", 32000, 32000, 1000);
        String outside = video(new File(activity.getCacheDir(), "../outside.mp4"));
        // A video outside the cache folder via ../, a first slot of 0–2000 ms overlapped by a
        // second starting at 1500 ms, and an empty clip list with no music; the three are told
        // apart by their error messages.
        String[] cases = {
                narrate(outside, Collections.singletonList(clip(voice, 0, 1000, 1000)), "").message,
                narrate(video, Arrays.asList(clip(voice, 0, 2000, 1000), clip(voice, 1500, 1000, 1000)), "").message,
                narrate(video, Collections.emptyList(), null).message};
        assertEquals(Arrays.asList("仅支持应用内已下载的音视频文件", "配音时间轴无效", "缺少配音文件或数量超限"), Arrays.asList(cases));
    }

    @Test
    public void cancelNarrationWhileItRunsAnswersTheCancelAndLeavesNoTempFile() throws Exception {
        String video = video(new File(activity.getCacheDir(), "video.mp4"));
        String voice = audio("voice.m4a", 32000, 32000, 1000);
        Answer cancel = new Answer();
        // Cancelled once the timeline is laid and the output opened.
        FakeMedia.onMuxerOpen = () -> engine.invokeFromFlutter(MainActivity.NARRATION_CHANNEL, "cancelNarration", null, cancel);
        Answer answer = narrate(video, Collections.singletonList(clip(voice, 1000, 1000, 1000)), "");
        // The cancel call itself is answered once, and the running narration then fails with the
        // cancelled message.
        assertEquals(1, cancel.count);
        assertEquals("narration_failed", answer.code);
        assertEquals("配音合并已取消", answer.message);
        // No file starting with narrat remains, even after a cancel in mid-run.
        assertEquals(0, activity.getCacheDir().list((dir, name) -> name.startsWith("narrat")).length);
    }
}
