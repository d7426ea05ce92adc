// Stand-in for androidx.work's WorkerParameters: the input data handed to a worker.
package androidx.work;

public class WorkerParameters {
    final f_2 inputData;

    WorkerParameters(f_2 inputData) {
        this.inputData = inputData;
    }
}
