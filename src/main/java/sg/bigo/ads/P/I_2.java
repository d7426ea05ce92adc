/*
 * Timer built with a total duration and a fixed 1000 ms step, whose c() hook posts an H_2 task for
 * the shared controller.
 */
package sg.bigo.ads.P;

public final class I_2 extends sg.bigo.ads.O0.E_2 {

    public final L_2 i;

    public I_2(L_2 controller, long totalMillis) {
        super(totalMillis, 1000L);
        this.i = controller;
    }

    @Override // sg.bigo.ads.O0.E_2
    public final void c() {
        if (this.i.v) {
            return;
        }

        // Post the check unless the state's e field equals 2.
        final sg.bigo.ads.Q.e_2 state = this.i.T;
        // A null state also posts the task.
        if (state == null || state.e != 2) {
            sg.bigo.ads.u0.j_2.b(new H_2(this));
        }
    }

    @Override // sg.bigo.ads.O0.E_2
    public final void a(long remaining) {
    }
}
