/*
 * Exercises BackgroundStatsUploader and its StatsJobScheduler job against a local HTTP server on
 * /stats. The server records each URL-decoded request body and answers with a status the test
 * chooses. Each test resets the uploader's static instance and initializes it with a record file
 * and the server URL. It then fills in device and session fields, writes records to the file and
 * runs the job, polling until the job reports finished. The tests cover scheduling and cancelling
 * job 8678 through setAppState, the o= and p= bodies built from records, deleting the file after a
 * full upload and keeping unsent records after a failure.
 */
package com.prilefen.mfsdk_stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BackgroundStatsUploaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Decoded bodies in arrival order. A copy-on-write list is used because the server's handler
     * thread adds to it while the test thread reads it.
     */
    private final List<String> posted = new CopyOnWriteArrayList<>();
    /**
     * Status returned for each post up to okPosts. It is volatile because the handler reads it on
     * the server's thread.
     */
    private volatile int status = 200;
    /** Posts after this many answer 500. */
    private volatile int okPosts = Integer.MAX_VALUE;
    private HttpServer server;
    private File file;

    @Before
    public void setUp() throws Exception {
        // The uploader is created once per process; each test starts from an uninitialized one.
        ReflectionHelpers.setStaticField(BackgroundStatsUploader.class, "instance", null);
        // Port 0 picks a free loopback port for each test, and initialize builds the upload URL
        // from it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/stats", exchange -> {
            posted.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            // The count is taken after adding, so with okPosts 1 the first post gets status and
            // the second and later posts get 500. The length -1 sends a reply with no body.
            exchange.sendResponseHeaders(posted.size() > okPosts ? 500 : status, -1);
            exchange.close();
        });
        server.start();
        // The record file lives in the app's files directory. Tests write it with Files.write and
        // check afterwards whether the job deleted it.
        file = new File(context.getFilesDir(), "stats.txt");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Must run before setAppState or the job. The fields set here appear in the posted rows, for
     * example android, pixel, 15, en and en_US in the o= row and IN, Pune and isp1 in the p= row.
     */
    private void initialize() throws Exception {
        BackgroundStatsUploader.initialize(context, file.getPath(),
                "http://127.0.0.1:" + server.getAddress().getPort() + "/stats");
        BackgroundStatsUploader.UpdateDuid("d1");
        BackgroundStatsUploader.UpdateOs("android");
        BackgroundStatsUploader.UpdateModel("pixel");
        BackgroundStatsUploader.UpdateOsVersion("15");
        BackgroundStatsUploader.UpdateLanguage("en");
        BackgroundStatsUploader.UpdateLocale("en_US");
        BackgroundStatsUploader.UpdateClientVersion("2.5.87");
        BackgroundStatsUploader.UpdateNetworkState("wifi");
        BackgroundStatsUploader.UpdateCarrier("tel");
        BackgroundStatsUploader.UpdateSessionId("s9");
        BackgroundStatsUploader.UpdateCountry("IN");
        BackgroundStatsUploader.UpdateCity("Pune");
        BackgroundStatsUploader.UpdateIsp("isp1");
    }

    /** Runs the job as the system would and returns whether it asked to be rescheduled. */
    private boolean runJob() throws Exception {
        // setupService creates the job service. onStartJob with null parameters must return true,
        // meaning the work goes on elsewhere. The loop then polls the shadow's finished flag every
        // 20 ms and fails after 10 seconds.
        StatsJobScheduler job = Robolectric.setupService(StatsJobScheduler.class);
        assertTrue(job.onStartJob(null));
        long end = System.currentTimeMillis() + 10_000;
        while (!shadowOf(job).getIsJobFinished()) {
            assertTrue("job did not finish", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        return shadowOf(job).getIsRescheduleNeeded();
    }

    @Test
    public void appStateSchedulesAndCancelsTheJobOnceInitialized() throws Exception {
        // Before initialize, setAppState must throw. After it, true schedules job 8678 for
        // StatsJobScheduler on any network type, and false cancels that job.
        assertThrows(Exception.class, () -> BackgroundStatsUploader.setAppState(context, true));

        initialize();
        BackgroundStatsUploader.setAppState(context, true);
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        JobInfo job = scheduler.getPendingJob(8678);
        assertEquals(StatsJobScheduler.class.getName(), job.getService().getClassName());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());

        BackgroundStatsUploader.setAppState(context, false);
        assertNull(scheduler.getPendingJob(8678));
    }

    @Test
    public void jobPostsTheRecordsAndDeletesTheFile() throws Exception {
        initialize();
        // Records are split on %. Here d1,open,a|b and d1,page,a|b|c are expected to be posted.
        // short, ,noid,xxxxxx with its empty first field, and the empty piece after the last % are
        // expected to produce no post, giving two posts in all.
        Files.write(file.toPath(),
                "d1,open,a|b%short%,noid,xxxxxx%d1,page,a|b|c%".getBytes(StandardCharsets.UTF_8));

        assertFalse(runJob());

        assertEquals(2, posted.size());
        // After the record's own fields, the open row adds the device id, os|model, os, OS
        // version, language, locale, client version, network and carrier, then heartbeat,1 and the
        // session id.
        assertEquals("o=d1,open,a|b|d1,android|pixel,android,15,en,en_US,2.5.87,wifi,tel,heartbeat,1,s9",
                posted.get(0));
        // The page row holds two numbers that vary between runs, matched by digit patterns. Around
        // them sit the fixed counter,,3,Background fields, then country, city, ISP, client version
        // and session id.
        assertTrue(posted.get(1), posted.get(1).matches(
                "p=d1,page,a\\|b\\|c\\|heartbeat,\\d+,counter,,3,Background,,\\d+,IN,Pune,isp1,2\\.5\\.87,s9"));
        assertFalse(file.exists());
    }

    @Test
    public void failedUploadKeepsTheFileAndAnEmptyFileIsDeleted() throws Exception {
        initialize();
        status = 500;
        Files.write(file.toPath(), "d1,open,a|b".getBytes(StandardCharsets.UTF_8));

        // A 500 answer makes the job ask to be rescheduled and leaves the file in place. A later
        // run over an empty file posts nothing, returns false and deletes the file.
        assertTrue(runJob());
        assertEquals(1, posted.size());
        assertTrue(file.exists());

        Files.write(file.toPath(), new byte[0]);
        assertFalse(runJob());
        assertEquals(1, posted.size());
        assertFalse(file.exists());
    }

    @Test
    public void recordsLeftWhenAnUploadFailsAreSentByTheNextJob() throws Exception {
        initialize();
        // With okPosts 1, the open record is accepted and the page record gets 500. The shop
        // record is not tried, which gives two posts and a reschedule request.
        okPosts = 1;
        Files.write(file.toPath(), "d1,open,a|b%d1,page,a|b|c%d1,shop,x|y".getBytes(StandardCharsets.UTF_8));
        assertTrue(runJob());
        assertEquals(2, posted.size());

        okPosts = Integer.MAX_VALUE;
        // The second run is expected to send only the page and shop records. The file therefore
        // kept just the records from the failed one onward, and it is deleted once they are
        // accepted.
        assertFalse(runJob());
        assertEquals(4, posted.size());
        assertTrue(posted.get(2), posted.get(2).startsWith("p=d1,page,a|b|c|heartbeat,"));
        assertTrue(posted.get(3), posted.get(3).startsWith("p=d1,shop,x|y|heartbeat,"));
        assertFalse(file.exists());
    }
}
