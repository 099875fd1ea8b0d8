package com.tencent.hlyyb.common.report;

import com.tencent.hlyyb.common.base.Config;
import com.tencent.hlyyb.common.utils.HalleyLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Sends the waiting records, cached ones or stored ones, to the report address (the setting
 * report_url) and drops them once the server has taken them. Runs on the report thread, where
 * records are also added, so nothing is added while it works.
 */
final class UploadTask extends PriorityTask
{
    private ActionReporter reporter;
    private boolean cached;
    private boolean timed;

    UploadTask(ActionReporter reporter, boolean cached, boolean timed)
    {
        super(reporter, (byte) 0);
        this.reporter = reporter;
        this.cached = cached;
        this.timed = timed;
    }

    @Override
    public final void run()
    {
        super.run();
        try
        {
            if (this.cached)
            {
                List<String> lines = new ArrayList<String>(this.reporter.cachedRecords);
                if (!lines.isEmpty() && send(lines))
                    this.reporter.cachedRecords.clear();
            }
            else
            {
                Map<Long, String> records = this.reporter.store.query();
                if (!records.isEmpty() && send(records.values()))
                    this.reporter.store.delete(records.keySet());
            }
        }
        catch (Throwable t)
        {
            HalleyLog.w("halley-cloud-HalleyAction", "upload failed: " + t);
        }
        this.reporter.reporting = false;
        // A cached trigger that came while this task was outstanding is served now.
        if (this.reporter.uploadPending)
        {
            this.reporter.uploadPending = false;
            this.reporter.triggerUpload(true, this.timed);
        }
    }

    /**
     * Posts the lines to the report address; true when the server took them.
     */
    private static boolean send(Collection<String> lines) throws Exception
    {
        String address = Config.getString("report_url");
        if (address.length() == 0)
            return false;
        StringBuilder body = new StringBuilder();
        for (String line : lines)
            body.append(line);
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try
        {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            HalleyLog.d("halley-cloud-HalleyAction", "upload " + lines.size() + " records, response " + code);
            return code == HttpURLConnection.HTTP_OK;
        }
        finally
        {
            conn.disconnect();
        }
    }
}
