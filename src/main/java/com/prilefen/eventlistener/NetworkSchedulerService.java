/*
 * Runs the job that JobSchedulerEventListener schedules and turns its start and stop into network
 * messages for Unity. A start sends "1" from a new thread. A stop sends "0" and asks for a
 * reschedule. Both take the name of the Unity object from JobSchedulerEventListener.GetGameObj, so
 * that class must have been initialized in the same process.
 */
package com.prilefen.eventlistener;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NetworkSchedulerService extends JobService {

  private final String JobTag = "MFEventListener";
  /**
   * Set only by onStopJob, and read by the worker thread under the same lock.
   */
  private boolean jobCancelled = false;
  private void doBackgroundWork(final JobParameters params) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        // The check and the send hold the service's lock, as the stop does, so a "1" never
        // follows the stop's "0".
        synchronized (NetworkSchedulerService.this) {
          if (jobCancelled) {
            return;
          }
          Log.d("MFEventListener", "Inside start thread NetworkSchedulerService");
          String isNetworkAvailable = "1";
          UnityPlayer.UnitySendMessage(JobSchedulerEventListener.GetGameObj(), "EventListenerCallback", isNetworkAvailable);
        }
      }
    }).start();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Log.i("MFEventListener", "Service created");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.i("MFEventListener", "Service destroyed");
  }

  @Override
  public boolean onStartJob(JobParameters params) {
    Log.d("MFEventListener", "Inside start NetworkSchedulerService");
    doBackgroundWork(params);
    // True keeps the job active after this returns. No jobFinished call is made on start, so the
    // job stays active until the system stops it.
    return true;
  }

  @Override
  public synchronized boolean onStopJob(JobParameters params) {
    String gameObject = JobSchedulerEventListener.GetGameObj();
    Log.d("MFEventListener", "Inside onStopJob NetworkSchedulerService");
    jobCancelled = true;
    String isNetworkAvailable = "0";
    UnityPlayer.UnitySendMessage(gameObject, "EventListenerCallback", isNetworkAvailable);
    // Reporting the job finished with reschedule set, and returning true, both ask the system to
    // run the job again later.
    jobFinished(params, true);
    return true;
  }
}
