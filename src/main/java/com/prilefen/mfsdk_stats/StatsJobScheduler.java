package com.prilefen.mfsdk_stats;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

/**
 * The job BackgroundStatsUploader schedules: uploads the stats file on a background thread, then
 * finishes the job, asking for a reschedule when the upload failed.
 */
public class StatsJobScheduler extends JobService
{
    private static final String JobTag = "MFStatsUploader";

    @Override
    public boolean onStartJob(final JobParameters params)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean failed = false;
                try
                {
                    StatsUploaderUtilityService.statsUplaod(BackgroundStatsUploader.getFilePath());
                }
                catch (Exception e)
                {
                    Log.d(JobTag, "Stats upload failed: " + e.getMessage());
                    failed = true;
                }
                jobFinished(params, failed);
            }
        }).start();
        // The upload goes on in the thread, which calls jobFinished.
        return true;
    }

    /**
     * Called when the system stops the job before it finished; asks for it to run again.
     */
    @Override
    public boolean onStopJob(JobParameters params)
    {
        return true;
    }
}
