// Stand-in for the player's data reader: the source an extractor input reads from.
package C;

public interface h_2 {
}
