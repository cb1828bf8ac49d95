/*
 * Produces view ids. Below API level 17 it keeps its own lock-free counter, and from level 17 on
 * it uses View.generateViewId.
 */
package jp.tjkapp.adfurikunsdk;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public final class ViewIdGenerator {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    public static int generateViewId() {
        int _newId = -1;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int _nextId;
            // The compare-and-set loop retries when another thread moved the counter first, so
            // each caller gets a distinct value. After 16777215 the counter wraps to 1, so
            // returned ids stay within 1 to 16777215.
            do {
                _newId = nextId.get();
                _nextId = _newId + 1;
                if (_nextId > 16777215) {
                    _nextId = 1;
                }
            } while (!nextId.compareAndSet(_newId, _nextId));
        } else {
            _newId = View.generateViewId();
        }

        return _newId;
    }
}
