// Stand-in for androidx.work's OneTimeWorkRequest (A_2): a worker class and its input data;
// builder A_2.a_2(Class) (l input data, b build).
package androidx.work;

public class A_2 {
    final Class<? extends Worker> workerClass;
    final f_2 inputData;

    private A_2(Class<? extends Worker> workerClass, f_2 inputData) {
        this.workerClass = workerClass;
        this.inputData = inputData;
    }

    public static class a_2 {
        private final Class<? extends Worker> workerClass;
        private f_2 inputData = new f_2.a_2().a();

        public a_2(Class<? extends Worker> workerClass) {
            this.workerClass = workerClass;
        }

        public a_2 l(f_2 inputData) {
            this.inputData = inputData;
            return this;
        }

        public A_2 b() {
            return new A_2(workerClass, inputData);
        }
    }
}
