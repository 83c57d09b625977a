/*
 * On each broadcast it receives, with no check of the intent's action, it looks at the job
 * scheduler's pending jobs and restores the sync schedule through SyncScheduler when none are
 * pending.
 */
package ua.calvatix.livechannels.sync;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobInfoList = jobScheduler.getAllPendingJobs();

        if (jobInfoList.isEmpty()) {
            SyncScheduler.rescheduleSyncs(context);
        } else {
            // Only on API 22 and lower, each pending job marked persisted is passed to schedule
            // again; on newer versions a non-empty list leaves everything as it is.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                for (JobInfo jobInfo : jobInfoList) {
                    if (jobInfo.isPersisted()) {
                        jobScheduler.schedule(jobInfo);
                    }
                }
            }
        }
    }
}
