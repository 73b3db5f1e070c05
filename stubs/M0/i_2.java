// Stand-in for a navigation event handler registered with a priority.
package M0;

public class i_2 extends d_2 {
}
