/*
 * Robolectric tests for more MediaTools roles, each built over small fixtures whose state the
 * tests read directly. They cover passing layout info to one activity's listener, releasing a
 * counted reference, scheduling an encoded event through a transport, encoding with the encoder
 * registered for a class, launching a registered activity-result key, and registering input
 * handlers and starting a dispatch. A last test renders a chain of held values as text.
 */
package app.media;

import android.app.Activity;

import com.google.android.gms.internal.play_billing.l_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

// Issue 5: MediaTools helpers, part 2.
@RunWith(RobolectricTestRunner.class)
public class MediaToolsServicesTest {
    /**
     * Two activities, each with a listener that records the infos it is given, both in one
     * registry that the MediaTools wraps.
     */
    private static final class Layout {
        final Activity first = new Activity();
        final Activity second = new Activity();
        final List<Y0.l_2> firstSeen = new ArrayList<>();
        final List<Y0.l_2> secondSeen = new ArrayList<>();
        final b1.l_2 firstListener = new b1.l_2(first, firstSeen::add);
        final b1.l_2 secondListener = new b1.l_2(second, secondSeen::add);
        final MediaTools layout;

        Layout() {
            b1.m_2 registry = new b1.m_2();
            registry.b.add(firstListener);
            registry.b.add(secondListener);
            layout = new MediaTools(new A1.b_2(registry));
        }
    }

    @Test
    public void updateLayoutInfoGivesTheInfoToThatActivitysListener() {
        Layout l = new Layout();
        Y0.l_2 info = new Y0.l_2(Collections.singletonList("fold"));
        l.layout.updateLayoutInfo(l.first, info);
        // The info reaches the first activity's listener, which also keeps it in c.
        assertEquals(Collections.singletonList(info), l.firstSeen);
        assertSame(info, l.firstListener.c);
    }

    @Test
    public void updateLayoutInfoSkipsOtherActivitiesAndUnchangedInfo() {
        Layout l = new Layout();
        Y0.l_2 info = new Y0.l_2(Collections.singletonList("fold"));
        l.layout.updateLayoutInfo(l.first, info);
        assertTrue(l.secondSeen.isEmpty());
        assertNull(l.secondListener.c);
        // An equal info is no change; a different one is passed on again.
        l.layout.updateLayoutInfo(l.first, new Y0.l_2(Collections.singletonList("fold")));
        // The equal info was not passed again, and the kept one is still the original object.
        assertEquals(1, l.firstSeen.size());
        assertSame(info, l.firstListener.c);
        Y0.l_2 flat = new Y0.l_2(Collections.emptyList());
        l.layout.updateLayoutInfo(l.first, flat);
        assertEquals(Arrays.asList(info, flat), l.firstSeen);
        assertSame(flat, l.firstListener.c);
        // The second activity's first info is new to it.
        l.layout.updateLayoutInfo(l.second, flat);
        // The first listener still holds just its two infos.
        assertEquals(Collections.singletonList(flat), l.secondSeen);
        assertEquals(2, l.firstSeen.size());
    }

    /**
     * A key maps to an entry whose counter, kept in the registry, starts at 2.
     */
    private static final class References {
        final E.h_2 registry = new E.h_2();
        final F.n entry = new F.n();
        final E.g_2 counter = new E.g_2();
        final Y.a_2 key = new Y.a_2();
        final MediaTools tools = new MediaTools(registry, entry);
        final HashMap map = (HashMap) tools.owner;

        References() {
            counter.d = 2;
            registry.p.put(entry, counter);
            map.put(key, entry);
        }
    }

    @Test
    public void releaseReferenceRemovesTheKeyAndDecrementsItsCounter() {
        References r = new References();
        // Releasing removes the key and lowers the counter from 2 to 1.
        r.tools.releaseReference(r.key);
        assertTrue(r.map.isEmpty());
        assertEquals(1, r.counter.d);
    }

    @Test
    public void releaseReferenceThrowsForAnUnknownKeyAndOnlyRemovesAnUncountedEntry() {
        References r = new References();
        // An unknown key throws and changes neither the counter nor the map.
        assertThrows(NullPointerException.class, () -> r.tools.releaseReference(new Y.a_2()));
        assertEquals(2, r.counter.d);
        assertSame(r.entry, r.map.get(r.key));

        Y.a_2 uncounted = new Y.a_2();
        r.map.put(uncounted, new F.n());
        // An entry with no counter is just removed from the map; the registry still holds only the
        // original counter.
        r.tools.releaseReference(uncounted);
        assertFalse(r.map.containsKey(uncounted));
        assertEquals(2, r.counter.d);
        assertEquals(1, r.registry.p.size());
    }

    private static final class Transport {
        final List<Runnable> tasks = new ArrayList<>();
        /**
         * The executor only collects tasks, so the test inspects the scheduled work instead of
         * running it.
         */
        final p1.a_2 scheduler = new p1.a_2(tasks::add);
        /**
         * The two clocks return fixed 1000 and 20, which become the event's two times.
         */
        final k1.p_2 transport = new k1.p_2(() -> 1000L, () -> 20L, scheduler);
    }

    @Test
    public void sendEventHandsAnEncodedDefaultPriorityEventToTheSchedulersExecutor() {
        Transport t = new Transport();
        byte[] extras = {9};
        h1.b_2 encoding = new h1.b_2("proto");
        MediaTools sender = new MediaTools(new k1.i_2("cct", extras, null), encoding, new v1.g_2(), t.transport);
        sender.sendEvent(new h1.a_2(() -> new byte[]{1, 2, 3}));
        // Exactly one task is scheduled, carrying the scheduler, a context with the same name,
        // extras and default priority, and the built event.
        assertEquals(1, t.tasks.size());
        B2.a0_2 task = (B2.a0_2) t.tasks.get(0);
        assertSame(t.scheduler, task.a);
        assertEquals("cct", task.b.a);
        assertSame(extras, task.b.b);
        assertSame(h1.c_2.DEFAULT, task.b.c);
        assertNotNull(task.c);
        k1.h_2 event = task.d;
        // The event name is a fixed string; its payload pairs the given encoding with the
        // supplier's bytes.
        assertEquals("PLAY_BILLING_LIBRARY", event.a);
        assertSame(encoding, event.c.a);
        assertArrayEquals(new byte[]{1, 2, 3}, event.c.b);
        assertEquals(1000L, event.d);
        assertEquals(20L, event.e);
        assertTrue(event.f.isEmpty());
    }

    @Test
    public void transportContextBuilderRejectsMissingValues() {
        // Both required properties are missing, so one message names both.
        IllegalStateException missing = assertThrows(IllegalStateException.class, () -> k1.i_2.a().build());
        assertEquals("Missing required properties: backendName priority", missing.getMessage());
        NullPointerException nullName = assertThrows(NullPointerException.class,
                () -> k1.i_2.a().setBackendName(null));
        assertEquals("Null backendName", nullName.getMessage());

        // A context without a backend name fails in sendEvent before anything is scheduled.
        Transport t = new Transport();
        MediaTools sender = new MediaTools(new k1.i_2(null, null, null), null, null, t.transport);
        // The null backend name fails before the executor receives anything.
        assertThrows(NullPointerException.class, () -> sender.sendEvent(new h1.a_2(() -> new byte[0])));
        assertTrue(t.tasks.isEmpty());
    }

    @Test
    public void encodeWritesThroughTheEncoderRegisteredForTheMessageClass() throws Exception {
        HashMap encoders = new HashMap();
        HashMap valueEncoders = new HashMap();
        R1.d_2<Object> fallback = (value, context) -> context.a.write('?');
        U1.e_2[] seen = new U1.e_2[1];
        // Registered for n1.a_2 itself; it captures the context and writes "ok".
        encoders.put(n1.a_2.class, (R1.d_2<n1.a_2>) (value, context) -> {
            seen[0] = context;
            context.a.write(new byte[]{'o', 'k'});
        });
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The message's class selects this encoder, and its context carries the stream, both maps
        // and the fallback.
        new MediaTools(encoders, valueEncoders, fallback, 6).encode(new n1.a_2(), stream);
        assertEquals("ok", stream.toString("UTF-8"));
        assertSame(stream, seen[0].a);
        assertSame(encoders, seen[0].b);
        assertSame(valueEncoders, seen[0].c);
        assertSame(fallback, seen[0].d);
    }

    @Test
    public void encodeWithoutARegisteredEncoderNamesTheClass() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        MediaTools encoding = new MediaTools(new HashMap(), new HashMap(), null, 6);
        // With no encoder for the class, the error names it and nothing is written, even with a
        // null fallback.
        R1.b_2 error = assertThrows(R1.b_2.class, () -> encoding.encode(new n1.a_2(), stream));
        assertEquals("No encoder for class n1.a_2", error.getMessage());
        assertEquals(0, stream.size());
    }

    /**
     * Records each launch as code, contract and input, or throws failure when it is set.
     */
    private static final class Registry extends b.j_2 {
        final List<Object> launches = new ArrayList<>();
        RuntimeException failure;

        @Override
        public void b(int requestCode, e.g_2 contract, Object input) {
            if (failure != null) {
                throw failure;
            }
            launches.add(Arrays.asList(requestCode, contract, input));
        }
    }

    @Test
    public void launchStartsTheRegisteredKeyWithItsRequestCode() {
        Registry registry = new Registry();
        registry.b.put("pick", 7);
        e.g_2 contract = new e.g_2();
        d.e_2 input = new d.e_2();
        // "pick" is registered as 7, so launch passes 7 with the contract and input and lists
        // "pick" as launched.
        new MediaTools(registry, "pick", contract, 8).launch(input);
        assertEquals(Collections.singletonList(Arrays.asList(7, contract, input)), registry.launches);
        assertEquals(Collections.singletonList("pick"), registry.d);
    }

    @Test
    public void launchRejectsAnUnregisteredKeyAndTakesAFailedKeyBackOut() {
        Registry registry = new Registry();
        e.g_2 contract = new e.g_2();
        // An unregistered key fails naming the contract and is not left listed.
        IllegalStateException unregistered = assertThrows(IllegalStateException.class,
                () -> new MediaTools(registry, "pick", contract, 8).launch(new d.e_2()));
        assertTrue(unregistered.getMessage().contains("unregistered ActivityResultLauncher with contract " + contract));
        assertTrue(registry.d.isEmpty());

        registry.b.put("pick", 7);
        registry.failure = new IllegalArgumentException("no activity");
        // When the registry throws, the same exception comes out and "pick" is taken off the
        // launched list.
        RuntimeException failed = assertThrows(RuntimeException.class,
                () -> new MediaTools(registry, "pick", contract, 8).launch(new d.e_2()));
        assertSame(registry.failure, failed);
        assertTrue(registry.d.isEmpty());
        assertTrue(registry.launches.isEmpty());
    }

    @Test
    public void handlersRegisterOnceAndBeginDispatchPassesTheEventOn() {
        MediaTools input = new MediaTools(new B2.N_2());
        M0.e_2 dispatcher = (M0.e_2) input.state;
        M0.d_2 plain = new M0.d_2();
        M0.i_2 first = new M0.i_2();
        M0.i_2 second = new M0.i_2();
        // A second addHandler of the same handler is ignored; plain handlers get priority -1.
        input.addHandler(plain);
        input.addHandler(plain);
        input.addPrioritizedHandler(first, 0);
        input.addPrioritizedHandler(second, 1);
        // Handlers stay in registration order with priorities -1, 0 and 1.
        assertEquals(Arrays.asList(plain, first, second), new ArrayList<>(dispatcher.handlers.keySet()));
        assertEquals(Arrays.asList(-1, 0, 1), new ArrayList<>(dispatcher.handlers.values()));

        M0.b_2 event = new M0.b_2();
        // From idle, e becomes -1, f the handler, and the event is held in the new state.
        input.beginDispatch(first, event);
        assertEquals(-1, dispatcher.e);
        assertSame(first, dispatcher.f);
        assertSame(event, dispatcher.a.value.a);
    }

    @Test
    public void prioritizedHandlerRejectsOtherPrioritiesAndBeginDispatchWaitsForIdle() {
        MediaTools input = new MediaTools(new B2.N_2());
        M0.e_2 dispatcher = (M0.e_2) input.state;
        M0.i_2 handler = new M0.i_2();
        // Priority 2 is rejected with a message naming it, and the handler is not stored, so it
        // can still register with 1.
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> input.addPrioritizedHandler(handler, 2));
        assertEquals("Unsupported priority value: 2", error.getMessage());
        // Nothing was remembered: the same handler registers with a valid priority.
        input.addPrioritizedHandler(handler, 1);
        assertEquals(Integer.valueOf(1), dispatcher.handlers.get(handler));

        // A dispatch already running (e not 0) is left as it is.
        M0.g_2 running = new M0.g_2(new M0.b_2());
        dispatcher.a.value = running;
        dispatcher.e = 1;
        // With e at 1 a dispatch is running, so e, f and the current state stay as they are.
        input.beginDispatch(handler, new M0.b_2());
        assertEquals(1, dispatcher.e);
        assertNull(dispatcher.f);
        assertSame(running, dispatcher.a.value);

        // From idle without an event, the old state is dropped and none is set.
        dispatcher.e = 0;
        // Back at 0 with a null event, e goes to -1, f to the handler and the old state is
        // replaced by null.
        input.beginDispatch(handler, null);
        assertEquals(-1, dispatcher.e);
        assertSame(handler, dispatcher.f);
        assertNull(dispatcher.a.value);
    }

    @Test
    public void valueChainToStringRendersValuesArraysAndNulls() {
        MediaTools chain = new MediaTools(21, "name");
        // With no values the chain prints as the name and empty braces.
        assertEquals("name{}", chain.toString());
        for (Object value : new Object[]{"v1", new int[]{1, 2}, null}) {
            // Each holder is linked after the current tail, kept in extra, and becomes the new
            // tail.
            l_2 holder = new l_2();
            holder.a = value;
            ((l_2) chain.extra).b = holder;
            chain.extra = holder;
        }
        // Values print in order, the int array by its contents and null as null.
        assertEquals("name{v1, [1, 2], null}", chain.toString());
    }
}
