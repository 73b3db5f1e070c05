// Stand-in for the string helper: k appends a number to a message.
package A;

public final class e_2 {
    private e_2() {
    }

    public static String k(int value, String message) {
        return message + value;
    }
}
