/*
 * Stores a user ID and loads user data, each taking a ResumeCallback and returning an untyped
 * Object.
 */
package com.moloco.sdk.internal.services.usertracker;

import coroutines.ResumeCallback;

public interface UserTrackerStore {
   Object storeUserId(String userId, ResumeCallback type);

   Object loadUserData(ResumeCallback type);
}
