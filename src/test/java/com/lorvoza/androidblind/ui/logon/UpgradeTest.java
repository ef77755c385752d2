/*
 * Checks the upgrade path around logon. When the server reports a newer version, its update text
 * is saved in settings key 32 and the package is downloaded to gsAndroidRead.apk on external
 * storage while the logon goes on to the main frame. With a package on disk and text in key 32,
 * the next logon first shows an install offer. fetchedAgain puts a stale package on disk and a
 * version in key 12, and expects the download to replace the file; tests that change the server's
 * version, update text or key 12 restore them in finally blocks so later tests see the defaults.
 */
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The new version: its download at logon and the install offer at the next start. */
public class UpgradeTest extends StandInTestCase {

    /**
     * The single download target for every test here; its length and bytes are compared with the
     * served package.
     */
    private final File apk = new File(Environment.getExternalStorageDirectory(), "gsAndroidRead.apk");

    private static byte[] served() throws Exception {
        // The bytes the server serves as the package, read from a resource beside the server
        // class.
        try (InputStream in = stubs.StandInServer.class.getResourceAsStream("reader.apk")) {
            return in.readAllBytes();
        }
    }

    /** The served package under another version name of the same length, stored unpacked (so its size differs). */
    private static byte[] servedAs(String versionName) throws Exception {
        // Only the first entry is copied; ISO-8859-1 maps each byte to one char and back, so the
        // UTF-16LE form of the version can be replaced inside the binary manifest as ordinary
        // text.
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(served()));
        ZipEntry manifest = in.getNextEntry();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(b)) {
            out.setLevel(0);
            out.putNextEntry(new ZipEntry(manifest.getName()));
            out.write(new String(in.readAllBytes(), "ISO-8859-1").replace(new String("1.1.0.0001.0.1".getBytes("UTF-16LE"), "ISO-8859-1"),
                    new String(versionName.getBytes("UTF-16LE"), "ISO-8859-1")).getBytes("ISO-8859-1"));
        }
        return b.toByteArray();
    }

    private void startApp(String phone, String serial) throws Exception {
        // Registers the phone first, so every upgrade test logs on successfully.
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
        // A server version above the app's makes the logon start the download.
        server.version = "1.1.0.0001.0.1";
        server.updateInfo = "金太阳 1.1 已发布：新增语音播报。";
        try {
            startApp("13900000141", "SERIAL141");
            assertEquals(LorvozaMainFrame.class.getName(), nextStarted().getComponent().getClassName());
            // The update text is kept in key 32 for the offer at the next start.
            assertEquals(server.updateInfo, Settings.getValue(32));
            byte[] expected = served();
            // Polling on length lets the download finish in the background; the byte comparison
            // then rules out a same-size but different file.
            waitFor(() -> apk.length() == expected.length);
            assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
        } finally {
            server.version = version;
            server.updateInfo = info;
        }
    }

    /** A package named onDisk lies on the storage, the app is version current, the server offers 1.11: the package is fetched. */
    private void fetchedAgain(String onDisk, String current, String phone) throws Exception {
        String version = server.version, info = server.updateInfo, was = Settings.getValue(12);
        server.version = "1.11.0.0001.0.1";
        server.updateInfo = "金太阳 1.11 已发布。" + phone;   // news to this install, so the check runs
        try {
            Files.write(apk.toPath(), servedAs(onDisk));
            LorvozaApplication.getInstance().getSettings().setValue(12, current);
            startApp(phone, "S" + phone);
            // The install offer for the package on disk is declined; the logon then fetches the
            // server's package over the file, whose size differs from the served one.
            offer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            byte[] expected = served();
            waitFor(() -> apk.length() == expected.length);
            assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
        } finally {
            server.version = version;
            server.updateInfo = info;
            LorvozaApplication.getInstance().getSettings().setValue(12, was);
            apk.delete();
        }
    }

    @Test
    public void packageOlderThanTheAppIsFetchedAgain() throws Exception {
        // 1.9 against an installed 1.10: compared segment by segment as numbers, 9 < 10 makes the
        // package older, although as text "1.9" sorts after "1.10".
        fetchedAgain("1.9.0.0001.0.1", "1.10.0.0001.0.1", "13900000143");
    }

    @Test
    public void packageOfTheInstalledVersionIsFetchedAgain() throws Exception {
        // A package equal to the installed version also triggers a new download.
        fetchedAgain("1.1.0.0001.0.1", "1.1.0.0001.0.1", "13900000144");
    }

    @Test
    public void downloadedPackageIsOfferedAtTheNextStart() throws Exception {
        // A package on disk plus offer text in key 32 make the logon ask before going on.
        Files.write(apk.toPath(), served());
        LorvozaApplication.getInstance().getSettings().setValue(32, "金太阳 1.2 已下载，是否安装？");
        startApp("13900000142", "SERIAL142");
        AlertDialog dialog = offer();
        assertEquals("金太阳 1.2 已下载，是否安装？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting starts a view intent on the file with the package-archive MIME type, which is
        // the platform's install request.
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        assertEquals(Uri.fromFile(apk), started.getData());
        assertEquals("application/vnd.android.package-archive", started.getType());

        // A second logon with the file still present offers again; declining lets it continue to
        // the main frame.
        Robolectric.buildActivity(LorvozaLogon.class).setup();
        offer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LorvozaMainFrame.class.getName(), nextStarted().getComponent().getClassName());
    }
}
