package com.google.android.gms.ads;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.internal.ads.u43;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {

    private final int a;
    private final String b;
    private final String c;
    private final a_2 d;

    public a_2(int code, @RecentlyNonNull String message, @RecentlyNonNull String domain) {
        this(code, message, domain, null);
    }

    /**
     * The cause is passed on with null as its own cause, so anything deeper than one level is
     * dropped.
     */
    public final u43 d() {
        a_2 cause = this.d;
        u43 internalCause = cause == null ? null : new u43(cause.a, cause.b, cause.c, null, null);

        return new u43(a, b, c, internalCause, null);
    }

    @RecentlyNonNull
    public JSONObject e() throws JSONException {
        JSONObject object = new JSONObject();

        object.put("Code", a);
        object.put("Message", b);
        object.put("Domain", c);
        // With no cause, "Cause" holds the string "null", not a JSON null. Otherwise the cause is
        // serialised recursively.
        if (d == null) {
            object.put("Cause", "null");
        } else {
            object.put("Cause", d.e());
        }

        return object;
    }

    @RecentlyNonNull
    @Override
    public String toString() {
        try {
            // Indents with 2 spaces. If JSON building fails, the fixed message below is returned.
            return e().toString(2);
        } catch (JSONException ignored) {

        }

        return "Error forming toString output.";
    }

    public a_2(int code, @RecentlyNonNull String message, @RecentlyNonNull String domain, a_2 cause) {
        this.a = code;
        this.b = message;
        this.c = domain;
        this.d = cause;
    }

    public int a() {
        return a;
    }

    /**
     * b() returns the domain and c() returns the message.
     */
    public String b() {
        return c;
    }

    public String c() {
        return b;
    }
}
