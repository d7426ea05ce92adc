/*
 * Initializes the SDK from an app key, mediation info and a RequestRecorder, with a ResumeCallback
 * and an untyped Object result.
 */
package com.moloco.sdk.internal.services.init;

import com.moloco.sdk.acm.recorder.RequestRecorder;
import com.moloco.sdk.publisher.MediationInfo;

import coroutines.ResumeCallback;

public interface SdkInitializer {
   Object initialize(String appKey, MediationInfo mediationInfo, RequestRecorder requestRecorder, ResumeCallback type);
}
