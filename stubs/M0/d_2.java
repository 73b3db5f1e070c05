// Stand-in for a navigation event handler.
package M0;

public class d_2 {
}
