package alnezo;

import java.util.List;

/**
 * A QueryListener seen as download progress.
 */
interface ProcessListener extends QueryListener {
    void onProcess(int code, int phase, List<String> numbers);

    @Override
    default void onResult(int code, int phase, List<String> numbers) {
        onProcess(code, phase, numbers);
    }
}
