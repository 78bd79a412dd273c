/*
 * Checks that calls to the "crash" module reach Crashlytics by reading the open-session files it
 * writes under the default Firebase app's files directory. sessionFiles lists those files by name
 * prefix, text concatenates their bytes into one string, and logEntries reads the entry count from
 * the userlog file's header. Because Crashlytics writes in the background, each test polls with
 * await until the expected text appears. Only then does it compare counts.
 */
package com.obterex.sdk.fpx.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.FirebaseApp;
import com.obterex.sdk.GameTest;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.data.FPXData;

import org.junit.Test;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** The crash module reaches the real Crashlytics, seen in the session files it writes. */
public class CrashFirebaseTest extends GameTest {

    /** Crashlytics' open-session files whose names start with the prefix; its dir is the first app's. */
    private static List<File> sessionFiles(String prefix) {
        // Files.walk descends the whole files tree, so a session file in any directory whose path
        // contains "open-sessions" is found.
        File dir = FirebaseApp.getInstance().getApplicationContext().getFilesDir();
        try {
            return Files.walk(dir.toPath()).map(p -> p.toFile())
                    .filter(f -> f.isFile() && f.getParent().contains("open-sessions") && f.getName().startsWith(prefix))
                    .collect(Collectors.toList());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String text(String prefix) {
        StringBuilder text = new StringBuilder();
        for (File f : sessionFiles(prefix)) {
            try {
                // ISO-8859-1 maps each byte to exactly one char and back, so contains() works on
                // binary files and logEntries can recover the original bytes.
                text.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
            } catch (NoSuchFileException gone) {
                // A temporary file Crashlytics removed after the listing.
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return text.toString();
    }

    /** Entries in the userlog queue file (its header's element count). */
    private static int logEntries() {
        String log = text("userlog");
        // An empty string (no userlog file yet) counts as zero entries. Otherwise bytes 4 to 7 are
        // read as a big-endian int: bytes 0,0,0,3 there give 3.
        return log.isEmpty() ? 0 : ByteBuffer.wrap(log.getBytes(StandardCharsets.ISO_8859_1)).getInt(4);
    }

    @Test
    public void crashLogAndRecordExceptionReachCrashlytics() {
        // The nanoTime suffix keeps each marker unique, so contains() cannot match text left by an
        // earlier test.
        String log = "log-" + System.nanoTime();
        String error = "error-" + System.nanoTime();
        FPX.call("crash", "crashLog", Collections.singletonMap("log_message", log));
        FPX.call("crash", "recordException", Collections.singletonMap("log_message", error));
        await("userlog entry", () -> text("userlog").contains(log));
        await("non-fatal event", () -> text("event").contains("\"reason\":\"" + error + "\""));
    }

    @Test
    public void missingLogMessageSendsNothing() {
        String marker = "marker-" + System.nanoTime();
        FPX.call("crash", "crashLog", null);
        FPX.call("crash", "crashLog", Collections.singletonMap("log_message", marker));
        await("marker", () -> text("userlog").contains(marker));
        // The baseline is taken after the marker is on disk, so it includes every write queued
        // before it.
        int entries = logEntries();
        int events = sessionFiles("event").size();
        FPX.call("crash", "crashLog", Collections.singletonMap("log_message", null));
        FPX.call("crash", "recordException", Collections.emptyMap());
        FPX.call("crash", "recordException", Collections.singletonMap("log_message", null));
        // Crashlytics writes on one worker thread in order: once this marker is in, the calls above are done.
        FPX.call("crash", "crashLog", Collections.singletonMap("log_message", marker + "-end"));
        await("end marker", () -> text("userlog").contains(marker + "-end"));
        // Only the end marker adds an entry, so the null and empty calls wrote no log lines.
        assertEquals(entries + 1, logEntries());
        // No event file was added, so recordException without a message records nothing.
        assertEquals(events, sessionFiles("event").size());
    }

    @Test
    public void loginSetsCrashlyticsUserId() {
        FPX.call("platform", "login", null);
        assertEquals(1, awaitCallback("platform", "login").optInt("code"));
        String accountId = FPXData.getInstance().getUserData().accountId;
        assertTrue(accountId != null && !accountId.isEmpty());
        // The login's accountId must appear as the Crashlytics userId in the user-data file.
        await("user id", () -> text("user-data").contains("\"userId\":\"" + accountId + "\""));
    }
}
