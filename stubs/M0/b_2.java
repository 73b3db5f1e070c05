// Stand-in for a navigation event.
package M0;

public final class b_2 {
}
