/*
 * Holds the device and session values read by the background stats upload, and starts or stops the
 * scheduled upload job. Callers push values in through the static Update methods, and
 * StatsUploaderUtilityService reads them back through the static getters, which turn null into an
 * empty string. initialize creates the single instance, which keeps the stats file path, the
 * server URL and the job component. setAppState then schedules the job when the app is active and
 * cancels it otherwise, and throws if initialize was never called.
 */
package com.prilefen.mfsdk_stats;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

public class BackgroundStatsUploader extends Application
{
    /**
     * Created once by initialize and kept for the rest of the process; setAppState works through
     * it.
     */
    private static BackgroundStatsUploader instance;
    /**
     * Job id used by both resume and stop, so stop cancels the job that resume scheduled, and
     * scheduling again replaces a pending job with the same id.
     */
    private final int JOB_SCHEDULER_VALUE = 8678;
    private ComponentName mServiceComponent;
    private static String JobTag = "MFStatsUploader";

    /**
     * All values are static and shared with StatsUploaderUtilityService; each starts empty and
     * stays empty until its Update method is called.
     */
    private static String country = "";
    private static String city = "";
    private static String statsServerURL = "";
    private static String statsFilePath = "";

    private static String os = "";
    private static String language = "";
    private static String locale = "";
    private static String carrier = "";
    private static String isp = "";
    private static String duid = "";
    private static String clientVersion = "";
    private static String networkState = "";
    private static String osVersion = "";
    private static String model = "";
    private static String sessionId = "";

    /**
     * Sets the static file path and URL, so they are shared across the process; the job targets
     * the StatsJobScheduler class in the given context's package.
     */
    private BackgroundStatsUploader(Context context, String filePath, String url)
    {
        super.onCreate();

        statsFilePath = filePath;
        statsServerURL = url;

         mServiceComponent = new ComponentName(context, StatsJobScheduler.class);
    }

    public static void UpdateCarrier(String gotCarrier)
    {
        Log.d(JobTag, "Server UpdateCarrier is found to be " + gotCarrier);
        carrier = gotCarrier;
    }

    public static void UpdateCity(String gotCity)
    {
        Log.d(JobTag, "city is found to be " + gotCity);
        city = gotCity;
    }

    public static void UpdateClientVersion(String gotClientVersion)
    {
        Log.d(JobTag, "Server UpdateClientVersion is found to be " + gotClientVersion);
        clientVersion = gotClientVersion;
    }

    public static void UpdateCountry(String gotCountry)
    {
        Log.d(JobTag, "country is found to be " + gotCountry);
        country = gotCountry;
    }

    public static void UpdateDuid(String gotDuid)
    {
        Log.d(JobTag, "Server UpdateDuid is found to be " + gotDuid);
        duid = gotDuid;
    }

    public static void UpdateIsp(String gotIsp)
    {
        Log.d(JobTag, "isp is found to be " + gotIsp);
        isp = gotIsp;
    }

    public static void UpdateLanguage(String gotLanguage)
    {
        Log.d(JobTag, "Server UpdateLanguage is found to be " + gotLanguage);
        language = gotLanguage;
    }

    public static void UpdateLocale(String gotLocale)
    {
        Log.d(JobTag, "Server UpdateLocale is found to be " + gotLocale);
        locale = gotLocale;
    }

    public static void UpdateModel(String gotModel)
    {
        Log.d(JobTag, "Server UpdateModel is found to be " + gotModel);
        model = gotModel;
    }

    public static void UpdateNetworkState(String gotNetworkState)
    {
        Log.d(JobTag, "Server UpdateNetworkState is found to be " + gotNetworkState);
        networkState = gotNetworkState;
    }

    public static void UpdateOs(String gotOs)
    {
        Log.d(JobTag, "Server UpdateOs is found to be " + gotOs);
        os = gotOs;
    }

    public static void UpdateOsVersion(String gotOsVersion)
    {
        Log.d(JobTag, "Server UpdateOsVersion is found to be " + gotOsVersion);
        osVersion = gotOsVersion;
    }

    /**
     * Replaces the URL given to initialize; the uploader reads it again on each upload, so the
     * change applies from the next one.
     */
    public static void UpdateServerUrl(String gotServerURL)
    {
        Log.d(JobTag, "Server URL is found to be " + gotServerURL);
        statsServerURL = gotServerURL;
    }

    public static void UpdateSessionId(String gotSessionId)
    {
        Log.d(JobTag, "Server UpdateSessionId is found to be " + gotSessionId);
        sessionId = gotSessionId;
    }

    /**
     * Each getter stores an empty string in place of null before returning, so the comma-separated
     * records built from them never contain "null".
     */
    public static String getCarrier()
    {
        if(carrier == null)
            carrier = "";

        return carrier;
    }

    public static String getCity()
    {
        if(city == null)
            city = "";
        return city;
    }
    public static String getClientVersion()
    {
        if(clientVersion == null)
            clientVersion = "";

        return clientVersion;
    }
    public static String getCountry()
    {
        if(country == null)
            country = "";

        return country;
    }
    public static String getDuid()
    {
        if(duid == null)
            duid = "";
        return duid;
    }
    /**
     * statsFilePath has no Update method, so it can only be set through initialize.
     */
    public static String getFilePath()
    {
        if(statsFilePath == null)
            statsFilePath = "";

        return statsFilePath;
    }
    public static String getIsp()
    {
        if(isp == null)
            isp = "";
        return isp;
    }
    public static String getLanguage()
    {
        if(language == null)
            language = "";
        return language;
    }
    public static String getLocale()
    {
        if(locale == null)
            locale = "";
        return locale;
    }
    public static String getModel()
    {
        if(model == null)
            model = "";
        return model;
    }
    public static String getNetworkState()
    {
        if(networkState == null)
            networkState = "";
        return networkState;
    }
    public static String getOs()
    {
        if(os == null)
            os = "";
        return os;
    }
    public static String getOsVersion()
    {
        if(osVersion == null)
            osVersion = "";
        return osVersion;
    }
    public static String getSessionId()
    {
        if(sessionId == null)
            sessionId = "";
        return sessionId;
    }
    public static String getStatsServerURL()
    {
        if(statsServerURL == null)
            statsServerURL = "";

        return statsServerURL;
    }

    /**
     * Only the first call has any effect; later calls keep the original path, URL and job
     * component even when their arguments differ.
     */
    public static void initialize(Context context, String statsFilePath, String statsUploadURL) throws Exception
    {
        if (instance == null)
        {
            instance = new BackgroundStatsUploader(context, statsFilePath, statsUploadURL);
        }
    }

    /**
     * Schedules the upload job with the only constraint that some network is available. The result
     * is just logged, and any exception is logged and caught here, so the caller never sees it.
     */
    private void resume(Context context)
    {
        try
        {
            JobInfo.Builder builder = new JobInfo.Builder(JOB_SCHEDULER_VALUE, mServiceComponent);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            int result = jobScheduler.schedule(builder.build());
            if (result == JobScheduler.RESULT_SUCCESS)
            {
                Log.d(JobTag, "Job scheduled");
            }
            else
            {
                Log.d(JobTag, "Job scheduling failed");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.d(JobTag, String.valueOf(e));
        }
    }

    /**
     * Entry point for app lifecycle changes: true schedules the upload job and false cancels it.
     */
    public static void setAppState(Context context, boolean isActive) throws Exception
    {
        if(instance == null)
        {
            throw new Exception("StatsUploader is not initialized");
        }

        if(isActive)
        {
            instance.resume(context);
        }
        else
        {
            instance.stop(context);
        }
    }

    /**
     * Cancels by the shared job id; cancelling when no job is scheduled still logs "Job
     * cancelled".
     */
    private void stop(Context context)
    {
        try
        {
            JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(JOB_SCHEDULER_VALUE);
            Log.d(JobTag, "Job cancelled");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
