/*
 * Lazily loads a label dictionary and a memory-mapped model file from the app's private files
 * directory, then sorts a text into one of four classes that each map to an age. The singleton's
 * labelMap and interpreter are shared state: classify calls init whenever either is missing, and
 * returns a zeroed ModelResult with type -1 if they are still missing. Text is encoded by
 * TokenEncoder into a fixed-length int vector and written into a native-order direct buffer. That
 * buffer runs through ModelInterpreter, and the highest-scoring class becomes an age and an "old"
 * flag.
 */
package alnezo;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import qhtensorflow.lite.TensorFlowLite;

public class AgeClassifier {

    private static final String TAG = "kf";

    /**
     * volatile so that the double-checked locking in getInstance gives other threads a fully
     * constructed instance.
     */
    private static volatile AgeClassifier instance = null;

    /**
     * 模型名字.
     */
    private static final String modelName = Defaults.modelName();
    /**
     * 标签名.
     */
    private static final String labelsName = Defaults.labelsName();

    private ModelInterpreter interpreter = null;

    /**
     * Token-to-id dictionary; init sets it to null when the runtime check fails, so every reader
     * tests for both null and empty.
     */
    private HashMap<String, Integer> labelMap = new HashMap<String, Integer>();

    static {
        TensorFlowLite.a();
    }

    /**
     * 获取识别器单例.
     *
     * @return 识别器单例.
     */
    public static AgeClassifier getInstance() {
        // The unlocked first check skips the lock once the singleton exists; the second check
        // inside the lock stops two threads that both saw null from each creating an instance.
        if (null == instance) {
            synchronized (AgeClassifier.class) {
                if (null == instance) {
                    instance = new AgeClassifier();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the file cannot be mapped, which leaves interpreter null so classify falls
     * back to its default result.
     */
    private ModelInterpreter loadModel(Context context, String modelFile) {
        MappedByteBuffer model = mapModelFile(context, modelFile);
        if (model == null) {
            return null;
        } else {
            return new ModelInterpreter(model);
        }
    }

    /**
     * Maps the whole file, offset 0 to file.length(), read-only; any exception, such as a missing
     * file, yields null. A mapped buffer stays valid after its stream is closed in finally.
     */
    private static MappedByteBuffer mapModelFile(Context context, String modelName) {
        FileInputStream inputStream = null;
        try {
            File file = context.getFileStreamPath(modelName);
            inputStream = new FileInputStream(file);
            FileChannel fileChannel = inputStream.getChannel();
            long startOffset = 0;
            long declaredLength = file.length();
            return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
        } catch (Exception e) {
        } finally {
            IoUtil.closeQuietly(inputStream);
        }
        return null;
    }

    /**
     * 初始化.
     *
     * @param context 上下文.
     */
    public void init(Context context) {
        try {
            // When TensorFlowLite.b() returns false, both fields are cleared, so each later
            // classify call retries init and returns the fallback result.
            if (!TensorFlowLite.b()) {
                labelMap = null;
                interpreter = null;
                return;
            }
            // Only what is missing is loaded, so a call after a partial failure retries just the
            // part that failed.
            if (labelMap == null || labelMap.isEmpty()) {
                labelMap = TokenEncoder.loadDictionary(context, labelsName);
            }
            if (interpreter == null) {
                interpreter = loadModel(context, modelName);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 对文本分类.
     *
     * @param context 上下文.
     * @param text 一段文本.
     * @return 分类结果.
     */
    public ModelResult classify(Context context, String text) {
        if (labelMap == null || labelMap.isEmpty() || interpreter == null) {
            init(context);
        }
        if (labelMap == null || labelMap.isEmpty() || interpreter == null) {
            return new ModelResult(modelName, 0, 0.0f, -1, false, 0, "", 0);
        }
        // One batch row of numClasses() scores, registered as output index 0 so that run fills
        // tensor in place.
        float[][] tensor = new float[1][numClasses()];
        Map<Integer, Object> outputs = new HashMap<Integer, Object>();
        outputs.put(0, tensor);
        try {
            int[] encoded = TokenEncoder.encodeText(labelMap, text);
            // Four bytes per int; encodeText always returns 150 ints, so the buffer is 600 bytes.
            ByteBuffer input = ByteBuffer.allocateDirect(encoded.length * 4);
            // The order has to be set before asIntBuffer, because the int view takes the byte
            // order the buffer has when the view is created.
            input.order(ByteOrder.nativeOrder());
            input.asIntBuffer().put(encoded);
            Object[] inputs = { input };

            interpreter.run(inputs, outputs);
            // Because max starts at 0, if no score is above zero, class 0 is chosen with
            // confidence 0; with the strict test, ties keep the earlier index.
            float max = 0.0f;
            int maxIndex = 0;
            for (int i = 0; i < numClasses(); i++) {
                if (tensor[0][i] > max) {
                    max = tensor[0][i];
                    maxIndex = i;
                }
            }
            // Example: scores {0.1, 0.2, 0.6, 0.1} give maxIndex 2, age 46, and old true since 46
            // >= 46.
            int age = toAge(maxIndex);
            boolean old = age >= 46;
            return new ModelResult(modelName, age, max, Defaults.defaultType(), old, 0, "", maxIndex);
        } catch (Exception e) {
            return new ModelResult(modelName, 0, 0.0f, -1, false, 0, "", 0);
        }
    }

    /**
     * Any class outside 0..3 falls through to the default age 20, the same as class 0.
     */
    private int toAge(int cls) {
        int age = 20;
        switch (cls) {
            case 0:
                age = 20;
                break;
            case 1:
                age = 80;
                break;
            case 2:
                age = 46;
                break;
            case 3:
                age = 70;
                break;
        }
        return age;
    }

    /**
     * Sizes both the output row and the argmax loop, so it has to equal the number of scores the
     * model writes.
     */
    static int numClasses() {
        return 4;
    }

}
