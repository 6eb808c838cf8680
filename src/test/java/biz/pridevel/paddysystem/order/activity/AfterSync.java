package biz.pridevel.paddysystem.order.activity;

import org.junit.After;
import org.junit.Before;

/** Tests that start after agente1 has logged in and synced against the stand-in (Synced.agent). */
public abstract class AfterSync {

    protected Synced synced;

    @Before
    public void logInAndSync() throws Exception {
        synced = Synced.agent();
    }

    @After
    public void stopTheStandIn() {
        synced.stop();
    }
}
