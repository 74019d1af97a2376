/*
 * Delayed retry posted by ConfigSwitchCallback.onFail: it calls fetchConfig with the count plus
 * one, so the call with count 2 stops requesting.
 */
package com.dalsaria.ad;

final class RetryConfigTask implements Runnable {
    private final int callTimes;
    private ConfigSwitchCallback parent;

    RetryConfigTask(ConfigSwitchCallback parent, int callTimes) {
        this.parent = parent;
        this.callTimes = callTimes;
    }

    @Override
    public final void run() {
        //当配置失败时,继续获取配置
        AdManager.getInstance(parent.manager.mContext).fetchConfig(this.callTimes + 1);
    }
}
