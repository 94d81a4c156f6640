package app.res;

/**
 * Ajustes de la estación: SplashScreenActivity los llena desde Remote Config (o desde la copia
 * guardada) y las pantallas y el servicio los leen.
 */
public class AppConfig {
    /**
     * Static fields live per process, so a new process starts with every String null and
     * shareUpButton false until the splash fills them again.
     */
    public static String stationName;
    public static String streamingUrl;
    public static String about;
    public static String aboutContact;
    public static String web;
    public static String fbId;
    public static String fbUrl;
    public static String twitterUrl;
    public static String instagramUrl;
    public static String whatsappUrl;
    public static String whatsappMessage;
    public static String youtubeId;
    public static String telegramId;
    public static String videoUrl;
    public static String chatUrl;
    public static String beatportUrl;
    public static String tiktokId;
    public static String twitchUrl;
    public static String appId;
    public static boolean shareUpButton;
}
