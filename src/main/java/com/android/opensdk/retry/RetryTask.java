/*
 * Lets RetryManager run retryFailedTasks on a pool thread. Exceptions are printed and do not leave
 * run().
 */
package com.android.opensdk.retry;

import java.util.List;

class RetryTask implements Runnable {
    final RetryManager owner;
    final List list;

    RetryTask(final RetryManager owner, final List downInfoList) {
        this.owner = owner;
        this.list = downInfoList;
    }

    @Override
    public void run() {
        try {
            owner.retryFailedTasks(list);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
