// Stand-in for the engine's named-source interface: a name, and the source's bytes read in a coroutine.
package Y1;

import kotlin.coroutines.Continuation;

public interface b_2 {
    String I();

    Object i(Continuation continuation);
}
