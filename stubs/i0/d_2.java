// Stand-in for the view model creation extras.
package i0;

public class d_2 {
}
