// Stand-in for the loudness parameter listener: a may change a codec's parameters; g keeps them as given.
package N;

import android.os.Bundle;

public interface k_2 {
    k_2 g = parameters -> parameters;

    Bundle a(Bundle parameters);
}
