/*
 * Checks that JobSchedulerEventListener.initialize schedules a single job with id 0. The job is
 * run by NetworkSchedulerService, whose manifest entry requires BIND_JOB_SERVICE. A second
 * initialize with another game object changes nothing. The service is then started directly:
 * onStartJob returns true and later sends "1". onStopJob sends "0" and finishes the job, asking
 * for a reschedule.
 */
package com.prilefen.eventlistener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.unity3d.player.SentMessages;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;

@RunWith(RobolectricTestRunner.class)
public class JobSchedulerEventListenerTest {

    @Test
    public void schedulesJobZeroOnceWhoseServiceSendsOneOnStartAndZeroOnStop() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JobSchedulerEventListener.initialize(context, "Net");
        // This second call neither adds a job nor changes the target; messages still go to Net.
        JobSchedulerEventListener.initialize(context, "Other");

        List<JobInfo> jobs = context.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(0, jobs.get(0).getId());
        ComponentName service = jobs.get(0).getService();
        assertEquals(NetworkSchedulerService.class.getName(), service.getClassName());
        // The system binds a job service only if its manifest entry carries this permission.
        assertEquals(Manifest.permission.BIND_JOB_SERVICE, context.getPackageManager().getServiceInfo(service, 0).permission);

        NetworkSchedulerService job = Robolectric.setupService(NetworkSchedulerService.class);
        assertTrue(job.onStartJob(null));
        // The "1" arrives asynchronously, so the test polls up to 250 times at 20 ms, about five
        // seconds.
        for (int i = 0; i < 250 && SentMessages.all().isEmpty(); i++) {
            Thread.sleep(20);
        }
        job.onStopJob(null);
        assertEquals(Arrays.asList("Net.EventListenerCallback(1)", "Net.EventListenerCallback(0)"), SentMessages.all());
        ShadowJobService shadow = shadowOf(job);
        // After onStopJob the shadow shows the job finished with a reschedule requested.
        assertTrue(shadow.getIsJobFinished() && shadow.getIsRescheduleNeeded());
    }
}
