package com.tencent.hlyyb.common.report;

/**
 * Timer state of a reporter. The reporter arms its timers itself (ActionReporter.scheduleTimer),
 * so this only holds the reporter it belongs to.
 */
final class TimerHelper
{
    private ActionReporter reporter;

    TimerHelper(ActionReporter reporter)
    {
        this.reporter = reporter;
    }
}
