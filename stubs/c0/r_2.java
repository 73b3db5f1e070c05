// Stand-in for the extractors factory: the candidate extractors for a stream.
package c0;

import android.net.Uri;

import java.util.Map;

public interface r_2 {
    o_2[] c(Uri uri, Map headers);
}
