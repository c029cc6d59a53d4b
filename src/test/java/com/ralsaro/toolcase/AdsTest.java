/*
 * Two tests check what AdError and AdapterResponseInfo produce as JSON, including how much of a
 * cause chain survives conversion. A third checks, on two screens, that a failed AdView load is
 * followed by a load of the other banner.
 */
package com.ralsaro.toolcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.internal.ads.InternalAdapterResponse;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Rule
    public Screens screens = new Screens();

    @Test
    public void failedAdMobBannerMakesEachScreenLoadTheUnityBanner() {
        for (Class<? extends Activity> screen : List.of(MainActivity.class, RebootActivity.class)) {
            Activity activity = screens.start(screen).get();
            // The BannerView is the first child of the unity_banner_view container.
            BannerView banner = (BannerView) ((RelativeLayout) activity.findViewById(R.id.unity_banner_view)).getChildAt(0);
            List<BannerErrorInfo> failures = new ArrayList<>();
            // Replaces the screen's listener with one that records failures. That makes the
            // failure callback observable, and it is the only callback the test needs.
            banner.setListener(new BannerListener(activity, null) {
                @Override
                public void onBannerFailedToLoad(BannerView view, BannerErrorInfo errorInfo) {
                    failures.add(errorInfo);
                }
            });
            ((AdView) activity.findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
            // Runs the posted callbacks so the AdView failure and the banner load that follows it
            // finish before the count is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one recorded failure per screen shows that the single failed AdView load led
            // to one banner load attempt; the screen name labels the failing case.
            assertEquals(screen.getSimpleName(), 1, failures.size());
        }
    }

    @Test
    public void adErrorDescribesItselfAndItsCauseInJson() throws Exception {
        AdError error = new AdError(3, "No fill", "ads", new AdError(1, "Timeout", "network"));
        // toString returns JSON indented by two spaces, so it parses back into an object.
        JSONObject json = new JSONObject(error.toString());
        assertEquals(3, json.getInt("Code"));
        assertEquals("No fill", json.getString("Message"));
        assertEquals("ads", json.getString("Domain"));
        assertEquals("Timeout", json.getJSONObject("Cause").getString("Message"));
        // The cause has no cause of its own, so its "Cause" holds the string "null", not a JSON
        // null.
        assertEquals("null", json.getJSONObject("Cause").getString("Cause"));
        assertTrue(error.toString().contains("\n  \"Code\": 3"));
    }

    @Test
    public void responseDescribesAdapterCredentialsAndErrorWithOneLevelOfCause() throws Exception {
        // A three-level chain: toInternalError keeps only the first cause, so the "Reset" level is
        // gone by the time toJson runs.
        AdError deep = new AdError(3, "No fill", "ads", new AdError(1, "Timeout", "network", new AdError(0, "Reset", "socket")));
        JSONObject json = AdapterResponseInfo.fromInternalResponse(new InternalAdapterResponse("BannerAdapter", 42, Map.of("app", "id-1"), deep.toInternalError())).toJson();
        assertEquals("BannerAdapter", json.getString("Adapter"));
        assertEquals(42, json.getLong("Latency"));
        assertEquals("id-1", json.getJSONObject("Credentials").getString("app"));
        JSONObject cause = json.getJSONObject("Ad Error").getJSONObject("Cause");
        assertEquals("Timeout", cause.getString("Message"));
        // The cause's own cause comes out as "null" even though deep had a third level.
        assertEquals("null", cause.getString("Cause"));

        // A response without an error gives "null" under "Ad Error", and a null response gives no
        // AdapterResponseInfo at all.
        assertEquals("null", AdapterResponseInfo.fromInternalResponse(new InternalAdapterResponse("BannerAdapter", 5, Map.of(), null)).toJson().getString("Ad Error"));
        assertNull(AdapterResponseInfo.fromInternalResponse(null));
    }
}
