package model;

/**
 * Estado que muestra la notificación del reproductor.
 */
public enum PlayerStatus {
    /**
     * Only two states: nothing here marks loading or stopped.
     */
    PLAYING,
    PAUSED
}
