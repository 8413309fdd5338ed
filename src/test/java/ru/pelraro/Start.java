package ru.pelraro;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program in its host, Robolectric: the application of the manifest is created and
 * runs its initializers. Run with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MailApplication);
        System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", mail API stand-in at " + TestMailApplication.server().getUrl());
    }
}
