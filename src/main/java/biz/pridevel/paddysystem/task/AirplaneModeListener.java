package biz.pridevel.paddysystem.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AirplaneModeListener extends BroadcastReceiver {

    /**
     * Class TAG
     */

    private static final String TAG = AirplaneModeListener.class.getSimpleName();

    /**
     * Airplane Mode Action
     */

    private static String airplaneModeAction = "android.intent.action.AIRPLANE_MODE";

    /**
     * This method is overridden from BroadcastReceiver abstract class
     */

    @Override
    public void onReceive(Context context, Intent intent) {

        AirplaneModeListener.this.logMethod(TAG + " : onReceive() method");

        if (intent.getAction().equals(

                AirplaneModeListener.airplaneModeAction)) {

            Toast.makeText(context, "Rilevata modalit\u00e0 aereo",

                    Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Method for logging (messages are built but not written out)
     *
     * @param logMessage
     */

    private void logMethod(String logMessage) {

    }

}
