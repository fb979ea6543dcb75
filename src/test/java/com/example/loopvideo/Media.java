package com.example.loopvideo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import com.example.loopvideo.utils.ConstantFlag;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Real media for the tests, made and measured with Debian's ffmpeg and ffprobe. Robolectric reads
 * no media, so each file's real length is registered with ShadowMediaMetadataRetriever.
 */
final class Media {

    /**
     * The app folder, empty. ConstantFlag fixes it when first loaded, as a device's storage is
     * fixed, while Robolectric moves its storage on with each test: it is pointed back there.
     */
    static File appFolder() {
        File folder = new File(ConstantFlag.APP_FOLDER);
        ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().getParentFile().toPath());
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        folder.mkdirs();
        return folder;
    }

    static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            Scanner scanner = new Scanner(process.getInputStream()).useDelimiter("\\A");
            String output = scanner.hasNext() ? scanner.next() : "";
            if (process.waitFor() != 0) {
                throw new IllegalStateException(output);
            }
            return output.trim();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A clip of a moving test picture with a tone, or with no sound. */
    static File clip(File file, int seconds, boolean sound) {
        file.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi",
                "-i", "testsrc=size=320x240:rate=25:duration=" + seconds));
        if (sound) {
            command.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:a", "aac"));
        }
        command.addAll(Arrays.asList("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", file.getPath()));
        run(command.toArray(new String[0]));
        register(file);
        return file;
    }

    static File song(File file, int seconds) {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=660:duration=" + seconds, file.getPath());
        register(file);
        return file;
    }

    static long lengthMs(File file) {
        return (long) (1000 * Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries",
                "format=duration", "-of", "csv=p=0", file.getPath())));
    }

    static String streams(File file) {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", file.getPath());
    }

    /** Registers the file's length under the forms the app reads it by: path and file Uri. */
    static void register(File file) {
        String length = String.valueOf(lengthMs(file));
        for (String source : new String[]{file.getPath(), Uri.fromFile(file).toString()}) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, length);
        }
    }

    /**
     * Runs the main looper, and registers the media that ffmpeg writes, until the condition holds.
     */
    static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 120_000;
        Map<String, String> registered = new HashMap<>();
        while (System.currentTimeMillis() < end) {
            for (File folder : new File[]{MyApplication.getTempPath(), new File(ConstantFlag.APP_FOLDER)}) {
                File[] files = folder.listFiles();
                for (File file : files == null ? new File[0] : files) {
                    String state = file.length() + "@" + file.lastModified();
                    if (file.getName().matches(".*\\.(mp4|mp3)") && !state.equals(registered.get(file.getPath()))) {
                        try {
                            register(file);
                            registered.put(file.getPath(), state);
                        } catch (IllegalStateException stillBeingWritten) {
                            registered.remove(file.getPath());
                        }
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }
}
