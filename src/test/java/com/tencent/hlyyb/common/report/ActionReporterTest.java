/*
 * Checks when ActionReporter uploads stored actions, using a local ReportServer whose received
 * lines the test reads. System properties set the record count that triggers an upload and the
 * report URL before the singleton is first made. The main looper's shadow advances the upload
 * timers in virtual time, and reportLooper runs work queued on the reporter's own handler.
 */
package com.tencent.hlyyb.common.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.hlyyb.common.SdkContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class ActionReporterTest
{
    private ActionReporter reporter;
    private ShadowLooper reportLooper;
    /**
     * Main looper shadow; idleFor moves its clock to fire scheduled uploads.
     */
    private final ShadowLooper timers = shadowOf(Looper.getMainLooper());

    private void act(String name, boolean realtime)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("k", "v");
        reporter.onAction(name, false, params, realtime, true);
        // Runs the queued action on the reporter's looper now, so it is stored before the next
        // step.
        reportLooper.idle();
    }

    private static List<String> events(ReportServer server)
    {
        List<String> names = new ArrayList<String>();
        for (String line : server.lines())
            names.add(line.split("\\|")[10]);
        return names;
    }

    @Test
    public void actionsAreStoredAndUploadedByCountAndByTimers() throws Exception
    {
        ReportServer server = new ReportServer();
        // Two stored records trigger an upload.
        System.setProperty("report_new_record_num", "2");
        // A path the server refuses, so the first upload fails.
        System.setProperty("report_url", server.url().replace("/report", "/none"));
        SdkContext.setAppContext(RuntimeEnvironment.getApplication());
        reporter = ActionReporter.getInstance();
        reportLooper = shadowOf(reporter.handler.getLooper());

        // The 2nd stored record triggers an upload; the server refuses it, so both records stay.
        act("a", false);
        act("b", false);
        assertEquals(0, server.lines().size());

        // That trigger rearmed the regular timer to 60 s, replacing the first one due at 10 s.
        System.setProperty("report_url", server.url());
        act("c", false);
        // Only 30 of the 60 s have passed, so nothing is sent yet; after the next 30 s all three
        // stored records go out.
        timers.idleFor(Duration.ofSeconds(30));
        reportLooper.idle();
        assertEquals(0, server.lines().size());
        timers.idleFor(Duration.ofSeconds(30));
        reportLooper.idle();
        assertEquals("[a, b, c]", events(server).toString());

        // By count; the records sent before were dropped and are not sent again.
        act("d", false);
        act("e", false);
        assertEquals("[a, b, c, d, e]", events(server).toString());

        // A real-time action waits in memory for the 5 s timer.
        act("r", true);
        // Still five lines: the real-time action has not gone out yet.
        assertEquals(5, server.lines().size());
        timers.idleFor(Duration.ofSeconds(5));
        reportLooper.idle();
        act("s", true);
        timers.idleFor(Duration.ofSeconds(5));
        reportLooper.idle();
        assertEquals("[a, b, c, d, e, r, s]", events(server).toString());

        // A limit of -1 keeps trailing empty fields, so the count is exactly 19.
        String[] f = server.lines().get(5).split("\\|", -1);
        assertEquals(19, f.length);
        assertEquals("INFO", f[1]);
        assertEquals("1.0.1", f[3]);
        assertEquals("false", f[12]);
        assertEquals(DeviceInfo.systemInfo, f[13]);
        assertTrue(f[15], f[15].contains("k=v") && f[15].contains("A10=" + DeviceInfo.model));
        assertEquals("velmerex.mobileorder", f[18]);
        server.stop();
    }
}
