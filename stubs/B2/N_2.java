// Stand-in for the owner of a navigation event input.
package B2;

public final class N_2 {
}
