/*
 * Base for tasks run on the reporter's handler thread: postTask queues the task at the end, or at
 * the front when asked (falling back to the end if that fails), and run sets background priority,
 * so subclasses call super.run() first.
 */
package com.tencent.hlyyb.common.report;

import android.os.Process;

class PriorityTask
implements Runnable
{
	private ActionReporter reporter;

	private PriorityTask(ActionReporter reporter)
	{
			this.reporter = reporter;
	}

	PriorityTask(ActionReporter reporter, byte unused)
	{
			this(reporter);
	}

	public final void postTask(boolean atFront)
	{
			if (atFront == true)
			{
					if (!this.reporter.handler.postAtFrontOfQueue(this))
							this.reporter.handler.post(this);
			}
			else
			{
					this.reporter.handler.post(this);
			}
	}

	@Override
	public void run()
	{
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
	}
}
