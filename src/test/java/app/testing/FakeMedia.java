// Host stand-ins for the device's media stack (tests only): a muxer that keeps what was written, an
// extractor that serves it back, pass-through codecs and an encoder input Surface.
package app.testing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A media file here is a file whose first line is a key into STORE, which holds its tracks; the
 * key moves with the file on rename. The muxer makes such files, tests make their inputs with put.
 */
public final class FakeMedia {
    /**
     * Maps the key on a file's first line to that file's tracks. Entries are never removed, and
     * the map is static, so keys outlive a single test. put stores the caller's list itself, so a
     * muxer's later addTrack and writeSampleData calls show through tracks(path) at once.
     */
    private static final Map<String, List<Track>> STORE = new ConcurrentHashMap<>();
    /**
     * Each put takes the next number, so the first key is "fake-media-1". A second put on the same
     * file rewrites its first line to a new key, and the old entry stays in STORE unused.
     */
    private static final AtomicInteger KEYS = new AtomicInteger();
    /** Runs once when the next muxer opens: a test's way to act in the middle of a job. */
    public static volatile Runnable onMuxerOpen;

    /** One track: its format and its samples (data, time, flags). */
    public static final class Track {
        public final MediaFormat format;
        public final List<byte[]> data = new ArrayList<>();
        public final List<Long> times = new ArrayList<>();
        public final List<Integer> flags = new ArrayList<>();

        public Track(MediaFormat format) {
            this.format = format;
        }

        /**
         * Appends to the three parallel lists, so index i of data, times and flags always
         * describes the same sample. Returning this lets a test chain samples, for example new
         * Track(f).add(a, 0, 1).add(b, 33333, 0).
         */
        public Track add(byte[] sample, long timeUs, int sampleFlags) {
            data.add(sample);
            times.add(timeUs);
            flags.add(sampleFlags);
            return this;
        }
    }

    /**
     * Overwrites the file with only the key and a newline. For example, the third put ever made
     * writes "fake-media-3\n".
     */
    public static void put(File file, List<Track> tracks) throws IOException {
        String key = "fake-media-" + KEYS.incrementAndGet();
        STORE.put(key, tracks);
        Files.write(file.toPath(), (key + "\n").getBytes());
    }

    /** The tracks of the media file at path, or null when it is none. */
    public static List<Track> tracks(String path) {
        // Reads only the first line, so sample bytes a muxer appends after it don't change the
        // key. A missing file throws IOException and gives null. A first line that is no key also
        // gives null, as does an empty file, whose readLine null becomes the text "null".
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return STORE.get(String.valueOf(reader.readLine()));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies size bytes starting at the absolute offset, ignoring the caller's position and limit.
     * It works on a duplicate, so the caller's buffer keeps its position and limit. clear lets the
     * copy reach up to capacity: offset 4 and size 10 read indices 4 through 13. A copy past
     * capacity throws BufferUnderflowException.
     */
    private static byte[] bytes(ByteBuffer buffer, int offset, int size) {
        byte[] data = new byte[size];
        ByteBuffer view = buffer.duplicate();
        view.clear();
        view.position(offset);
        view.get(data);
        return data;
    }

    /**
     * Each muxer registers its own empty track list at construction. It then fills that same list,
     * so an extractor opened on the path sees everything written so far.
     */
    @Implements(MediaMuxer.class)
    public static class ShadowMuxer {
        private String path;
        private final List<Track> tracks = new ArrayList<>();

        @Implementation
        protected void __constructor__(String path, int format) throws IOException {
            this.path = path;
            // Registered before the hook runs, so the hook already finds a media file with no
            // tracks at path. Any earlier content at path is replaced.
            put(new File(path), tracks);
            Runnable hook = onMuxerOpen;
            // Cleared before running, so only one muxer runs the hook. A muxer opened from inside
            // the hook sees null.
            onMuxerOpen = null;
            if (hook != null) {
                hook.run();
            }
        }

        @Implementation
        protected int addTrack(MediaFormat format) {
            // The format is copied, so later changes to the caller's object don't reach the stored
            // track. The returned index is the track's place in the list, starting at 0.
            tracks.add(new Track(new MediaFormat(format)));
            return tracks.size() - 1;
        }

        @Implementation
        protected void writeSampleData(int track, ByteBuffer buffer, MediaCodec.BufferInfo info) {
            byte[] data = bytes(buffer, info.offset, info.size);
            // The track index must be one that addTrack returned, or get throws
            // IndexOutOfBoundsException.
            tracks.get(track).add(data, info.presentationTimeUs, info.flags);
            try {
                // Raw sample bytes go after the key line, so the file grows with the data while
                // its first line still resolves through tracks(path). The IOException is rethrown
                // unchecked because the method declares none.
                Files.write(new File(path).toPath(), data, StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        /**
         * Orientation, start, stop and release do nothing, and the order of these calls is not
         * checked.
         */
        @Implementation
        protected void setOrientationHint(int degrees) {
        }

        @Implementation
        protected void start() {
        }

        @Implementation
        protected void stop() {
        }

        @Implementation
        protected void release() {
        }
    }

    /** Serves the samples of the selected tracks in time order; selecting a selected track keeps its place. */
    @Implements(MediaExtractor.class)
    public static class ShadowExtractor {
        /**
         * Empty until setDataSource, so getTrackCount is 0 before a source is set. position holds
         * each track's next sample index.
         */
        private List<Track> tracks = new ArrayList<>();
        private int[] position = new int[0];
        /**
         * Kept sorted so that current scans tracks in ascending index order.
         */
        private final TreeSet<Integer> selected = new TreeSet<>();

        @Implementation
        protected void setDataSource(String path) throws IOException {
            tracks = tracks(path);
            // Any path that is not a media file here fails, as tracks returns null for it.
            if (tracks == null) {
                throw new IOException("Failed to instantiate extractor.");
            }
            // A new source starts every track at its first sample.
            position = new int[tracks.size()];
        }

        @Implementation
        protected int getTrackCount() {
            return tracks.size();
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            // Hands out a copy, so callers can't change the stored format.
            return new MediaFormat(tracks.get(index).format);
        }

        @Implementation
        protected void selectTrack(int index) {
            // add is false for a track that is already selected, so reselecting keeps its place. A
            // first selection, or one after unselectTrack, restarts at sample 0.
            if (selected.add(index)) {
                position[index] = 0;
            }
        }

        @Implementation
        protected void unselectTrack(int index) {
            selected.remove(index);
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // Only selected tracks move, and mode is ignored. Each selected track goes to its last
            // sample with time <= timeUs, or to sample 0 when every sample is later. With times 0,
            // 33333 and 66666, seeking to 50000 lands on index 1.
            for (int index : selected) {
                List<Long> times = tracks.get(index).times;
                int at = 0;
                while (at + 1 < times.size() && times.get(at + 1) <= timeUs) {
                    at++;
                }
                position[index] = at;
            }
        }

        /**
         * Picks the selected track whose next sample is earliest, skipping tracks with none left,
         * and gives -1 when none remain. The comparison is strict and the scan ascends, so a tie
         * goes to the lower index. For example, audio at 20000 beats video at 33333.
         */
        private int current() {
            int best = -1;
            for (int index : selected) {
                if (position[index] < tracks.get(index).times.size() && (best < 0 || time(index) < time(best))) {
                    best = index;
                }
            }
            return best;
        }

        /**
         * Callers must first know that the position is in range, which current checks.
         */
        private long time(int index) {
            return tracks.get(index).times.get(position[index]);
        }

        @Implementation
        protected long getSampleTime() {
            int index = current();
            // -1 once no selected track has samples left.
            return index < 0 ? -1 : time(index);
        }

        @Implementation
        protected int getSampleFlags() {
            int index = current();
            return index < 0 ? -1 : tracks.get(index).flags.get(position[index]);
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            int index = current();
            if (index < 0) {
                return -1;
            }
            byte[] data = tracks.get(index).data.get(position[index]);
            // The sample is written at offset. position and limit are then set so the buffer's
            // remaining bytes are exactly the sample. This does not advance; a sample longer than
            // capacity minus offset throws BufferOverflowException.
            buffer.clear();
            buffer.position(offset);
            buffer.put(data);
            buffer.limit(offset + data.length);
            buffer.position(offset);
            return data.length;
        }

        @Implementation
        protected boolean advance() {
            int index = current();
            if (index < 0) {
                return false;
            }
            // Only the track that held the current sample moves on. The result tells whether any
            // selected track still has a sample.
            position[index]++;
            return current() >= 0;
        }

        @Implementation
        protected void release() {
        }
    }

    /**
     * Codecs pass the bytes through. The output format is the configured one (a decoder's in 16-bit
     * PCM) and comes first, as -2; then one output per input, per posted frame, and the end of stream.
     */
    @Implements(MediaCodec.class)
    public static class ShadowCodec {
        private boolean encoder;
        /**
         * Makes the first dequeueOutputBuffer report a format change, once per codec.
         */
        private boolean formatSent;
        private MediaFormat outputFormat;
        /**
         * One 64 KiB buffer serves every input index. queueInputBuffer copies from it immediately,
         * so refilling it cannot change queued output.
         */
        private final ByteBuffer input = ByteBuffer.allocate(1 << 16);
        /**
         * Output indices wait here in FIFO order. next numbers every output, whether it comes from
         * an input, a posted frame or the end of stream.
         */
        private final ArrayDeque<Integer> ready = new ArrayDeque<>();
        private final Map<Integer, ByteBuffer> buffers = new HashMap<>();
        private final Map<Integer, MediaCodec.BufferInfo> infos = new HashMap<>();
        private int next;

        @Implementation
        protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
            this.encoder = encoder;
        }

        @Implementation
        protected void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            // A copy of the configured format. An encoder keeps it as is, while a decoder's output
            // is switched to raw audio with PCM encoding 2, the 16-bit encoding.
            outputFormat = new MediaFormat(format);
            if (!encoder) {
                outputFormat.setString(MediaFormat.KEY_MIME, "audio/raw");
                outputFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, 2);
            }
        }

        @Implementation
        protected Surface createInputSurface() {
            return new Surface() {
                private Canvas canvas;

                @Override
                public Canvas lockCanvas(Rect dirty) {
                    // A new bitmap on every lock, sized by the configured KEY_WIDTH and
                    // KEY_HEIGHT, so configure must have set both. Whatever is drawn is discarded.
                    canvas = new Canvas(Bitmap.createBitmap(outputFormat.getInteger(MediaFormat.KEY_WIDTH),
                            outputFormat.getInteger(MediaFormat.KEY_HEIGHT), Bitmap.Config.ARGB_8888));
                    return canvas;
                }

                @Override
                public void unlockCanvasAndPost(Canvas posted) {
                    // Accepts only the canvas from the latest lock. A second post without a new
                    // lock finds null and throws.
                    if (posted != canvas) {
                        throw new IllegalArgumentException("canvas was not locked");
                    }
                    canvas = null;
                    // The frame text carries the index the output is about to take, since output
                    // reads next before incrementing it. If inputs 0 and 1 were queued first, the
                    // first posted frame is "frame 2" at index 2.
                    output(("frame " + next).getBytes(), 0L, 0);
                }

                @Override
                public void release() {
                }
            };
        }

        private void output(byte[] data, long timeUs, int flags) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // The output starts at offset 0 with size equal to the data length, and wrap shares
            // the array rather than copying it.
            info.set(0, data.length, timeUs, flags);
            buffers.put(next, ByteBuffer.wrap(data));
            infos.put(next, info);
            ready.add(next++);
        }

        @Implementation
        protected int dequeueInputBuffer(long timeoutUs) {
            // Always 0 with no waiting, since every input index shares one buffer.
            return 0;
        }

        @Implementation
        protected ByteBuffer getInputBuffer(int index) {
            return input;
        }

        @Implementation
        protected void queueInputBuffer(int index, int offset, int size, long timeUs, int flags) {
            // The input's time and flags pass through unchanged, so an end-of-stream flag on the
            // input also marks its output.
            output(bytes(input, offset, size), timeUs, flags);
        }

        @Implementation
        protected void signalEndOfInputStream() {
            // An empty output at time 0 that carries only the end-of-stream flag.
            output(new byte[0], 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        @Implementation
        protected int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            // Reported before any buffer, even if outputs are already waiting, and the caller's
            // info is left untouched.
            if (!formatSent) {
                formatSent = true;
                return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
            }
            Integer index = ready.poll();
            if (index == null) {
                // Returned at once when nothing is queued, whatever timeoutUs is.
                return MediaCodec.INFO_TRY_AGAIN_LATER;
            }
            MediaCodec.BufferInfo out = infos.get(index);
            // Copies the stored values into the caller's info rather than handing out the stored
            // object.
            info.set(out.offset, out.size, out.presentationTimeUs, out.flags);
            return index;
        }

        @Implementation
        protected ByteBuffer getOutputBuffer(int index) {
            // Gives null for an index that was already released.
            return buffers.get(index);
        }

        @Implementation
        protected void releaseOutputBuffer(int index, boolean render) {
            // render is ignored. Releasing only frees the stored buffer and info.
            buffers.remove(index);
            infos.remove(index);
        }

        @Implementation
        protected MediaFormat getOutputFormat() {
            // A copy, so callers can't change the format of later calls.
            return new MediaFormat(outputFormat);
        }

        @Implementation
        protected void start() {
        }

        @Implementation
        protected void stop() {
        }

        @Implementation
        protected void release() {
        }
    }
}
