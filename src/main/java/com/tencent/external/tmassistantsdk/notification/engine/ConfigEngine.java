/*
 * Fetches the notification config from the server and acts on each item it returns. requestConfig
 * sends one ConfigHttpRequest at a time with this engine as its listener, and
 * onConfigRequestFinish clears that request before it reads the result. Each type 1 item is
 * decoded as a PushConfig and each type 2 item as an ActiveProcessConfig. For each one, the raw
 * bytes are saved through PushConfigManager, and a delay task holding the engine and the decoded
 * config is posted to DelayedExecutor. handlePushConfigDelayed and handleCallerSetDelayed start
 * PushTimerJob or CallYYBServiceTimerJob only when the config enables it and the job has not
 * started yet.
 */
package com.tencent.external.tmassistantsdk.notification.engine;

import com.tencent.external.tmassistantbase.common.ProtocolPackage;
import com.tencent.external.tmassistantbase.jce.ConfigItem;
import com.tencent.external.tmassistantbase.jce.GetConfigRequest;
import com.tencent.external.tmassistantbase.jce.GetConfigResponse;
import com.tencent.external.tmassistantbase.util.TMLog;
import com.tencent.external.tmassistantbase.util.Logger;
import com.tencent.external.tmassistantsdk.notification.CallYYBServiceTimerJob;
import com.tencent.external.tmassistantsdk.notification.PushTimerJob;
import com.tencent.external.tmassistantsdk.notification.config.PushConfigManager;
import com.tencent.external.tmassistantsdk.notification.listener.ConfigListener;
import com.tencent.external.tmassistantsdk.notification.util.DelayedExecutor;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.ActiveProcessConfig;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.PushConfig;

import java.util.ArrayList;

public class ConfigEngine implements ConfigListener {

    protected static ConfigEngine instance;
    /**
     * Non-null while a request is pending: requestConfig returns early while it is set, and
     * onConfigRequestFinish sets it back to null. Neither method is synchronized, so this guard
     * holds only when both run on the same thread.
     */
    protected ConfigHttpRequest configRequest = null;

    protected ConfigEngine() {

    }

    /**
     * Synchronized so that two threads calling it first at the same moment still get one engine.
     */
    public static synchronized ConfigEngine getInstance() {
        if (instance == null) {
            instance = new ConfigEngine();
        }
        return instance;
    }

    public void requestConfig() {
        if (this.configRequest != null) {
            // 正在请求中
            Logger.info("GetSettingEngine", "jxlhPush GetPushConfigRequest is not null");
            return;
        }

        this.configRequest = new ConfigHttpRequest();
        // The listener is attached before send, because the request reports its result only
        // through it.
        this.configRequest.setListener(this);
        this.configRequest.send();

    }

    @Override
    public void onConfigRequestFinish(final GetConfigRequest request, final GetConfigResponse response, final boolean isSucc) {
        // Cleared before anything else, so a later requestConfig can go out even if handling this
        // response throws.
        configRequest = null;
        PushConfig pushConfig = null;
        if (isSucc) {
            //1.缓存配置
            if (response.settingList != null && response.settingList.size() > 0) {
                // Items are handled one by one. A response with a type 1 and a type 2 item saves
                // and schedules both, two type 1 items schedule two delay tasks, and any other
                // type falls through the switch untouched.
                for (ConfigItem item : response.settingList) {
                    final int type = item.type;
                    switch (type) {
                        case 1:
                            if (item == null || item.configuration == null) {
                                continue;
                            }

                            pushConfig = (PushConfig) ProtocolPackage.bytesToJceStruct(item.configuration, PushConfig.class);
                            Logger.debug("GetSettingEngine", "jxlhPush pushConfig.delayTime:" + pushConfig.delayTime + ",pushConfig.endTime" + pushConfig.endTime
                                    + ",pushConfig.delayTime" + pushConfig.delayTime + ", pushConfig.interval = " + pushConfig.interval +
                                    ", pushConfig.switchList="+ pushConfig.switchList + ", pushConfig.romWhiteList=" + pushConfig.romWhiteList);
                            Logger.info("GetSettingEngine", "jxlhPush onPushConfigRequestFinish save item.configuration=" + item.configuration);
                            // Only the raw bytes are stored, not the decoded object, and they are
                            // saved before the delay task is posted.
                            PushConfigManager.getInstance().savePushConfig(item.configuration);

                            Logger.info("GetSettingEngine", "jxlhPush onPushConfigRequestFinish and get pushInfo before dalay");

                            // The received config's own delayTime is the wait given to
                            // DelayedExecutor.
                            DelayedExecutor.getInstance().postDelayed(new PushConfigDelayTask(this, pushConfig), pushConfig.delayTime);

                            break;
                        case 2:
                            if (item == null || item.configuration == null) {
                                continue;
                            }

                            ActiveProcessConfig callerConfig = (ActiveProcessConfig) ProtocolPackage.bytesToJceStruct(item.configuration, ActiveProcessConfig.class);
                            Logger.info("GetSettingEngine", "jxlhCaller callerConfig.delayTime:" + callerConfig.delayTime + ",callerConfig.endTime" + callerConfig.endTime
                                    + ",callerConfig.delayTime" + callerConfig.delayTime + ", callerConfig.interval = " + callerConfig.interval + ", callerConfig.switchStatus = " + callerConfig.switchStatus);
                            // Same order as for type 1: the raw bytes are stored first, then the
                            // task is posted with callerConfig.delayTime.
                            PushConfigManager.getInstance().saveCallerConfig(item.configuration);

                            Logger.info("GetSettingEngine", "jxlhCaller onPushConfigRequestFinish and callYYB before dalay");

                            DelayedExecutor.getInstance().postDelayed(new CallerConfigDelayTask(this, callerConfig), callerConfig.delayTime);

                            break;
                    }
                }
            }
            TMLog.i("GetSettingEngine", "response.settings is null");

        } else {
            TMLog.i("GetSettingEngine", "get settings failed!");
        }
    }

    /**
     * switchList must not be null. Example: [4] with PushTimerJob idle starts the job. An empty
     * list, or a job that has already started, changes nothing, and a running job is never stopped
     * here.
     */
    public void handlePushConfigDelayed(PushConfig pushConfig, ArrayList<Integer> switchList) {
        boolean started = PushTimerJob.getInstance().hasStarted();

        Logger.info("GetSettingEngine", "jxlhPush onPushConfigRequestFinish after delay switchList = " + switchList + ", timejob.hasStarted = " + started);

        if (switchList.size() > 0 && !started) {
            Logger.info("GetSettingEngine", "jxlhPush onPushConfigRequestFinish GetPushItemTimerJob start...");
            PushTimerJob.getInstance().start();

        }
    }

    public void handleCallerSetDelayed(int switchStatus) {
        boolean started = CallYYBServiceTimerJob.getInstance().hasStarted();

        Logger.info("GetSettingEngine", "jxlhCaller onCallerSetRequestFinish after delay switch = " + switchStatus + ", timejob.hasStarted = " + started);

        // Only switchStatus 1 starts the job. 0, 2 or any other value does nothing, and a job that
        // is already running is left alone.
        if (switchStatus == 1 && !started) {
            Logger.info("GetSettingEngine", "jxlhCaller onCallerSetRequestFinish GetPushItemTimerJob start...");
            CallYYBServiceTimerJob.getInstance().start();

        }
    }
}
