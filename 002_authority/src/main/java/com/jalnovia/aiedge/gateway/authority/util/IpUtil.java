/*
 * Tests whether an IP address falls inside an allow-list entry written as an address with an
 * optional prefix length, comparing the two addresses byte by byte under a mask.
 */
package com.jalnovia.aiedge.gateway.authority.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IpUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(IpUtil.class);

    public static boolean isIpInSubnet(String ip, String subnet) {
        try {
            // subnet is given in CIDR form, e.g. address/prefixLength
            String[] subnetParts = subnet.split("/");
            InetAddress ipAddress = InetAddress.getByName(ip);
            InetAddress subnetAddress = InetAddress.getByName(subnetParts[0].trim());

            byte[] ipAddressBytes = ipAddress.getAddress();
            byte[] subnetAddressBytes = subnetAddress.getAddress();
            // An IPv4 address never matches an IPv6 subnet, or the reverse.
            if (ipAddressBytes.length != subnetAddressBytes.length) {
                return false;
            }
            // Without a prefix the whole address must match, e.g. 32 bits for IPv4.
            int prefixLength = subnetParts.length > 1 ? Integer.parseInt(subnetParts[1].trim()) : ipAddressBytes.length * 8;

            for (int i = 0; i < ipAddressBytes.length; i++) {
                // mask of the prefix bits that fall into this byte
                int bits = Math.max(0, Math.min(8, prefixLength - i * 8));
                // With prefix 20, byte 2 gets 4 bits and mask 0xF0; later bytes get mask 0, so any
                // value passes.
                int mask = (0xFF << (8 - bits)) & 0xFF;
                if ((ipAddressBytes[i] & mask) != (subnetAddressBytes[i] & mask)) {
                    return false;
                }
            }
            return true;
        } catch (UnknownHostException | NumberFormatException e) {
            // Unresolvable hosts or a non-numeric prefix are logged and treated as no match.
            LOGGER.error(e.getMessage());
            return false;
        }
    }

    public static boolean isSubnet(String ip) {
        if (ip.contains("/")) {
            return true;
        }
        return false;
    }
}
