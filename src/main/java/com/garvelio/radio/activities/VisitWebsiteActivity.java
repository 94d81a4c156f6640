package com.garvelio.radio.activities;

import utils.LocaleHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.garvelio.radio.R;

/**
 * Muestra una página web dentro de un WebView.
 * Refresca el menú de opciones según el estado de carga de la página.
 */

public class VisitWebsiteActivity extends AppCompatActivity {

    // Declarar vistas
    private WebView webView;
    private ProgressBar progressBar;

    private int defaultMargin;
    private int loadingMargin;

    // Tipo de Cliente
    private class ProgressChromeClient extends WebChromeClient {

        Context context;

        private ProgressChromeClient(Context context) {
            this.context = context;
        }
    }

    /**
     * Método para definir los parámetros que necesita el motor del WebView
     * para su manejo. Cuando una página termina de cargar, oculta la BARRA
     * DE PROGESO y el margen del wbView (que lo deja más arriba) y recarga
     * el menú de opciones. Cuando una página ha comenzado
     * a cargar, enciende la BARRA DE PROGRESO, baja el margen del WevBiew
     * (Para que no lo tape) y recarga el menú de opciones .
     * <p>
     * * Mientras, cuando una página tiene un error, ésta oculta la BARRA
     * * DE PROGESO y el margen del wbView (que lo deja más arriba) y recarga
     * * el menú de opciones.
     * <p>
     * Cuando se desea saltar una página, lo realiza en el mismo WebView (sin
     * necesidad de abrir un WebVIew aparte)
     */
    private void setupWebView() {
        ProgressChromeClient webChromeClient = new ProgressChromeClient(this);
        webView.setWebChromeClient(webChromeClient);
        //This client is setting what happens to all URL loads
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {

                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
                    // A value of 0 dp gives 0 px at any density, which puts the WebView back flush
                    // with its top.
                    defaultMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
                            getResources().getDisplayMetrics());
                    marginParams.setMargins(0, defaultMargin, 0, 0);
                    webView.setLayoutParams(marginParams);
                    invalidateOptionsMenu();

            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
                // -13 dp gives a negative top margin. At density 2.0 this is -26 px. The float is
                // truncated toward zero by the int cast.
                loadingMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -13,
                        getResources().getDisplayMetrics());
                marginParams.setMargins(0, loadingMargin, 0, 0);
                webView.setLayoutParams(marginParams);
                progressBar.setVisibility(View.VISIBLE);
                invalidateOptionsMenu();

            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
                defaultMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
                        getResources().getDisplayMetrics());
                marginParams.setMargins(0, defaultMargin, 0, 0);
                webView.setLayoutParams(marginParams);
                invalidateOptionsMenu();
            }

            // The URL is loaded in this same WebView, and returning true stops the system from
            // handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    webView.loadUrl(url);
                    return true;
            }
        });
    }

    /**
     * Retrocede en el historial del WebView; si no hay historial,
     * deja la página en blanco y cierra la actividad.
     */
    @Override
    public void onBackPressed() {

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // A blank page is loaded before finishing so that the current page's content stops.
            webView.loadUrl("about:blank");
            finish();
        }

    }

    // Método para ussar el idioma correcto dentro del contexto
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
        LocaleHelper.setLocale(this, "es");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_webpage);
        webView = findViewById(R.id.webView1);
        progressBar = findViewById(R.id.progressBar);
        // JavaScript is enabled before any page is loaded, because it affects every load in this
        // WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        // The clients must be set before loadUrl, or the first page's start and finish callbacks
        // are missed.
        setupWebView(); //configuración del webView
        webView.loadUrl(getIntent().getStringExtra("url")); //página a cargar
    }

}
