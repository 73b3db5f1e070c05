// Stand-in for the IO task of a named source: reads the source's AssetFileDescriptor and returns its bytes.
package Y1;

import android.content.res.AssetFileDescriptor;

import app.media.MediaTools;

import java.io.IOException;
import java.io.InputStream;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class a_2 implements Function2<CoroutineScope, Continuation, Object> {
    private final MediaTools source;

    /** kind 0 is the only task; the continuation is the caller's and is not kept. */
    public a_2(MediaTools source, Continuation continuation, int kind) {
        this.source = source;
    }

    /** Runs to completion without suspending; the bytes are the result. Kind 16 keeps the descriptor in extra. */
    @Override
    public Object invoke(CoroutineScope scope, Continuation continuation) {
        if (!(source.extra instanceof AssetFileDescriptor)) {
            throw new IllegalStateException("No AssetFileDescriptor behind source " + source.I());
        }
        try {
            // The stream is left open: closing it would close the source's own descriptor.
            InputStream input = ((AssetFileDescriptor) source.extra).createInputStream();
            return input.readAllBytes();
        } catch (IOException error) {
            throw new IllegalStateException("Cannot read source " + source.I(), error);
        }
    }
}
