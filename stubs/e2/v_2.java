// Stand-in for the keyboard's per-event answer tracker: all answered, none handled -> unhandled dispatch.
package e2;

import android.view.KeyEvent;

import app.media.MediaTools;

public final class v_2 {
    private final MediaTools keyboard;
    private final KeyEvent event;
    private int unanswered;
    private boolean handled;

    /** Expects one answer from each responder the keyboard holds in owner. */
    public v_2(MediaTools keyboard, KeyEvent event) {
        this.keyboard = keyboard;
        this.event = event;
        this.unanswered = ((w_2[]) keyboard.owner).length;
    }

    public void answer(boolean handled) {
        if (unanswered <= 0) {
            throw new IllegalStateException("More answers than responders for " + event);
        }
        this.handled |= handled;
        unanswered--;
        if (unanswered == 0 && !this.handled) {
            keyboard.dispatchUnhandledKeyEvent(event);
        }
    }
}
