package settings;

/**
 * Ajustes del cliente de Remote Config: el tiempo mínimo entre descargas.
 */
public class RemoteConfigSettings {

    private final long fetchSeconds;

    /**
     * Private, so instances come only from Builder, whose default is 12 × 60 × 60 = 43,200
     * seconds.
     */
    private RemoteConfigSettings(long fetchSeconds) {
        this.fetchSeconds = fetchSeconds;
    }

    public long getFetchSeconds() {
        return fetchSeconds;
    }

    public static class Builder {
        // Sin ajuste, una descarga cada 12 horas como mucho
        private long fetchSeconds = 12 * 60 * 60;

        public Builder setFetchSeconds(long fetchSeconds) {
            this.fetchSeconds = fetchSeconds;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(fetchSeconds);
        }
    }
}
