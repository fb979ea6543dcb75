/*
 * Stand-in for the FFmpeg Android library (com.github.hiteshsondhi88.libffmpeg): its served AAR
 * only carries ffmpeg executables built for Android, which can't run on this host, so every
 * command goes to the host's own ffmpeg (Debian's package), which does the real work.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
