/*
 * Wraps one adapter's internal response for callers and renders it as JSON: adapter name, latency,
 * credentials and error. The constructor is private, so fromInternalResponse is the way in. The
 * internal error is turned into an AdError once, when the wrapper is built, and that same AdError
 * is nested into every toJson result.
 */
package com.google.android.gms.ads;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.internal.ads.InternalAdError;
import com.google.android.gms.internal.ads.InternalAdapterResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdapterResponseInfo {

    private final InternalAdapterResponse response;
    private final AdError adError;

    /**
     * A null response gives null rather than an exception, so callers must check the result.
     */
    public static AdapterResponseInfo fromInternalResponse(InternalAdapterResponse internalResponse) {
        if (internalResponse != null) {
            return new AdapterResponseInfo(internalResponse);
        }

        return null;
    }

    @RecentlyNonNull
    public final JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();

        object.put("Adapter", response.adapterClassName);
        // Latency goes in as the long held by the response, with no unit conversion.
        object.put("Latency", response.latencyMillis);

        JSONObject parameters = new JSONObject();

        // Copies every entry of the credentials into a fresh object under "Credentials".
        for (String key : response.credentials.keySet()) {
            parameters.put(key, response.credentials.get(key));
        }
        // The credentials map must be non-null, as keySet is called on it above; an empty map
        // gives an empty "Credentials" object.
        object.put("Credentials", parameters);

        if (adError == null) {
            // Like AdError's cause, a missing error is written as the string "null", so the "Ad
            // Error" key is always present.
            object.put("Ad Error", "null");
        } else {
            object.put("Ad Error", adError.toJson());
        }

        return object;
    }

    @RecentlyNonNull
    @Override
    public String toString() {
        try {
            // Two spaces of indent per nesting level, including the nested ad error and its
            // causes.
            return toJson().toString(2);
        } catch (JSONException ignored) {

        }

        return "Error forming toString output.";
    }

    private AdapterResponseInfo(InternalAdapterResponse internalResponse) {
        this.response = internalResponse;
        InternalAdError internalError = internalResponse.adError;
        // InternalAdError.toAdError rebuilds the full cause chain, so the "Ad Error" JSON shows
        // every nested cause.
        adError = internalError == null ? null : internalError.toAdError();
    }

}
