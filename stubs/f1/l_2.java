// Stand-in for the Flutter engine's method call: k is the method name, l its arguments.
package f1;

public final class l_2 {
    public final Object k;
    public final Object l;

    public l_2(String method, Object arguments) {
        this.k = method;
        this.l = arguments;
    }
}
