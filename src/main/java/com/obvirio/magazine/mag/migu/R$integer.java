/*
 * Holds a single integer resource ID, 0x7f0c0000, which code reads by name.
 */
package com.obvirio.magazine.mag.migu;

public final class R$integer {
    public static final int default_circle_indicator_orientation = 0x7f0c0000;

}
