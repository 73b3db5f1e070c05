// Stand-in for a value holder of the string helper's chain: value a, next holder b.
package com.google.android.gms.internal.play_billing;

public final class l_2 {
    public Object a;
    public l_2 b;
}
