// Stand-in for strongSwan's VpnProfile (the IKEv2 engine library, native and not available here):
// the IKEv2 profile the app builds and hands to the VpnStateService stand-in.
package org.strongswan.android.data;

import java.util.UUID;

public class VpnProfile {
    private String name;
    private String gateway;
    private String username;
    private String password;
    private VpnType vpnType;
    private UUID uuid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVpnType(VpnType vpnType) {
        this.vpnType = vpnType;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }
}
