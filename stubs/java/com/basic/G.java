// Stand-in for the camera SDK's G: conversions between the SDK's byte payloads and Java values.
package com.basic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;

public class G {

    /** The text of a C string payload: up to the first NUL, as UTF-8. */
    public static String ToString(byte[] data) {
        if (data == null) {
            return "";
        }
        int end = 0;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, 0, end, StandardCharsets.UTF_8);
    }

    /** A payload as printable text (for logs): bytes outside printable ASCII become '.'. */
    public static String ToStringJson(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder text = new StringBuilder(data.length);
        for (byte b : data) {
            text.append(b >= 0x20 && b < 0x7f ? (char) b : '.');
        }
        return text.toString();
    }

    /** "0x…" (or bare) hex text as a number. */
    public static long getLongFromHex(String hex) {
        String digits = hex.startsWith("0x") || hex.startsWith("0X") ? hex.substring(2) : hex;
        return Long.parseLong(digits, 16);
    }

    /** A struct (a Serializable object) as the bytes the SDK passes around. */
    public static byte[] ObjToBytes(Object obj) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Fills target with the fields of the struct of the same class held in src; 0 or -1. */
    public static int BytesToObj(Object target, byte[] src) {
        try {
            Object read = new ObjectInputStream(new ByteArrayInputStream(src)).readObject();
            if (read.getClass() != target.getClass()) {
                return -1;
            }
            for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) {
                        field.setAccessible(true);
                        field.set(target, field.get(read));
                    }
                }
            }
            return 0;
        } catch (IOException | ClassNotFoundException | IllegalAccessException e) {
            return -1;
        }
    }
}
