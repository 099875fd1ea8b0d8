package com.tencent.hlyyb.common.report;

/**
 * One tick of the regular timer: uploads the stored records and rearms the timer.
 */
final class ReportTimerTask
implements Runnable
{
	private ActionReporter reporter;

	ReportTimerTask(ActionReporter reporter)
	{
			this.reporter = reporter;
	}

	@Override
	public final void run()
	{
			this.reporter.triggerUpload(false, false);
	}
}
