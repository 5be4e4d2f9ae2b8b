/* Stand-in for the app's backend, which can't be had here: starts it for a test run. */
package backend;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire calls this before the tests: it starts the stand-in backend on a free loopback port and
 * points the app's backend setting (system property backend.url) at it, unless that is already set.
 */
public class StartStandInBackend extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        if (System.getProperty("backend.url") == null) {
            System.setProperty("backend.url", new StandInBackend(0).url());
        }
    }
}
