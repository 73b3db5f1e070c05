// Stand-in for an audio processor; a is the empty buffer.
package y;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public interface k_2 {
    ByteBuffer a = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());
}
