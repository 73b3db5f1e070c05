// Stand-in for an object encoder: an encoder that writes through the encoder context.
package R1;

public interface d_2<T> extends a_2<T, U1.e_2> {
}
