/*
 * Collects the machine's non-loopback IPv4 addresses that answer a reachability probe. It skips
 * loopback and virtual interfaces and prints each interface and each probe result to standard
 * output.
 */
package vn.daltenor.commons;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class NetUtil {

    public static List<InetAddress> getAllIpAddress() {
        List<InetAddress> ips = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> ni = NetworkInterface.getNetworkInterfaces();
            while (ni.hasMoreElements()) {
                NetworkInterface nif = ni.nextElement();
                if (nif.isLoopback() || nif.isVirtual()) {
                    continue;
                }
                System.out.println("network interface: " + nif.getDisplayName());
                Enumeration<InetAddress> inetAddresses = nif.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress ipAddress = inetAddresses.nextElement();
                    if (ipAddress.isLoopbackAddress()) {
                        continue;
                    }

                    try {
                        // isReachable may block up to 5000 ms per address, so the whole call can
                        // take many seconds on hosts with several addresses; IPv6 addresses are
                        // probed but never kept.
                        boolean reach = ipAddress.isReachable(5000);
                        if (reach && ipAddress instanceof Inet4Address) {
                            ips.add(ipAddress);
                        }
                        System.out.println("ip: " + ipAddress.getClass() + " reach: " + reach);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ips;
    }
    
    
}
