// Stand-in for androidx.work's WorkerParameters: the input data handed to a worker.
package androidx.work;

public class WorkerParameters {
    final Data inputData;

    WorkerParameters(Data inputData) {
        this.inputData = inputData;
    }
}
