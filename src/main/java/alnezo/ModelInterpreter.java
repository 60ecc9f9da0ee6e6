package alnezo;

import java.nio.MappedByteBuffer;
import java.util.Map;

/**
 * Runs the SMS text model. The model is executed by the native TFLite runtime, which
 * AgeClassifier uses only after TensorFlowLite reports it loaded; without it a run fails.
 */
class ModelInterpreter {
    private final MappedByteBuffer model;

    ModelInterpreter(MappedByteBuffer model) {
        this.model = model;
    }

    void run(Object[] inputs, Map<Integer, Object> outputs) {
        throw new IllegalStateException("TFLite runtime not loaded, cannot run model of " + model.capacity() + " bytes");
    }
}
