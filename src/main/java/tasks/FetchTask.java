package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Resultado de una descarga de la configuración remota. Los listeners corren en el hilo
 * principal cuando la descarga termina.
 */
public class FetchTask {

    public interface OnCompleteListener {
        void onComplete(FetchTask task);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener> listeners = new ArrayList<>();
    private boolean complete = false;
    private boolean successful = false;

    public synchronized boolean isSuccessful() {
        return successful;
    }

    public synchronized FetchTask addOnCompleteListener(OnCompleteListener listener) {
        // A listener added after setResult still runs, posted to the main thread and never on the
        // caller's stack.
        if (complete) {
            mainHandler.post(() -> listener.onComplete(this));
        } else {
            listeners.add(listener);
        }
        return this;
    }

    // Marca la descarga como terminada y avisa a los listeners en el hilo principal
    public synchronized void setResult(boolean successful) {
        this.successful = successful;
        complete = true;
        // Each listener runs once: the list is cleared below, and any later listener takes the
        // posted branch above.
        for (OnCompleteListener listener : listeners) {
            mainHandler.post(() -> listener.onComplete(this));
        }
        listeners.clear();
    }
}
