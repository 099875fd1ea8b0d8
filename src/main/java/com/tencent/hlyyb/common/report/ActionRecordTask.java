/*
 * Turns one reported event into a single pipe-delimited text line on the reporter's handler
 * thread, then either keeps it in the reporter's in-memory list or writes it to the record store.
 * The line holds the build time, the tag, the app version, the URL-encoded record content, the
 * event name and flags, the device info, the joined params, the event time and the package name.
 * In-memory records are uploaded at once, or once the list reaches a configured count, or they
 * start the short real timer. Stored records raise a counter that triggers an upload at the same
 * count.
 */
package com.tencent.hlyyb.common.report;

import android.text.TextUtils;

import com.tencent.hlyyb.common.SdkContext;
import com.tencent.hlyyb.common.base.Config;
import com.tencent.hlyyb.common.base.ReportParams;
import com.tencent.hlyyb.common.base.ReportTag;
import com.tencent.hlyyb.common.utils.DeviceState;
import com.tencent.hlyyb.common.utils.HalleyLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

final class ActionRecordTask extends PriorityTask
{
        /**
         * Captured in the constructor, so the event time is when onAction was called rather than
         * when the handler thread got to the task.
         */
        private long createTime;
        private String eventName;
        /**
         * Written into the record line as a column only; it does not change how the record is
         * handled.
         */
        private boolean immediate;
        /**
         * Chooses the in-memory list (true) or the record store (false) in run.
         */
        private boolean cached;
        /**
         * For in-memory records only: chooses between the count/real-timer path (true) and an
         * immediate upload (false).
         */
        private boolean timed;
        /**
         * Mutated in place by buildRecord, so the caller's map gains the A-keys, and any values it
         * already had under those keys are overwritten.
         */
        private Map<String, String> params;
        private ActionReporter reporter;
        /**
         * onAction passes its trace, realtime and upload arguments as immediate, cached and timed.
         */
        public ActionRecordTask(ActionReporter reporter,
            String eventName, boolean immediate,
                        Map<String, String> params, boolean cached, boolean timed) {
                        // PriorityTask ignores the byte argument.
                        super(reporter, (byte)0);
                        this.reporter = reporter;
                        this.eventName = eventName;
                        this.immediate = immediate;
                        this.params = params;
                        this.cached = cached;
                        this.timed = timed;

                        this.createTime = System.currentTimeMillis();
                }

        private StringBuilder buildRecord()
        {
                StringBuilder builder = new StringBuilder();

                // Read once so the record's field and the A19 map entry carry the same value.
                String paramA19 = ReportParams.getParamA19();

                this.params.put("A23", SdkContext.reportParamA23);

                ActionRecord record = new ActionRecord();
                record.setEventName(this.eventName);
                record.setEventTime(this.createTime);
                record.setSystemInfo(DeviceInfo.systemInfo);
                record.setParamA19(paramA19);

                this.params.put("A1", SdkContext.reportParamA1);
                this.params.put("A2", DeviceState.getParamA2());
                this.params.put("A4", DeviceState.getParamA4());
                this.params.put("A6", DeviceState.getParamA6());
                this.params.put("A7", DeviceState.getParamA7());
                this.params.put("A23", SdkContext.reportParamA23);
                this.params.put("A33", ReportParams.getParamA33());
                this.params.put("A10", DeviceInfo.model);
                this.params.put("A9", DeviceInfo.brand);
                this.params.put("A19", paramA19);
                record.setParams(this.params);

                // This is the time the line is built, unlike the event time appended near the end,
                // which is when the task was created.
                builder.append(ActionReporter.formatTime(System.currentTimeMillis(),
                                "yyyy-MM-dd HH:mm:ss.SSS") + "|");

                builder.append("INFO|");
                builder.append(ReportTag.get() + "|");
                builder.append(DeviceInfo.appVersion + "|");
                builder.append("beacon|");
                builder.append("1.8.1|");

                // If the encoding is unsupported, the unencoded content is kept and still
                // appended.
                String content = record.getContent();
                try
                {
                        content = URLEncoder.encode(record.getContent(), "utf-8");
                }
                catch (UnsupportedEncodingException ex)
                {
                        ex.printStackTrace();
                }

                builder.append(content + "|");

                // Empty fields and fixed placeholder words keep every later column at the same
                // position in the line.
                builder.append("|");
                builder.append("upload_ip|");
                builder.append("|");
                builder.append(record.getEventName() + "|");
                builder.append(record.getExtra() + "|");
                builder.append(this.immediate + "|");
                builder.append(record.getSystemInfo() + "|");
                builder.append(record.getParamA19() + "|");

                // Values are appended as they are; null becomes the text "null".
                builder.append(ActionReporter.joinParams(record.getParams())
                                + "|");

                builder.append(ActionReporter.formatTime(
                                record.getEventTime(), "yyyy-MM-dd HH:mm:ss") + "|");

                builder.append("upload_time|");
                // The trailing newline ends the record, so lines can be stored or joined one after
                // another.
                builder.append(DeviceInfo.packageName + "\n");

                return builder;
        }

        @Override
        public final void run()
        {
                HalleyLog.d("halley-cloud-HalleyAction", "reportAddTask Begin");
                // Lowers the handler thread to background priority before any work.
                super.run();
                // Decremented before the early returns, so every posted task frees its queue slot
                // even if the event is dropped.
                this.reporter.queueCount.decrementAndGet();
                // An event without a name or without params is dropped silently.
                if (TextUtils.isEmpty(this.eventName))
                {
                        return;
                }
                if (this.params == null)
                {
                        return;
                }

                StringBuilder content = buildRecord();

                // Read from config on every run, so a changed value applies to the next record.
                int newRecordNum2Report = Config.getInt("report_new_record_num", 1, 50, 10);
                if (this.cached)
                {
                        this.reporter.cachedRecords.add(content.toString() );
                        if (this.timed)
                        {
                        	// With a threshold of 10, the tenth record in the list triggers an
                        	// upload, and earlier ones may start the real timer.
                        	if (this.reporter.cachedRecords.size() >= newRecordNum2Report)
                        	{
                                	HalleyLog.d("halley-cloud-HalleyAction", "trigger upload by cache num...");
                        		// Marks the real timer as active. triggerUpload(true, true) then
                        		// reschedules it, because a miss count of 1 is not above 3.
                        		this.reporter.realTimerMissNum.set(1);
                        		this.reporter.triggerUpload(this.cached, this.timed);
                        	}
                        	else if (this.reporter.realTimerMissNum.get() == 0)
                        	{
                        		HalleyLog.d("halley-cloud-HalleyAction", "trigger real timer...");
                        		this.reporter.realTimerMissNum.set(1);
                        		this.reporter.scheduleTimer(false, true);
                        	}
                	}
                        else
                        {
                                // Without timed, each cached record uploads at once, and the
                                // regular timer is pushed back to its normal interval.
                                HalleyLog.d("halley-cloud-HalleyAction", "trigger upload right now...");
                                this.reporter.triggerUpload(this.cached, this.timed);
                        }

                }
                                else
                                {
                                        HalleyLog.v("halley-cloud-HalleyAction",
                                                        "try insert HalleyAction Record to db. content:" + content.toString());
                                        long id = this.reporter.store.insert(content.toString());
                                        // The store reports failure as -1; the new-record counter
                                        // is left unchanged then.
                                        if (id == -1L)
                                        {
                                                HalleyLog.w("halley-cloud-HalleyAction", "insert record to db failed.");
                                        }
                                else
                                {
                                        // triggerUpload resets this counter to 0 only when it
                                        // actually starts a store upload. If one is already
                                        // running, the count keeps growing, and each further
                                        // insert calls triggerUpload again.
                                        int newCount = this.reporter.newRecordCount.incrementAndGet();
                                        HalleyLog.d(
                                                        "halley-cloud-HalleyAction", new StringBuilder()
                                                        .append("insert record to db succ. id:").append(id)
                                                        .append(",newCount:").append(newCount)
                                                        .append(",newRecordCount2Report:")
                                                        .append(newRecordNum2Report).toString());
                                        // With a threshold of 10, inserts 1 to 9 return here, and
                                        // the tenth triggers the upload.
                                        if (newCount < newRecordNum2Report)
                                        {
                                                return;
                                        }
                                        HalleyLog.d("halley-cloud-HalleyAction", "trigger upload...");
                                        this.reporter.triggerUpload(this.cached, this.timed);
                                }
                                        }
        	}
}
