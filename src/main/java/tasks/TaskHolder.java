/*
 * Holds one public, mutable Object reference named lock, with no behaviour of its own.
 */
package tasks;

public final class TaskHolder {
    public Object lock;
}
