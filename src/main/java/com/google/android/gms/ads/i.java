package com.google.android.gms.ads;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.internal.ads.k53;
import com.google.android.gms.internal.ads.u43;

import org.json.JSONException;
import org.json.JSONObject;

public final class i {

    private final k53 a;
    private final a_2 b;

    /**
     * A null internal response gives null rather than an instance.
     */
    public static i a(k53 internalResponse) {
        if (internalResponse != null) {
            return new i(internalResponse);
        }

        return null;
    }

    @RecentlyNonNull
    public final JSONObject b() throws JSONException {
        JSONObject object = new JSONObject();

        object.put("Adapter", a.b);
        object.put("Latency", a.c_3);

        JSONObject parameters = new JSONObject();

        // Copies every entry of e into a fresh object under "Credentials".
        for (String key : a.e.keySet()) {
            parameters.put(key, a.e.get(key));
        }
        object.put("Credentials", parameters);

        // With no error, "Ad Error" holds the string "null", not a JSON null.
        if (b == null) {
            object.put("Ad Error", "null");
        } else {
            object.put("Ad Error", b.e());
        }

        return object;
    }

    @RecentlyNonNull
    @Override
    public String toString() {
        try {
            return b().toString(2);
        } catch (JSONException ignored) {

        }

        return "Error forming toString output.";
    }

    private i(k53 internalResponse) {
        this.a = internalResponse;
        u43 internalError = internalResponse.d;
        // A null internal error stays null. Otherwise it is converted once here, when the object
        // is built.
        b = internalError == null ? null : internalError.a();
    }

}
