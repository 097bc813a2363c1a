// Stand-in for com.wwj.sb.custom.d, the lyric processor of a bundled music-player module
// (obfuscated name). The code only declares a field of this type and calls nothing on it.
package com.wwj.sb.custom;

public class d {
}
