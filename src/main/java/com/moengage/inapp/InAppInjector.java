/*
 * A lazy singleton that owns the process's one InAppRepository and creates it on first request.
 */
package com.moengage.inapp;

import android.content.Context;

import com.moengage.inapp.repository.InAppRepository;

/**
 * Hands out the one {@link InAppRepository} of the process.
 */
public class InAppInjector {
    private static InAppInjector instance;
    private InAppRepository inAppRepository;

    public static synchronized InAppInjector getInstance() {
        if (instance == null) {
            instance = new InAppInjector();
        }
        return instance;
    }

    public synchronized InAppRepository getInAppRepository(Context context) {
        if (inAppRepository == null) {
            // Built from the application context, so the repository never holds the caller's
            // activity. Both getters are synchronized, so two threads cannot create two instances.
            inAppRepository = new InAppRepository(context.getApplicationContext());
        }
        return inAppRepository;
    }
}
