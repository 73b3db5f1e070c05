// Stand-in for the transport's event scheduler.
package p1;

public interface b_2 {
}
