// Stand-in for the AddressParseUtil helper: a device's "0x…" IPv4 (last octet first) as text.
package com.utils;

public class AddressParseUtil {

    /** "0x0A01A8C0" gives "192.168.1.10". */
    public static String ParseHexString(String hex) {
        if (hex == null) {
            return "";
        }
        String digits = hex.startsWith("0x") || hex.startsWith("0X") ? hex.substring(2) : hex;
        try {
            long ip = Long.parseLong(digits, 16);
            return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
        } catch (NumberFormatException e) {
            return hex;
        }
    }
}
