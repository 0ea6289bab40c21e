/*
 * An immutable record of a device's type, name, address, port and login, filled once by the
 * constructor and read through getters.
 */
package com.fenlenia.lsplat.work.mode;

/**
 * Address and login of a device reached directly (see {@link EqupInfo#createDirectInfo()}).
 */
public class DirectInfo {
    private final String deviceType;
    private final String deviceName;
    private final String ip;
    private final int port;
    private final String user;
    private final String password;
    /**
     * EqupInfo.createDirectInfo fills this with the device's channel sum; it sets port to 0 when
     * the connect server has no colon.
     */
    private final int channelNumber;

    public DirectInfo(String deviceType, String deviceName, String ip, int port, String user, String password, int channelNumber) {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.ip = ip;
        this.port = port;
        this.user = user;
        this.password = password;
        this.channelNumber = channelNumber;
    }

    public String getDeviceType() { return deviceType; }
    public String getDeviceName() { return deviceName; }
    public String getIp() { return ip; }
    public int getPort() { return port; }
    public String getUser() { return user; }
    public String getPassword() { return password; }
    public int getChannelNumber() { return channelNumber; }
}
