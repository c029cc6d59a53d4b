/*
 * Holds an ad error's code, message, domain and optional cause, an error of the same kind, so
 * errors form a chain. toJson walks that whole chain recursively, while toInternalError carries
 * only the first level of cause. toString pretty-prints the JSON and falls back to fixed text if
 * building it fails.
 */
package com.google.android.gms.ads;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.internal.ads.InternalAdError;

import org.json.JSONException;
import org.json.JSONObject;

public class AdError {

    private final int code;
    private final String message;
    private final String domain;
    private final AdError cause;

    public AdError(int code, @RecentlyNonNull String message, @RecentlyNonNull String domain) {
        this(code, message, domain, null);
    }

    public final InternalAdError toInternalError() {
        AdError cause = this.cause;
        // The cause is converted alone: its own cause and the extra argument are passed as null,
        // so any deeper links are dropped from the internal error.
        InternalAdError internalCause = cause == null ? null : new InternalAdError(cause.code, cause.message, cause.domain, null, null);

        return new InternalAdError(code, message, domain, internalCause, null);
    }

    @RecentlyNonNull
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();

        object.put("Code", code);
        object.put("Message", message);
        object.put("Domain", domain);
        // A missing cause is written as the string "null", not JSON null, so the "Cause" key is
        // always present.
        if (cause == null) {
            object.put("Cause", "null");
        } else {
            // Each cause's object nests inside its parent's, one level per link of the chain.
            object.put("Cause", cause.toJson());
        }

        return object;
    }

    @RecentlyNonNull
    @Override
    public String toString() {
        try {
            return toJson().toString(2);
        } catch (JSONException ignored) {

        }

        // Reached only when toJson throws JSONException, since the catch above swallows nothing
        // else.
        return "Error forming toString output.";
    }

    public AdError(int code, @RecentlyNonNull String message, @RecentlyNonNull String domain, AdError cause) {
        this.code = code;
        this.message = message;
        this.domain = domain;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public String getDomain() {
        return domain;
    }

    public String getMessage() {
        return message;
    }
}
