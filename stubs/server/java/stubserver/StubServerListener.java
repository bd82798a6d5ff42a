/*
 * Stand-in for the app's backend: starts the stand-in server (StubServer) once in the test JVM. Named
 * as surefire's JUnit listener in the pom, it runs outside Robolectric's sandbox; tests reach the
 * server only over HTTPS.
 */
package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServer.start();
    }
}
