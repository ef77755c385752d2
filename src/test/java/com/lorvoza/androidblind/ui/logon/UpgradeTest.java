package com.lorvoza.androidblind.ui.logon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.LorvozaMainFrame;
import com.lorvoza.androidblind.StandInTestCase;
import com.lorvoza.androidblind.helper.Settings;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The new version: its download at logon (notes J3) and the install offer at the next start (J2). */
public class UpgradeTest extends StandInTestCase {

    private final File apk = new File(Environment.getExternalStorageDirectory(), "gsAndroidRead.apk");

    private static byte[] served() throws Exception {
        try (InputStream in = stubs.StandInServer.class.getResourceAsStream("reader.apk")) {
            return in.readAllBytes();
        }
    }

    private void startApp(String phone, String serial) throws Exception {
        server.register(phone, serial);
        LorvozaApplication.getInstance().getSettings().setValue(18, phone);
        LorvozaApplication.getInstance().getSettings().setValue(19, serial);
        LorvozaApplication.getInstance().getSettings().setValue(31, "1");
        Robolectric.buildActivity(LorvozaLogon.class).setup();
    }

    private Intent nextStarted() throws Exception {
        waitFor(() -> (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started;
    }

    private AlertDialog offer() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerServerVersionIsDownloadedWhileTheLogonGoesOn() throws Exception {
        String version = server.version, info = server.updateInfo;
        server.version = "1.1.0.0001.0.1";
        server.updateInfo = "金太阳 1.1 已发布：新增语音播报。";
        try {
            startApp("13900000141", "SERIAL141");
            assertEquals(LorvozaMainFrame.class.getName(), nextStarted().getComponent().getClassName());
            assertEquals(server.updateInfo, Settings.getValue(32));
            byte[] expected = served();
            waitFor(() -> apk.length() == expected.length);
            assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
        } finally {
            server.version = version;
            server.updateInfo = info;
        }
    }

    @Test
    public void downloadedPackageIsOfferedAtTheNextStart() throws Exception {
        Files.write(apk.toPath(), served());
        LorvozaApplication.getInstance().getSettings().setValue(32, "金太阳 1.2 已下载，是否安装？");
        startApp("13900000142", "SERIAL142");
        AlertDialog dialog = offer();
        assertEquals("金太阳 1.2 已下载，是否安装？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        assertEquals(Uri.fromFile(apk), started.getData());
        assertEquals("application/vnd.android.package-archive", started.getType());

        Robolectric.buildActivity(LorvozaLogon.class).setup();
        offer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LorvozaMainFrame.class.getName(), nextStarted().getComponent().getClassName());
    }
}
