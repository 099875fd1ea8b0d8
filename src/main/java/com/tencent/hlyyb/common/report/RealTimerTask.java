/*
 * Handles each real-timer tick. If there are no cached records, it counts a miss and reschedules,
 * and scheduleTimer stops the timer once the count exceeds 3. Otherwise it starts a cached, timed
 * upload, which reschedules the timer itself.
 */
package com.tencent.hlyyb.common.report;

import com.tencent.hlyyb.common.utils.HalleyLog;

final class RealTimerTask
implements Runnable
{
	private ActionReporter reporter;

	RealTimerTask(ActionReporter reporter)
	{
			this.reporter = reporter;
	}

	@Override
	public final void run()
	{
			if (this.reporter.cachedRecords.size() == 0)
			{
					this.reporter.realTimerMissNum.incrementAndGet();
					HalleyLog.i("halley-cloud-HalleyAction",
		    "trigger incrementAndGet()...mRealTimerMissNum:" + this.reporter.realTimerMissNum.get());
					this.reporter.scheduleTimer(false, true);
			}
			else
			{
					HalleyLog.d("halley-cloud-HalleyAction", "trigger report in real timer...");
					this.reporter.triggerUpload(true, true);
			}
	}
}
