// Stand-in for networktools' PingResult (com.stealthcopter.networktools, not on Maven Central): the
// outcome of one timed try of the Ping stand-in.
package com.stealthcopter.networktools.ping;

public class PingResult {
    public final boolean isReachable;
    public final float timeTaken;

    public PingResult(boolean isReachable, float timeTaken) {
        this.isReachable = isReachable;
        this.timeTaken = timeTaken;
    }
}
