// Stand-in for one responder's callback for a key event: a says it was answered, b is the event's tracker.
package V;

public final class d_2 {
    public boolean a;
    public e2.v_2 b;

    /** kind 0, the key responder callback, is the only kind. */
    public d_2(int kind) {
    }

    public void answer(boolean handled) {
        if (a) {
            throw new IllegalStateException("The key event callback was answered twice");
        }
        a = true;
        b.answer(handled);
    }
}
