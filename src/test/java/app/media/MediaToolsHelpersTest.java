/*
 * Robolectric tests that drive MediaTools in several roles and the key handling of the activity's
 * engine view. The key tests build MainActivity, put an input connection over a shared text buffer
 * whose selection runs backwards from 5 to 2, press keys through dispatchKeyEvent and compare
 * buffer and selection as text. The other tests build a MediaTools per role from small fixtures:
 * timed cues, an extractor probe over fake sniffers, a trimmed line source, a URL template, a
 * section reader writing to a recording track, a loudness controller over fake codecs and a named
 * asset source.
 */
package app.media;

import android.content.res.AssetFileDescriptor;
import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.ParcelFileDescriptor;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.gxblwx.appproject.MainActivity;
import io.flutter.plugin.editing.d_2;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MediaToolsHelpersTest {
    /**
     * Shared by every key test; each expected string below is an edit of these 11 characters.
     */
    private final SpannableStringBuilder text = new SpannableStringBuilder("hello world");
    /**
     * Tests change imeOptions and inputType on this same object after the connection is built, and
     * expect the change to take effect.
     */
    private final EditorInfo info = new EditorInfo();
    private d_2 connection;
    private MainActivity activity;

    /** An input method that accepts text (Robolectric's never does). */
    @Implements(InputMethodManager.class)
    public static class AcceptingText extends ShadowInputMethodManager {
        @Implementation
        protected boolean isAcceptingText() {
            return true;
        }
    }

    /** The app's engine view, as MainActivity shows it, with a focused text field. */
    private e2.p_2 view() {
        // setup() runs onCreate, which sets the engine view as content, so it is child 0 of the
        // content frame.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        e2.p_2 view = (e2.p_2) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        view.m.j = connection = new d_2(view, info, text);
        // Anchor 5, cursor 2: the selection covers "llo" backwards, so typing x gives "hex world"
        // with the cursor at 3.
        Selection.setSelection(text, 5, 2);
        return view;
    }

    /** Presses and releases a key on the activity; keys that come back redispatched are declined unlogged. */
    private void key(int code, int meta) {
        // Both halves must report handled, and no KeyboardManager log may appear.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, 0, ACTION_DOWN, code, 0, meta)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, 0, ACTION_UP, code, 0, meta)));
        assertTrue(ShadowLog.getLogsForTag("KeyboardManager").isEmpty());
    }

    private void shows(String expected) {
        // Renders "text start..end", so the starting state reads "hello world 5..2".
        assertEquals(expected, text + " " + Selection.getSelectionStart(text) + ".." + Selection.getSelectionEnd(text));
    }

    @Test
    @Config(shadows = AcceptingText.class)
    public void keyEventsEditTheEngineInputConnection() {
        view();
        info.imeOptions = EditorInfo.IME_ACTION_SEARCH;
        key(KEYCODE_X, 0);
        shows("hex world 3..3");
        // Shift+Left moves only the cursor end, giving 3..2.
        key(KEYCODE_DPAD_LEFT, META_SHIFT_ON);
        shows("hex world 3..2");
        // Right without shift collapses the selection at 3.
        key(KEYCODE_DPAD_RIGHT, 0);
        shows("hex world 3..3");
        // Shift+Down extends to the end of the one-line text, index 9.
        key(KEYCODE_DPAD_DOWN, META_SHIFT_ON);
        shows("hex world 3..9");
        // Up without shift collapses at the start, 0.
        key(KEYCODE_DPAD_UP, 0);
        shows("hex world 0..0");
        // With IME_ACTION_SEARCH on a single-line field, Enter performs the editor action and
        // inserts nothing.
        key(KEYCODE_ENTER, 0);
        assertEquals(EditorInfo.IME_ACTION_SEARCH, connection.lastEditorAction);
        shows("hex world 0..0");
        // A multi-line field takes Enter as a newline.
        info.inputType = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE;
        // The newline goes in at cursor 0, which moves the cursor to 1.
        key(KEYCODE_ENTER, 0);
        shows("\nhex world 1..1");
    }

    @Test
    @Config(shadows = AcceptingText.class)
    public void keysTheInputDoesNotTakeAreRedispatchedAndDeclined() {
        e2.p_2 view = view();
        // A lone Shift press is handled and changes neither text nor selection.
        key(KEYCODE_SHIFT_LEFT, 0);
        List<KeyEvent> sent = new ArrayList<>();
        // This connection records each key event and refuses it by returning false.
        view.m.j = new BaseInputConnection(view, false) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                sent.add(event);
                return false;
            }
        };
        key(KEYCODE_X, 0);
        view.m.j = null;
        // With no connection at all the press is still reported handled.
        key(KEYCODE_X, 0);
        // Two events in all reached the recording connection, and the buffer kept its first state.
        assertEquals(2, sent.size());
        shows("hello world 5..2");
    }

    @Test
    public void keyEventsWithNoTextAcceptedGoThroughTheRootView() {
        // Without the AcceptingText shadow the input method accepts no text, so the press leaves
        // the buffer as it was.
        e2.p_2 view = view();
        key(KEYCODE_X, 0);
        shows("hello world 5..2");
        // A root view that consumes the event before it comes back is logged.
        view.setFocusable(false);
        // The unfocusable view still reports the event handled, leaves the keyboard's state set
        // empty and writes exactly one KeyboardManager log.
        assertTrue(view.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_X)));
        assertTrue(((HashSet) view.keyboard.state).isEmpty());
        assertEquals(1, ShadowLog.getLogsForTag("KeyboardManager").size());
    }

    private static z.b_2 cue(String text, float line) {
        // Only text and line vary; every other argument is fixed so placements can be compared.
        return new z.b_2(text, Layout.Alignment.ALIGN_CENTER, Layout.Alignment.ALIGN_OPPOSITE, null, line, 0, 2, 0.5f,
                1, 3, 0.25f, 0.75f, 0.1f, true, 7, 4, 3f, 9);
    }

    private static List<Object> placement(z.b_2 c) {
        // Leaves out a, e and f, which the cue test checks on their own; all other fields must
        // match the source cue.
        return Arrays.asList(c.b, c.c, c.d, c.g, c.h, c.i, c.j, c.k, c.l, c.m, c.n, c.o, c.p, c.q, c.r);
    }

    @Test
    public void timedCuesGiveSortedTimesAndTheCuesShownAtATime() {
        z.b_2 late = cue("late", -Float.MAX_VALUE);
        z.b_2 early = cue("early", -Float.MAX_VALUE);
        // late spans 2 to 3 and early 0 to 5, given in that order.
        MediaTools cues = new MediaTools(new ArrayList<>(List.of(new I0.d_2(late, 2, 3), new I0.d_2(early, 0, 5))));
        assertEquals(4, cues.f());
        // The distinct times 0, 2, 3, 5 come back sorted whatever the cue order, four in all.
        assertArrayEquals(new long[]{0, 2, 3, 5}, new long[]{cues.d(0), cues.d(1), cues.d(2), cues.d(3)});
        // Each expected index is the first time later than the argument: -1 gives 0 (time 0), 2
        // gives 2 (time 3), and 5, the last time, gives -1.
        assertEquals(0, cues.a(-1));
        assertEquals(2, cues.a(2));
        assertEquals(-1, cues.a(5));
        // At time 2 both cues are expected, early first, each with its own text, e of -1 then -2,
        // f of 1 and early's placement.
        List<z.b_2> shown = cues.e(2);
        assertEquals(2, shown.size());
        for (int i = 0; i < 2; i++) {
            z.b_2 c = shown.get(i);
            assertEquals(List.of(i == 0 ? "early" : "late", -1f - i, 1), List.of(c.a, c.e, c.f));
            assertEquals(placement(early), placement(c));
        }
        // At 3 late has ended and only early remains; at 5 none do.
        assertEquals(1, cues.e(3).size());
        assertTrue(cues.e(5).isEmpty());
    }

    @Test
    public void timedCuesKeepPlacedCuesAndCheckIndexes() {
        z.b_2 placed = cue("placed", 0.5f);
        MediaTools cues = new MediaTools(new ArrayList<>(List.of(new I0.d_2(placed, 0, 5))));
        // A cue with a set line, 0.5, comes back as the same object.
        assertSame(placed, cues.e(0).get(0));
        // One cue gives two times, so only indexes 0 and 1 are valid.
        assertThrows(IllegalArgumentException.class, () -> cues.d(-1));
        assertThrows(IllegalArgumentException.class, () -> cues.d(2));
    }

    /** Answers true/false, throws an IOException or moves the read position by a Long. */
    static class Sniff implements c0.o_2 {
        final Object answer;
        int sniffs;
        U.W_2 output;

        Sniff(Object answer) {
            this.answer = answer;
        }

        @Override
        public boolean e(c0.l_2 input) throws IOException {
            sniffs++;
            // Left nonzero on purpose; the accepting test expects 0 on the probe's input
            // afterwards.
            input.o = 4;
            if (answer instanceof IOException) {
                throw (IOException) answer;
            }
            // Only a Long answer moves m; a refusal that moves it is expected to raise
            // IllegalStateException.
            input.m += answer instanceof Long ? (Long) answer : 0;
            // Only Boolean.TRUE counts as acceptance; false and a Long answer refuse.
            return answer == Boolean.TRUE;
        }

        @Override
        public Object d() {
            // Gives "no Sniff" or "no Ts", the text the probe error lists.
            return "no " + getClass().getSimpleName();
        }

        @Override
        public void c(U.W_2 output) {
            this.output = output;
        }
    }

    /**
     * Exists so its simple name, Ts, differs from Sniff in messages.
     */
    static final class Ts extends Sniff {
        Ts(Object answer) {
            super(answer);
        }
    }

    /**
     * Empty instances; the tests only check that output is passed on by identity.
     */
    private final C.h_2 source = new C.h_2() {
    };
    private final U.W_2 output = new U.W_2() {
    };

    private MediaTools probe(c0.o_2... candidates) throws IOException {
        MediaTools probe = new MediaTools((c0.r_2) (uri, headers) -> candidates);
        // Before any preparation the position is -1.
        assertEquals(-1, probe.getPosition());
        probe.prepareExtractor(source, null, null, 100, -1, output);
        return probe;
    }

    @Test
    public void extractorProbeInitialisesTheExtractorWhoseSniffAccepts() throws IOException {
        Sniff refuses = new Sniff(false);
        Sniff ends = new Ts(new EOFException());
        Sniff takes = new Sniff(true);
        MediaTools probe = probe(refuses, ends, takes);
        // Refusal and an EOFException both pass over a candidate, so the third, accepting one is
        // kept and receives the output.
        assertSame(takes, probe.state);
        assertSame(output, takes.output);
        assertEquals(100, probe.getPosition());
        assertEquals(0, ((c0.l_2) probe.extra).o);
        // Preparing again only moves the position to 300; the sniff total stays 3, one per
        // candidate, so nothing is sniffed again.
        probe.prepareExtractor(source, null, null, 300, -1, output);
        assertEquals(300, probe.getPosition());
        assertEquals(3, refuses.sniffs + ends.sniffs + takes.sniffs);
    }

    @Test
    public void extractorProbeErrors() throws IOException {
        Sniff refuses = new Sniff(false);
        // Both candidates fail, so the error names each class in order; only the refusing Sniff
        // adds a d() text.
        U.n0_2 none = assertThrows(U.n0_2.class, () -> probe(refuses, new Ts(new EOFException())));
        assertEquals("None of the available extractors (Sniff, Ts) could read the stream.", none.getMessage());
        assertEquals(List.of("no Sniff"), none.a);
        IOException broken = new IOException("broken");
        // A plain IOException is no refusal and comes out as the same object.
        assertSame(broken, assertThrows(IOException.class, () -> probe(new Sniff(broken), refuses)));
        // A refusing sniff must leave the read position where it was.
        assertThrows(IllegalStateException.class, () -> probe(new Sniff(8L), refuses));
        // A single candidate is taken without sniffing.
        Sniff only = new Sniff(false);
        probe(only);
        assertEquals(0, only.sniffs);
        assertSame(output, only.output);
    }

    @Test
    public void trimmedLinesServeQueuedLinesThenTrimmedReaderLines() throws IOException {
        // Queued lines come first and untrimmed; reader lines are trimmed and blank ones skipped,
        // so "  ", "", " x ", "y" give "x" and "y".
        MediaTools lines = new MediaTools(new ArrayDeque<>(List.of(" q ", "")),
                new BufferedReader(new StringReader("  \n\n x \ny")));
        // A second hasNextLine consumes nothing, as the full read below shows.
        assertTrue(lines.hasNextLine());
        assertTrue(lines.hasNextLine());
        List<String> read = new ArrayList<>();
        while (lines.hasNextLine()) {
            read.add(lines.nextLine());
        }
        assertEquals(List.of(" q ", "", "x", "y"), read);
    }

    @Test
    public void trimmedLinesEndWithNoSuchElement() {
        MediaTools lines = new MediaTools(new ArrayDeque<>(), new BufferedReader(new StringReader(" \n")));
        // An empty queue and a reader holding only a blank line leave nothing to return.
        assertThrows(NoSuchElementException.class, lines::nextLine);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void urlTemplateFillsEachPlaceholderByType() {
        // Index 1 with no format inserts "clip"; 2 with %,d gives 1,234,567 even under the German
        // locale; 3 with %03d gives 007; 4 with %x turns 255 into ff; 9 has no argument and
        // inserts nothing.
        MediaTools template = new MediaTools(new ArrayList<>(List.of("https://h/", "?ts=", "&n=", "&end=", "&x=", "#")),
                new ArrayList<>(List.of(1, 2, 3, 4, 9)),
                new ArrayList<>(Arrays.asList(null, "%,d", "%03d", "%x", "%d")), 0);
        assertEquals("https://h/clip?ts=1,234,567&n=007&end=ff&x=#",
                template.formatMessage("clip", 1234567L, 7, 255L));
    }

    private final List<Object> written = new ArrayList<>();
    /**
     * Records each call as a string so the whole write sequence can be compared in order.
     */
    private final c0.I_2 track = new c0.I_2() {
        @Override
        public void g(x.o_2 format) {
            written.add(format.containerMimeType + " " + format.sampleMimeType + " @" + format.s);
        }

        @Override
        public void c(int size, A.A_2 data) {
            written.add(new String(data.data, data.position, size));
        }

        @Override
        public void e(long timeUs, int flags, int size, int offset, Object cryptoData) {
            written.add(timeUs + "/" + flags + "/" + size + "/" + offset + "/" + cryptoData);
        }
    };

    private MediaTools sectionReader(A.N_2 adjuster) {
        // The padded, mixed-case type is expected in the declared format trimmed and lower-cased.
        MediaTools reader = new MediaTools(12, " Application/X-SCTE35 ");
        // Each track request is logged as id:type; these tests expect 7:5.
        reader.b(adjuster, (id, type) -> {
            written.add(id + ":" + type);
            return track;
        }, new J0.H_2(7));
        return reader;
    }

    private static final String DECLARED = "video/mp2t application/x-scte35 @" + Long.MAX_VALUE;

    @Test
    public void sectionReaderWritesEachPayloadAsOneStampedSample() {
        A.N_2 adjuster = new A.N_2(800);
        adjuster.b = 500;
        MediaTools reader = sectionReader(adjuster);
        reader.c(new A.A_2("abc".getBytes()));
        adjuster.c = 1000;
        reader.c(new A.A_2("de".getBytes()));
        // The first sample is stamped 800, the value the adjuster was built with; once c is 1000
        // the second gets 1500, b's 500 plus 1000. The @500 format is written once, just before
        // the first payload, and each sample carries flags 1 and its payload length.
        assertEquals(List.of("7:5", DECLARED, "video/mp2t application/x-scte35 @500", "abc", "800/1/3/0/null",
                "de", "1500/1/2/0/null"), written);
    }

    @Test
    public void sectionReaderWritesNothingWithoutTimeOrOffset() {
        // Without a time, or without b set, only the track set-up is recorded and the payload is
        // dropped.
        A.N_2 noTime = new A.N_2(A.N_2.UNSET);
        noTime.b = 500;
        sectionReader(noTime).c(new A.A_2("abc".getBytes()));
        sectionReader(new A.N_2(800)).c(new A.A_2("abc".getBytes()));
        assertEquals(List.of("7:5", DECLARED, "7:5", DECLARED), written);
    }

    private static MediaCodec codec(String mime) throws IOException {
        // Registers a named fake decoder so createDecoderByType finds one, then configures it as
        // 44.1 kHz stereo audio.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.decoder").build());
        ShadowMediaCodec.addDecoder(mime, new CodecConfig(64, 64, (in, out) -> { }));
        MediaCodec codec = MediaCodec.createDecoderByType(mime);
        codec.configure(MediaFormat.createAudioFormat(mime, 44100, 2), null, null, 0);
        return codec;
    }

    @Test
    public void loudnessRegistersTrackedCodecsWithEachSessionsController() throws IOException {
        MediaCodec aac = codec("audio/mp4a-latm");
        MediaTools loudness = new MediaTools();
        HashSet tracked = (HashSet) loudness.owner;
        tracked.addAll(List.of(aac, codec("audio/raw")));
        // Binding session 5 keeps only the aac codec tracked; the raw one is dropped.
        loudness.setAudioSessionId(5);
        LoudnessCodecController first = (LoudnessCodecController) loudness.extra;
        assertEquals(Set.of(aac), tracked);
        // Session 6 gets a new controller, and the first one is expected to hold aac no longer.
        loudness.setAudioSessionId(6);
        LoudnessCodecController second = (LoudnessCodecController) loudness.extra;
        // The closed controller holds nothing; the new one gives aac up.
        assertThrows(IllegalArgumentException.class, () -> first.removeMediaCodec(aac));
        // removeCodec empties the tracked set and takes aac out of the current controller.
        loudness.removeCodec(aac);
        assertTrue(tracked.isEmpty());
        assertThrows(IllegalArgumentException.class, () -> second.removeMediaCodec(aac));
    }

    @Test
    public void loudnessRemoveCodecIgnoresUntrackedCodecs() throws IOException {
        MediaTools loudness = new MediaTools();
        loudness.setAudioSessionId(5);
        // Its controller would throw for a codec it does not hold.
        loudness.removeCodec(codec("audio/mp4a-latm"));
    }

    @Test
    public void namedSourceReadsItsDescriptorOnADispatcherThread() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "source.bin");
        // Offset 2 and length 5 over "xxHELLOyy" select exactly "HELLO".
        Files.write(file.toPath(), "xxHELLOyy".getBytes());
        String[] readOn = new String[1];
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        MediaTools source = new MediaTools(new AssetFileDescriptor(fd, 2, 5) {
            @Override
            public FileInputStream createInputStream() throws IOException {
                readOn[0] = Thread.currentThread().getName();
                return super.createInputStream();
            }
        }, "clip");
        assertEquals("clip", source.I());
        // runBlocking waits for the read, but the stream is opened on a default-dispatcher worker
        // thread, as readOn shows.
        Object read = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> source.i(done));
        assertEquals("HELLO", new String((byte[]) read));
        assertTrue(readOn[0], readOn[0].startsWith("DefaultDispatcher-worker"));
        // A libapp.so source with no name reports flutter_assets.
        assertEquals("flutter_assets", new MediaTools("libapp.so", null, null).I());
    }

    @Test
    public void namedSourceNeedsAnAssetFileDescriptor() {
        // A source that is no AssetFileDescriptor is rejected in the constructor, naming its
        // class.
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> new MediaTools("clip.mp3", "clip"));
        assertEquals("source should be AssetFileDescriptor but it's java.lang.String", error.getMessage());
    }
}
