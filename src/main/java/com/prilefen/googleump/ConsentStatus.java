/*
 * Integer codes for a user's consent state, reported to Unity by GoogleCmpHandler.
 */
package com.prilefen.googleump;

@interface ConsentStatus {
    int NONE = 0;
    int ACCEPTED = 1;
    int DECLINED = 2;
}
