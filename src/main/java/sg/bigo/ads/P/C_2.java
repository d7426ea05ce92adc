/*
 * Callback that forwards a no-argument event to the shared controller, either calling c(8) or
 * moving it with a(i, 2); the rectangle event does nothing.
 */
package sg.bigo.ads.P;

import android.graphics.Rect;

public final class C_2 implements sg.bigo.ads.j.r_2 {

    public final L_2 a;

    public C_2(L_2 controller) {
        this.a = controller;
    }

    @Override // sg.bigo.ads.j.r_2
    public final void a() {
        // z() is only checked when a0 is set, and both the null case and a failed z() end in c(8).
        if (this.a.a0 == null) {
            this.a.c(8);
        } else if (this.a.z()) {
            // state 2 unless C() holds, then 4 or 5 depending on E
            int i = this.a.C() ? ((sg.bigo.ads.Y0.b_2)this.a.W.e()).E == 1 ? 4 : 5 : 2;
            this.a.a(i, 2);
        } else {
            this.a.c(8);
        }
    }

    @Override // sg.bigo.ads.j.r_2
    public final void a(Rect rect) {
    }
}
