/*
 * Reads user data, taking a ResumeCallback and returning an untyped Object.
 */
package com.moloco.sdk.internal.services.usertracker;

import coroutines.ResumeCallback;

public interface UserDataSource {
   Object readUserData(ResumeCallback type);
}
