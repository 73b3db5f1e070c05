// Stand-in for the transport priority.
package h1;

public enum c_2 {
    DEFAULT
}
