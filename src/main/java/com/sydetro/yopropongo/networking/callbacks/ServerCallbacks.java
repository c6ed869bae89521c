/*
 * Lets AccountClient hand 5xx failures to the Activity separately from the ordinary request
 * errors.
 */
package com.sydetro.yopropongo.networking.callbacks;

public class ServerCallbacks {
    public interface internalServerError {
        void onInternalServerError(int statusCode);
    }
}
