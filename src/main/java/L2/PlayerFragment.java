/*
 * Builds a station's main player screen. onCreateView inflates the panel, caches its views in
 * fields, binds a volume slider to the music stream, forwards play/pause clicks to the hosting
 * activity, and shows or hides each link button depending on whether its AppConfig value is set.
 * The host must implement PlayPauseListener: onAttach checks this, and onDetach clears the
 * reference. Track and artist names arrive through updateTrackInfo, which sets two labels and
 * forwards the names to a BluetoothInfoSender. The open* helpers use a service's app when its
 * package is installed, and otherwise fall back to a browser intent, the in-app web view or a
 * toast.
 */
package L2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.jgabrielfreitas.core.BlurImageView;
import com.garvelio.radio.R;
import com.garvelio.radio.customviews.PlayPauseButton;
import com.garvelio.radio.activities.VisitWebsiteActivity;
import com.garvelio.radio.fragments.iDEAVideoPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.res.AppConfig;
import listeners.PlayPauseListener;
import O2.BluetoothInfoSender;

public class PlayerFragment extends Fragment {

    private final String logTag = "DBG " + this.getClass().getSimpleName();
    /**
     * Holds the audio service for syncVolume, which fetches it again on every call; volumeManager
     * is a second handle to the same service and is used by the slider and the observer.
     */
    private AudioManager audioManager;
    private SeekBar volumeSeekBar;
    private AudioManager volumeManager;
    private BlurImageView blurBackground;
    private View container;
    private ImageView coverImage;
    private PlayPauseButton playPauseButton;
    private TextView elapsedView;
    private TextView positionView;
    private TextView trackTextView;
    private TextView artistTextView;
    /**
     * When notified, this observer reads the current music-stream volume and moves the slider to
     * it.
     */
    private ContentObserver volumeObserver;
    private ProgressBar loadingBar;
    /**
     * This is the host activity. It is set in onAttach and set to null in onDetach, so play/pause
     * forwarding only works while the fragment is attached.
     */
    private PlayPauseListener playPauseListener;
    /**
     * Assigned in onCreateView. Every open* helper and shareImage dereference it, so they can only
     * run after the view exists.
     */
    private Context context;
    /**
     * Stays null if no context was available at view creation; updateTrackInfo then skips the
     * Bluetooth forwarding.
     */
    private BluetoothInfoSender infoSender;
    private TextView titleView;
    private TextView statusView;

    /**
     * Builds a new Dialog from the info_dialog layout on every call, titled with the station name.
     */
    private void showInfoDialog() {
        final Dialog dialog = new Dialog(this.requireContext());
        String link = AppConfig.web;
        String credit = getResources().getString(R.string.madeby);

        dialog.setTitle(R.string.app_info);
        dialog.setContentView(R.layout.info_dialog);

        TextView titleText = (TextView) dialog.findViewById(R.id.text_title);
        titleText.setText(AppConfig.stationName);

        Button btnDismiss = (Button) dialog.findViewById(R.id.button_dismiss);
        TextView linkText = (TextView) dialog.findViewById(R.id.text_link);

        // With a link set, the text is the link, a newline, the credit and a trailing newline.
        // Without one, it is the credit alone.
        if (link != null && !link.isEmpty()) {
            linkText.setText(link + "\n" + credit + "\n");
        } else if (credit != null) {
            linkText.setText(credit);
        }

        linkText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens AppConfig.web even when the link text shows only the credit.
                openWebView(AppConfig.web);
            }
        });

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void openLink(String url) {
        // The url argument is ignored; the link always comes from AppConfig.chatUrl.
        if (AppConfig.chatUrl != "") {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.chatUrl));
            startActivity(i);
        }
    }

    private void openTikTok(String user) {
        if (isAppInstalled(context.getApplicationContext(), "com.zhiliaoapp.musically")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.zhiliaoapp.musically");
            intent.setData(Uri.parse("https://www.tiktok.com/@" + user));
            startActivity(intent);
        } else {
            Toast.makeText(context, "Primero instala TikTok", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike most helpers here, the fallback is a plain ACTION_VIEW of the web URL, so the system
     * picks the handler instead of the in-app web view.
     */
    private void openTwitch(String user) {
        Intent intent;
        if (isAppInstalled(context.getApplicationContext(), "tv.twitch.android.app")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("tv.twitch.android.app");
            intent.setData(Uri.parse("twitch://stream/" + user));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitch.tv/" + user));
        }

        startActivity(intent);
    }

    /**
     * The player activity receives the value under the "url" extra.
     */
    private void openVideo(String name) {
        Intent i = new Intent(context, iDEAVideoPlayer.class);
        i.putExtra("url", name);
        startActivity(i);
    }

    /**
     * The shared fallback for several helpers. The target page is passed to VisitWebsiteActivity
     * under the "url" extra.
     */
    private void openWebView(String url) {
        Intent i = new Intent(context, VisitWebsiteActivity.class);
        i.putExtra("url", url);
        startActivity(i);
    }

    /**
     * Asks PackageManager for the package's info; any exception, such as the package not being
     * found, is treated as not installed.
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Passes the button and the elapsed-time label to the host, which decides what a click does.
     */
    private void onPlayPauseClicked(View view) {
        //This catches the click from PlayPauseButton
        playPauseListener.onPlayPauseClicked(playPauseButton, elapsedView);
    }

    /**
     * Only calls the constructor and sets no arguments bundle.
     */
    public static PlayerFragment newInstance() {
        return new PlayerFragment();
    }

    private void openInstagram(String name) {
        //Check first if it's installed
        if (isAppInstalled(context.getApplicationContext(), "com.instagram.android")) {
            Intent likeIng = new Intent(Intent.ACTION_VIEW);
            likeIng.setPackage("com.instagram.android");
            likeIng.setData(Uri.parse("instagram://user?username=" + name));
            startActivity(likeIng);
        } else {
            //Open the web version
            openWebView("https://instagram.com/" + name);
        }
    }

    private void openTelegram(String name) {
        //Check first if it's installed
        if (isAppInstalled(context.getApplicationContext(), "org.telegram.messenger")) {
            Intent likeIng = new Intent(Intent.ACTION_VIEW);
            likeIng.setPackage("org.telegram.messenger");
            likeIng.setData(Uri.parse("tg://resolve?domain=" + name));

            startActivity(likeIng);
        } else {

            Toast.makeText(context, "Debes instalar la aplicación de Telegram", Toast.LENGTH_SHORT).show();
        }
    }

    private void openFacebook(String idApp, String idWeb) {
        //Check first if it's installed
        if (isAppInstalled(context.getApplicationContext(), "com.facebook.katana")) {
            Intent likeIng = new Intent(Intent.ACTION_VIEW);
            likeIng.setPackage("com.facebook.katana");
            likeIng.setData(Uri.parse("fb://" + idApp));
            startActivity(likeIng);
        } else {
            //Open the web version
            openWebView("https://www.facebook.com/" + idWeb);
        }
    }

    private void openTwitter(String user) {
        //Check first if it's installed
        if (isAppInstalled(context.getApplicationContext(), "com.twitter.android")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.twitter.android");
            intent.setData(Uri.parse("twitter://user?screen_name=" + user));
            startActivity(intent);
        } else {
            //Open the web version
            openWebView("https://twitter.com/" + user);
        }
    }

    /**
     * Both branches use a web URL; in the app branch, setting the package pins the intent to the
     * YouTube app. The channel string is appended straight after the host.
     */
    private void openYouTube(String channel) {
        if (isAppInstalled(context.getApplicationContext(), "com.google.android.youtube")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setPackage("com.google.android.youtube");
            i.setData(Uri.parse("https://www.youtube.com/" + channel));
            startActivity(i);
        } else {
            //Open the web version
            openWebView("https://youtube.com/" + channel);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The views are null until onCreateView has run, so calls before that skip the labels. The
     * Bluetooth forwarding still happens whenever infoSender exists.
     */
    public void updateTrackInfo(String trackTitle, String artistTitle) {
        Log.d(logTag, "Updating track and artist views ");

        if (artistTextView != null) {
            artistTextView.setText(artistTitle);
        }

        if (trackTextView != null) {
            trackTextView.setText(trackTitle);
        }

        if (infoSender != null) {
            infoSender.sendTrackInfo(trackTitle, artistTitle);
        }
    }

    /**
     * Has no null check, so it must only be called after onCreateView. INVISIBLE keeps the label's
     * space in the layout.
     */
    public void hideStatus() {
        statusView.setVisibility(View.INVISIBLE);
    }

    /**
     * Writes the shareimage drawable as icono.png into the app's files dir, replacing any earlier
     * copy. It then exposes the file through FileProvider and opens a chooser with an image/png
     * send intent that carries the share text.
     */
    public void shareImage() {
        Bitmap _bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shareimage);
        File fileCacheItem = new File(context.getFilesDir(), "icono.png");
        OutputStream out = null;
        String shareSubject;
        String shareTopic;
        String shareMessage;
        String station;
        String stationName;
        String marketName;
        String appStoreLink;
        String shareFooter;
        String shareEnd;

        // PNG is lossless, so the quality value of 100 has no effect. A write failure is only
        // logged, and the URI is still built for the file.
        try {
            out = new FileOutputStream(fileCacheItem);
            _bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "Error writing bitmap", e);
        }

        // The authority must match a provider declared for the app; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri bmpUri = FileProvider.getUriForFile(context, "com.gospelidea.radiopoder.fileprovider", fileCacheItem);

        getResources().getString(2131951869);
        shareSubject = getResources().getString(R.string.share_subject_1);
        shareTopic = getResources().getString(R.string.share_subject_2);
        shareMessage = getResources().getString(R.string.share_message_1);
        station = getResources().getString(R.string.share_media);
        shareFooter = getResources().getString(R.string.share_footer);
        shareEnd = getResources().getString(2131951870);
        stationName = AppConfig.stationName;

        // The App Store piece is added only when appId is non-empty. Otherwise marketName is a
        // single space and the link is empty, leaving extra spaces before shareEnd.
        if (AppConfig.appId != null && !AppConfig.appId.isEmpty()) {
            marketName = getResources().getString(R.string.share_market_name);
            appStoreLink = "https://apps.apple.com/us/app/" +  AppConfig.appId;
        } else {
            appStoreLink = "";
            marketName = " ";
        }

        Intent whatsappIntent = new Intent();
        whatsappIntent.setAction(Intent.ACTION_SEND);

        whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject + " " + stationName + " " + shareTopic);
        // The pieces are joined with single spaces in this order: message, station name,
        // share_media, footer, Play Store link, market name, App Store link. shareEnd is then
        // attached directly, with no space.
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareMessage + " " + stationName + " " +
                station + " " + shareFooter +
                " https://play.google.com/store/apps/details?id=com.example.station " +
                marketName + " " + appStoreLink + shareEnd);

        whatsappIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);

        whatsappIntent.setType("image/png");
        // The flag lets the chosen app read the content URI. setFlags replaces any flags set
        // earlier.
        whatsappIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(whatsappIntent, null));
    }

    /**
     * If the host does not implement PlayPauseListener, the RuntimeException aborts the attach, so
     * every later use of playPauseListener can assume a host exists.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof PlayPauseListener) {
            playPauseListener = (PlayPauseListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement PlayPauseListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Receives AppConfig.whatsappUrl as the number. If WhatsApp is missing, a long toast is shown
     * and nothing opens.
     */
    void openWhatsApp(String numero, String mensaje) {
        if (isAppInstalled(context.getApplicationContext(), "com.whatsapp")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.whatsapp");
            // The number is prefixed with '+', so it should hold country code and digits without a
            // plus. The message is URL-encoded, so '&' or '#' in it stays in the text.
            intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=+" + numero + "&text=" + Uri.encode(mensaje)));
            startActivity(intent);
        } else {
            Toast.makeText(context, "Debes instalar la aplicación de WhatsApp", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * requireActivity throws IllegalStateException when the fragment is detached. The slider stays
     * null until onCreateView, which the null check covers.
     */
    public void syncVolume() {
        // Synchronize the audio manager
        audioManager = (AudioManager) this.requireActivity().getSystemService(Context.AUDIO_SERVICE);

        // Synchronize the slider
        if (volumeSeekBar != null) {
            // setProgress fires onProgressChanged, which writes the same value back to the music
            // stream through volumeManager.
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    /**
     * Runs after onAttach, so playPauseListener is already set when the automatic click below
     * fires.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_main_panel, container, false);
        blurBackground = (BlurImageView) view.findViewById(R.id.blur_background);
        blurBackground.setBlur(1);
        volumeSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
        playPauseButton = (PlayPauseButton) view.findViewById(R.id.play_pause);
        elapsedView = (TextView) view.findViewById(R.id.elapsed);
        positionView = (TextView) view.findViewById(R.id.seek_time);
        titleView = (TextView) view.findViewById(R.id.title);
        statusView =  (TextView) view.findViewById(R.id.status);
        trackTextView =  (TextView) view.findViewById(R.id.trackTextView);
        artistTextView =  (TextView) view.findViewById(R.id.artistTextView);
        coverImage = (ImageView) view.findViewById(R.id.cover_art);
        // The open* helpers and shareImage read this field when a button is clicked, not
        // getContext().
        context = getContext();
        if (context != null) {
            infoSender = new BluetoothInfoSender(context);
            Log.d(logTag, "mBluetoothInfoSender: Context no es null");
        } else Log.e(logTag, "mBluetoothInfoSender Error: Context is null");
        loadingBar = (ProgressBar) view.findViewById(R.id.music_loader);
        this.container =  view.findViewById(R.id.player_container);

        this.audioManager = (AudioManager) this.requireActivity().getSystemService(Context.AUDIO_SERVICE);

        // createFromAsset throws a RuntimeException if the font asset is missing, which fails view
        // creation.
        Typeface myFont = Typeface.createFromAsset(this.requireActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        titleView.setTypeface(myFont, Typeface.BOLD);

        // The lambda only forwards; the work happens in the host's onPlayPauseClicked.
        playPauseButton.setOnClickListener(view1 -> onPlayPauseClicked(view1));

        // Volume control
        volumeManager = (AudioManager) this.requireActivity().getSystemService(Context.AUDIO_SERVICE);
        // The slider uses raw volume steps with no scaling. For example, with a maximum of 15 and
        // a current volume of 7, the slider gets max 15 and progress 7, and moving it to 8 sets
        // stream volume 8.
        int maxVolume = volumeManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = volumeManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        volumeSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume);

        // The listener is attached after the initial setProgress, so seeding the slider does not
        // write the volume back.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so programmatic setProgress calls also set the stream
                // volume. Flags 0 means no system volume UI is shown.
                volumeManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The no-argument Handler binds to the current thread's looper, here the UI thread, so
        // onChange may touch the slider.
        Handler handler = new Handler();

        volumeObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                int currentVolume = 0;
                if ((volumeSeekBar != null) && (volumeManager != null)) {

                    currentVolume = volumeManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    volumeSeekBar.setProgress(currentVolume);
                }
            }
        };

        // Simulates a click once per view creation, so the host's play/pause handling runs as soon
        // as the panel is built.
        playPauseButton.performClick();

        //Station Name
         TextView stationNameText = (TextView) view.findViewById(R.id.stationName);
         stationNameText.setText(AppConfig.stationName);

        //Share Media buttons
        if(AppConfig.shareUpButton) {
            view.findViewById(R.id.shareImageBtn).setVisibility(View.GONE);
            view.findViewById(R.id.shareImageAlt).setVisibility(View.VISIBLE);
            final Button mediaShareAlt = view.findViewById(R.id.shareImageAlt);
            mediaShareAlt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    shareImage();
                }
            });
        } else {
            view.findViewById(R.id.shareImageAlt).setVisibility(View.GONE);
            view.findViewById(R.id.shareImageBtn).setVisibility(View.VISIBLE);
            final Button mediaShare = view.findViewById(R.id.shareImageBtn);
            mediaShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    shareImage();
                }
            });
        }

        //About Dialog button
        if(AppConfig.shareUpButton) {
            view.findViewById(R.id.infoWindowBtn).setVisibility(View.GONE);
            final Button infoWindowBtn = view.findViewById(R.id.infoWindowAlt);
            infoWindowBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showInfoDialog();
                }
            });
        } else {
            view.findViewById(R.id.infoWindowAlt).setVisibility(View.GONE);
            final Button infoWindowBtn = view.findViewById(R.id.infoWindowBtn);
            infoWindowBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showInfoDialog();
                }
            });
        }


        /* START SOCIAL MEDIA */
        //Website link
        final Button websiteBtn = (Button) view.findViewById(2131361910);
        // Each link button follows the same pattern. A non-null, non-empty AppConfig value
        // attaches a handler that reads the value at click time; otherwise the button is set to
        // GONE and takes no layout space.
        if(AppConfig.web != null && !AppConfig.web.isEmpty()) {
            websiteBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openWebView(AppConfig.web);
                }
            });
        } else {
            websiteBtn.setVisibility(View.GONE);
        }


        //Facebook link
        final Button facebookBtn = (Button) view.findViewById(R.id.facebookBtn);
        // Only fbId is checked; fbUrl is used as given for the web fallback.
        if(AppConfig.fbId != null && !AppConfig.fbId.isEmpty()) {
            facebookBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openFacebook(AppConfig.fbId, AppConfig.fbUrl);
                }
            });
        } else {
            facebookBtn.setVisibility(View.GONE);
        }

        // twitterUrl is used as a screen name: it fills the app's screen_name query and is
        // appended after the web host, so it must be a bare handle for both URLs to be well
        // formed.
        final Button twitter2Btn = (Button) view.findViewById(R.id.twitterbtn);
        if(AppConfig.twitterUrl != null && !AppConfig.twitterUrl.isEmpty()) {
            twitter2Btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openTwitter(AppConfig.twitterUrl);
                }
            });
        } else {
            twitter2Btn.setVisibility(View.GONE);
        }

        //Instagram link
        final Button instaBtn = (Button) view.findViewById(R.id.instaBtn);
        if(AppConfig.instagramUrl != null && !AppConfig.instagramUrl.isEmpty()) {
            instaBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openInstagram(AppConfig.instagramUrl);
                }
            });
        } else {
            instaBtn.setVisibility(View.GONE);
        }

        //whatsapp link
        final Button whatBtn = (Button) view.findViewById(R.id.whatBtn);
        // whatsappUrl is passed as the phone number, and whatsappMessage as the prefilled text.
        if(AppConfig.whatsappUrl != null && !AppConfig.whatsappUrl.isEmpty()) {
            whatBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openWhatsApp(AppConfig.whatsappUrl, AppConfig.whatsappMessage);
                }
            });
        } else {
            whatBtn.setVisibility(View.GONE);
        }

        //YouTube link
        final Button yutuBtn = (Button) view.findViewById(R.id.yutuBtn);
        if(AppConfig.youtubeId != null && !AppConfig.youtubeId.isEmpty()) {
            yutuBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openYouTube(AppConfig.youtubeId);
                }
            });
        } else {
            yutuBtn.setVisibility(View.GONE);
        }

        //Telegram link
        final Button teleBtn = (Button) view.findViewById(R.id.teleBtn);

        if(AppConfig.telegramId != null && !AppConfig.telegramId.isEmpty()) {
            teleBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openTelegram(AppConfig.telegramId);
                }
            });
        } else {
            teleBtn.setVisibility(View.GONE);
        }

        //Video link
        final Button videoBtn = (Button) view.findViewById(R.id.videoBtn);
        if(AppConfig.videoUrl != null && !AppConfig.videoUrl.isEmpty()) {
            videoBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openVideo(AppConfig.videoUrl);
                }
            });
        } else {
            videoBtn.setVisibility(View.GONE);
        }

        final Button spotifyBtn = (Button) view.findViewById(R.id.spotifyBtn);
        // Visibility depends on beatportUrl, and the click opens that value in the in-app web
        // view.
        if(AppConfig.beatportUrl != null && !AppConfig.beatportUrl.isEmpty()) {
            spotifyBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openWebView(AppConfig.beatportUrl);
                }
            });
        } else {
            spotifyBtn.setVisibility(View.GONE);
        }

        //Openweb link
        final Button webSiteBtn = view.findViewById(R.id.webSiteBtn);
        // The check here tests null and emptiness, while openLink itself compares chatUrl to "" by
        // reference.
        if(AppConfig.chatUrl != null && !AppConfig.chatUrl.isEmpty()) {
            webSiteBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openLink(AppConfig.chatUrl);
                }
            });
        } else {
            webSiteBtn.setVisibility(View.GONE);
        }

        //TikTok link
        final Button tiktokBtn = view.findViewById(R.id.tiktokBtn);
        if(AppConfig.tiktokId != null && !AppConfig.tiktokId.isEmpty()) {
            tiktokBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openTikTok(AppConfig.tiktokId);
                }
            });
        } else {
            tiktokBtn.setVisibility(View.GONE);
        }

        //Twitch link
        final Button twitchBtn = view.findViewById(R.id.twitchBtn);
        if(AppConfig.twitchUrl != null && !AppConfig.twitchUrl.isEmpty()) {
            twitchBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openTwitch(AppConfig.twitchUrl);
                }
            });
        } else {
            twitchBtn.setVisibility(View.GONE);
        }

        /* END SOCIAL MEDIA */

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dropping the listener here stops the fragment from holding the activity after it detaches.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        playPauseListener = null;
    }
}
