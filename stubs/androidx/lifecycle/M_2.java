// Stand-in for the view model store.
package androidx.lifecycle;

public final class M_2 {
}
