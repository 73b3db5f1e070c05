// Stand-in for the media period's extractor output that a chosen extractor is initialised with.
package U;

public interface W_2 {
}
