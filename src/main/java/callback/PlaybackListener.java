package callback;

/**
 * Lo que MediaPlayerService avisa a quien lo escucha.
 */
public interface PlaybackListener {
    // La reproducción empezó de verdad
    void start();

    // El reproductor se detuvo
    void onPaused();

    // Se pidió reproducir y el stream se está preparando
    void onLoading();

    // El servicio pide cerrar el reproductor
    void close();
}
