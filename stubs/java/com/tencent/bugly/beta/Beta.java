package com.tencent.bugly.beta;

/** Stand-in for Bugly's Beta (hot-fix upgrades): there is no patch service, so installing the hook does nothing. */
public class Beta {
    public static void installTinker() {
    }
}
