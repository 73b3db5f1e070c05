/*
 * Bundles many unrelated helpers into one class, and which ones work depends on the constructor
 * used: each constructor records a kind number and gives the untyped fields owner, state and extra
 * their own meaning, and every method casts those fields to what its kind stores. The largest path
 * merges narration into a video. narrateVideo checks app-local inputs, decodes each clip through
 * decodeAudioToPcm and resamplePcm into a 32 kHz mono timeline file, and mixes in looped
 * background music. It then has encodeAudioTrack mux AAC audio beside a time-stretched copy of the
 * video samples, and lets alignAudioToVideo measure and remove the audio delay. All of these steps
 * share the cancellation flag read by checkCancelled, so they need the instance built from a
 * Context. Other groups save files to the system gallery, route key events between a text input
 * and the view tree, report device information, serve timed cues, probe stream extractors and read
 * trimmed lines.
 */
package app.media;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.gxblwx.appproject.MainActivity;

import io.flutter.embedding.engine.FlutterJNI;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import E.D_2;
import E.E_2;
import E.F_2;
import E.g_2;
import E.h_2;
import app.callback.ExportCallback;
import app.cover.Clip;
import app.cover.MediaScanCallback;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.io.ByteStreamsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.math.MathKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class MediaTools implements z0.c_2, J0.B_2, Y1.b_2, p2.m_2 {

    /**
     * Shared instance that getInstance creates on its first call.
     */
    public static MediaTools instance;

    /**
     * Selects the role of this instance; toString and two of the constructors switch on it, while
     * most methods simply assume the kind that set up the fields they cast.
     */
    public final int kind;
    /**
     * owner, state and extra are untyped slots whose content depends on kind; calling a method on
     * an instance of another kind fails with ClassCastException or NullPointerException.
     */
    public Object owner;
    public Object state;
    public Object extra;

    public MediaTools(int kind) {
        this.kind = kind;
    }

    /**
     * Returns the mean of all channels of one interleaved frame in 16-bit sample units.
     * bytesPerSample 2 reads signed shorts; any other value reads floats and scales them by 32767,
     * so a float 1.0 averages like the short 32767. The buffer's byte order decides how values are
     * read, and the frame must lie inside the buffer.
     */
    public static final double averageChannels(int channelCount, int bytesPerSample, ByteBuffer source, int frameIndex) {
        double sum = 0.0;
        for (int channel = 0; channel < channelCount; channel++) {
            // Absolute byte offset of one channel's sample: frame 3, channel 1 of 16-bit stereo
            // sits at (3 × 2 + 1) × 2 = 14.
            int offset = (frameIndex * channelCount + channel) * bytesPerSample;
            sum += bytesPerSample == 2 ? source.getShort(offset) : (double) source.getFloat(offset) * 32767;
        }
        return sum / channelCount;
    }

    /**
     * Builds a new gallery file name from the current time. The source name only chooses the
     * extension: png when it ends in ".png", ignoring case, jpg otherwise.
     */
    public static String createImageFileName(String sourceName) {
        String extension = StringsKt.endsWith(sourceName, ".png", true) ? "png" : "jpg";
        return "sample_image_" + System.currentTimeMillis() + "." + extension;
    }

    /**
     * Keeps the source name but turns it into a usable gallery file name that ends in .mp4.
     */
    public static String createVideoFileName(String sourceName) {
        String trimmed = StringsKt.trim((CharSequence) sourceName).toString();
        // Each run of slashes, backslashes, reserved characters or whitespace becomes a single
        // underscore, so "my clip:1.mp4" becomes "my_clip_1.mp4".
        Pattern pattern = Pattern.compile("[\\\\/:*?\"<>|\\s]+");
        String safeName = pattern.matcher(trimmed).replaceAll("_");
        // When the cleaned name is blank, a time-based name is used instead, which already
        // ends in .mp4.
        if (StringsKt.isBlank(safeName)) {
            safeName = "sample_video_" + System.currentTimeMillis() + ".mp4";
        }
        // Names that end in ".mp4", ignoring case, are returned unchanged; every other name
        // gets ".mp4" appended.
        if (StringsKt.endsWith(safeName, ".mp4", true)) {
            return safeName;
        }
        return safeName.concat(".mp4");
    }

    /**
     * Returns the lowest track index whose MIME string starts with mimePrefix,
     * or -1 when none does; tracks without a MIME string are skipped. Callers pass "video/" or
     * "audio/" and treat a negative result as a missing track.
     */
    public static int findTrackByMime(MediaExtractor extractor, String mimePrefix) {
        Integer found = null;
        Iterator iterator = RangesKt.until(0, extractor.getTrackCount()).iterator();
        while (((IntIterator) iterator).hasNext()) {
            int trackIndex = ((IntIterator) iterator).nextInt();
            String mime = extractor.getTrackFormat(trackIndex).getString("mime");
            if (mime != null && StringsKt.startsWith(mime, mimePrefix, false)) {
                found = trackIndex;
                break;
            }
        }
        if (found != null) {
            return found;
        }
        return -1;
    }

    /**
     * Tears down a web view once and reports either error or bytes through result. loader.state
     * must be a Handler, which the MainActivity constructor supplies for every kind but 15.
     */
    public static void disposeWebView(Ref.BooleanRef disposed, MediaTools loader, Object token, WebView webView,
                                      FrameLayout webViewContainer, ViewGroup rootView, ExportCallback result,
                                      byte[] bytes, String error, int defaultsMask) {
        // Bits 0x80 and 0x100 of defaultsMask make the method ignore the passed bytes or error and
        // use null in their place.
        if ((defaultsMask & 0x80) != 0) {
            bytes = null;
        }
        if ((defaultsMask & 0x100) != 0) {
            error = null;
        }
        // The flag on disposed makes repeated calls no-ops, so only the first call detaches the
        // view and answers result.
        if (disposed.element) {
            return;
        }
        disposed.element = true;
        // Clears loader.extra and then drops every message posted with token on the loader's
        // main-thread handler, so nothing queued for this view runs after it is destroyed.
        loader.extra = null;
        ((Handler) loader.state).removeCallbacksAndMessages(token);
        // Loading is stopped and a plain WebViewClient swapped in before removal so later page
        // callbacks no longer reach the previous client; the view leaves its container and the
        // container leaves the root before destroy.
        webView.stopLoading();
        webView.setWebViewClient(new WebViewClient());
        webViewContainer.removeView(webView);
        rootView.removeView(webViewContainer);
        webView.destroy();
        // A non-null error takes priority: result.error receives it with a fixed message and the bytes
        // are never sent. Otherwise result.success receives bytes, which may be null.
        if (error != null) {
            result.error(error, "封面暂不可用", null);
            return;
        }
        result.success(bytes);
    }

    // Normalized cross-correlation of the reference window against the signal shifted by lag.
    public static final double correlate(int sampleCount, ShortBuffer reference, ShortBuffer signal, long startSample,
                                         int lag, int step) {
        // Visits the indexes of the progression built from sampleCount and step, reading its first,
        // last and step. A larger step costs less but is less exact. Each
        // read of signal at startSample + index + lag must stay inside that buffer, which
        // alignAudioToVideo checks before calling.
        IntProgression progression = RangesKt.step(RangesKt.until(0, sampleCount), step);
        int index = progression.getFirst();
        int last = progression.getLast();
        int stepSize = progression.getStep();
        double dot = 0.0;
        double referenceEnergy = 0.0;
        double signalEnergy = 0.0;
        // The guard skips the loop when the progression is empty, leaving every sum at zero and
        // the result 0.
        if (stepSize > 0 && index <= last || stepSize < 0 && last <= index) {
            while (true) {
                double value = reference.get(index);
                double shifted = signal.get((int) startSample + index + lag);
                dot = value * shifted + dot;
                referenceEnergy += value * value;
                signalEnergy += shifted * shifted;
                if (index == last) {
                    break;
                }
                index += stepSize;
            }
        }
        // By the Cauchy–Schwarz inequality the score lies between −1 and 1, reaching 1 when the
        // two windows match up to a positive scale. A silent window on either side returns 0
        // instead of dividing by zero.
        if (referenceEnergy > 0.0 && signalEnergy > 0.0) {
            return dot / Math.sqrt(referenceEnergy * signalEnergy);
        }
        return 0.0;
    }

    /**
     * Builds the shared kind-23 instance on the first call and returns that same object
     * afterwards. owner holds the a0.n loader, state the v1.g_2 manager, and extra the cached
     * thread pool that is also handed to the loader.
     */
    public static MediaTools getInstance() {
        if (instance == null) {
            v1.g_2 deferredManager = new v1.g_2();
            d2.a_2 threadFactory = new d2.a_2();
            threadFactory.a = 0;
            ExecutorService executor = Executors.newCachedThreadPool(threadFactory);
            FlutterJNI jni = new FlutterJNI();
            a0.n loader = new a0.n();
            loader.a_4 = false;
            loader.b = false;
            loader.f = jni;
            loader.g = executor;
            MediaTools injector = new MediaTools(23);
            injector.owner = loader;
            injector.state = deferredManager;
            injector.extra = executor;
            instance = injector;
        }
        return instance;
    }

    // Builds a 32 kHz mono 16-bit PCM timeline from the narration clips (and optional background music),
    // then encodes it next to the video track of the source file.
    public File narrateVideo(String videoPath, List clips, long videoDurationMs, String bgmPath,
                             double bgmVolume) throws IOException {
        // Needs the Context-built instance: owner supplies the cache directory and the allowed
        // roots, and state supplies the cancellation flag. Every input path, the video included,
        // must pass resolveAppFile.
        Context context = (Context) this.owner;
        checkCancelled();
        File videoFile = resolveAppFile(videoPath);
        // At least one clip or a non-empty bgmPath is required, and no more than 60 clips. An
        // empty bgmPath means no music; a null one fails on length().
        if (clips.isEmpty() && bgmPath.length() <= 0 || clips.size() > 60) {
            throw new IllegalArgumentException("缺少配音文件或数量超限");
        }
        long timelineEndMs = 0L;
        Iterator clipIterator = clips.iterator();
        while (clipIterator.hasNext()) {
            Clip clip = (Clip) clipIterator.next();
            long startMs = clip.startMs;
            // Clips must be in time order, must not overlap and must have a positive duration. A
            // clip may start exactly where the previous one ends, so 0–2000 ms followed by 2000 ms
            // is accepted, while a start at 1500 ms after 0–2000 ms is rejected.
            if (startMs >= timelineEndMs) {
                long durationMs = clip.slotMs;
                if (durationMs > 0L) {
                    // Math.addExact throws ArithmeticException rather than wrapping when start
                    // plus duration overflows a long.
                    timelineEndMs = Math.addExact(startMs, durationMs);
                    // Each clip path is resolved here so a bad file is rejected before any
                    // decoding or temp file is created.
                    resolveAppFile(clip.path);
                    continue;
                }
            }
            throw new IllegalArgumentException("配音时间轴无效");
        }
        File bgmFile;
        if (bgmPath.length() > 0) {
            bgmFile = resolveAppFile(bgmPath);
        } else {
            bgmFile = null;
        }
        MediaExtractor extractor = new MediaExtractor();
        // Both temp files live in the cache directory of owner and are created before the try; the
        // catch below deletes both on any failure.
        File pcmFile = File.createTempFile("narration-", ".pcm", context.getCacheDir());
        File outputFile = File.createTempFile("narrated-", ".mp4", context.getCacheDir());
        try {
            extractor.setDataSource(videoFile.getAbsolutePath());
            int videoTrack = findTrackByMime(extractor, "video/");
            if (videoTrack < 0) {
                throw new IllegalArgumentException("本地视频缺少画面轨道");
            }
            MediaFormat videoFormat = extractor.getTrackFormat(videoTrack);
            long videoDurationUs = videoFormat.getLong("durationUs");
            if (videoDurationUs <= 0L) {
                throw new IllegalArgumentException("本地视频没有可播放时长");
            }
            extractor.selectTrack(videoTrack);
            // The first video sample time becomes the origin for video timestamps in
            // encodeAudioTrack. The extractor is not advanced here, so the later copy starts from
            // this same sample.
            long videoStartUs = extractor.getSampleTime();
            if (videoStartUs < 0L) {
                videoStartUs = 0L;
            }
            // A single clip starting at zero is decoded once and reused for the whole timeline.
            byte[] sharedPcm = null;
            if (clips.size() == 1 && ((Clip) clips.get(0)).startMs == 0L) {
                sharedPcm = decodeAudioToPcm(resolveAppFile(((Clip) clips.get(0)).path));
            }
            long sharedSamples = (sharedPcm != null ? sharedPcm.length : 0L) / 2;
            // Two bytes per sample at 32,000 samples per second: a 64,000-byte decode is 32,000
            // samples, which is 1,000,000 µs.
            long sharedDurationUs = sharedSamples * 1000000 / 32000;
            long outputDurationUs;
            // When the lone clip has no positive targetDurationMs and the caller gave a video
            // duration, the output is the clip's own length plus 100 ms and ignores the video
            // length. Otherwise the longest of the video length, the clip timeline end and the
            // padded shared clip wins.
            if (sharedPcm != null && ((Clip) clips.get(0)).audioDurationMs <= 0L && videoDurationMs > 0L) {
                outputDurationUs = sharedDurationUs + 100000;
            } else {
                // A positive caller-supplied videoDurationMs overrides the duration read from the
                // track, so 8000 ms becomes 8,000,000 µs.
                long baseDurationUs = videoDurationMs > 0L ? 1000 * videoDurationMs : videoDurationUs;
                long timelineDurationUs = 1000 * timelineEndMs;
                long sharedPaddedUs = sharedPcm != null ? sharedDurationUs + 100000 : 0L;
                outputDurationUs = Math.max(baseDurationUs, Math.max(timelineDurationUs, sharedPaddedUs));
            }
            // Example: a 12 s output gives 12,000,000 × 32,000 / 1,000,000 = 384,000 samples, so
            // the PCM file is sized to 768,000 bytes.
            long totalSamples = outputDurationUs * 32000 / 1000000;
            try (RandomAccessFile pcm = new RandomAccessFile(pcmFile, "rw")) {
                // The file is sized for the whole timeline up front so that each clip can be
                // written at its own absolute offset with seek.
                pcm.setLength(totalSamples * 2);
                for (Object item : clips) {
                    Clip clip = (Clip) item;
                    checkCancelled();
                    byte[] clipPcm;
                    if (sharedPcm == null) {
                        clipPcm = decodeAudioToPcm(resolveAppFile(clip.path));
                    } else {
                        clipPcm = sharedPcm;
                    }
                    int clipSamples = clipPcm.length / 2;
                    long targetSamples;
                    if (sharedPcm != null) {
                        targetSamples = totalSamples;
                    } else {
                        // Each clip's slot is its own durationMs, e.g. 2000 ms → 64,000 samples; a
                        // shared clip may instead fill the entire output.
                        targetSamples = clip.slotMs * 32000 / 1000;
                    }
                    if (clipSamples <= 0) {
                        throw new IllegalArgumentException("配音未包含可播放内容");
                    }
                    long writeSamples = Math.min(clipSamples, targetSamples);
                    // Byte offset of the clip start: startMs 1500 → 48,000 samples → 96,000 bytes.
                    // Integer division drops any fraction of a sample.
                    pcm.seek(clip.startMs * 32000 / 1000 * 2);
                    // writeSamples never exceeds clipSamples, so a clip no longer than its slot
                    // gives a ratio of 1 and is copied byte for byte. Only clips longer than their
                    // slot fall through to the resampling below.
                    if (Math.abs((double) clipSamples / writeSamples - 1.0) < 1e-06) {
                        pcm.write(clipPcm);
                        continue;
                    }
                    // Linearly resample the clip so it fits into its time slot.
                    ShortBuffer source = ByteBuffer.wrap(clipPcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    ByteBuffer chunk = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);
                    int count = (int) writeSamples;
                    for (int sampleIndex = 0; sampleIndex < count; sampleIndex++) {
                        // Cancellation is checked every 4096 output samples, so even a long clip
                        // can be interrupted.
                        if (sampleIndex % 4096 == 0) {
                            checkCancelled();
                        }
                        int lastIndex = clipSamples - 1;
                        long span = writeSamples - 1L;
                        // Resampling only compresses. A 3 s clip (96,000 samples) in a 2000 ms
                        // slot gives writeSamples 64,000, and output sample i reads source
                        // position 95,999 × i / 63,999, so it plays about 1.5× faster. The span
                        // guard avoids dividing by zero when only one sample is written.
                        double position = (double) lastIndex * sampleIndex / (span < 1L ? 1L : span);
                        int lower = (int) position;
                        // Each output sample blends its two neighbouring source samples: position
                        // 1.5 takes half of sample 1 and half of sample 2. At the end the last
                        // index is reused, so lower + 1 never leaves the buffer. The blend is
                        // rounded and then clamped to the 16-bit bounds.
                        double fraction = position - lower;
                        short lowerValue = source.get(lower);
                        chunk.putShort((short) RangesKt.coerceIn(MathKt.roundToInt(source.get(Math.min(lower + 1, lastIndex)) * fraction
                                + (1 - fraction) * lowerValue), -32768, 32767));
                        // The 8192-byte chunk holds 4096 samples and is written each time it
                        // fills; the partial remainder is written after the loop.
                        if (!chunk.hasRemaining()) {
                            pcm.write(chunk.array());
                            ((Buffer) chunk).clear();
                        }
                    }
                    if (chunk.position() > 0) {
                        pcm.write(chunk.array(), 0, chunk.position());
                    }
                }
                if (bgmFile != null) {
                    checkCancelled();
                    byte[] bgmPcm = decodeAudioToPcm(bgmFile);
                    int bgmSamples = bgmPcm.length / 2;
                    if (bgmSamples <= 0) {
                        throw new IllegalArgumentException("背景音乐未包含可播放内容");
                    }
                    ShortBuffer bgm = ByteBuffer.wrap(bgmPcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    // bgmVolume is clamped to the bounds 0.01 and 1.0 before it
                    // scales the music.
                    double volume = RangesKt.coerceIn(bgmVolume, 0.01, 1.0);
                    long fifth = totalSamples / 5;
                    // The fade covers a fifth of the output, capped at 48,000 samples (1.5 s) and
                    // at least one sample. A 5 s output (160,000 samples) fades over its last
                    // 32,000 samples; a 60 s output fades over its last 48,000.
                    long fadeSamples = Math.min(48000L, fifth < 1L ? 1L : fifth);
                    long fadeStart = totalSamples - fadeSamples;
                    if (fadeStart < 0L) {
                        fadeStart = 0L;
                    }
                    byte[] block = new byte[8192];
                    long offset = 0L;
                    // Loop the background music under the narration and fade it out at the end.
                    while (offset < totalSamples) {
                        checkCancelled();
                        long remaining = totalSamples - offset;
                        int count = (int) Math.min(4096L, remaining);
                        int byteCount = count * 2;
                        long bytePosition = offset * 2;
                        pcm.seek(bytePosition);
                        // The block is 8192 bytes, exactly the 4096 samples one pass can read.
                        pcm.readFully(block, 0, byteCount);
                        ByteBuffer mix = ByteBuffer.wrap(block, 0, byteCount).order(ByteOrder.LITTLE_ENDIAN);
                        for (int sampleIndex = 0; sampleIndex < count; sampleIndex++) {
                            long sample = offset + sampleIndex;
                            double gain;
                            if (sample >= fadeStart && fadeSamples > 0L) {
                                // Gain falls linearly from 1 at fadeStart to 1 / fadeSamples at
                                // the last sample. In the 5 s example, sample 144,000 gets
                                // (160,000 − 144,000) / 32,000 = 0.5.
                                gain = (double) (totalSamples - sample) / fadeSamples;
                            } else {
                                gain = 1.0;
                            }
                            int bytePos = sampleIndex * 2;
                            // The music index wraps with the modulo, so shorter music loops from
                            // its start. The music sample, scaled by volume and gain, is added to
                            // the narration already in the block, and the sum goes through
                            // is clamped to the 16-bit bounds before the short cast.
                            mix.putShort(bytePos, (short) RangesKt.coerceIn(mix.getShort(bytePos)
                                    + MathKt.roundToInt(bgm.get((int) (sample % bgmSamples)) * volume * gain), -32768, 32767));
                        }
                        // readFully moved the file pointer past the block, so seeking back is what
                        // lets the mixed samples overwrite the same bytes in place.
                        pcm.seek(bytePosition);
                        pcm.write(block, 0, byteCount);
                        offset += (long) count;
                    }
                }
            }
            extractor.selectTrack(videoTrack);
            // The extractor still has the video track selected at its first sample.
            // encodeAudioTrack writes outputFile, and the alignment step then reads the PCM file a
            // second time.
            encodeAudioTrack(extractor, videoFormat, videoFile, pcmFile, outputFile, outputDurationUs, videoDurationUs,
                    videoStartUs);
            // A failed alignment keeps the complete but unaligned output, unless the run was
            // cancelled; in that case checkCancelled throws its own exception in place of the
            // alignment error.
            try {
                alignAudioToVideo(outputFile, pcmFile, outputDurationUs);
            } catch (Exception alignError) {
                checkCancelled();
                Log.w("NarrationMerger", "Using voiced output without fine delay correction", alignError);
            }
            checkCancelled();
            // The finished file is reopened to confirm that it is non-empty and has both a video
            // and an audio track before it is returned.
            MediaExtractor verifier = new MediaExtractor();
            try {
                verifier.setDataSource(outputFile.getAbsolutePath());
                int verifiedVideoTrack = findTrackByMime(verifier, "video/");
                int verifiedAudioTrack = findTrackByMime(verifier, "audio/");
                if (outputFile.length() <= 0L || verifiedVideoTrack < 0 || verifiedAudioTrack < 0) {
                    throw new IllegalArgumentException("配音合并结果缺少音视频轨道");
                }
            } finally {
                verifier.release();
            }
        } catch (Throwable error) {
            extractor.release();
            pcmFile.delete();
            outputFile.delete();
            throw error;
        }
        // On success only the PCM file is removed; the caller takes over the returned output file
        // in the cache directory.
        extractor.release();
        pcmFile.delete();
        return outputFile;
    }

    /**
     * Encodes the timeline PCM file to AAC and writes it, together with a copy of the source video
     * samples, into outputFile through one MediaMuxer. The extractor must already have the video
     * track selected at its first sample, whose time is videoStartUs, and durationUs is the target
     * output length. All audio is encoded before any video sample is written. On failure the muxer
     * and encoder are torn down and the error rethrown; deleting outputFile is left to the caller.
     */
    public void encodeAudioTrack(MediaExtractor extractor, MediaFormat videoFormat, File sourceVideo, File pcmFile,
                                 File outputFile, long durationUs, long videoDurationUs, long videoStartUs)
            throws IOException {
        MediaCodec encoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
        MediaMuxer muxer = null;
        boolean muxerStarted = false;
        try {
            MediaFormat audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 32000, 1);
            // aac-profile 2 is AAC-LC. The 32 kHz mono format must match the PCM file exactly,
            // because raw bytes are fed to the encoder without conversion.
            audioFormat.setInteger("aac-profile", 2);
            audioFormat.setInteger("bitrate", 128000);
            // Flag 1 (CONFIGURE_FLAG_ENCODE) sets the codec up as an encoder.
            encoder.configure(audioFormat, null, null, 1);
            encoder.start();
            // Output format 0 is MPEG-4.
            muxer = new MediaMuxer(outputFile.getAbsolutePath(), 0);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(sourceVideo.getAbsolutePath());
                // A missing rotation value, or one that is no int,
                // becomes 0, and only 0, 90, 180 and 270 are applied as the orientation
                // hint.
                String rotationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                Integer parsedRotation;
                int rotation;
                if (rotationText != null && (parsedRotation = StringsKt.toIntOrNull(rotationText)) != null) {
                    rotation = parsedRotation;
                } else {
                    rotation = 0;
                }
                if (CollectionsKt.listOf(new Integer[]{0, 90, 180, 270}).contains(rotation)) {
                    muxer.setOrientationHint(rotation);
                }
            } finally {
                retriever.release();
            }
            // The video track is added first. The audio track can only be added once the encoder
            // reports its output format, and the muxer is started right after, because MediaMuxer
            // accepts no new tracks once started.
            int videoTrack = muxer.addTrack(videoFormat);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long lastProgress = SystemClock.elapsedRealtime();
            try (RandomAccessFile pcm = new RandomAccessFile(pcmFile, "r")) {
                byte[] block = new byte[4096];
                boolean inputDone = false;
                int audioTrack = -1;
                long samplesQueued = 0L;
                boolean outputDone = false;
                while (!outputDone) {
                    checkCancelled();
                    // Fails when no buffer has been queued or drained for 30 s; every step that
                    // moves data resets lastProgress.
                    if (SystemClock.elapsedRealtime() - lastProgress >= 30000L) {
                        throw new IllegalArgumentException("本地音频编码超时");
                    }
                    if (!inputDone) {
                        int inputIndex = encoder.dequeueInputBuffer(10000L);
                        if (inputIndex >= 0) {
                            ByteBuffer inputBuffer = encoder.getInputBuffer(inputIndex);
                            ((Buffer) inputBuffer).clear();
                            // The read size is capped at 4096 bytes or the room left in the
                            // buffer, then rounded down to whole 2-byte samples.
                            int read = pcm.read(block, 0, Math.min(4096, inputBuffer.remaining()) / 2 * 2);
                            // Timestamps come from the number of samples already queued, not from
                            // the clock: after 16,000 samples the next buffer is stamped 1,000,000
                            // × 16,000 / 32,000 = 500,000 µs.
                            long presentationTimeUs = 1000000 * samplesQueued / 32000;
                            if (read < 0) {
                                // At end of file one empty buffer with flag 4 (end of stream) is
                                // queued, and inputDone stops any further reads.
                                encoder.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs, 4);
                                inputDone = true;
                            } else {
                                inputBuffer.put(block, 0, read);
                                encoder.queueInputBuffer(inputIndex, 0, read, presentationTimeUs, 0);
                                samplesQueued += (long) (read / 2);
                            }
                            lastProgress = SystemClock.elapsedRealtime();
                        }
                    }
                    int outputIndex = encoder.dequeueOutputBuffer(info, 10000L);
                    // -2 is INFO_OUTPUT_FORMAT_CHANGED. A second change would mean adding a track
                    // to a muxer that has already started, so it is rejected.
                    if (outputIndex == -2) {
                        if (muxerStarted) {
                            throw new IllegalArgumentException("编码器重复变更格式");
                        }
                        audioTrack = muxer.addTrack(encoder.getOutputFormat());
                        muxer.start();
                        muxerStarted = true;
                        lastProgress = SystemClock.elapsedRealtime();
                        continue;
                    }
                    // Other negative results, such as the try-again value, simply loop back.
                    if (outputIndex < 0) {
                        continue;
                    }
                    try {
                        // Codec-config buffers (flag 2) and empty buffers are not written, and
                        // neither are frames stamped at or past durationUs + 256 ms, so the audio
                        // never runs far beyond the intended length.
                        if (info.size > 0 && (info.flags & 2) == 0 && info.presentationTimeUs < durationUs + 256000) {
                            if (!muxerStarted) {
                                throw new IllegalArgumentException("音频编码器未就绪");
                            }
                            ByteBuffer outputBuffer = encoder.getOutputBuffer(outputIndex);
                            ((Buffer) outputBuffer).position(info.offset);
                            ((Buffer) outputBuffer).limit(info.offset + info.size);
                            // Frames with a negative timestamp are dropped rather than written.
                            if (info.presentationTimeUs >= 0L) {
                                muxer.writeSampleData(audioTrack, outputBuffer, info);
                            }
                        }
                        // The loop ends when a buffer carries the end-of-stream flag 4. The
                        // finally returns every dequeued buffer to the encoder, even when writing
                        // fails.
                        outputDone = (info.flags & 4) != 0;
                        lastProgress = SystemClock.elapsedRealtime();
                    } finally {
                        encoder.releaseOutputBuffer(outputIndex, false);
                    }
                }
            }
            // If the loop finished without any format change, nothing was muxed and the result is
            // unusable.
            if (!muxerStarted) {
                throw new IllegalArgumentException("设备无法编码配音");
            }
            int defaultInputSize = 2097152;
            int maxInputSize;
            // max-input-size of the video format sizes the sample buffer: when absent it is 2 MiB,
            // above 32 MiB it is rejected, and below 2 MiB it is raised to 2 MiB.
            if (videoFormat.containsKey("max-input-size")) {
                maxInputSize = videoFormat.getInteger("max-input-size");
            } else {
                maxInputSize = 2097152;
            }
            if (maxInputSize > 33554432) {
                throw new IllegalArgumentException("视频帧过大");
            }
            ByteBuffer sampleBuffer = ByteBuffer.allocateDirect(maxInputSize >= 2097152 ? maxInputSize
                    : defaultInputSize);
            // Copy the video samples, stretching their timestamps to the narrated duration.
            while (extractor.getSampleTime() >= 0L) {
                checkCancelled();
                ((Buffer) sampleBuffer).clear();
                int sampleSize = extractor.readSampleData(sampleBuffer, 0);
                if (sampleSize < 0) {
                    break;
                }
                if (sampleSize > sampleBuffer.capacity()) {
                    throw new IllegalArgumentException("视频帧超过设备缓存");
                }
                // Video times are measured from the first sample and clamped at 0.
                long relativeUs = extractor.getSampleTime() - videoStartUs;
                if (relativeUs < 0L) {
                    relativeUs = 0L;
                }
                // Video timestamps are stretched by durationUs / videoDurationUs to match the
                // audio, so a 10 s video under 12 s of narration has its 5 s sample written at 6
                // s. Flag 1 (key frame) is carried over.
                info.set(0, sampleSize, (long) ((double) relativeUs * durationUs / videoDurationUs),
                        (extractor.getSampleFlags() & 1) != 0 ? 1 : 0);
                muxer.writeSampleData(videoTrack, sampleBuffer, info);
                if (!extractor.advance()) {
                    break;
                }
            }
            // stop finalizes the file. Release happens after the try, so a failing stop still goes
            // through the cleanup in the catch.
            muxer.stop();
        } catch (Throwable error) {
            // The muxer is stopped only if it was started, since stopping an unstarted MediaMuxer
            // throws. Every stop error is swallowed so that the original error is the one
            // rethrown.
            if (muxerStarted && muxer != null) {
                try {
                    muxer.stop();
                } catch (Exception ignored) {
                }
            }
            if (muxer != null) {
                muxer.release();
            }
            try {
                encoder.stop();
            } catch (Exception ignored) {
            }
            encoder.release();
            throw error;
        }
        muxer.release();
        try {
            encoder.stop();
        } catch (Exception ignored) {
        }
        encoder.release();
    }

    /**
     * Returns the line that hasNextLine buffered in extra and clears it, so the next call reads a
     * fresh line. Throws NoSuchElementException once input is exhausted.
     */
    public String nextLine() throws IOException {
        if (!hasNextLine()) {
            throw new NoSuchElementException();
        }
        String line = (String) this.extra;
        this.extra = null;
        return line;
    }

    /**
     * Converts interleaved little-endian PCM at any rate and channel count into 32 kHz mono
     * 16-bit: channels are averaged per frame and neighbouring frames are interpolated linearly.
     * encoding must be 2 (16-bit integer) or 4 (float), and any other value throws. Cancellation
     * is checked every 4096 output frames.
     */
    public byte[] resamplePcm(int sourceRate, int channelCount, int encoding, byte[] sourcePcm) {
        if (sourceRate <= 0 || channelCount <= 0) {
            throw new IllegalArgumentException("配音解码格式无效");
        }
        // Input that is already 32 kHz mono 16-bit is returned as the same array, without a copy.
        if (sourceRate == 32000 && channelCount == 1 && encoding == 2) {
            return sourcePcm;
        }
        int bytesPerSample = 2;
        if (encoding != 2) {
            bytesPerSample = 4;
            if (encoding != 4) {
                throw new IllegalStateException("设备未提供可转换的 PCM 音频");
            }
        }
        // Trailing bytes that do not form a whole frame are ignored: 176,401 bytes of 16-bit
        // stereo give 44,100 frames.
        int sourceFrames = sourcePcm.length / bytesPerSample / channelCount;
        if (sourceFrames == 0) {
            return new byte[0];
        }
        ByteBuffer source = ByteBuffer.wrap(sourcePcm).order(ByteOrder.LITTLE_ENDIAN);
        // Computed in long because frames × 32,000 overflows int beyond about 67,000 frames.
        // Example: 44,100 frames at 44.1 kHz give 32,000 output frames, and at least one frame is
        // produced even when the quotient truncates to zero.
        long targetLong = (long) sourceFrames * 32000 / sourceRate;
        int targetFrames = (int) (targetLong < 1L ? 1L : targetLong);
        ByteBuffer target = ByteBuffer.allocate(targetFrames * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int index = 0; index < targetFrames; index++) {
            if (index % 4096 == 0) {
                checkCancelled();
            }
            // Output frame index maps back to source position index × sourceRate / 32,000. At 44.1
            // kHz frame 1 maps to 1.378, so it takes 62.2 % of frame 1 and 37.8 % of frame 2.
            double sourceIndex = (double) index * sourceRate / 32000;
            int sourceOffset = (int) sourceIndex;
            int lastFrame = sourceFrames - 1;
            if (sourceOffset > lastFrame) {
                sourceOffset = lastFrame;
            }
            double fraction = sourceIndex - sourceOffset;
            double current = averageChannels(channelCount, bytesPerSample, source, sourceOffset);
            double next = averageChannels(channelCount, bytesPerSample, source, Math.min(sourceOffset + 1, lastFrame));
            target.putShort((short) RangesKt.coerceIn(MathKt.roundToInt(next * fraction + (1 - fraction) * current), -32768, 32767));
        }
        return target.array();
    }

    /**
     * Handles a key event that no responder consumed. If the view's text input is accepting text,
     * the event is applied to its input connection; if that is not possible or does nothing, the
     * event is sent again through the root view. Needs the view-built kind-24 instance.
     */
    public void dispatchUnhandledKeyEvent(KeyEvent event) {
        HashSet redispatchedEvents = (HashSet) this.state;
        e2.x_2 view = (e2.x_2) this.extra;
        if (view != null) {
            io.flutter.plugin.editing.k_2 textInputPlugin = ((e2.p_2) view).m;
            boolean acceptingText = textInputPlugin.b.isAcceptingText();
            boolean handled = false;
            if (acceptingText) {
                InputConnection connection = textInputPlugin.j;
                if (connection != null) {
                    // For the engine's own input connection the key is interpreted here; any other
                    // connection receives the raw event through sendKeyEvent.
                    if (connection instanceof io.flutter.plugin.editing.d_2) {
                        io.flutter.plugin.editing.d_2 inputConnection = (io.flutter.plugin.editing.d_2) connection;
                        SpannableStringBuilder editable = inputConnection.d;
                        // Action 0 is ACTION_DOWN, so key-up events are never handled here and
                        // fall through to the redispatch.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Key codes 21 and 22 are left and right, 19 and 20 are up and down.
                            // The first argument of d and e is true for left and up; the second
                            // says whether Shift is held.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                                handled = inputConnection.d(true, event.isShiftPressed());
                            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                handled = inputConnection.d(false, event.isShiftPressed());
                            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                                handled = inputConnection.e(true, event.isShiftPressed());
                            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                                handled = inputConnection.e(false, event.isShiftPressed());
                            } else {
                                EditorInfo editorInfo;
                                // Enter (66) or numpad Enter (160) in a field without the
                                // multi-line flag 0x20000 performs the editor action in the low
                                // byte of imeOptions, instead of inserting a newline.
                                if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)
                                        && ((editorInfo = inputConnection.e).inputType & 0x20000) == 0) {
                                    inputConnection.performEditorAction(editorInfo.imeOptions & 0xff);
                                    handled = true;
                                } else {
                                    int selectionStart = Selection.getSelectionStart(editable);
                                    int selectionEnd = Selection.getSelectionEnd(editable);
                                    int unicodeChar = event.getUnicodeChar();
                                    // A printable key replaces the selection with its character,
                                    // whichever end comes first: with selection 5..2, typing "x"
                                    // deletes three characters, inserts at 2 and places the cursor
                                    // at 3. Keys without a Unicode character, or a missing
                                    // selection, stay unhandled.
                                    if (selectionStart >= 0 && selectionEnd >= 0 && unicodeChar != 0) {
                                        int min = Math.min(selectionStart, selectionEnd);
                                        int max = Math.max(selectionStart, selectionEnd);
                                        // The batch edit groups the delete, insert and selection
                                        // change into one update.
                                        inputConnection.beginBatchEdit();
                                        if (min != max) {
                                            editable.delete(min, max);
                                        }
                                        editable.insert(min, String.valueOf((char) unicodeChar));
                                        int cursor = min + 1;
                                        inputConnection.setSelection(cursor, cursor);
                                        inputConnection.endBatchEdit();
                                        handled = true;
                                    }
                                }
                            }
                        }
                    } else {
                        handled = connection.sendKeyEvent(event);
                    }
                }
            }
            // The event is recorded before redispatch. handleKeyEvent removes it and declines it
            // when it comes back, so the framework handles it normally. If it is still in the set
            // afterwards, something consumed it before that point, and this is logged.
            if (!handled) {
                redispatchedEvents.add(event);
                ((e2.p_2) view).getRootView().dispatchKeyEvent(event);
                if (redispatchedEvents.remove(event)) {
                    Log.w("KeyboardManager", "A redispatched key event was consumed before reaching KeyboardManager");
                }
            }
        }
    }

    /**
     * Records the latest layout info per activity and notifies that activity's listeners only when
     * the info changed. Needs the kind-20 instance.
     */
    public void updateLayoutInfo(Activity activity, Y0.l_2 layoutInfo) {
        WeakHashMap lastInfo = (WeakHashMap) this.extra;
        ReentrantLock lock = (ReentrantLock) this.state;
        lock.lock();
        try {
            // The lock guards the WeakHashMap, whose weak keys let entries for activities no
            // longer referenced disappear. An equal repeat returns early with no callbacks.
            if (layoutInfo.equals((Y0.l_2) lastInfo.get(activity))) {
                return;
            }
            lastInfo.put(activity, layoutInfo);
        } finally {
            lock.unlock();
        }
        // Listeners are called after the lock is released, and the copy-on-write list lets
        // listeners be added or removed during this loop. Each matching listener's c is set to the
        // new info before its b receives it.
        for (b1.l_2 listener : (CopyOnWriteArrayList<b1.l_2>) ((b1.m_2) ((A1.b_2) this.owner).g).b) {
            if (!listener.a.equals(activity)) {
                continue;
            }
            listener.c = layoutInfo;
            listener.b.accept(layoutInfo);
        }
    }

    /**
     * Removes the entry registered for key and decrements the d counter kept for that entry in the
     * registry's p map.
     */
    public void releaseReference(Y.a_2 key) {
        F.n entry = (F.n) ((HashMap) this.owner).remove(key);
        // getClass() on the removed value throws NullPointerException when key was never
        // registered, before any counter changes.
        entry.getClass();
        g_2 counter = (g_2) ((h_2) this.extra).p.get(entry);
        if (counter != null) {
            // The counter is decremented under its own monitor; an entry with no counter is only
            // removed.
            synchronized (counter) {
                counter.d--;
            }
        }
    }

    @Override
    public String I() {
        // Returns the string held in state, e.g. the assets path of kind 26 or the name of kind
        // 16.
        return (String) this.state;
    }

    /**
     * Stops tracking codec. The loudness controller is told only when the codec was actually
     * tracked and a controller exists.
     */
    public void removeCodec(MediaCodec codec) {
        if (((HashSet) this.owner).remove(codec)) {
            LoudnessCodecController controller = (LoudnessCodecController) this.extra;
            if (controller != null) {
                controller.removeMediaCodec(codec);
            }
        }
    }

    /**
     * Copies file into an album folder under the public Pictures or Movies directory and has the
     * media scanner index it. result is handed to MediaScanCallback along with the target file
     * rather than answered here. Used below API 29.
     */
    public void saveToLegacyGallery(File file, boolean isImage, ExportCallback result) throws IOException {
        File albumRoot = Environment.getExternalStoragePublicDirectory(isImage
                ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES);
        File albumDirectory = new File(albumRoot, "示例相册");
        // An existing folder is reused; failing to create one throws, which handleSaveRequest
        // reports as save_failed.
        if (!albumDirectory.exists() && !albumDirectory.mkdirs()) {
            throw new IllegalStateException("无法创建相册目录");
        }
        String name = file.getName();
        String targetName = isImage ? createImageFileName(name) : createVideoFileName(name);
        File targetFile = new File(albumDirectory, targetName);
        try (FileInputStream input = new FileInputStream(file)) {
            try (FileOutputStream output = new FileOutputStream(targetFile)) {
                ByteStreamsKt.copyTo(input, output, 8192);
            }
        }
        // Images are typed image/png when FilesKt.getExtension(file) equals "png" ignoring case, and
        // image/jpeg otherwise; videos are always video/mp4.
        String mimeType = isImage
                ? (FilesKt.getExtension(file).equalsIgnoreCase("png") ? "image/png" : "image/jpeg")
                : "video/mp4";
        // owner must be an Activity. Scanning runs asynchronously and reports to the callback when
        // done.
        MediaScannerConnection.scanFile((Activity) this.owner, new String[]{targetFile.getAbsolutePath()},
                new String[]{mimeType}, new MediaScanCallback(this, result, targetFile));
    }

    /**
     * Entry point for saving. It validates arguments, asks for storage permission where needed,
     * then delegates to handleSaveRequest. owner is the Activity; state and extra hold the pending
     * request while a permission prompt is open.
     */
    public void saveMedia(Map arguments, ExportCallback result) {
        Activity activity = (Activity) this.owner;
        if (arguments == null) {
            result.error("invalid_args", "保存到系统相册参数无效", null);
            return;
        }
        // Only one permission request may be pending at a time; another save while extra holds a
        // result is rejected with save_busy.
        if ((ExportCallback) this.extra != null) {
            result.error("save_busy", "请等待相册权限处理完成", null);
            return;
        }
        // Up to API 28, writing to public storage needs WRITE_EXTERNAL_STORAGE, and 0 is
        // PERMISSION_GRANTED. Without it, the arguments and result are parked in state and extra
        // and the permission is requested with code 24061.
        if (Build.VERSION.SDK_INT <= 28
                && activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            this.state = arguments;
            this.extra = result;
            activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 24061);
            return;
        }
        handleSaveRequest(arguments, result);
    }

    /**
     * Inserts a MediaStore row under Pictures or Movies in the 示例相册 folder, streams the file into
     * it, and answers result with a map holding the row's uri. Used from API 29.
     */
    public void saveViaMediaStore(File file, boolean isImage, ExportCallback result) throws IOException {
        ContentResolver resolver = ((Activity) this.owner).getContentResolver();
        ContentValues values = new ContentValues();
        String name = file.getName();
        values.put("_display_name", isImage ? createImageFileName(name) : createVideoFileName(name));
        values.put("mime_type",
                isImage ? (FilesKt.getExtension(file).equalsIgnoreCase("png") ? "image/png" : "image/jpeg") : "video/mp4");
        values.put("relative_path",
                (isImage ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES) + "/示例相册");
        // is_pending 1 keeps the row hidden from other apps until the copy finishes and the flag
        // is reset to 0.
        values.put("is_pending", Integer.valueOf(1));
        Uri uri = resolver.insert(isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new IllegalStateException("系统相册未返回保存位置");
        }
        OutputStream output;
        try {
            output = resolver.openOutputStream(uri);
            if (output == null) {
                throw new IllegalStateException("无法写入系统相册");
            }
        } catch (Throwable error) {
            // If no stream can be opened, the inserted row is deleted so that no empty entry
            // remains.
            resolver.delete(uri, null, null);
            throw error;
        }
        try {
            try (OutputStream target = output; FileInputStream input = new FileInputStream(file)) {
                ByteStreamsKt.copyTo(input, target, 8192);
            }
            // values is reused holding only is_pending, so the update clears the flag without
            // touching the other columns.
            values.clear();
            values.put("is_pending", Integer.valueOf(0));
            resolver.update(uri, values, null, null);
            String uriText = uri.toString();
            result.success(MapsKt.mapOf(new Pair("uri", uriText)));
        } catch (Throwable error) {
            // Any failure while copying or publishing deletes the row before rethrowing.
            resolver.delete(uri, null, null);
            throw error;
        }
    }

    /**
     * Checks the path and file, then picks the storage API by SDK level. Every exception from
     * saving becomes a save_failed error carrying its message, so nothing propagates to the
     * caller.
     */
    public void handleSaveRequest(Map arguments, ExportCallback result) {
        // Anything not equal to Boolean.TRUE for the "_image" value is treated as
        // a video.
        boolean isImage = Intrinsics.areEqual(arguments.get("_image"), Boolean.TRUE);
        Object pathValue = arguments.get("path");
        String filePath = pathValue instanceof String ? (String) pathValue : null;
        // A null or non-String path, or a blank one, is rejected with invalid_path;
        // the message names image or video.
        if (filePath == null || StringsKt.isBlank(filePath)) {
            result.error("invalid_path", isImage ? "图片文件路径为空" : "视频文件路径为空", null);
            return;
        }
        File sourceFile = new File(filePath);
        // A missing or zero-length file is rejected before any storage call is made.
        if (!sourceFile.exists() || sourceFile.length() <= 0L) {
            result.error("file_missing", isImage ? "图片文件不存在或为空" : "视频文件不存在或为空", null);
            return;
        }
        try {
            // API 29 and up go through MediaStore, which needs no storage permission; older levels
            // write the file directly.
            if (Build.VERSION.SDK_INT >= 29) {
                saveViaMediaStore(sourceFile, isImage, result);
                return;
            }
            saveToLegacyGallery(sourceFile, isImage, result);
        } catch (Throwable error) {
            result.error("save_failed", "保存到系统相册失败：" + error.getMessage(), null);
        }
    }

    /**
     * Wraps event into a transport event for the backend in owner, with default priority and the
     * encoding in state. It then hands the event to the scheduler's executor together with a new
     * k1.o_2 callback and returns without waiting. Needs the kind-29 instance.
     */
    public void sendEvent(h1.a_2 event) {
        k1.o_2 callback = new k1.o_2(0);
        k1.p_2 transport = (k1.p_2) this.extra;
        k1.i_2 transportContext = (k1.i_2) this.owner;
        h1.b_2 encoding = (h1.b_2) this.state;
        p1.b_2 scheduler = transport.c;
        // k1.i_2.a() returns a builder instance of this class; setBackendName and build check its
        // fields.
        MediaTools contextBuilder = k1.i_2.a();
        contextBuilder.setBackendName(transportContext.a);
        contextBuilder.extra = h1.c_2.DEFAULT;
        contextBuilder.state = transportContext.b;
        k1.i_2 eventContext = contextBuilder.build();
        F.f_2 eventBuilder = new F.f_2();
        eventBuilder.f = new HashMap<>();
        eventBuilder.d = transport.a.e();
        eventBuilder.e = transport.b.e();
        eventBuilder.a_4 = "PLAY_BILLING_LIBRARY";
        eventBuilder.c = new k1.l_2(encoding, event.a.a());
        eventBuilder.b = null;
        k1.h_2 transportEvent = eventBuilder.c();
        p1.a_2 defaultScheduler = (p1.a_2) scheduler;
        defaultScheduler.b.execute(new B2.a0_2(defaultScheduler, eventContext, callback, transportEvent));
    }

    /**
     * Replaces the loudness controller with one for sessionId and registers every tracked codec
     * with it. Needs the kind-10 instance.
     */
    public void setAudioSessionId(int sessionId) {
        LoudnessCodecController current = (LoudnessCodecController) this.extra;
        if (current != null) {
            current.close();
            // The old controller is closed and extra cleared before the new one is created, so a
            // failure during creation leaves no closed controller in place.
            this.extra = null;
        }
        LoudnessCodecController controller = N.a_2.b(sessionId, new N.j_2(this));
        this.extra = controller;
        Iterator iterator = ((HashSet) this.owner).iterator();
        while (iterator.hasNext()) {
            // Codecs the new controller refuses are dropped from the tracked set, so a later
            // removeCodec ignores them.
            if (!controller.addMediaCodec((MediaCodec) iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * Builder setter: a null name is rejected here rather than at build time.
     */
    public void setBackendName(String backendName) {
        if (backendName == null) {
            throw new NullPointerException("Null backendName");
        }
        this.owner = backendName;
    }

    /**
     * Returns the index that A.Q_2.b yields for timeUs in the sorted event times in extra, or -1
     * when that index is past the last time.
     */
    @Override
    public int a(long timeUs) {
        long[] sortedTimes = (long[]) this.extra;
        int index = A.Q_2.b(sortedTimes, timeUs, false);
        if (index < sortedTimes.length) {
            return index;
        }
        return -1;
    }

    /**
     * Prepares a single-track reader. It stores the timestamp adjuster, takes one track output of
     * type 5 from output under the generated id, and declares the format held in owner on it. Must
     * run before c.
     */
    @Override
    public void b(A.N_2 timestampAdjuster, c0.q_2 output, J0.H_2 idGenerator) {
        this.state = timestampAdjuster;
        idGenerator.a();
        idGenerator.b();
        c0.I_2 trackOutput = output.A(idGenerator.d, 5);
        this.extra = trackOutput;
        trackOutput.g((x.o_2) this.owner);
    }

    /**
     * Writes all of data as one sample stamped from the adjuster; nothing is written while the
     * adjuster lacks either a time or an offset.
     */
    @Override
    public void c(A.A_2 data) {
        String unusedTag = A.Q_2.a_4;
        A.N_2 adjuster = (A.N_2) this.state;
        long sampleTimeUs;
        synchronized (adjuster) {
            long lastAdjusted = adjuster.c;
            // Both adjuster values are compared against the sentinel -9223372036854775807L. When c
            // is set, the time is c plus the offset b; otherwise d() supplies it.
            sampleTimeUs = lastAdjusted != -9223372036854775807L ? lastAdjusted + adjuster.b : adjuster.d();
        }
        A.N_2 offsetAdjuster = (A.N_2) this.state;
        long offsetUs;
        synchronized (offsetAdjuster) {
            offsetUs = offsetAdjuster.b;
        }
        if (sampleTimeUs != -9223372036854775807L && offsetUs != -9223372036854775807L) {
            x.o_2 format = (x.o_2) this.owner;
            // When the offset no longer matches the format's s, a new format with r set to the
            // offset replaces owner and is declared again before the sample is written.
            if (offsetUs != format.s) {
                x.n formatBuilder = format.a();
                formatBuilder.r = offsetUs;
                x.o_2 updatedFormat = new x.o_2(formatBuilder);
                this.owner = updatedFormat;
                ((c0.I_2) this.extra).g(updatedFormat);
            }
            // The whole payload goes out as one sample with flag value 1 and no encryption data.
            int size = data.a();
            ((c0.I_2) this.extra).c(size, data);
            ((c0.I_2) this.extra).e(sampleTimeUs, 1, size, 0, null);
        }
    }

    /**
     * Returns the sorted event time at index; y.f_2.f checks that the index lies between 0 and the
     * count.
     */
    @Override
    public long d(int index) {
        long[] sortedTimes = (long[]) this.extra;
        y.f_2.f(index >= 0);
        y.f_2.f(index < sortedTimes.length);
        return sortedTimes[index];
    }

    /**
     * Collects the cues active at timeUs, meaning start ≤ timeUs < end, using the unsorted
     * start/end pairs in state that line up with the cue list in owner.
     */
    @Override
    public List e(long timeUs) {
        List cueInfos = (List) this.owner;
        ArrayList visibleCues = new ArrayList<>();
        ArrayList unpositionedCues = new ArrayList<>();
        for (int i = 0; i < cueInfos.size(); i++) {
            long[] times = (long[]) this.state;
            int startIndex = i * 2;
            if (times[startIndex] <= timeUs && timeUs < times[startIndex + 1]) {
                I0.d_2 cueInfo = (I0.d_2) cueInfos.get(i);
                z.b_2 cue = cueInfo.a;
                // -3.4028235E38F is -Float.MAX_VALUE. Cues whose e holds it are set aside and
                // rebuilt below; all others are returned unchanged.
                if (cue.e == -3.4028235E38F) {
                    unpositionedCues.add(cueInfo);
                } else {
                    visibleCues.add(cue);
                }
            }
        }
        // Set-aside cues are ordered by the A0.d_2(3) comparator. Each is rebuilt with -1 - i and
        // 1 as its fifth and sixth constructor values and every other value copied, so the first
        // gets -1, the second -2, and so on.
        Collections.sort(unpositionedCues, new A0.d_2(3));
        for (int i = 0; i < unpositionedCues.size(); i++) {
            z.b_2 cue = ((I0.d_2) unpositionedCues.get(i)).a;
            CharSequence text = cue.a;
            Bitmap bitmap = cue.d;
            Layout.Alignment textAlignment = cue.b;
            Layout.Alignment multiRowAlignment = cue.c;
            int lineType = cue.g;
            float position = cue.h;
            int positionAnchor = cue.i;
            int textSizeType = cue.n;
            float textSize = cue.o;
            float size = cue.j;
            float bitmapHeight = cue.k;
            boolean windowColorSet = cue.l;
            int windowColor = cue.m;
            int verticalType = cue.p;
            float shearDegrees = cue.q;
            int zIndex = cue.r;
            visibleCues.add(new z.b_2(text, textAlignment, multiRowAlignment, bitmap, -1 - i, 1, lineType, position,
                    positionAnchor, textSizeType, textSize, size, bitmapHeight, windowColorSet, windowColor,
                    verticalType, shearDegrees, zIndex));
        }
        return visibleCues;
    }

    /**
     * Number of event times: two per cue, start and end, duplicates included.
     */
    @Override
    public int f() {
        return ((long[]) this.extra).length;
    }

    /**
     * Registers handler with the dispatcher in state only the first time it is added, passing -1
     * as its priority.
     */
    public void addHandler(M0.d_2 handler) {
        if (((LinkedHashSet) this.extra).add(handler)) {
            ((M0.e_2) this.state).a(this, handler, -1);
        }
    }

    /**
     * Like addHandler, but with a priority that must be 0 or 1. Any other value throws, with a
     * message built from that value, before anything is registered.
     */
    public void addPrioritizedHandler(M0.i_2 handler, int priority) {
        if (priority != 1 && priority != 0) {
            String message = A.e_2.k(priority, "Unsupported priority value: ");
            throw new IllegalArgumentException(message.toString());
        }
        if (((LinkedHashSet) this.extra).add(handler)) {
            ((M0.e_2) this.state).a(this, handler, priority);
        }
    }

    /**
     * Runs a Y1.a_2 task bound to this instance through withContext on Dispatchers.IO and the given
     * continuation, and returns what that call returns.
     */
    @Override
    public Object i(Continuation continuation) {
        CoroutineDispatcher unusedDispatcher = Dispatchers.getDefault();
        return BuildersKt.withContext(Dispatchers.getIO(), new Y1.a_2(this, null, 0), continuation);
    }

    /**
     * Builds the transport context. The backend name in owner and the priority in extra are
     * required, while the extras in state may be null. All missing names are reported together,
     * e.g. "Missing required properties: backendName priority".
     */
    public k1.i_2 build() {
        String missing = "";
        if ((String) this.owner == null) {
            missing = " backendName";
        }
        if ((h1.c_2) this.extra == null) {
            missing = missing.concat(" priority");
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        return new k1.i_2((String) this.owner, (byte[]) this.state, (h1.c_2) this.extra);
    }

    /**
     * Answers the "getDeviceInfo" method call with a map of build, feature, storage, version and
     * memory details; any other method name goes to result.notImplemented(). owner must be a PackageManager,
     * state an ActivityManager and extra a ContentResolver.
     */
    @Override
    public void k(f1.l_2 call, ExportCallback result) {
        if (!((String) call.k).equals("getDeviceInfo")) {
            result.notImplemented();
            return;
        }
        HashMap deviceInfo = new HashMap<>();
        deviceInfo.put("board", Build.BOARD);
        deviceInfo.put("bootloader", Build.BOOTLOADER);
        String brand = Build.BRAND;
        deviceInfo.put("brand", brand);
        String device = Build.DEVICE;
        deviceInfo.put("device", device);
        deviceInfo.put("display", Build.DISPLAY);
        String fingerprint = Build.FINGERPRINT;
        deviceInfo.put("fingerprint", fingerprint);
        String hardware = Build.HARDWARE;
        deviceInfo.put("hardware", hardware);
        deviceInfo.put("host", Build.HOST);
        deviceInfo.put("id", Build.ID);
        String manufacturer = Build.MANUFACTURER;
        deviceInfo.put("manufacturer", manufacturer);
        String model = Build.MODEL;
        deviceInfo.put("model", model);
        String product = Build.PRODUCT;
        deviceInfo.put("product", product);
        deviceInfo.put("time", Build.TIME);
        // The user-set device name is read only from API 25 on; a missing setting becomes an empty
        // string.
        if (Build.VERSION.SDK_INT >= 25) {
            String deviceName = Settings.Global.getString((ContentResolver) this.extra, "device_name");
            deviceInfo.put("name", deviceName == null ? "" : deviceName);
        }
        String[] abis32 = Build.SUPPORTED_32_BIT_ABIS;
        deviceInfo.put("supported32BitAbis", CollectionsKt.listOf(Arrays.copyOf(abis32, abis32.length)));
        String[] abis64 = Build.SUPPORTED_64_BIT_ABIS;
        deviceInfo.put("supported64BitAbis", CollectionsKt.listOf(Arrays.copyOf(abis64, abis64.length)));
        String[] abis = Build.SUPPORTED_ABIS;
        deviceInfo.put("supportedAbis", CollectionsKt.listOf(Arrays.copyOf(abis, abis.length)));
        deviceInfo.put("tags", Build.TAGS);
        deviceInfo.put("type", Build.TYPE);
        // isPhysicalDevice is the negation of a series of a3 string checks on brand, device,
        // fingerprint, hardware, model, manufacturer and product against fixed markers such as
        // "generic", "goldfish" and "sdk". A single match marks the device as not physical.
        boolean isEmulator = (StringsKt.startsWith(brand, "generic", false) && StringsKt.startsWith(device, "generic", false))
                || StringsKt.startsWith(fingerprint, "generic", false)
                || StringsKt.startsWith(fingerprint, "unknown", false)
                || StringsKt.contains(hardware, "goldfish", false)
                || StringsKt.contains(hardware, "ranchu", false)
                || StringsKt.contains(model, "google_sdk", false)
                || StringsKt.contains(model, "Emulator", false)
                || StringsKt.contains(model, "Android SDK built for x86", false)
                || StringsKt.contains(manufacturer, "Genymotion", false)
                || StringsKt.contains(product, "sdk", false)
                || StringsKt.contains(product, "vbox86p", false)
                || StringsKt.contains(product, "emulator", false)
                || StringsKt.contains(product, "simulator", false);
        deviceInfo.put("isPhysicalDevice", !isEmulator);
        // Features without a name are skipped; the remaining names keep the order the package
        // manager returns them in.
        FeatureInfo[] systemAvailableFeatures = ((PackageManager) this.owner).getSystemAvailableFeatures();
        ArrayList namedFeatures = new ArrayList<>();
        for (FeatureInfo featureInfo : systemAvailableFeatures) {
            if (featureInfo.name != null) {
                namedFeatures.add(featureInfo);
            }
        }
        ArrayList featureNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(namedFeatures, 10));
        int featureCount = namedFeatures.size();
        int featureIndex = 0;
        while (featureIndex < featureCount) {
            Object feature = namedFeatures.get(featureIndex);
            featureIndex++;
            featureNames.add(((FeatureInfo) feature).name);
        }
        deviceInfo.put("systemFeatures", featureNames);
        // Disk sizes are in bytes, for the volume that holds the data directory.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        deviceInfo.put("freeDiskSize", statFs.getFreeBytes());
        deviceInfo.put("totalDiskSize", statFs.getTotalBytes());
        HashMap versionInfo = new HashMap<>();
        int sdkInt = Build.VERSION.SDK_INT;
        versionInfo.put("baseOS", Build.VERSION.BASE_OS);
        versionInfo.put("previewSdkInt", Build.VERSION.PREVIEW_SDK_INT);
        versionInfo.put("securityPatch", Build.VERSION.SECURITY_PATCH);
        versionInfo.put("codename", Build.VERSION.CODENAME);
        versionInfo.put("incremental", Build.VERSION.INCREMENTAL);
        versionInfo.put("release", Build.VERSION.RELEASE);
        versionInfo.put("sdkInt", sdkInt);
        deviceInfo.put("version", versionInfo);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) this.state).getMemoryInfo(memoryInfo);
        deviceInfo.put("isLowRamDevice", memoryInfo.lowMemory);
        // RAM figures are whole MiB, truncated: 4,294,967,296 bytes give 4096. isLowRamDevice
        // takes MemoryInfo.lowMemory.
        deviceInfo.put("physicalRamSize", memoryInfo.totalMem / 1048576L);
        deviceInfo.put("availableRamSize", memoryInfo.availMem / 1048576L);
        result.success(deviceInfo);
    }

    /**
     * Fills a template split into literals (owner) and placeholder types (state), with printf
     * formats in extra. Before each placeholder its literal is appended; then type 1 inserts text,
     * 2 longValue, 3 intValue and 4 secondLongValue through its format in Locale.US, and other
     * types insert nothing. Example: literals ["id=", ", n=", ""], types [1, 3] and format "%d"
     * give "id=" + text + ", n=" + the int.
     */
    public String formatMessage(String text, long longValue, int intValue, long secondLongValue) {
        ArrayList literals = (ArrayList) this.owner;
        ArrayList formats = (ArrayList) this.extra;
        ArrayList placeholderTypes = (ArrayList) this.state;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < placeholderTypes.size(); i++) {
            builder.append((String) literals.get(i));
            if (((Integer) placeholderTypes.get(i)).intValue() == 1) {
                builder.append(text);
            } else if (((Integer) placeholderTypes.get(i)).intValue() == 2) {
                builder.append(String.format(Locale.US, (String) formats.get(i), Long.valueOf(longValue)));
            } else if (((Integer) placeholderTypes.get(i)).intValue() == 3) {
                builder.append(String.format(Locale.US, (String) formats.get(i), Integer.valueOf(intValue)));
            } else if (((Integer) placeholderTypes.get(i)).intValue() == 4) {
                builder.append(String.format(Locale.US, (String) formats.get(i), Long.valueOf(secondLongValue)));
            }
        }
        // The closing literal sits at index size of the types list, so owner must hold exactly one
        // more literal than there are placeholders.
        return builder.append((String) literals.get(placeholderTypes.size())).toString();
    }

    /**
     * Throws as soon as the AtomicBoolean in state is set. The narration steps call it between
     * units of work, so cancellation surfaces as this IllegalStateException from whichever step is
     * running.
     */
    public void checkCancelled() {
        if (((AtomicBoolean) this.state).get()) {
            throw new IllegalStateException("配音合并已取消");
        }
    }

    // Estimates the narration delay by cross-correlating PCM windows with the encoded audio,
    // then rewrites the file with the audio track shifted by the median delay.
    public void alignAudioToVideo(File videoFile, File pcmFile, long durationUs) throws IOException {
        // Runs after encodeAudioTrack: videoFile is the freshly muxed output and pcmFile the
        // timeline that was encoded, both at 32 kHz mono because decodeAudioToPcm resamples to
        // that rate. Up to three confident lag estimates are gathered and their median rounded to
        // whole 1024-sample steps. The file is then remuxed with the audio moved earlier by that
        // delay, and the result replaces videoFile by rename.
        checkCancelled();
        // The encoded audio is decoded back into memory as the signal that each timeline window is
        // searched for; a positive lag means the encoded audio trails the timeline.
        ShortBuffer encodedAudio = ByteBuffer.wrap(decodeAudioToPcm(videoFile)).order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer();
        long pcmSamples = pcmFile.length() / 2;
        ArrayList lags = new ArrayList<>();
        try (RandomAccessFile pcm = new RandomAccessFile(pcmFile, "r")) {
            // Windows are up to 8192 samples (256 ms); shorter timelines use the whole file as a
            // single window.
            int windowSize = (int) Math.min(8192L, pcmSamples);
            long lastStart = pcmSamples - windowSize - 8192;
            Long[] starts = new Long[5];
            starts[0] = 0L;
            starts[1] = pcmSamples / 4;
            starts[2] = pcmSamples / 2;
            starts[3] = 3 * pcmSamples / 4;
            // The last start leaves room for a window plus 8192 samples of lag: 320,000 samples
            // give 320,000 − 8192 − 8192 = 303,616, and a negative value is floored at 0.
            starts[4] = lastStart < 0L ? 0L : lastStart;
            List startList = CollectionsKt.listOf(starts);
            // The LinkedHashSet drops duplicate starts, such as a floored last start equal to the
            // first, and keeps their order.
            Iterator startIterator = CollectionsKt.toList(new LinkedHashSet<>(startList)).iterator();
            while (startIterator.hasNext()) {
                long start = ((Number) startIterator.next()).longValue();
                checkCancelled();
                long end = start + windowSize;
                if (end > pcmSamples) {
                    continue;
                }
                // Requiring end + 8192 to stay below the decoded length keeps every signal read in
                // correlate in bounds for lags up to 8192; windows too close to the end are
                // skipped.
                if (end + 8192 >= encodedAudio.limit()) {
                    continue;
                }
                byte[] windowBytes = new byte[windowSize * 2];
                pcm.seek(start * 2);
                pcm.readFully(windowBytes);
                ShortBuffer narration = ByteBuffer.wrap(windowBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                IntProgression energySteps = RangesKt.step(RangesKt.until(0, windowSize), 16);
                int energyIndex = energySteps.getFirst();
                int energyLast = energySteps.getLast();
                int energyStep = energySteps.getStep();
                // Energy is summed over every 16th sample, 512 values for a full window. Below
                // 1,000,000 the window counts as near silent: amplitude 40 gives 819,200 and is
                // skipped, while amplitude 50 gives 1,280,000 and passes.
                double energy = 0.0;
                if (energyStep > 0 && energyIndex <= energyLast || energyStep < 0 && energyLast <= energyIndex) {
                    while (true) {
                        energy = (double) narration.get(energyIndex) * narration.get(energyIndex) + energy;
                        if (energyIndex == energyLast) {
                            break;
                        }
                        energyIndex += energyStep;
                    }
                }
                // Skip near-silent windows.
                if (energy < 1E06) {
                    continue;
                }
                // Coarse search over lags 0..8192 in steps of 32.
                Iterator coarseIterator = RangesKt.step(new IntRange(0, 8192), 32).iterator();
                // The best coarse lag is the first to reach the highest score, because a candidate
                // replaces it only when strictly better.
                Object coarseBest;
                if (!((IntIterator) coarseIterator).hasNext()) {
                    coarseBest = null;
                } else {
                    IntIterator coarseLags = (IntIterator) coarseIterator;
                    coarseBest = coarseLags.next();
                    if (coarseLags.hasNext()) {
                        // Coarse scores use every 16th window sample, which keeps the many coarse
                        // correlations cheap.
                        Double bestScore = correlate(windowSize, narration, encodedAudio, start,
                                ((Number) coarseBest).intValue(), 16);
                        do {
                            Object candidate = coarseLags.next();
                            Double candidateScore = correlate(windowSize, narration, encodedAudio, start,
                                    ((Number) candidate).intValue(), 16);
                            if (bestScore.compareTo(candidateScore) < 0) {
                                coarseBest = candidate;
                                bestScore = candidateScore;
                            }
                        } while (coarseLags.hasNext());
                    }
                }
                int coarseLag = ((Number) coarseBest).intValue();
                // Fine search around the coarse result.
                int fineStart = coarseLag - 32;
                // The fine range spans ±32 samples around the coarse lag, clamped to 0 and 8192,
                // and is scored using every 4th sample.
                if (fineStart < 0) {
                    fineStart = 0;
                }
                int fineEnd = coarseLag + 32;
                if (fineEnd > 8192) {
                    fineEnd = 8192;
                }
                Iterator fineIterator = new IntRange(fineStart, fineEnd).iterator();
                Object fineBest;
                if (!((IntIterator) fineIterator).hasNext()) {
                    fineBest = null;
                } else {
                    IntIterator fineLags = (IntIterator) fineIterator;
                    fineBest = fineLags.next();
                    if (fineLags.hasNext()) {
                        Double bestScore = correlate(windowSize, narration, encodedAudio, start,
                                ((Number) fineBest).intValue(), 4);
                        do {
                            Object candidate = fineLags.next();
                            Double candidateScore = correlate(windowSize, narration, encodedAudio, start,
                                    ((Number) candidate).intValue(), 4);
                            if (bestScore.compareTo(candidateScore) < 0) {
                                fineBest = candidate;
                                bestScore = candidateScore;
                            }
                        } while (fineLags.hasNext());
                    }
                }
                int lag = ((Number) fineBest).intValue();
                // The chosen lag is rescored at the same density, so the 0.9 threshold applies to
                // a comparable value.
                double score = correlate(windowSize, narration, encodedAudio, start, lag, 4);
                // Only strong matches count; a window whose best normalized score is 0.9 or less
                // adds no estimate.
                if (score <= 0.9) {
                    continue;
                }
                Integer firstLag = (Integer) (lags.isEmpty() ? null : lags.get(0));
                // If the first accepted lag still scores at least 0.9 and within 0.005 of this
                // window's best, it is reused, so windows that agree do not scatter the median
                // across nearly equal peaks.
                if (firstLag != null
                        && correlate(windowSize, narration, encodedAudio, start, firstLag, 4)
                        >= Math.max(0.9, score - 0.005)) {
                    lag = firstLag;
                }
                lags.add(Integer.valueOf(lag));
                // Three estimates are enough; any remaining start positions are not examined.
                if (lags.size() >= 3) {
                    break;
                }
            }
        }
        int medianLag;
        if (lags.isEmpty()) {
            medianLag = 0;
        } else {
            List sortedLags;
            if (lags.size() <= 1) {
                sortedLags = CollectionsKt.toList(lags);
            } else {
                Comparable[] values = (Comparable[]) lags.toArray(new Comparable[0]);
                if (values.length > 1) {
                    Arrays.sort(values);
                }
                sortedLags = ArraysKt.asList(values);
            }
            // Median by sorted index size / 2: lags [96, 32, 64] sort to [32, 64, 96] and give 64,
            // and with two lags the larger wins. With none the delay is 0, and the file is still
            // remuxed.
            medianLag = ((Number) sortedLags.get(lags.size() / 2)).intValue();
        }
        // The lag becomes a whole number of 1024-sample steps by rounding lag / 1024, so
        // the delay is a multiple of 32,000 µs: a result of 2 gives 2048 samples, which is 64,000
        // µs.
        long delayUs = MathKt.roundToInt(medianLag / 1024.0) * 1024L * 1000000 / 32000;
        // The temporary output goes in the cache directory of owner and is deleted on every
        // failure path.
        File alignedFile = File.createTempFile("narration-aligned-", ".mp4", ((Context) this.owner).getCacheDir());
        MediaExtractor extractor;
        try {
            extractor = new MediaExtractor();
        } catch (Throwable error) {
            alignedFile.delete();
            throw error;
        }
        MediaMuxer muxer = null;
        boolean muxerStarted = false;
        try {
            extractor.setDataSource(videoFile.getPath());
            muxer = new MediaMuxer(alignedFile.getPath(), 0);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoFile.getPath());
                String rotationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                Integer parsedRotation;
                int rotation;
                if (rotationText != null && (parsedRotation = StringsKt.toIntOrNull(rotationText)) != null) {
                    rotation = parsedRotation;
                } else {
                    rotation = 0;
                }
                muxer.setOrientationHint(rotation);
            } finally {
                retriever.release();
            }
            // Every track of the muxed file is copied; muxerTracks maps each extractor track index
            // to its muxer track index.
            IntProgression trackRange = RangesKt.until(0, extractor.getTrackCount());
            ArrayList muxerTracks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(trackRange, 10));
            Iterator trackIterator = trackRange.iterator();
            while (((IntIterator) trackIterator).hasNext()) {
                muxerTracks.add(Integer.valueOf(muxer.addTrack(extractor.getTrackFormat(((IntIterator) trackIterator)
                        .nextInt()))));
            }
            muxer.start();
            muxerStarted = true;
            // One 4 MiB buffer is reused for every sample of every track.
            ByteBuffer sampleBuffer = ByteBuffer.allocateDirect(4194304);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int trackCount = muxerTracks.size();
            for (int track = 0; track < trackCount; track++) {
                String mime = extractor.getTrackFormat(track).getString("mime");
                boolean isAudio = StringsKt.startsWith(mime, "audio/", false);
                extractor.selectTrack(track);
                // Tracks are copied one after another. Each is selected, rewound with mode 2
                // (SEEK_TO_CLOSEST_SYNC), read to its end and unselected before the next, so only
                // one track is ever selected.
                extractor.seekTo(0L, 2);
                while (extractor.getSampleTime() >= 0L) {
                    checkCancelled();
                    ((Buffer) sampleBuffer).clear();
                    int sampleSize = extractor.readSampleData(sampleBuffer, 0);
                    if (sampleSize < 0) {
                        break;
                    }
                    // Only audio samples are shifted, earlier by delayUs; video timestamps pass
                    // through unchanged.
                    long presentationTimeUs = extractor.getSampleTime() - (isAudio ? delayUs : 0L);
                    // Shifted audio that would land before zero is dropped, as is audio at or
                    // beyond durationUs, so the delay trims the start of the audio instead of
                    // producing negative times.
                    if (presentationTimeUs >= 0L && !(isAudio && presentationTimeUs >= durationUs)) {
                        int flags = (extractor.getSampleFlags() & 1) != 0 ? 1 : 0;
                        info.set(0, sampleSize, presentationTimeUs, flags);
                        muxer.writeSampleData(((Number) muxerTracks.get(track)).intValue(), sampleBuffer, info);
                    }
                    if (!extractor.advance()) {
                        break;
                    }
                }
                extractor.unselectTrack(track);
            }
            muxer.stop();
        } catch (Throwable error) {
            try {
                if (muxerStarted && muxer != null) {
                    try {
                        muxer.stop();
                    } catch (Exception ignored) {
                    }
                }
                if (muxer != null) {
                    muxer.release();
                }
                extractor.release();
            } finally {
                alignedFile.delete();
            }
            throw error;
        }
        try {
            muxer.release();
            extractor.release();
            checkCancelled();
            // The aligned file replaces the input only once it is fully written and the muxer
            // released. If the rename fails, the temporary file is deleted and videoFile keeps the
            // unaligned version.
            if (!alignedFile.renameTo(videoFile)) {
                throw new IllegalArgumentException("无法保存已校对视频");
            }
        } catch (Throwable error) {
            alignedFile.delete();
            throw error;
        }
    }

    /**
     * Decodes the first audio track of file fully into memory and returns it as 32 kHz mono 16-bit
     * little-endian PCM via resamplePcm. Each loop pass feeds at most one input buffer and drains
     * at most one output buffer. The loop fails if neither side makes progress for 30 s, and
     * cancellation is checked on every pass.
     */
    public byte[] decodeAudioToPcm(File file) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        byte[] pcm;
        try {
            extractor.setDataSource(file.getAbsolutePath());
            int trackIndex = findTrackByMime(extractor, "audio/");
            if (trackIndex < 0) {
                throw new IllegalArgumentException("配音文件缺少音轨");
            }
            MediaFormat trackFormat = extractor.getTrackFormat(trackIndex);
            int sampleRate = trackFormat.getInteger("sample-rate");
            int channelCount = trackFormat.getInteger("channel-count");
            extractor.selectTrack(trackIndex);
            // Asks the decoder for 16-bit output (pcm-encoding 2). The decoder may still pick
            // another encoding, which the output-format branch records.
            trackFormat.setInteger("pcm-encoding", 2);
            String mime = trackFormat.getString("mime");
            decoder = MediaCodec.createDecoderByType(mime);
            decoder.configure(trackFormat, null, null, 0);
            decoder.start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long lastProgress = SystemClock.elapsedRealtime();
            int encoding = 2;
            boolean outputDone = false;
            boolean inputDone = false;
            while (!outputDone) {
                checkCancelled();
                if (SystemClock.elapsedRealtime() - lastProgress >= 30000L) {
                    throw new IllegalArgumentException("配音解码超时");
                }
                if (!inputDone) {
                    int inputIndex = decoder.dequeueInputBuffer(10000L);
                    if (inputIndex >= 0) {
                        ByteBuffer inputBuffer = decoder.getInputBuffer(inputIndex);
                        ((Buffer) inputBuffer).clear();
                        int sampleSize = extractor.readSampleData(inputBuffer, 0);
                        if (sampleSize < 0) {
                            // An empty input buffer flagged 4 (end of stream) tells the decoder
                            // that no more samples follow.
                            decoder.queueInputBuffer(inputIndex, 0, 0, 0L, 4);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(inputIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                        lastProgress = SystemClock.elapsedRealtime();
                    }
                }
                int outputIndex = decoder.dequeueOutputBuffer(info, 10000L);
                // -2 is INFO_OUTPUT_FORMAT_CHANGED. The actual sample rate, channel count and PCM
                // encoding are taken from the output format, overriding the track's values;
                // without a pcm-encoding key, 16-bit is assumed.
                if (outputIndex == -2) {
                    MediaFormat outputFormat = decoder.getOutputFormat();
                    sampleRate = outputFormat.getInteger("sample-rate");
                    channelCount = outputFormat.getInteger("channel-count");
                    if (outputFormat.containsKey("pcm-encoding")) {
                        encoding = outputFormat.getInteger("pcm-encoding");
                        continue;
                    }
                    encoding = 2;
                    continue;
                }
                if (outputIndex >= 0) {
                    try {
                        // Each decoded chunk is copied out before the finally returns the buffer;
                        // empty buffers, such as a final end-of-stream one, add nothing.
                        if (info.size > 0) {
                            ByteBuffer outputBuffer = decoder.getOutputBuffer(outputIndex);
                            ((Buffer) outputBuffer).position(info.offset);
                            ((Buffer) outputBuffer).limit(info.offset + info.size);
                            byte[] chunk = new byte[info.size];
                            outputBuffer.get(chunk);
                            output.write(chunk);
                        }
                        outputDone = (info.flags & 4) != 0;
                        lastProgress = SystemClock.elapsedRealtime();
                    } finally {
                        decoder.releaseOutputBuffer(outputIndex, false);
                    }
                }
            }
            // A 44.1 kHz stereo decode is reduced here to one channel at 32 kHz, while an already
            // 32 kHz mono 16-bit decode is returned unchanged.
            pcm = resamplePcm(sampleRate, channelCount, encoding, output.toByteArray());
        } catch (Throwable error) {
            // On failure the decoder is stopped, ignoring any error from stop, and then it and the
            // extractor are released before the original error is rethrown.
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (Exception ignored) {
                }
            }
            if (decoder != null) {
                decoder.release();
            }
            extractor.release();
            throw error;
        }
        try {
            decoder.stop();
        } catch (Exception ignored) {
        }
        decoder.release();
        extractor.release();
        return pcm;
    }

    /**
     * Acts only when the dispatcher's e is 0. It then calls b(-1), sets e to -1, makes handler its
     * f and, for a non-null event, passes a new M0.g_2 wrapping it to the dispatcher's a; any
     * other e leaves everything unchanged.
     */
    public void beginDispatch(M0.d_2 handler, M0.b_2 event) {
        M0.e_2 dispatcher = (M0.e_2) this.state;
        if (dispatcher.e == 0) {
            dispatcher.b(-1);
            dispatcher.e = -1;
            dispatcher.f = handler;
            if (event != null) {
                dispatcher.a.a(new M0.g_2(event));
            }
        }
    }

    /**
     * Encodes message into stream with the encoder registered in owner for n1.a_2. The context
     * also receives the map in state and the encoder in extra. Without a registered encoder it
     * throws R1.b_2 naming the class.
     */
    public void encode(n1.a_2 message, ByteArrayOutputStream stream) throws IOException {
        HashMap encoders = (HashMap) this.owner;
        U1.e_2 encoderContext = new U1.e_2(stream, encoders, (HashMap) this.state, (R1.d_2) this.extra);
        R1.a_2 encoder = (R1.d_2) encoders.get(n1.a_2.class);
        if (encoder == null) {
            throw new R1.b_2("No encoder for " + String.valueOf(n1.a_2.class));
        }
        encoder.a(message, encoderContext);
    }

    /**
     * Position m of the input created by prepareExtractor, or -1 before the first call.
     */
    public long getPosition() {
        c0.l_2 input = (c0.l_2) this.extra;
        if (input != null) {
            return input.m;
        }
        return -1L;
    }

    @Override
    public String toString() {
        // Kind 21 renders "name{v1, v2}" by walking the holder chain from the b of state; every
        // other kind uses Object.toString.
        switch (this.kind) {
            case 21: {
                StringBuilder builder = new StringBuilder(32);
                builder.append((String) this.owner);
                builder.append('{');
                com.google.android.gms.internal.play_billing.l_2 holder =
                        ((com.google.android.gms.internal.play_billing.l_2) this.state).b;
                String separator = "";
                while (holder != null) {
                    Object value = holder.a;
                    builder.append(separator);
                    // Arrays print their contents: deepToString of the one-element wrapper gives
                    // "[[1, 2]]" for int[]{1, 2}, and dropping the outer brackets leaves "[1, 2]".
                    // A null value prints as "null".
                    if (value != null && value.getClass().isArray()) {
                        String arrayText = Arrays.deepToString(new Object[]{value});
                        builder.append(arrayText, 1, arrayText.length() - 1);
                    } else {
                        builder.append(value);
                    }
                    holder = holder.b;
                    separator = ", ";
                }
                return builder.append('}').toString();
            }
            default:
                return super.toString();
        }
    }

    /**
     * Entry point for key events on the kind-24 instance. It claims every event by returning true,
     * except one this class redispatched itself: that event is removed from the set and declined
     * with false, so default handling runs.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        e2.w_2[] responders = (e2.w_2[]) this.owner;
        boolean redispatched = ((HashSet) this.state).remove(event);
        if (redispatched) {
            return false;
        }
        // Each responder gets the event with its own V.d_2 callback tied to one shared e2.v_2
        // tracker for this event; without responders the event goes straight to
        // dispatchUnhandledKeyEvent.
        if (responders.length > 0) {
            e2.v_2 responseTracker = new e2.v_2(this, event);
            for (int i = 0; i < responders.length; i++) {
                e2.w_2 responder = responders[i];
                V.d_2 callback = new V.d_2(0);
                callback.b = responseTracker;
                callback.a = false;
                responder.p(event, callback);
            }
            return true;
        }
        dispatchUnhandledKeyEvent(event);
        return true;
    }

    /**
     * Buffers the next line in extra and reports whether one exists; calling it again without
     * nextLine keeps the same line.
     */
    public boolean hasNextLine() throws IOException {
        ArrayDeque pendingLines = (ArrayDeque) this.state;
        if ((String) this.extra == null) {
            // Queued lines in state are served first, exactly as queued; only lines read from the
            // reader are trimmed.
            if (!pendingLines.isEmpty()) {
                String line = (String) pendingLines.poll();
                this.extra = line;
                return true;
            }
            String trimmed;
            // Blank or whitespace-only reader lines are skipped, so reader lines "  ", "" and " x
            // " yield the single line "x".
            do {
                String line = ((BufferedReader) this.owner).readLine();
                this.extra = line;
                if (line == null) {
                    return false;
                }
                trimmed = line.trim();
                this.extra = trimmed;
            } while (trimmed.isEmpty());
        }
        return true;
    }

    /**
     * Creates a fresh input for the data at position. On the first call it also picks the
     * extractor for the stream and calls its c with output; later calls only replace the input and
     * return.
     */
    public void prepareExtractor(C.h_2 dataReader, Uri uri, Map headers, long position, long length,
                                 U.W_2 output) throws U.n0_2 {
        c0.l_2 extractorInput = new c0.l_2(dataReader, position, length);
        this.extra = extractorInput;
        if ((c0.o_2) this.state != null) {
            return;
        }
        c0.o_2[] extractors = ((c0.r_2) this.owner).c(uri, headers);
        int extractorCount = extractors.length;
        ImmutableList unusedEmptyList = ImmutableList.of();
        Preconditions.checkArgument(extractorCount >= 0, "expectedSize cannot be negative but was: %s", extractorCount);
        ImmutableList.Builder sniffFailures = ImmutableList.builderWithExpectedSize(extractorCount);
        // A single candidate is taken without probing; otherwise each one is probed with e on the
        // input until one returns true.
        if (extractors.length != 1) {
            for (int i = 0; i < extractors.length; i++) {
                c0.o_2 extractor = extractors[i];
                try {
                    // After each probe the input's o is reset to 0, whatever the outcome, and
                    // y.f_2.q checks that probing left its m at position unless an extractor was
                    // chosen.
                    if (extractor.e(extractorInput)) {
                        this.state = extractor;
                        extractorInput.o = 0;
                        break;
                    }
                    // A failed probe records that extractor's d() in sniffFailures, which becomes
                    // part of the error if no candidate succeeds.
                    sniffFailures.add(extractor.d());
                } catch (EOFException ignored) {
                    // The input ended while sniffing; move on to the next extractor.
                } catch (Throwable error) {
                    y.f_2.q((c0.o_2) this.state != null || extractorInput.m == position);
                    extractorInput.o = 0;
                    // Any other error is rethrown as it is, checked ones included, through
                    // rethrow.
                    throw rethrow(error);
                }
                y.f_2.q((c0.o_2) this.state != null || extractorInput.m == position);
                extractorInput.o = 0;
            }
            // The error message lists every candidate, mapped with F.e_2(16) and joined with ", ".
            if ((c0.o_2) this.state == null) {
                String message = "None of the available extractors ("
                        + Joiner.on(", ").join(Lists.transform(ImmutableList.copyOf(extractors), new F.e_2(16)))
                        + ") could read the stream.";
                ImmutableList failures = sniffFailures.build();
                throw new U.n0_2(message, failures);
            }
        } else {
            this.state = extractors[0];
        }
        ((c0.o_2) this.state).c(output);
    }

    /**
     * Starts the registered launch for the key in state with the contract in extra; a key that was
     * never registered throws IllegalStateException.
     */
    public void launch(d.e_2 input) {
        b.j_2 registry = (b.j_2) this.owner;
        LinkedHashMap keyToRequestCode = registry.b;
        ArrayList launchedKeys = registry.d;
        String key = (String) this.state;
        Object requestCode = keyToRequestCode.get(key);
        e.g_2 contract = (e.g_2) this.extra;
        if (requestCode == null) {
            String message = "Attempting to launch an unregistered ActivityResultLauncher with contract " + contract
                    + " and input " + input
                    + ". You must ensure the ActivityResultLauncher is registered before calling launch().";
            throw new IllegalStateException(message.toString());
        }
        int code = ((Number) requestCode).intValue();
        // The key is recorded as launched before registry.b runs and removed again if that call
        // throws, so a failed launch leaves no stale entry.
        launchedKeys.add(key);
        try {
            registry.b(code, contract, input);
        } catch (Exception error) {
            launchedKeys.remove(key);
            throw error;
        }
    }

    // Only accepts non-empty files located inside the app's own cache or files directories.
    public File resolveAppFile(String path) throws IOException {
        // Canonicalizing resolves ".." segments and symbolic links first, so a path like
        // cache/../../x is judged by where it really points.
        File canonicalFile = new File(path).getCanonicalFile();
        File[] roots = new File[3];
        Context context = (Context) this.owner;
        roots[0] = context.getCacheDir();
        roots[1] = context.getFilesDir();
        roots[2] = context.getNoBackupFilesDir();
        Iterable rootList = CollectionsKt.listOf(roots);
        ArrayList prefixes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rootList, 10));
        Iterator rootIterator = rootList.iterator();
        while (rootIterator.hasNext()) {
            // Each root prefix ends in the separator, so a sibling folder such as "cache2" does
            // not share the prefix of "cache".
            prefixes.add(((File) rootIterator.next()).getCanonicalPath() + File.separator);
        }
        // Directories, missing files and empty files fail even inside a root. The file returned is
        // the canonical one, and callers use it from then on.
        if (canonicalFile.isFile() && canonicalFile.length() > 0L && !prefixes.isEmpty()) {
            int prefixCount = prefixes.size();
            int prefixIndex = 0;
            while (prefixIndex < prefixCount) {
                String prefix = (String) prefixes.get(prefixIndex);
                prefixIndex++;
                String canonicalPath = canonicalFile.getPath();
                if (StringsKt.startsWith(canonicalPath, prefix, false)) {
                    return canonicalFile;
                }
            }
        }
        throw new IllegalArgumentException("仅支持应用内已下载的音视频文件");
    }

    /**
     * Stores the three fields exactly as given, for kinds whose methods read them directly.
     */
    public MediaTools(Object owner, Object state, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.state = state;
        this.extra = extra;
    }

    /**
     * Kind 15 keeps only the activity; every other kind also gets a main-looper Handler in state,
     * which disposeWebView expects of its loader.
     */
    public MediaTools(MainActivity activity, int kind) {
        this.kind = kind;
        switch (kind) {
            case 15:
                this.owner = activity;
                return;
            default:
                this.owner = activity;
                this.state = new Handler(Looper.getMainLooper());
                return;
        }
    }

    /**
     * Narration instance: owner is the context for the cache and app directories, state a
     * cancellation flag that starts false, and extra a main-looper Handler.
     */
    public MediaTools(Context context) {
        this.kind = 14;
        this.owner = context;
        this.state = new AtomicBoolean(false);
        this.extra = new Handler(Looper.getMainLooper());
    }

    /**
     * Null library or assets names fall back to "libapp.so" and "flutter_assets"; I() returns the
     * assets name.
     */
    public MediaTools(String libraryName, String assetsPath, String extra) {
        this.kind = 26;
        this.owner = libraryName == null ? "libapp.so" : libraryName;
        this.state = assetsPath == null ? "flutter_assets" : assetsPath;
        this.extra = extra;
    }

    /**
     * sendEvent reads the transport context, encoding and transport stored here in owner, state
     * and extra.
     */
    public MediaTools(k1.i_2 transportContext, h1.b_2 encoding, v1.g_2 transformer, k1.p_2 transport) {
        this.kind = 29;
        this.owner = transportContext;
        this.state = encoding;
        this.extra = transport;
    }

    /**
     * Keeps an unmodifiable copy of the cue list in owner, the start and end of cue i at positions
     * 2i and 2i + 1 of state, and a sorted copy of all those times in extra for a, d and f.
     * Example: cues [0, 5] and [2, 3] give state [0, 5, 2, 3] and extra [0, 2, 3, 5].
     */
    public MediaTools(ArrayList cueInfos) {
        this.kind = 5;
        this.owner = Collections.unmodifiableList(new ArrayList<>(cueInfos));
        this.state = new long[cueInfos.size() * 2];
        for (int i = 0; i < cueInfos.size(); i++) {
            I0.d_2 cueInfo = (I0.d_2) cueInfos.get(i);
            int startIndex = i * 2;
            long[] times = (long[]) this.state;
            times[startIndex] = cueInfo.b;
            times[startIndex + 1] = cueInfo.c;
        }
        long[] times = (long[]) this.state;
        long[] sortedTimes = Arrays.copyOf(times, times.length);
        this.extra = sortedTimes;
        Arrays.sort(sortedTimes);
    }

    public MediaTools(androidx.lifecycle.M_2 store, androidx.lifecycle.L_2 factory, i0.d_2 defaultCreationExtras) {
        this.kind = 19;
        this.owner = store;
        this.state = factory;
        this.extra = defaultCreationExtras;
    }

    /**
     * Requires an AssetFileDescriptor: owner and extra both refer to it and state holds name; any
     * other source type throws.
     */
    public MediaTools(Object source, String name) {
        this.kind = 16;
        this.owner = source;
        this.state = name;
        if (!(source instanceof AssetFileDescriptor)) {
            throw new IllegalArgumentException("source should be AssetFileDescriptor but it's "
                    .concat(source.getClass().getName()));
        }
        this.extra = (AssetFileDescriptor) source;
    }

    /**
     * Kind 21 creates one holder object shared by state and extra, the start of the chain toString
     * walks. Other kinds build, for b and c, a format from x.C_2.n of "video/mp2t" and of name.
     */
    public MediaTools(int kind, String name) {
        this.kind = kind;
        switch (kind) {
            case 21:
                this.extra = this.state = new com.google.android.gms.internal.play_billing.l_2();
                this.owner = name;
                return;
            default: {
                x.n formatBuilder = new x.n();
                formatBuilder.l = x.C_2.n("video/mp2t");
                formatBuilder.m = x.C_2.n(name);
                this.owner = new x.o_2(formatBuilder);
                return;
            }
        }
    }

    /**
     * Kind 10: an empty tracked-codec set in owner and N.k_2.g in state; extra stays null until
     * setAudioSessionId creates a controller.
     */
    public MediaTools() {
        this.kind = 10;
        N.k_2 defaultListener = N.k_2.g;
        this.owner = new HashSet<>();
        this.state = defaultListener;
    }

    /**
     * Kind 9: state is the dispatcher used by addHandler and beginDispatch, and extra the set that
     * deduplicates handlers.
     */
    public MediaTools(B2.N_2 owner) {
        this.kind = 9;
        this.owner = owner;
        this.state = new M0.e_2();
        new LinkedHashSet<>();
        new LinkedHashSet<>();
        this.extra = new LinkedHashSet<>();
    }

    /**
     * Kind 11: holds the extractors factory; state and extra stay null until prepareExtractor sets
     * them.
     */
    public MediaTools(c0.r_2 extractorsFactory) {
        this.kind = 11;
        this.owner = extractorsFactory;
    }

    /**
     * Kind 24: state is the set of redispatched events, extra the view, and owner the two
     * responders built on the view's binary messenger. The instance is also installed as k of an
     * e2.l_2 on that messenger.
     */
    public MediaTools(e2.x_2 view) {
        this.kind = 24;
        this.state = new HashSet<>();
        this.extra = view;
        e2.p_2 flutterView;
        this.owner = new e2.w_2[]{new e2.u_2((flutterView = (e2.p_2) view).getBinaryMessenger()),
                new A.U_2(new o2.b_2(flutterView.getBinaryMessenger()))};
        new e2.l_2(flutterView.getBinaryMessenger()).k = this;
    }

    /**
     * Appends a G.S_2 and a y.q_2 after the given processors, so the chain has two more entries;
     * those last two are also kept in state and extra. The y.q_2 starts with c and d at 1.0, b at
     * -1 and its formats set to y.h_2.e.
     */
    public MediaTools(y.k_2[] processors) {
        this.kind = 3;
        G.S_2 chainedProcessor = new G.S_2();
        y.q_2 rateProcessor = new y.q_2();
        rateProcessor.c = 1.0F;
        rateProcessor.d = 1.0F;
        y.h_2 unsetFormat = y.h_2.e;
        rateProcessor.e = unsetFormat;
        rateProcessor.f = unsetFormat;
        rateProcessor.g = unsetFormat;
        rateProcessor.h = unsetFormat;
        rateProcessor.l = rateProcessor.k = y.k_2.a;
        rateProcessor.b = -1;
        y.k_2[] chain = new y.k_2[processors.length + 2];
        this.owner = chain;
        System.arraycopy(processors, 0, chain, 0, processors.length);
        this.state = chainedProcessor;
        this.extra = rateProcessor;
        chain[processors.length] = chainedProcessor;
        chain[processors.length + 1] = rateProcessor;
    }

    public MediaTools(Matcher matcher, CharSequence input) {
        this.kind = 18;
        this.owner = matcher;
        this.state = new a3.f_2(this);
    }

    /**
     * Kind 20: the lock and weak map that updateLayoutInfo uses; owner supplies the listeners.
     */
    public MediaTools(A1.b_2 owner) {
        this.kind = 20;
        this.owner = owner;
        this.state = new ReentrantLock();
        this.extra = new WeakHashMap<>();
    }

    /**
     * Kind 2: extra is the playback object; the G.C_2 callback in state is registered on
     * playback.a with an E_2 built from the Handler in owner.
     */
    public MediaTools(G.D_2 playback) {
        this.kind = 2;
        this.extra = playback;
        Handler handler = (Handler) (this.owner = A.Q_2.o(null));
        G.C_2 callback = new G.C_2(this);
        this.state = callback;
        playback.a.registerStreamEventCallback(new E_2(1, handler), callback);
    }

    /**
     * Kind 0: owner maps keys to entries for releaseReference, and extra is the registry whose
     * counters it decrements.
     */
    public MediaTools(h_2 registry, F.n entry) {
        this.kind = 0;
        this.extra = registry;
        this.owner = new HashMap<>();
        this.state = entry;
    }

    /**
     * Kind 7: the line source for hasNextLine and nextLine.
     */
    public MediaTools(ArrayDeque pendingLines, BufferedReader reader) {
        this.kind = 7;
        this.state = pendingLines;
        this.owner = reader;
    }

    /**
     * Kind 1: only a weak reference to context is kept, so this object does not keep the context
     * alive. A D_2 listener in state is registered for device id changes through an E_2 built from
     * the sink's handler.
     */
    public MediaTools(F_2 sink, Context context) {
        this.kind = 1;
        this.extra = sink;
        this.owner = new WeakReference<>(context);
        D_2 listener = new D_2(this);
        this.state = listener;
        A.L_2 handler = sink.w.a(sink.u, null);
        context.registerDeviceIdChangeListener(new E_2(0, handler), listener);
    }

    /**
     * Throws any Throwable unchanged: the unchecked cast to T lets a checked exception leave a
     * method that does not declare it, and the RuntimeException return type only lets callers
     * write "throw rethrow(...)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
