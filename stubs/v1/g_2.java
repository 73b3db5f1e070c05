// Stand-in for the Flutter loader's deferred-component manager: nothing is deferred here.
package v1;

public final class g_2 {
}
