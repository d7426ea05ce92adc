/*
 * Fetches init configuration for an app key and mediation info, or reads the cached configuration,
 * each through a ResumeCallback.
 */
package com.moloco.sdk.internal.services.init;

import com.moloco.sdk.publisher.MediationInfo;

import coroutines.ResumeCallback;

public interface InitRepository {
   Object fetchInitConfig(String appKey, MediationInfo mediation, ResumeCallback type);

   Object fetchCachedConfig(ResumeCallback type);
}
