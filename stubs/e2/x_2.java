// Stand-in for the keyboard's view delegate: the view that key events come from.
package e2;

public interface x_2 {
}
