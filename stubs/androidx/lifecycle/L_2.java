// Stand-in for the view model factory.
package androidx.lifecycle;

public interface L_2 {
}
