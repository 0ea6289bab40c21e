/*
 * A mutable, serializable bean for one platform device, where a clone given another mode stands
 * for another channel. equals and hashCode use only equpId and mode and ignore every other field.
 * So the whole device (mode 0) and each of its channels are distinct keys in a set or map, while
 * two copies with different names but the same id and channel are equal. createDirectInfo turns a
 * direct device's connect server into a DirectInfo.
 */
package com.fenlenia.lsplat.work.mode;

import java.io.Serializable;

/**
 * A device of the platform, or one channel of it once {@link #setMode(int)} picks the channel.
 */
public class EqupInfo implements Serializable, Cloneable {
    private String equpId;
    private String deviceName;
    /** "NVR" or "IPC". */
    private String deviceType;
    private String deviceDetatilType;
    private String deviceConnectServer;
    private int channelSum;
    /** Channel number, 1-based; 0 for the whole device. */
    private int mode;
    private String channelName;
    private String localUser;
    private String localPwd;
    /** "1" online. */
    private String ifOnLine;
    /** Added by address rather than through the platform; its connect server is "host:port". */
    private boolean direct;
    private boolean localePlayer;

    public String getEqupId() { return equpId; }
    public void setEqupId(String equpId) { this.equpId = equpId; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getDeviceType() { return deviceType; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
    public String getDeviceDetatilType() { return deviceDetatilType; }
    public void setDeviceDetatilType(String deviceDetatilType) { this.deviceDetatilType = deviceDetatilType; }
    public String getDeviceConnectServer() { return deviceConnectServer; }
    public void setDeviceConnectServer(String deviceConnectServer) { this.deviceConnectServer = deviceConnectServer; }
    public int getChannelSum() { return channelSum; }
    public void setChannelSum(int channelSum) { this.channelSum = channelSum; }
    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public String getChannelName() { return channelName; }
    public void setChannelName(String channelName) { this.channelName = channelName; }
    public String getLocalUser() { return localUser; }
    public void setLocalUser(String localUser) { this.localUser = localUser; }
    public String getLocalPwd() { return localPwd; }
    public void setLocalPwd(String localPwd) { this.localPwd = localPwd; }
    public String getIfOnLine() { return ifOnLine; }
    public void setIfOnLine(String ifOnLine) { this.ifOnLine = ifOnLine; }
    public boolean isDirect() { return direct; }
    public void setDirect(boolean direct) { this.direct = direct; }
    public boolean isLocalePlayer() { return localePlayer; }
    public void setLocalePlayer(boolean localePlayer) { this.localePlayer = localePlayer; }

    public boolean isIPC() {
        return "IPC".equals(deviceType);
    }

    /** Display name of channel i (1-based), e.g. "Front NVR CH2". */
    public String getChannelOrderName(int i) {
        // Neither i nor deviceName is checked; a null name gives "null CH2".
        return deviceName + " CH" + i;
    }

    /** The address and login of a direct device, split from its "host:port" connect server. */
    public DirectInfo createDirectInfo() {
        String server = deviceConnectServer == null ? "" : deviceConnectServer;
        int colon = server.lastIndexOf(':');
        String ip = colon < 0 ? server : server.substring(0, colon);
        // A non-numeric part after the colon, as in "host:", makes Integer.parseInt throw
        // NumberFormatException out of this method.
        int port = colon < 0 ? 0 : Integer.parseInt(server.substring(colon + 1));
        // channelSum is passed as the channel number, and the local login becomes the DirectInfo's
        // user and password.
        return new DirectInfo(deviceType, deviceName, ip, port, localUser, localPwd, channelSum);
    }

    @Override
    public EqupInfo clone() {
        try {
            // A shallow field copy; every field is a String, int or boolean, so the copy shares
            // nothing it can change.
            return (EqupInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reached in practice, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EqupInfo)) return false;
        EqupInfo other = (EqupInfo) o;
        return mode == other.mode && (equpId == null ? other.equpId == null : equpId.equals(other.equpId));
    }

    @Override
    public int hashCode() {
        return (equpId == null ? 0 : equpId.hashCode()) * 31 + mode;
    }

    @Override
    public String toString() {
        // Shows only the identity fields, for example "EqupInfo{abc ch0}" for the whole device.
        return "EqupInfo{" + equpId + " ch" + mode + "}";
    }
}
