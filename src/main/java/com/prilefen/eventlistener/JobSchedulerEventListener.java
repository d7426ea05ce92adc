/*
 * Schedules one JobScheduler job for NetworkSchedulerService that can start only while some
 * network is connected. It also stores the Unity object name that the service reads through
 * GetGameObj. Only the first initialize call schedules the job and sets the name.
 */
package com.prilefen.eventlistener;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

public class JobSchedulerEventListener {

  private final String JobTag = "MFEventListener";
  private final int JOB_SCHEDULER_VALUE = 0;
  private static JobSchedulerEventListener instance;
  private static String gameObj;

  public static String GetGameObj() {
    return gameObj;
  }
  private android.content.Context unityContext;

  private JobSchedulerEventListener(Context context, String _gameObj) {
    gameObj = _gameObj;
    Log.d("MFEventListener", "Inside NetworkSchedulerService");
    unityContext = context;
    // Job id is JOB_SCHEDULER_VALUE, which is 0.
    JobInfo.Builder job = new JobInfo.Builder(JOB_SCHEDULER_VALUE,
            new ComponentName(unityContext, NetworkSchedulerService.class));
    // NETWORK_TYPE_ANY holds the job until any network is connected.
    job.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
    // No extra delay beyond the network requirement.
    job.setMinimumLatency(0);
    JobScheduler jobScheduler = (JobScheduler) unityContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    Log.d("MFEventListener", "Inside EventListenerNew scheduler");
    jobScheduler.schedule(job.build());
    Log.d("MFEventListener", "Inside EventListenerNew schedule");

  }

  public static void initialize(Context context, String _gameObj) throws Exception
  {
    Log.d("MFEventListener", "Inside initialize");
    if(instance == null) {
      instance = new JobSchedulerEventListener(context, _gameObj);
    }
  }
}
