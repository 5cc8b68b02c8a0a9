/*
 * Robolectric tests that build PromoActivity with a "code" extra, or start it from MoreActivity,
 * then check its views and the intents it starts. They also advance the main looper's clock to
 * watch the image rotation and fire WebView callbacks by hand. The default locale changes only
 * inside a try block and is restored in its finally clause.
 */
package tk.altelio.thirdeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PromoActivityTest {

    /**
     * setup() takes the activity through create, start and resume. A null code still puts the
     * "code" extra, with a null value.
     */
    static ActivityController<PromoActivity> promo(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromoActivity.class).putExtra("code", code);
        return Robolectric.buildActivity(PromoActivity.class, intent).setup();
    }

    /**
     * Runs the main-looper tasks that fall due within the given milliseconds, so delayed posts
     * such as the image rotation happen without real waiting.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String title(PromoActivity promo) {
        return ((TextView) promo.findViewById(R.id.promoTitle)).getText().toString();
    }

    @Test
    public void moreStartsPromoWithTheProductCodeAndFinishes() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // Depends on the layout: the content frame's first child holds the buttons, and the first
        // button is expected to lead to "eyemakeupfun".
        ViewGroup buttons = (ViewGroup) ((ViewGroup) more.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(0).performClick();
        Intent started = shadowOf(more).getNextStartedActivity();
        assertEquals(PromoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("eyemakeupfun", started.getStringExtra("code"));
        assertTrue(more.isFinishing());
    }

    @Test
    public void promoWithCodeShowsItsImageAndRotatesUntilStopped() {
        ActivityController<PromoActivity> controller = promo("catcamera");
        PromoActivity promo = controller.get();
        assertEquals(promo.getString(R.string.catcamera_promo_name), title(promo));
        ImageSwitcher images = promo.findViewById(R.id.promoImage);
        assertEquals(View.VISIBLE, images.getVisibility());
        // Shows that the first image displayed was built from the first catcamera drawable
        // resource.
        assertEquals(R.drawable.promo_catcamera_1, shadowOf(((ImageView) images.getCurrentView()).getDrawable()).getCreatedFromResId());
        int shown = images.getDisplayedChild();
        // An ImageSwitcher has two children, so a changed index after 2000 ms means an odd number
        // of switches in that time.
        idleFor(2000);
        assertNotEquals(shown, images.getDisplayedChild());

        // After pause and stop, the same 2000 ms must leave the displayed child unchanged.
        controller.pause().stop();
        shown = images.getDisplayedChild();
        idleFor(2000);
        assertEquals(shown, images.getDisplayedChild());
    }

    @Test
    public void promoWithoutCodeLoadsTheOwnPageAndHidesProgressWhenLoaded() throws IOException {
        PromoActivity promo = promo(null).get();
        assertEquals(promo.getString(R.string.thirdeye_promo_name), title(promo));
        WebView page = promo.findViewById(R.id.promoPage);
        View progress = promo.findViewById(R.id.promoProgress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Robolectric's WebView shadow records the last URL it was asked to load, but it renders
        // nothing.
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/thirdeye.html", url);
        // Opening the asset fails the test with IOException if thirdeye.html is not packaged.
        // Closing it releases the stream.
        promo.getAssets().open("thirdeye.html").close();
        // The shadow never finishes a page itself, so the activity's WebViewClient is invoked
        // directly to reach the hide-progress path.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void downloadOpensTheStoreLinkForTheLocaleAndFinishes() {
        PromoActivity promo = promo("imakeup").get();
        // Called directly, with no view, in place of a button click.
        promo.download(null);
        Intent view = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(promo.getString(R.string.imakeup_gpfree_url), view.getDataString());
        assertTrue(promo.isFinishing());

        // Locale.setDefault is process-wide, so the finally block restores it for the tests that
        // follow.
        Locale original = Locale.getDefault();
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            // A new activity is built after the locale change, and the locale-specific store link
            // is read from its resources.
            promo = promo("imakeup").get();
            promo.download(null);
            assertEquals(promo.getString(R.string.imakeup_cn_url), shadowOf(promo).getNextStartedActivity().getDataString());
        } finally {
            Locale.setDefault(original);
        }
    }
}
