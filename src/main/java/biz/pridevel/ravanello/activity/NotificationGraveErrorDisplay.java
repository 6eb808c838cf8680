/*
 * Shows an error message, passed in the launching intent's "e9" extra, in a title-less window that
 * blurs what lies behind it. Its button handler removes a notification and closes the screen.
 */
package biz.pridevel.ravanello.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import biz.pridevel.ravanello.ResourceIds;

public class NotificationGraveErrorDisplay extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        setContentView(ResourceIds.Layouts.notificationgraveerrordisplay);

        ((TextView)this.findViewById(ResourceIds.ViewIds.errorMsg)).setText(((String)getIntent().getExtras().get("e9")));


    }




    public void onBtClick(View view) {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Activity.NOTIFICATION_SERVICE);
        // The id here is the main layout's resource id, so only a notification posted under that
        // same number is removed.
        notificationManager.cancel(ResourceIds.Layouts.main);


        finish();

    }
}
