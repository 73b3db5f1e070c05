// Stand-in for the transport-stream section reader interface: set up with a track, then fed payloads.
package J0;

public interface B_2 {
    void b(A.N_2 timestampAdjuster, c0.q_2 output, H_2 idGenerator);

    void c(A.A_2 data);
}
