/*
 * One-time latch: tryClaim returns true only to the first caller, with the check and the set done
 * atomically under the object's lock.
 */
package app.cover;

public final class SingleShotFlag {
    /**
     * volatile lets code read claimed without taking the lock.
     */
    public volatile boolean claimed;

    public final synchronized boolean tryClaim() {
        if (this.claimed) {
            return false;
        }
        this.claimed = true;
        return true;
    }

    public SingleShotFlag() {
        super();
    }
}
