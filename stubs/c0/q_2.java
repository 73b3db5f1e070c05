// Stand-in for the extractor output: gives the track output for a track id and type.
package c0;

public interface q_2 {
    I_2 A(int id, int type);
}
