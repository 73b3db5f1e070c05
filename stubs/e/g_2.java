// Stand-in for an activity result contract.
package e;

public class g_2 {
}
