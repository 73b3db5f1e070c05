// Stand-in for the silence-skipping audio processor of the chain.
package G;

public final class S_2 implements y.k_2 {
}
