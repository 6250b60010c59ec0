/*
 * JUnit base class that, before each test, starts the local server over the sample campaigns,
 * initialises the SDK helper with the application and resumes a plain Activity; after each test it
 * stops the server. The order matters: startServer nulls the SDK singletons, so the helper has to
 * be created after it.
 */
package com.moengage.inapp;

import android.app.Activity;

import com.moe.pushlibrary.MoEHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.InAppServer;

/**
 * Starts the server stand-in and the SDK, then resumes an activity, as an app does.
 */
public abstract class ResumedActivityTestBase {
    protected InAppServer server;
    protected Activity activity;

    @Before
    public void startSdkAndActivity() throws Exception {
        server = InAppTestSupport.startServer(InAppTestSupport.CAMPAIGNS);
        MoEHelper.getInstance(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
