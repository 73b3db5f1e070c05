// Stand-in for the sink's device id listener; the sink's routing is not here, so a change is only received.
package E;

import app.media.MediaTools;

import java.util.function.IntConsumer;

public final class D_2 implements IntConsumer {
    public D_2(MediaTools owner) {
    }

    @Override
    public void accept(int deviceId) {
    }
}
