// Stand-in for the player's precondition checks: f for arguments, q for state.
package y;

public final class f_2 {
    private f_2() {
    }

    public static void f(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void q(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
