/*
 * Exercises the download engine and manager against the apk served at APK. Each test first fetches
 * the whole file over OkHttp as the expected bytes, then has HttpDownloadEngine or DownloadManager
 * download it into the app's external files dir and compares the two byte for byte. The Recorder
 * listener captures progress, finish, errors and start counts, and can pause its own engine from
 * inside onProgress. Partial data goes to a ".tmp" file beside the target, and the tests check
 * that the final name exists only after a finish. The last test calls the two broadcast receivers
 * directly and reads the service intents they start.
 */
package com.pelrorex.cyveto.dl;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import com.cyveto.coplay.login.AccountTestSupport;
import com.pelrorex.cyveto.dl.domain.DownloadItem;
import com.pelrorex.cyveto.dl.engine.EngineListener;
import com.pelrorex.cyveto.dl.engine.HttpDownloadEngine;
import com.pelrorex.cyveto.dl.manager.DownloadCallback;
import com.pelrorex.cyveto.dl.manager.DownloadManager;
import com.pelrorex.cyveto.dl.prefs.NetworkStatePrefs;
import com.pelrorex.cyveto.dl.receiver.NetworkChangeReceiver;
import com.pelrorex.cyveto.dl.receiver.SdcardChangeReceiver;
import com.pelrorex.cyveto.dl.transfer.HttpHeaderUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.cyveto.coplay.login.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download rules: resume by Range, pause and resume, the manager finishing a partial file, and
 * the network and SD-card receivers' commands. The apk comes from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * This one URL is both the reference download and the engine's source, so expected and
     * downloaded bytes come from the same file.
     */
    private static final String APK = "https://download.example/app/coplay-1.1.0.apk";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Records what an engine reports; pauses it once pauseAt bytes are in. */
    static final class Recorder implements EngineListener {
        HttpDownloadEngine engine;
        /**
         * Long.MAX_VALUE means the engine is never paused.
         */
        long pauseAt = Long.MAX_VALUE;
        /**
         * Every downloaded size reported, in order; the last entry is compared with the partial
         * file's length, and the first with the resumed offset.
         */
        final ArrayList<Long> progress = new ArrayList<>();
        volatile boolean finished;
        /**
         * -1 means no error was reported; the tests wait for finished or error >= 0.
         */
        volatile int error = -1;
        /**
         * Counted so that a second start() can be shown not to begin a second download.
         */
        volatile int starts;

        public void onStart() {
            starts++;
        }

        public synchronized void onProgress(long downloadedSize, long totalSize, boolean acceptRanges) {
            progress.add(downloadedSize);
            // Pausing from inside the listener stops the engine at the first report that reaches
            // pauseAt, so the partial file should end at that reported size.
            if (downloadedSize >= pauseAt) {
                engine.pause();
            }
        }

        public void onFinish() {
            finished = true;
        }

        public void onError(int errorCode) {
            error = errorCode;
        }
    }

    private static byte[] served() throws Exception {
        // Fetched apart from the engine; these bytes are the reference that every download is
        // compared to.
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(APK).build()).execute()) {
            return response.body().bytes();
        }
    }

    private File target(String name) {
        File file = new File(app.getExternalFilesDir(null), name);
        // Deleting both names makes each test start with no final file and no partial .tmp,
        // whatever an earlier run left behind.
        file.delete();
        new File(file.getPath() + ".tmp").delete();
        return file;
    }

    @Test
    public void rangeHeader() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(APK).openConnection();
        // Start 4000 and end 10000 give bytes=4000-10000; with both 0 the header becomes the
        // open-ended bytes=0-. openConnection does not connect, so the request property can still
        // be read.
        HttpHeaderUtils.applyRequestHeaders(connection, null, 4000, 10000);
        assertEquals("bytes=4000-10000", connection.getRequestProperty("Range"));
        connection = (HttpURLConnection) new URL(APK).openConnection();
        HttpHeaderUtils.applyRequestHeaders(connection, null, 0, 0);
        assertEquals("bytes=0-", connection.getRequestProperty("Range"));
    }

    @Test
    public void pauseThenResumeByRange() throws Exception {
        byte[] full = served();
        File file = target("paused.apk");
        File part = new File(file.getPath() + ".tmp");

        Recorder first = new Recorder();
        // The engine pauses once 24576 bytes are in.
        first.pauseAt = 24576;
        first.engine = new HttpDownloadEngine(APK, file.getPath(), "paused", 0, 0, null, first);
        first.engine.start();
        waitUntil("the pause", () -> part.length() >= 24576);
        // Gives the engine time to stop after the pause, so the partial length read next is final.
        Thread.sleep(300);
        long kept = part.length();
        // The partial file holds exactly the last reported size, so nothing was written after the
        // report that triggered the pause.
        assertEquals(kept, (long) first.progress.get(first.progress.size() - 1));
        assertTrue(kept < full.length);
        assertFalse(first.finished || file.exists());

        // A new engine from the kept sizes asks for the rest only and appends it.
        Recorder second = new Recorder();
        // With kept as the downloaded size and the full length as the total, the engine must ask
        // only for the bytes from kept onward.
        second.engine = new HttpDownloadEngine(APK, file.getPath(), "paused", kept, full.length, null, second);
        second.engine.start();
        waitUntil("the rest", () -> second.finished || second.error >= 0);
        assertEquals(-1, second.error);
        // The first report is kept plus 12288, so counting went on from kept rather than from 0;
        // if kept were 24576, it would read 36864.
        assertEquals(kept + 12288, (long) second.progress.get(0));
        // Byte equality shows that the appended rest lines up with the kept head.
        assertTrue(Arrays.equals(full, Files.readAllBytes(file.toPath())));
    }

    /** A pause before the thread reports its start stops it; a second start makes no second writer. */
    @Test
    public void earlyPauseAndSecondStart() throws Exception {
        byte[] full = served();
        File file = target("early.apk");
        Recorder paused = new Recorder();
        paused.engine = new HttpDownloadEngine(APK, file.getPath(), "early", 0, 0, null, paused);
        paused.engine.start();
        // pause() right after start(), before onStart can have run, must still stop the thread.
        paused.engine.pause();
        // A fixed wait: if the pause were missed, progress or the final file would appear within
        // this second.
        Thread.sleep(1000);
        assertTrue(paused.progress.isEmpty());
        assertFalse(paused.finished || file.exists());

        Recorder twice = new Recorder();
        twice.engine = new HttpDownloadEngine(APK, file.getPath(), "early", 0, 0, null, twice);
        twice.engine.start();
        // A second start on a running engine must be ignored; starts == 1 below checks this.
        twice.engine.start();
        waitUntil("the download", () -> twice.finished || twice.error >= 0);
        // Waits so that a second writer, had one started, would have had time to report its
        // onStart.
        Thread.sleep(300);
        assertEquals(-1, twice.error);
        assertEquals(1, twice.starts);
        assertTrue(Arrays.equals(full, Files.readAllBytes(file.toPath())));
    }

    /** A partial file longer than the apk is thrown away, and the apk is fetched whole. */
    @Test
    public void overlongPartIsReplaced() throws Exception {
        byte[] full = served();
        File file = target("overlong.apk");
        // A .tmp 1000 bytes longer than the apk cannot be a prefix of it, so the engine must
        // discard it rather than resume past the end.
        Files.write(new File(file.getPath() + ".tmp").toPath(), new byte[full.length + 1000]);
        Recorder recorder = new Recorder();
        recorder.engine = new HttpDownloadEngine(APK, file.getPath(), "overlong", 0, 0, null, recorder);
        recorder.engine.start();
        waitUntil("the download", () -> recorder.finished || recorder.error >= 0);
        assertEquals(-1, recorder.error);
        assertTrue(Arrays.equals(full, Files.readAllBytes(file.toPath())));
    }

    @Test
    public void managerFinishesPartialFile() throws Exception {
        byte[] full = served();
        File file = target("partial.apk");
        // A .tmp holding the real first 50000 bytes, which the manager must complete to the full
        // apk.
        Files.write(new File(file.getPath() + ".tmp").toPath(), Arrays.copyOf(full, 50000));
        DownloadManager manager = Robolectric.buildService(DownloadManager.class).create().get();
        // A one-element array lets the anonymous callback hand the latest item to the test thread.
        final DownloadItem[] last = new DownloadItem[1];
        manager.addListener(new DownloadCallback.ItemCallback() {
            public void onDownloadStateChanged(DownloadItem item) {
                last[0] = item;
            }

            public void onDownloadProgressUpdate(ArrayList<DownloadItem> items) {
            }
        });
        DownloadItem item = new DownloadItem(APK, file.getPath());
        item.isDownloadInMobileNetwork = true;
        manager.startDownload(item);
        // Waits for a state-change callback with downloadState 3, then checks that item's
        // totalSize and the file.
        waitUntil("the download", () -> last[0] != null && last[0].downloadState == 3);
        assertEquals(full.length, last[0].totalSize);
        assertTrue(Arrays.equals(full, Files.readAllBytes(file.toPath())));
    }

    @Test
    public void receiversPauseAndResume() throws Exception {
        // Wi-Fi after no network resumes the downloads; losing the SD card pauses them.
        AccountTestSupport.onWifi();
        // Resets the stored last network type to -1, so the receiver sees the Wi-Fi set above as a
        // change from it.
        NetworkStatePrefs.getInstance(app).setLastNetworkType(-1);
        new NetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric records the services that were started; the receiver's request must carry
        // download_command 5.
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(5, command.getIntExtra("download_command", 0));

        // The intent's data is the external storage root, the volume the downloads are written to.
        Intent unmounted = new Intent(Intent.ACTION_MEDIA_UNMOUNTED,
                Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath()));
        new SdcardChangeReceiver().onReceive(app, unmounted);
        command = shadowOf(app).getNextStartedService();
        assertEquals(4, command.getIntExtra("download_command", 0));
        // getIntExtra falls back to 0 when an extra is absent, so a missing command or reason
        // fails these checks.
        assertEquals(2, command.getIntExtra("reason", 0));
    }
}
