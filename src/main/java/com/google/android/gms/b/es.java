package com.google.android.gms.b;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.analytics.FirebaseAnalytics;

public class es {
    final Context a;

    public es(Context context) {
        com.google.android.gms.common.internal.c.a(context);
        // Keeps the application context rather than the caller's, so this object never holds a
        // shorter-lived context such as an Activity.
        Context applicationContext = context.getApplicationContext();
        com.google.android.gms.common.internal.c.a(applicationContext);
        this.a = applicationContext;
    }

    /**
     * Each factory method builds a fresh instance on every call; nothing is cached here.
     */
    dr a(eo context) {
        return new dr(context);
    }

    /**
     * Passes this factory to the new instance, which is what every other factory method here takes
     * as its argument.
     */
    public eo a() {
        return new eo(this);
    }

    ek b(eo context) {
        return new ek(context);
    }

    eg c(eo context) {
        return new eg(context);
    }

    en d(eo context) {
        return new en(context);
    }

    ex e(eo context) {
        return new ex(context);
    }

    em f(eo context) {
        return new em(context);
    }

    FirebaseAnalytics g(eo context) {
        return new FirebaseAnalytics(context);
    }

    AppMeasurement h(eo context) {
        return new AppMeasurement(context);
    }

    et i(eo context) {
        return new et(context);
    }

    fd j(eo context) {
        return new fd(context);
    }

    ds k(eo context) {
        return new ds(context);
    }

    ee l(eo context) {
        return new ee(context);
    }

    eh m(eo context) {
        return new eh(context);
    }

    /**
     * Ignores its argument.
     */
    com.google.android.gms.common.util.d n(eo context) {
        return com.google.android.gms.common.util.f.d();
    }

    eu o(eo context) {
        return new eu(context);
    }

    ev p(eo context) {
        return new ev(context);
    }

    du q(eo context) {
        return new du(context);
    }

    ed r(eo context) {
        return new ed(context);
    }

    ei s(eo context) {
        return new ei(context);
    }

    ez t(eo context) {
        return new ez(context);
    }

    do_ u(eo context) {
        return new do_(context);
    }

    dk v(eo context) {
        return new dk(context);
    }
}
