// Stand-in for the input of an activity result launch.
package d;

public final class e_2 {
}
