/*
 * Robolectric tests that drive MainActivity on a simulated phone: two shadow cameras, Wi-Fi
 * reporting the loopback address, and a paused Choreographer, a setup Launcher also reuses through
 * phone(). Tests press the power button and then act as the desktop viewer over real sockets. Port
 * 4502 carries JPEG frames, each followed by the ASCII trailer LEI, and takes text commands; 4503
 * carries raw microphone bytes; and an HTTP port shown on screen serves the viewer page. Helpers
 * feed preview frames to the shadow camera, run the main looper until a condition holds, and
 * decode frames with ImageIO. After each test, anything still streaming is powered off so the
 * ports are free.
 */
package tk.altelio.thirdeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.webkit.JsResult;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import tk.altelio.http.HttpServerTest;
import tk.altelio.ui.AgreementDialog;
import tk.altelio.ui.ExitDialog;
import tk.altelio.ui.Prefs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The preview size the decoded frames are expected to have. A frame buffer is WIDTH * HEIGHT *
     * 3 / 2 = 115200 bytes: a full luma plane followed by half as many chroma bytes.
     */
    static final int WIDTH = 320, HEIGHT = 240;

    ActivityController<MainActivity> controller;
    MainActivity activity;

    /** The phone: a back and a front camera, Wi-Fi connected with the loopback address. */
    @Before
    public void phone() {
        // Frames come at vsync as on a device: LayoutHeightSyncListener asks for a new layout
        // after every one.
        ShadowChoreographer.setPaused(true);
        // ShadowCamera keeps camera info in static state, so cameras from earlier tests are
        // cleared before ids 0 and 1 are added.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        setWifiConnected(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @After
    public void stopStreaming() {
        // power() toggles streaming, so it is called only while Started; this frees ports 4502 and
        // 4503 for the next test. A null view is passed because no button was clicked.
        if (activity != null && activity.serviceState == StreamState.Started) activity.power(null);
    }

    static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Facing and id make up the spinner labels checked at launch, for example "Camera : Back
        // camera #0".
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    static void setWifiConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the Wi-Fi NetworkInfo. Tests turn it off to reach the socket_init_failed toast
        // and the power-off that follows a failed write.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    MainActivity launch() {
        // setup() takes the activity through create, start, resume and becoming visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The first frames lay the screen out, and the spinner reports its first selection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity = controller.get();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void idleUntil(BooleanSupplier condition) {
        // Each pass advances the paused main looper by 10 ms of fake time, checks the condition,
        // then sleeps 10 ms of real time so work on other threads can progress. The condition is
        // checked only after idling, and the test fails with "timed out" after 10 s of real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    String string(int id) {
        return activity.getString(id);
    }

    /** Powers on and connects a viewer to 4502, waiting until the app has accepted it. */
    Socket startWithViewer() throws IOException {
        activity.powerButton.performClick();
        // The latest toast is the assertion message, so a start that fails reports why.
        assertSame(ShadowToast.getTextOfLatestToast(), StreamState.Started, activity.serviceState);
        Socket viewer = new Socket("localhost", 4502);
        // A frame that never arrives fails the read after 10 s instead of hanging the test.
        viewer.setSoTimeout(10000);
        // A TCP connect can complete before the app accepts it, so this waits until the app has
        // stored the accepted socket.
        idleUntil(() -> activity.httpSocketRef.get() != null);
        return viewer;
    }

    /** Hands the app one preview frame as the camera would. */
    void sendFrame(int luma) {
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        // Luma bytes follow (i * luma) % 251 so the image is not flat; for example luma 7 at i =
        // 40 gives 280 % 251 = 29. Every chroma byte is 128, the neutral value.
        for (int i = 0; i < frame.length; i++) frame[i] = (byte) (i < WIDTH * HEIGHT ? (i * luma) % 251 : 128);
        // serviceActive is awaited because a camera switch or restart may be under way; the
        // callback goes to whichever camera the app holds at that moment.
        idleUntil(() -> activity.serviceActive);
        if (activity.camera != null) shadowOf(activity.camera).invokePreviewCallback(frame);
    }

    /** Reads one frame from the viewer socket: the JPEG bytes up to its "LEI" trailer. */
    static byte[] readFrame(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // tail holds the last bytes read, and the mask keeps five of them. They are compared with
        // FF D9, the JPEG end-of-image marker, followed by the ASCII bytes L E I. Requiring the
        // marker too means those three letters inside compressed data do not end the frame.
        for (long tail = 0; (tail & 0xFFFFFFFFFFL) != 0xFFD94C4549L; ) {
            int b = in.read();
            if (b < 0) throw new IOException("closed");
            bytes.write(b);
            tail = (tail << 8) | b;
        }
        // Drops the three trailer bytes, so the result ends with FF D9 and ImageIO can decode it.
        return Arrays.copyOf(bytes.toByteArray(), bytes.size() - 3);
    }

    static BufferedImage decode(byte[] jpeg) throws IOException {
        return ImageIO.read(new ByteArrayInputStream(jpeg));
    }

    static void assertPortFree(int port) throws IOException {
        // Binding throws if anything still holds the port.
        new ServerSocket(port).close();
    }

    @Test
    public void launchListsCamerasAndShowsAgreementOnFirstRunOnly() {
        launch();
        assertEquals(2, activity.cameraSpinner.getCount());
        assertEquals("Camera : Back camera #0", activity.cameraSpinner.getItemAtPosition(0));
        assertEquals("Camera : Front camera #1", activity.cameraSpinner.getItemAtPosition(1));
        // The agreement dialog is expected under the tag "dialog" on the first run only.
        assertTrue(activity.getFragmentManager().findFragmentByTag("dialog") instanceof AgreementDialog);

        // A second activity in the same test runs against the same application and stands for a
        // later launch.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(second.getFragmentManager().findFragmentByTag("dialog"));
        idleFor(50);
        // After 50 ms, some dialog other than an AlertDialog is expected to be showing.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void launchWithoutCameraToastsAndDisablesPower() {
        // Clears the two cameras phone() added, leaving none.
        ShadowCamera.clearCameraInfo();
        launch();
        assertEquals(string(R.string.no_camera), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.powerButton.isEnabled());
    }

    /** The port in the viewer address that the screen shows, after checking that it serves the page. */
    int servedViewerPort() throws IOException {
        String http = ((TextView) activity.findViewById(R.id.httpText)).getText().toString();
        Matcher url = Pattern.compile("http://127\\.0\\.0\\.1:(\\d+)$").matcher(http);
        assertTrue(http, url.find());
        int port = Integer.parseInt(url.group(1));
        try (Socket page = new Socket("localhost", port)) {
            page.setSoTimeout(5000);
            assertEquals("text/html", HttpServerTest.exchange(page, "GET / HTTP/1.1\r\n\r\n")[1]);
        }
        return port;
    }

    @Test
    public void powerOnServesViewerAndListensThenPowerOffFreesPorts() throws IOException {
        launch().powerButton.performClick();
        assertEquals(string(R.string.stop_service), activity.powerButton.getText().toString());
        int port = servedViewerPort();
        // Connecting and closing proves that the video and audio ports are accepting.
        new Socket("localhost", 4502).close();
        new Socket("localhost", 4503).close();

        activity.powerButton.performClick();
        assertPortFree(port);
        assertPortFree(4502);
        assertPortFree(4503);
        // The address text is cleared once streaming stops.
        assertEquals("", ((TextView) activity.findViewById(R.id.httpText)).getText().toString());
        assertEquals(string(R.string.start_service), activity.powerButton.getText().toString());
    }

    @Test
    public void takenViewerPortMovesToTheNextAndThePortShownStaysRightAfterRestart() throws IOException {
        ServerSocket taken = null;
        try {
            // Holds 8080 if it can; if another process already has it, the port is taken either
            // way, which is all the test needs. The shown port is then expected to be above 8080
            // and to stay the same across a stop and restart.
            taken = new ServerSocket(8080);
        } catch (IOException alreadyTaken) {
        }
        try {
            launch().powerButton.performClick();
            int port = servedViewerPort();
            assertTrue(port > 8080);
            activity.powerButton.performClick();
            activity.powerButton.performClick();
            assertEquals(port, servedViewerPort());
        } finally {
            if (taken != null) taken.close();
        }
    }

    @Test
    public void powerWithoutWifiToastsSocketInitFailed() {
        setWifiConnected(false);
        launch().powerButton.performClick();
        assertEquals(string(R.string.socket_init_failed), ShadowToast.getTextOfLatestToast());
        assertSame(StreamState.Stopped, activity.serviceState);
    }

    @Test
    public void powerWithNoFittingPreviewSizeToastsCameraInitFailed() throws IOException {
        // Camera 0 is given one 1920x1080 preview size before launch, since
        // initSupportedPreviewSizes starts the list empty, so no fitting size exists. The test
        // depends on these parameters reaching the camera the app opens later.
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).initSupportedPreviewSizes();
        shadowOf(parameters).addSupportedPreviewSize(1920, 1080);
        camera.setParameters(parameters);
        camera.release();
        launch().powerButton.performClick();
        assertEquals(string(R.string.camera_init_failed), ShadowToast.getTextOfLatestToast());
        assertSame(StreamState.Stopped, activity.serviceState);
        // The failed start must not leave the video port bound.
        assertPortFree(4502);
    }

    @Test
    public void previewFrameGoesToViewerAsJpegThenLeiAndBufferReturns() throws IOException {
        launch();
        try (Socket viewer = startWithViewer()) {
            sendFrame(7);
            byte[] jpeg = readFrame(viewer.getInputStream());
            // FF D8 is the JPEG start-of-image marker.
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
            BufferedImage image = decode(jpeg);
            assertEquals(WIDTH, image.getWidth());
            assertEquals(HEIGHT, image.getHeight());
            idleUntil(() -> activity.serviceActive);
            // Four callback buffers are expected queued after one frame, including the one that
            // was used and returned.
            List<byte[]> buffers = shadowOf(activity.camera).getAddedCallbackBuffers();
            assertEquals(4, buffers.size());
            // Each queued buffer is its own array, so the camera fills none while it is sent.
            assertEquals(3, buffers.subList(0, 3).stream().distinct().count());
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void backCameraFramesTurnOnADeviceThatIsNaturallyLandscape() throws IOException {
        // Rotation 0 together with landscape qualifiers makes a device that is naturally
        // landscape. The back camera's frame is expected to come out turned, 240 wide instead of
        // 320.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        launch();
        try (Socket viewer = startWithViewer()) {
            sendFrame(7);
            assertEquals(HEIGHT, decode(readFrame(viewer.getInputStream())).getWidth());
        }
    }

    @Test
    public void viewerCommandsSwitchCameraWithWrapAndRotateFrames() throws IOException {
        launch();
        try (Socket viewer = startWithViewer()) {
            // Commands are bare ASCII with no separator, and the test waits for each switch before
            // writing the next. With two cameras, a second CHANGE_CAM wraps from id 1 back to 0.
            viewer.getOutputStream().write("CHANGE_CAM".getBytes());
            idleUntil(() -> activity.cameraId == 1);
            assertEquals(1, ShadowCamera.getLastOpenedCameraId());
            viewer.getOutputStream().write("CHANGE_CAM".getBytes());
            idleUntil(() -> activity.cameraId == 0);
            assertEquals(0, ShadowCamera.getLastOpenedCameraId());

            viewer.getOutputStream().write("ROTATE_LEFT".getBytes());
            // Gives the rotation command time to be read before the frame is sent; the frame then
            // comes back 240 by 320.
            idleFor(500);
            sendFrame(3);
            BufferedImage image = decode(readFrame(viewer.getInputStream()));
            assertEquals(HEIGHT, image.getWidth());
            assertEquals(WIDTH, image.getHeight());

            // The viewer stops sending: the command reader ends instead of polling a closed stream.
            viewer.shutdownOutput();
            // videoTask is private, so its status is read by reflection.
            idleUntil(() -> ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(activity, "videoTask").getStatus() == AsyncTask.Status.FINISHED);
        }
    }

    static void idleFor(long millis) {
        // Waits by real time while still advancing the looper; idleUntil's 10 s limit caps how
        // long it can wait.
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() >= end);
    }

    @Test
    public void audioStreamsMicrophoneBytesTo4503() throws IOException {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // Each read fills its buffer with the byte values of its indices, wrapping after
                // 255, and takes 20 ms to pace the fake microphone. The 64 bytes received are
                // expected to be 0 to 63, so they must begin at the start of a read.
                for (int i = 0; i < size; i++) buffer[offset + i] = (byte) i;
                try { Thread.sleep(20); } catch (InterruptedException e) { }
                return size;
            }
        });
        launch().powerButton.performClick();
        try (Socket listener = new Socket("localhost", 4503)) {
            byte[] received = new byte[64];
            new DataInputStream(listener.getInputStream()).readFully(received);
            for (int i = 0; i < received.length; i++) assertEquals((byte) i, received[i]);
        }
    }

    @Test
    public void failedWriteReopensListenersForANewViewer() throws IOException {
        launch();
        // The viewer leaves from both ports, as the desktop viewer does, so no accept is left
        // waiting while the listeners are reopened.
        try (Socket viewer = startWithViewer(); Socket listener = new Socket("localhost", 4503)) {
            // Both sockets close only once the audio port also holds an accepted connection.
            idleUntil(() -> activity.streamSocketRef.get() != null);
        }
        // A reopen is detected by identity: the loop ends only once activity.httpSocketRef is a
        // different AtomicReference, not when its content changes. Up to 50 frames are sent 50 ms
        // apart, because a write to the closed viewer can take more than one frame to fail.
        AtomicReference<Socket> gone = activity.httpSocketRef;
        for (int frame = 0; activity.httpSocketRef == gone; frame++) {
            assertTrue(frame < 50);
            sendFrame(5);
            idleFor(50);
        }
        assertSame(StreamState.Started, activity.serviceState);
        // A new viewer on 4502 must then receive a frame, whose first byte is FF.
        try (Socket viewer = new Socket("localhost", 4502)) {
            idleUntil(() -> activity.httpSocketRef.get() != null);
            sendFrame(5);
            assertEquals((byte) 0xFF, readFrame(viewer.getInputStream())[0]);
        }
    }

    @Test
    public void failedWriteWithWifiGonePowersOff() throws IOException {
        launch();
        // The viewer leaves at once. With Wi-Fi reported off, the failed write is expected to
        // power the service off within 50 frames instead of reopening the listeners.
        startWithViewer().close();
        setWifiConnected(false);
        for (int frame = 0; activity.serviceState == StreamState.Started; frame++) {
            assertTrue(frame < 50);
            sendFrame(5);
            idleFor(50);
        }
        assertEquals(string(R.string.start_service), activity.powerButton.getText().toString());
    }

    @Test
    public void cameraErrorCyclesPower() {
        launch().powerButton.performClick();
        Camera failed = activity.camera;
        // Camera's private mErrorCallback is fetched by reflection to report a dead camera service
        // as the system would. The app is expected to release that camera, open a new one and keep
        // streaming.
        Camera.ErrorCallback callback = ReflectionHelpers.getField(failed, "mErrorCallback");
        callback.onError(Camera.CAMERA_ERROR_SERVER_DIED, failed);
        idleUntil(() -> activity.camera != null && activity.camera != failed);
        assertTrue(shadowOf(failed).isReleased());
        assertSame(StreamState.Started, activity.serviceState);
    }

    @Test
    public void previewShowsOnlyWhileStreamingAndTapHidesIt() {
        // Without a stream, the preview button only toasts no_service. While streaming, showing
        // the preview disables power; tapping the preview hides it and enables power again, while
        // settings stay disabled as long as streaming lasts.
        launch().findViewById(R.id.previewButton).performClick();
        assertEquals(string(R.string.no_service), ShadowToast.getTextOfLatestToast());
        View preview = activity.findViewById(R.id.preview);
        assertEquals(View.INVISIBLE, preview.getVisibility());

        activity.powerButton.performClick();
        activity.findViewById(R.id.previewButton).performClick();
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertFalse(activity.powerButton.isEnabled());
        preview.performClick();
        assertEquals(View.INVISIBLE, preview.getVisibility());
        assertTrue(activity.powerButton.isEnabled());
        assertFalse(activity.findViewById(R.id.settingsButton).isEnabled());
    }

    @Test
    public void lightOffShowsOverlayAndTapShowsBannerAgain() {
        launch();
        // Waits for the banner to appear first, so that hiding and restoring it through the
        // light-off overlay can be checked.
        idleUntil(() -> activity.adView.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.lightOffButton).performClick();
        assertEquals(View.VISIBLE, activity.overlayButton.getVisibility());
        assertEquals(View.GONE, activity.adView.getVisibility());
        activity.overlayButton.performClick();
        assertEquals(View.GONE, activity.overlayButton.getVisibility());
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
    }

    @Test
    public void helpOpensAssetPageAndItsAlertClosesIt() throws IOException {
        launch().findViewById(R.id.helpButton).performClick();
        assertEquals(View.VISIBLE, activity.helpView.getVisibility());
        String url = shadowOf(activity.helpView).getLastLoadedUrl();
        // Opening the asset checks that the loaded page exists. An alert with the message close is
        // expected to hide the help view.
        assertEquals("file:///android_asset/help.html", url);
        activity.getAssets().open("help.html").close();
        shadowOf(activity.helpView).getWebChromeClient().onJsAlert(activity.helpView, url, "close", new JsResult(result -> { }));
        assertEquals(View.GONE, activity.helpView.getVisibility());
    }

    @Test
    public void backOpensExitDialogWhoseButtonFinishes() {
        // Back is expected to show the exit dialog under the tag "dialog", and its positive button
        // to finish the activity.
        launch().onBackPressed();
        idleUntil(() -> activity.getFragmentManager().findFragmentByTag("dialog") instanceof ExitDialog);
        AlertDialog dialog = (AlertDialog) ((ExitDialog) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(activity::isFinishing);
    }

    @Test
    public void leavingTheScreenStopsStreaming() throws IOException {
        launch().powerButton.performClick();
        // Pausing is expected to stop streaming at once, with no looper idling in between, and to
        // free port 4502.
        controller.pause();
        assertSame(StreamState.Stopped, activity.serviceState);
        assertPortFree(4502);
    }

    @Test
    public void spinnerSwitchesCameraWhileStreaming() {
        launch().powerButton.performClick();
        Camera first = activity.camera;
        // Selecting the front camera while streaming opens camera 1 and releases the earlier
        // camera object.
        activity.cameraSpinner.setSelection(1);
        idleUntil(() -> activity.cameraId == 1);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertNotSame(first, activity.camera);
        assertTrue(shadowOf(first).isReleased());
    }

    @Test
    public void bannerLoadedWhileHelpIsOpenStaysHidden() {
        launch().findViewById(R.id.helpButton).performClick();
        // A banner that loads while help covers the screen sets adVisible but stays GONE.
        activity.adView.loadAd(new AdRequest.Builder().build());
        idleFor(50);
        assertTrue(activity.adVisible);
        assertEquals(View.GONE, activity.adView.getVisibility());
    }

    @Test
    public void failedBannerLoadsRetryFiveTimesOnly() {
        AdListener listener = ReflectionHelpers.getField(launch(), "adListener");
        // Each pass resets adVisible and then reports a failure. Failures 1 to 5 bring it back to
        // true through a retry; failure 6 leaves it false.
        for (int failure = 1; failure <= 6; failure++) {
            activity.adVisible = false;
            listener.onAdFailedToLoad(0);
            idleFor(20);
            assertEquals(failure <= 5, activity.adVisible);
        }
    }

    @Test
    public void interstitialIsNotShownWhileStreaming() {
        launch().powerButton.performClick();
        idleFor(50);
        int shown = ShadowDialog.getShownDialogs().size();
        // Loading an interstitial while streaming must not add a shown dialog.
        activity.interstitialAd.loadAd(new AdRequest.Builder().build());
        idleFor(50);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** Picks an entry as a tap in the spinner's list does. */
    static void choose(Spinner spinner, int position) {
        // Calls the listener directly, with the position also passed as the id; the view passed is
        // whatever the spinner shows now.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), position, position);
    }

    @Test
    public void settingsShowStoredValuesAndTheirChoicesReachTheNextStream() throws IOException {
        launch();
        int fastFrame;
        try (Socket viewer = startWithViewer()) {
            sendFrame(9);
            // Frame length under the stored defaults, the baseline the changed quality is compared
            // with.
            fastFrame = readFrame(viewer.getInputStream()).length;
        }
        // Stops streaming by calling power directly before settings are opened.
        activity.power(null);
        activity.findViewById(R.id.settingsButton).performClick();
        // Builds SettingsActivity from the intent the settings button started.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idleFor(50);
        Spinner quality = settings.findViewById(R.id.videoQualitySpinner);
        Spinner audio = settings.findViewById(R.id.audioStatusSpinner);
        Spinner optimized = settings.findViewById(R.id.optimizedSpinner);
        // The stored defaults are expected at positions 3, 1 and 0.
        assertEquals(3, quality.getSelectedItemPosition());
        assertEquals(1, audio.getSelectedItemPosition());
        assertEquals(0, optimized.getSelectedItemPosition());
        choose(quality, 0);
        choose(audio, 0);
        choose(optimized, 1);
        // Choices are stored at once as strings: the position for quality and for the
        // optimized-for choice, and "false" for audio at position 0.
        assertEquals("0", Prefs.getPreference(settings, "VIDEO_QUALITY"));
        assertEquals("false", Prefs.getPreference(settings, "AUDIO_STATUS"));
        assertEquals("1", Prefs.getPreference(settings, "OPTIMIZED_FOR"));

        // Pause and resume start the next stream with the stored choices. Its frame is expected to
        // be longer than the baseline, and 4503 to send nothing for 300 ms.
        controller.pause().resume();
        try (Socket viewer = startWithViewer(); Socket listener = new Socket("localhost", 4503)) {
            sendFrame(9);
            assertTrue(readFrame(viewer.getInputStream()).length > fastFrame);
            listener.setSoTimeout(300);
            assertThrows(SocketTimeoutException.class, () -> listener.getInputStream().read());
        }
    }
}
