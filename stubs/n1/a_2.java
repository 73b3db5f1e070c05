// Stand-in for a message whose encoder is looked up by its class.
package n1;

public final class a_2 {
}
