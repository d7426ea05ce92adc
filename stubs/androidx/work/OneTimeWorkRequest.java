// Stand-in for androidx.work's OneTimeWorkRequest: a worker class and its input data, and its
// builder.
package androidx.work;

/**
 * Keeps only the worker class and input, without the real request's id, tags or constraints.
 */
public class OneTimeWorkRequest {
    final Class<? extends Worker> workerClass;
    final Data inputData;

    private OneTimeWorkRequest(Class<? extends Worker> workerClass, Data inputData) {
        this.workerClass = workerClass;
        this.inputData = inputData;
    }

    public static class Builder {
        private final Class<? extends Worker> workerClass;
        private Data inputData = new Data.Builder().build();

        public Builder(Class<? extends Worker> workerClass) {
            this.workerClass = workerClass;
        }

        public Builder setInputData(Data inputData) {
            this.inputData = inputData;
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(workerClass, inputData);
        }
    }
}
