package tk.altelio.thirdeye;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Starts the app as a phone would: mvn test -Dtest=Launcher [-Dseconds=60]. It plays the phone's
 * part only: two cameras, Wi-Fi on this machine's loopback address, a microphone that hears a
 * 440 Hz tone, and preview frames of a moving test pattern about ten times a second.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private double phase;

    @Test
    public void run() throws InterruptedException {
        // Reuses the test setup: two cameras and Wi-Fi on the loopback address.
        new MainActivityTest().phone();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // 16-bit little-endian samples, two bytes each; an odd last byte is left
                // untouched.
                for (int i = 0; i + 1 < size; i += 2) {
                    // Phase steps 2π·440/11025 ≈ 0.251 rad per sample, with peak 8000 of 32767.
                    short sample = (short) (8000 * Math.sin(phase += 2 * Math.PI * 440 / 11025));
                    buffer[offset + i] = (byte) sample;
                    buffer[offset + i + 1] = (byte) (sample >> 8);
                }
                // Sleeps as long as the samples last: 4096 bytes are 2048 samples, and 2048 /
                // 11025 Hz comes to 185 ms.
                try { Thread.sleep(size * 1000L / 2 / 11025); } catch (InterruptedException e) { }
                return size;
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the first layout and the spinner's first selection run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.powerButton.performClick();
        System.out.println("Viewer page: " + ((TextView) activity.findViewById(R.id.httpText)).getText());
        System.out.println("Video on port 4502: JPEG frames, each followed by LEI; send CHANGE_CAM, ROTATE_LEFT or ROTATE_RIGHT");
        System.out.println("Audio on port 4503: 16-bit mono PCM at 11025 Hz");

        // Run length comes from -Dseconds, 60 by default.
        long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 60);
        for (int tick = 0; System.currentTimeMillis() < end; tick++) {
            // As the camera does, fill a buffer that the app queued, once the last one is back.
            if (activity.camera != null && activity.serviceActive) {
                Camera.Size size = activity.camera.getParameters().getPreviewSize();
                List<byte[]> queued = shadowOf(activity.camera).getAddedCallbackBuffers();
                // The most recently queued buffer is the one filled.
                byte[] frame = queued.get(queued.size() - 1);
                for (int i = 0; i < frame.length; i++) {
                    // The first width*height bytes are luma, x + y + 8*tick wrapped to a byte, so
                    // at 320x240 the pixel (10, 5) is 31 on tick 2. The rest is chroma at 128,
                    // which is neutral.
                    frame[i] = (byte) (i < size.width * size.height ? (i % size.width + i / size.width + 8 * tick) & 0xff : 128);
                }
                shadowOf(activity.camera).invokePreviewCallback(frame);
            }
            Thread.sleep(100);
            // Runs posted main-thread work for the 100 ms that passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A second click powers off.
        activity.powerButton.performClick();
        System.out.println("Stopped");
    }
}
