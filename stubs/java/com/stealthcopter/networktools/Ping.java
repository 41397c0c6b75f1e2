// Stand-in for networktools' Ping (com.stealthcopter.networktools, not on Maven Central): on a
// background thread it resolves the address, then times each try of InetAddress.isReachable and
// reports the average round trip of the tries that were answered (0 when none were).
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class Ping {
    public interface PingListener {
        void onResult(PingResult pingResult);

        void onFinished(PingStats pingStats);

        void onError(Exception e);
    }

    private final String address;
    private int timeOutMillis;
    /**
     * times and timeOutMillis start at 0 in this stub, so doPing without setTimes makes no try and
     * reports an average of 0, whereas the library's Ping starts at one try with a 1000 ms
     * timeout.
     */
    private int times;

    private Ping(String address) {
        this.address = address;
    }

    public static Ping onAddress(String address) {
        return new Ping(address);
    }

    public Ping setTimeOutMillis(int timeOutMillis) {
        this.timeOutMillis = timeOutMillis;
        return this;
    }

    public Ping setTimes(int times) {
        this.times = times;
        return this;
    }

    public void doPing(final PingListener listener) {
        new Thread(() -> {
            InetAddress host;
            try {
                host = InetAddress.getByName(address);
            } catch (UnknownHostException e) {
                listener.onError(e);
                return;
            }
            float total = 0;
            int answered = 0;
            for (int i = 0; i < times; i++) {
                long start = System.nanoTime();
                boolean reachable;
                try {
                    reachable = host.isReachable(timeOutMillis);
                } catch (IOException e) {
                    reachable = false;
                }
                float millis = (System.nanoTime() - start) / 1e6f;
                listener.onResult(new PingResult(reachable, millis));
                if (reachable) {
                    answered++;
                    total += millis;
                }
            }
            listener.onFinished(new PingStats(answered == 0 ? 0 : total / answered));
        }).start();
    }
}
