// Stand-in for networktools' PingStats (com.stealthcopter.networktools, not on Maven Central): the
// average round trip, in ms, of the answered tries of the Ping stand-in (0 when none were answered).
package com.stealthcopter.networktools.ping;

public class PingStats {
    private final float averageTimeTaken;

    public PingStats(float averageTimeTaken) {
        this.averageTimeTaken = averageTimeTaken;
    }

    public float getAverageTimeTaken() {
        return averageTimeTaken;
    }
}
