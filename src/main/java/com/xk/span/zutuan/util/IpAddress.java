/*
 * Scans network interfaces and their addresses in the order the system reports them, and returns
 * the first IPv4 address that is not loopback; IPv6 addresses are skipped.
 */
package com.xk.span.zutuan.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Local IPv4 address of the device: the first non-loopback one, else "127.0.0.1" (never null).
 */
public class IpAddress {
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can give null when there are no interfaces; that falls through
            // to the loopback default, as a SocketException does.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }
}
