// Stand-in for a transport encoding, known by its name.
package h1;

public final class b_2 {
    public final String name;

    public b_2(String name) {
        this.name = name;
    }
}
