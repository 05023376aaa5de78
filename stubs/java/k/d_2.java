package k;

import android.app.Activity;

import java.util.ArrayList;

import app.background.d0_2;
import app.background.e_2;
import app.background.r_2;
import app.background.s_2;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public class d_2 extends app.background.d_2 {
    public final r_2 purchasesListener;

    public d_2(Activity activity, r_2 purchasesListener) {
        super(activity);
        this.purchasesListener = purchasesListener;
    }

    /** Connecting fails at once: billing is unavailable on this device (response code 3). */
    public void d(e_2 listener) {
        listener.i(new k_2(3, "Billing service unavailable on device."));
    }

    public void a(a_2 params, b listener) {
        listener.h(d0_2.j);
    }

    public void c(a_2 params, s_2 listener) {
        listener.m(new ArrayList());
    }
}
