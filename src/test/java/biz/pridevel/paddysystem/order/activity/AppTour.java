package biz.pridevel.paddysystem.order.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.SyncHost;
import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.ravanello.activity.Ravanello;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * README's start command: runs the app from its launcher under Robolectric (the app's host here),
 * follows the screens it opens, prints each screen's visible texts and writes a PNG of it under
 * target/tour/. Runs only when asked for (-Dtour=true). Login data: -Dtour.user, -Dtour.password,
 * -Dtour.licence. With -Dtour.server=URL the tour starts behind the licence check: it stores that sync
 * server address and a licence key as the licence server would have answered.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTour {

    private int shot;

    @Test
    public void tour() throws Exception {
        Assume.assumeTrue(Boolean.getBoolean("tour"));
        File[] old = new File("target/tour").listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("splash", splash.getWindow().getDecorView());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        if (login.isFinishing()) {
            follow(shadowOf(login).getNextStartedActivity());
            return;
        }
        String server = System.getProperty("tour.server", "");
        if (!server.isEmpty()) {
            android.database.sqlite.SQLiteDatabase db = TestDb.open(login);
            db.execSQL("INSERT INTO setting (code, value, type) VALUES ('rava_ip', ?, NULL)", new Object[] {server});
            db.close();
            login.getSharedPreferences("ravanelloPREF", 0).edit().putString("#14", System.getProperty("tour.licence", "CHIAVE")).commit();
        }
        ((EditText) login.findViewById(R.id.username_prompt)).setText(System.getProperty("tour.user", "agente1"));
        ((EditText) login.findViewById(R.id.password_prompt)).setText(System.getProperty("tour.password", "segreto"));
        show("login", login.getWindow().getDecorView());
        login.onLoginClick(null);
        Intent sync = shadowOf(login).getNextStartedActivityForResult().intent;

        SyncHost host = new SyncHost(RuntimeEnvironment.getApplication());
        Ravanello ravanello = Robolectric.buildActivity(Ravanello.class, sync).setup().get();
        Dialog licence = ShadowDialog.getLatestDialog();
        EditText key = licence == null ? null : (EditText) licence.findViewById(biz.pridevel.ravanello.R.id.licenseKey);
        if (key != null && licence.isShowing()) {
            key.setText(System.getProperty("tour.licence", "CHIAVE"));
            show("licence", licence.getWindow().getDecorView());
            ((android.app.AlertDialog) licence).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        host.runUntilFinished(ravanello, 60000);
        login.onActivityResult(1, shadowOf(ravanello).getResultCode(), shadowOf(ravanello).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment result = (DialogFragment) login.getFragmentManager().findFragmentByTag("fragment_dialog_login");
        if (result != null) {
            show("login-result", result.getDialog().getWindow().getDecorView());
        } else {
            follow(shadowOf(login).getNextStartedActivity());
        }
    }

    private void follow(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        show(screen.getSimpleName(), activity.getWindow().getDecorView());
        android.view.Menu menu = new android.widget.PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; menu != null && i < menu.size(); i++) {
            System.out.println("  menu: " + menu.getItem(i).getTitle());
        }
    }

    private void show(String name, View root) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== screen " + (++shot) + ": " + name + texts);
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/tour");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", shot, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (text.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod) {
                shown = text.getTransformationMethod().getTransformation(shown, text);
            }
            if (shown != null && shown.length() > 0) {
                texts.append("\n  ").append(shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
