// Stand-in for a registry key: compared by identity.
package Y;

public final class a_2 {
}
