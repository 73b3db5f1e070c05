// Stand-in for the transport event builder: c() builds a k1.h_2 once every required value is set.
package F;

import java.util.Map;

public final class f_2 {
    public String a_4;
    public Integer b;
    public k1.l_2 c;
    public Long d;
    public Long e;
    public Map<String, String> f;

    /** Names every missing value together, e.g. "Missing required properties: eventMillis metadata". */
    public k1.h_2 c() {
        String missing = "";
        if (a_4 == null) {
            missing += " source";
        }
        if (c == null) {
            missing += " payload";
        }
        if (d == null) {
            missing += " eventMillis";
        }
        if (e == null) {
            missing += " uptimeMillis";
        }
        if (f == null) {
            missing += " metadata";
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:" + missing);
        }
        return new k1.h_2(a_4, b, c, d, e, f);
    }
}
