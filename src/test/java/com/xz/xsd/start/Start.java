package com.xz.xsd.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import server.XsdServer;

/**
 * The program's start: the backend stand-in on this machine (the port URLConstant points at), then the
 * app in its host, Robolectric, which opens the launcher screen (see FirstScreen).
 */
public class Start {

    public static void main(String[] args) throws Exception {
        XsdServer server = XsdServer.start(8866);
        // Robolectric instruments the Android jars itself instead of using preinstrumented ones.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(FirstScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        // The exit code is 0 only when FirstScreen passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
