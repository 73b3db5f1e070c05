// Stand-in for a registry entry: compared by identity.
package F;

public final class n {
}
