/*
 * Shows one module's web content in a WebView and decides where every link tapped in it should go.
 * onCreate looks up the module's Web and Module records by the ModuleId argument. onViewCreated
 * configures the WebView, attaches ChromeClient and WebClient, and loads either a URL (type
 * "Link") or inline HTML under baseUrl. WebClient.shouldOverrideUrlLoading sends custom schemes,
 * media, downloads and outside links to other activities, intents or DownloadManager. The
 * isFirstLoad and redirected flags are written by the WebClient callbacks and read by
 * onPrepareOptionsMenu to choose between the refresh and cancel items. needsReload is set when the
 * error page replaces the content and is consumed by the refresh item, and file chooser callbacks
 * wait in the upload fields until onActivityResult answers request code 1.
 */
package com.wellaren.web;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.common.ErrorLogger;
import com.wellaren.common.ThemeSettings;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Web;
import com.wellaren.helper.LanguageUtils;
import com.wellaren.helper.ResourceHolder;
import com.wellaren.util.FileUtils;
import com.wellaren.util.MimeUtils;
import com.funny.quotes.jscompnyp.R;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public final class WebFragment extends Fragment {

	/**
	 * Last URL that reached the deduplication step of shouldOverrideUrlLoading; an identical URL
	 * arriving next is swallowed until onResume clears this.
	 */
	private String lastUrl;
    /**
     * Application object cast to ApplicationContext; it supplies the data provider, theme, media
     * player, download helper, network state, analytics and user agent used throughout.
     */
    private ApplicationContext context;
    /**
     * Driven by ChromeClient.onProgressChanged; its range is set to 0–100 in onViewCreated.
     */
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Read from the fragment arguments; Bundle.getLong yields 0 when the key is absent, and both
     * lookups then use 0.
     */
    private Long moduleId;
    /**
     * When its type is "Link", its data is a URL to load; otherwise its data is HTML rendered
     * under baseUrl.
     */
    private Web web;
    private com.wellaren.data.Module module;
    /**
     * True while the error page from onReceivedError is showing, so the refresh item reloads the
     * module content instead of the error HTML.
     */
    private boolean needsReload;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the app's Application class to be ApplicationContext, or this cast throws.
        context = (ApplicationContext) getActivity().getApplicationContext();

        Bundle args = getArguments();
        // Arguments must have been set by the creator of this fragment; with none, getArguments
        // returns null and this line throws.
        moduleId = args.getLong("ModuleId");
        web = context.dataProvider.getWeb(moduleId);
        module = context.dataProvider.getModule(moduleId);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the views with ids web_progress and web, which onViewCreated
        // looks up.
        View webToolbar = inflater.inflate(R.layout.web_toolbar, null);
        return webToolbar;
    }

    /**
     * Pending callback from the single-Uri openFileChooser variants; answered and cleared in
     * onActivityResult.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser; WebView expects exactly one answer, given in
     * onActivityResult.
     */
    private ValueCallback<Uri[]> uploadMessageArray;

    /**
     * Released in onDestroy when it is not null.
     */
    private ResourceHolder resourceHolder;
    public final class JsBridge {
        /**
         * The activity passed in onViewCreated; it shadows the fragment's ApplicationContext field
         * of the same name.
         */
        Context context;

        JsBridge(Context context) { this.context = context; }

        @JavascriptInterface
        public final void showToast(String message) {
            // Lets page script show a short toast with any text it passes.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public final String getDisplayTheme() {
            // Uses WebFragment.this to reach the outer ApplicationContext, since the inner context
            // field is a plain Context without a themeManager.
            return WebFragment.this.context.themeManager.colorScheme.PrimaryBgColor;
        }
    }

    /**
     * Answers WebView's browser-level requests: file choosing, load progress, page titles and the
     * video loading view.
     */
    final class ChromeClient extends WebChromeClient {

        private ProgressBar loadingView;
        private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        private AppCompatActivity activity;
        private ApplicationContext appContext;

        public ChromeClient(AppCompatActivity activity) {
            this.activity = activity;
            this.appContext = (ApplicationContext) this.activity
                    .getApplicationContext();
        }

        /**
         * All three openFileChooser overloads ignore acceptType and capture, keep the single-Uri
         * callback, and open a chooser for any file type under request code 1, which
         * onActivityResult matches.
         */
        public final void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        public final void openFileChooser(ValueCallback uploadMsg,
                                          String acceptType) {
            uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        public final void openFileChooser(ValueCallback<Uri> uploadMsg,
                                          String acceptType, String capture) {
            uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        @Override
        public final boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // Returning true tells WebView the chooser is handled and the callback will be
            // answered later in onActivityResult.
            uploadMessageArray = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // The accept types in fileChooserParams are not applied; any file type can be picked.
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
            return true;
        }

        @Override
        public final View getVideoLoadingProgressView() {
            // Created once on first request and reused for later videos.
            if (loadingView == null) {
        	loadingView = new ProgressBar(appContext);
            }

            return loadingView;
        }

        @Override
        public final void onProgressChanged(WebView view, int newProgress) {
            // Values below 100 show the bar at that value, e.g. 42 shows it at 42; 100 hides it
            // and resets it to 0 so the next load starts empty.
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            } else {
        	progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
            }
        }

        @Override
        public final void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Failures such as a null activity after the fragment is detached are logged instead
            // of thrown.
            try {
                // Null or empty titles leave the current action bar title in place.
                if (TextUtils.isEmpty(title) == false) {

                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Intercepts navigation, replaces failed pages with a local error page, and maintains the
     * load-state flags for the options menu.
     */
    final class WebClient extends WebViewClient {

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description,
                                          String failingUrl) {
            // Shows the WebView's error description and marks the content for a full reload on the
            // next refresh.
            Toast.makeText(context, description, Toast.LENGTH_SHORT).show();
            needsReload = true;
            // Self-contained error page built from string resources with inline CSS; the media
            // query enlarges text and narrows the container at 990px width and above.
            String html = "<html><head><meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <title>"
                    + getString(R.string.page_not_found) + "</title> <style type=\"text/css\"> body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} " +
                    ".material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} " +
                    ".container{width:95%;vertical-align:middle;} " +
                    "div.material404 h1{color:#FFFFFF;font-size:1.75em;} " +
                    "div.material404 p{color:#FFFFFF;font-size:1.4em;} @media only screen and (min-width : 990px) { " +
                    ".container{width:80%;}" +
                    "div.material404 h1{color:#FFFFFF;font-size:3em;}" +
                    "div.material404 p{color:#FFFFFF;font-size:2.0em;} " +
                    "} </style> </head> <body> <center> " +
                    "<div class=\"container\"> " +
                    "<center><div class=\"material404\"><h1>" + getString(R.string.page_not_found) + "</h1> <br /> " +
                    "<p>" + getString(R.string.page_not_found_desc) + "<br></p>" +
                    "</div></center> <br /> </div> </center> </body> </html>";
            // Loaded under baseUrl, like inline module HTML, so onPageStarted returns early for it
            // as well.
            webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", "");
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // After a finished load isFirstLoad is true, so a user tap only clears it; a second
            // request before the next onPageFinished finds it false and marks the navigation as a
            // redirect.
            if (isFirstLoad == false) {
                redirected = true;
            }
            isFirstLoad = false;
            // Returning true here drops the navigation entirely; the WebView stays on the current
            // page.
            if (url.endsWith("simple-loading.html")) {
                return true;
            } else if (url.endsWith("/latest.rss") == true) {
                Intent rssaction = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(rssaction);
                return true;
            } else if (url.contains("//redirect.disqus.com")
                    || url.startsWith("https://www.facebook.com/sharer.php")
                    || url.startsWith("https://twitter.com/intent/tweet?url=")
                    || url.equals("http://disqus.com/")
                    || url.equals("http://disqus.com/account/")
                    || url.startsWith("http://docs.disqus.com/kb")) {
                if (url.startsWith("//")) {
                    url = "http:" + url;
                }

                Intent rssaction = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(rssaction);
                return true;
            }

            if (url == null) {
                return false;
            }

            // The same URL twice in a row is consumed without action; e.g. a second identical call
            // while the first one's activity is opening does nothing.
            if (lastUrl != null && lastUrl.equals(url)) {
                return true;
            } else {
                lastUrl = url;
            }

            // Any exception escaping this block falls through to the plain ACTION_VIEW attempt at
            // the end of the method.
            try {
                // Store links go to the app that handles market URIs.
                if (url != null && url.startsWith("market://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                try {
                    // "wellaren.youtube:" followed by an id becomes "vnd.youtube:" plus that id,
                    // with the id also in VIDEO_ID; a bare prefix with nothing after it continues
                    // down the chain.
                    if (url.startsWith("wellaren.youtube:")) {
                        if (url.startsWith("wellaren.youtube:")
                                && url.length() > "wellaren.youtube:".length()) {
                            String videoId = url
                                    .substring("wellaren.youtube:".length());
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("vnd.youtube:" + videoId));
                            intent.putExtra("VIDEO_ID", videoId);
                            startActivity(intent);
                            return true;
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                try {
                    if (url.startsWith("wellaren.video:")) {
                        String videoUrl = url.replace("wellaren.video:", "");
                        try {
                            Intent intent = new Intent(context,
                                    ExoMediaPlayerActivity.class);
                            intent.putExtra("URL", videoUrl);
                            getActivity().startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                            // Returning true even on failure keeps the WebView from trying to load
                            // the custom scheme itself.
                            return true;
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                try {
                    if (url.startsWith("wellaren.audio:")) {
                        String audioUrl = url.replace("wellaren.audio:", "");
                        try {
                            // The shared media player receives the source, with autoplay off,
                            // before MediaPlayerActivity is started.
                            context.mediaPlayer.setSource(audioUrl, audioUrl);
                            context.mediaPlayer.setAutoPlay(false);
                            Intent intent = new Intent(getActivity(),
                                    MediaPlayerActivity.class);
                            startActivity(intent);
                            return true;

                        } catch (Exception e) {
                            ErrorLogger.log(e);
                            return true;
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                try {
                    if (url.startsWith(baseUrl)) {
                        final Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                        intent.putExtra("URL", url.replace("http://wellaren_base", "http://"));
                        getActivity().startActivity(intent);
                        return true;
                    }
                } catch (Exception exc) {
                    ErrorLogger.log(exc);
                }
                try {
                    if (url.startsWith("wtai://wp/")) {
                        if (url.startsWith("wtai://wp/mc;")) {
                            // dial a number
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
                                    + url.substring(13)));
                            getActivity().startActivity(i);
                            return true;
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    // Returning false on failure lets the WebView attempt the URL itself.
                    return false;
                }
                try {
                    if (url.startsWith("tel:")) {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(dial);
                        return true;
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return false;
                }
                // about: pages are left for the WebView to load.
                if (url.startsWith("about:")) {
                    return false;
                }
                if (url.startsWith("mailto:")) {
                    // ACTION_SENDTO with the mailto URI opens an email app addressed from the
                    // link.
                    Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(mail);
                    return true;
                }

                // During a redirect the target loads in this WebView with the Accept-Language
                // header; if that throws, handling continues with the external routing below.
                if (redirected == true) {
                    try {
                        Map<String, String> noCacheHeaders = new HashMap<String, String>();
                        noCacheHeaders.put("Accept-Language", LanguageUtils.getAcceptLanguage(context));
                        view.loadUrl(url, noCacheHeaders);
                        return true;
                    }
                    catch (Exception exc) {
                        ErrorLogger.log(exc);
                    }
                }

                Intent intent;
                // http and https links are routed by the MIME type MimeUtils guesses from the URL:
                // video, audio or image go to WebActionActivity, application types other than
                // xhtml are downloaded, and everything else opens in WebBrowserActivity.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    String mimeType = MimeUtils.getMimeType(url);
                    if (mimeType != null && (mimeType.contains("video") || mimeType.contains("audio") || mimeType.contains("image"))) {
                        final Intent subintent = new Intent(getActivity(), WebActionActivity.class);
                        subintent.putExtra("URL", url);
                        getActivity().startActivity(subintent);
                        return true;
                    } else if (mimeType != null && mimeType.contains("application") && mimeType.contains("xhtml") == false && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        // Without storage permission the permission is requested under code 123
                        // and this link is consumed without downloading.
                        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
                            context.downloadHelper.init();
                            DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                            // File name comes from the download helper using the URL and MIME
                            // type, with null passed as the first argument.
                            String filename = context.downloadHelper.buildFileName(null, url, mimeType);
                            request.setDestinationUri(context.downloadHelper.getDestinationUri(filename));

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                            else {
                                request.setShowRunningNotification(true);
                            }

                            // On Wi-Fi the download is limited to Wi-Fi; otherwise mobile or Wi-Fi
                            // may be used, and roaming is refused in both cases.
                            if (context.networkManager.isWifi())
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            else
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

                            request.setAllowedOverRoaming(false);

                            request.setTitle(filename);
                            request.setDescription(url);
                            request.setMimeType(mimeType);
                            dm.enqueue(request);
                            Toast.makeText(context, getString(R.string.downloading) + ": " + filename, Toast.LENGTH_LONG).show();
                        } else {
                            EasyPermissions.requestPermissions(getActivity(), 123, permissions);
                        }

                        return true;
                    }

                    final Intent subintent = new Intent(getActivity(), WebBrowserActivity.class);
                    subintent.putExtra("URL", url);
                    getActivity().startActivity(subintent);
                    return true;
                } else {
                    // Any other scheme is parsed as an intent URI; a syntax error returns false so
                    // the WebView handles the URL.
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException ex) {
                        Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
                        return false;
                    }
                }

                try {
                    // When nothing resolves the intent but it names a package, the store is
                    // searched for that package instead.
                    if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                        // no application can handle this intent
                        String packagename = intent.getPackage();
                        if (packagename != null) {
                            intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://search?q=pname:" + packagename));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            getActivity().startActivity(intent);
                            return true;
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return false;
                }
                if (intent != null) {
                    // BROWSABLE is added and the explicit component and selector are cleared, so
                    // the intent resolves only by its action, data and categories.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                }

                try {
                    // startActivityIfNeeded returns false when the current activity is the best
                    // match; execution then falls through to the plain ACTION_VIEW below.
                    if (getActivity().startActivityIfNeeded(intent, -1) == true) {
                        return true;
                    }
                } catch (ActivityNotFoundException ex) {
                    ErrorLogger.log(ex);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            // Last resort for anything not handled above; if no activity takes it, false lets the
            // WebView load the URL.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
                return true;
            } catch (Exception e) {
                ErrorLogger.log(e);
                return false;
            }
        }

        /**
         * Loads the module's original content into the given view again.
         */
        private void reloadContent(WebView webView) {
            // Same two branches as the first load in onViewCreated: "Link" modules reload their
            // URL with the Accept-Language header, all others re-render their HTML under baseUrl.
            try {
                if (web.getType().equals("Link") == true) {
                    Map<String, String> noCacheHeaders = new HashMap<String, String>();
                    noCacheHeaders.put("Accept-Language", LanguageUtils.getAcceptLanguage(context));
                    webView.loadUrl(web.getData(), noCacheHeaders);
                } else {
                    webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A load in progress sets isFirstLoad false, so the menu rebuilt by the invalidate
            // call shows cancel instead of refresh.
            isFirstLoad = false;
            if (getActivity() != null)
                getActivity().supportInvalidateOptionsMenu();
            if (url.equals(baseUrl)) {
                return;
            }

            // a comment callback page is replaced by the original content
            else if (url.startsWith("http://comment")) {
                reloadContent(view);
                return;
            }
            else if (!url.startsWith("http://disqus.com/_ax/google/complete/") && !url.startsWith("http://disqus.com/_ax/facebook/complete/")) {
                return;
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // A load that finished without a pending redirect marks isFirstLoad and refreshes the
            // menu; after a redirect only the flag is cleared, so the next finish restores
            // refresh.
            if (redirected == false)
                isFirstLoad = true;
            if (isFirstLoad == true && redirected == false) {
                if (getActivity() != null)
                    getActivity().supportInvalidateOptionsMenu();
            } else {
                redirected = false;
            }

            if (url.startsWith("http://disqus.com/logout")) {
                // Logging out of Disqus removes every cookie in the WebView, then the module
                // content is reloaded and history cleared so back does not return to Disqus pages.
                CookieManager.getInstance().removeAllCookie();
                reloadContent(view);
                webView.clearHistory();
            } else if (url.startsWith("http://disqus.com/next/login-success/") || url.startsWith("http://disqus.com/_ax/twitter/complete/")) {
                reloadContent(view);
                webView.clearHistory();
            }
        }
    }

    // page load state, used to switch between the refresh and cancel menu items
    boolean isFirstLoad = true;
    /**
     * Set by shouldOverrideUrlLoading when a navigation is requested before the previous load
     * finished; cleared in onPageFinished.
     */
    boolean redirected = false;

    /**
     * Base for inline module HTML and the error page; URLs starting with it are sent to
     * WebBrowserActivity by shouldOverrideUrlLoading.
     */
    private String baseUrl = "http://wellaren_base";

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        try {
            progressBar = (ProgressBar) view.findViewById(R.id.web_progress);
            // Matches the 0–100 progress scale that onProgressChanged receives.
            progressBar.setMax(100);

            // set up webview
            webView = (WebView) view.findViewById(R.id.web);
            // DOM storage is enabled only on platform versions where the setting exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1)
                webView.getSettings().setDomStorageEnabled(true);

            // Form and password saving, popups, multiple windows, zoom, plugins and geolocation
            // are all turned off, while JavaScript is on for pages and the JsBridge.
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            // Every request carries the user agent held by ApplicationContext.
            webView.getSettings().setUserAgentString(context.userAgent);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
            webView.getSettings().setSupportMultipleWindows(false);
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setGeolocationEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                webView.getSettings().setDisplayZoomControls(false);

            webView.getSettings().setUseWideViewPort(false);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // Both clients are attached before any content loads, so the first navigation already
            // passes through them.
            webView.setWebChromeClient(new ChromeClient((AppCompatActivity) getActivity()));
            webView.setWebViewClient(new WebClient());
            webView.setFocusableInTouchMode(true);
            webView.setFocusable(true);
            webView.setHorizontalScrollBarEnabled(false);
            // Requesting focus on touch down and up lets text fields in the page receive the
            // keyboard; returning false leaves the event for the WebView.
            webView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });

            webView.setDownloadListener(new DownloadListener() {
                @Override
                public final void onDownloadStart(String url, String userAgent,
                                                  String contentDisposition, String mimetype,
                                                  long contentLength) {
                    // Same DownloadManager flow as the application branch of
                    // shouldOverrideUrlLoading, but using the server's MIME type; below
                    // GINGERBREAD the URL is handed to ACTION_VIEW instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
                            context.downloadHelper.init();
                            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                            String filename = context.downloadHelper.buildFileName(null, url, mimetype);
                            request.setDestinationUri(context.downloadHelper.getDestinationUri(filename));

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                            else {
                                request.setShowRunningNotification(true);
                            }

                            if (context.networkManager.isWifi())
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            else
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

                            request.setAllowedOverRoaming(false);

                            request.setTitle(filename);
                            request.setDescription(url);
                            request.setMimeType(mimetype);
                            dm.enqueue(request);
                            Toast.makeText(context, getString(R.string.downloading) + ": " + filename, Toast.LENGTH_LONG).show();
                        } else {
                            // Missing storage permission triggers a request under code 123, and
                            // this download is not queued.
                            EasyPermissions.requestPermissions(getActivity(), 123, permissions);
                        }
                    }
                    else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                }
            });
            // Javascript bridge
            webView.addJavascriptInterface(new JsBridge(getActivity()), "WellaRen");

            try {
                // CookieSyncManager is created before cookies are used; third-party cookies are
                // enabled only on Lollipop and later, where the setting exists.
                CookieSyncManager.createInstance(getActivity());
                CookieManager cookieManager = CookieManager.getInstance();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                }
                CookieSyncManager.getInstance().sync();
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
            }

            // After recreation the WebView's saved history and page are restored instead of
            // loading the module again.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                if (web.getType().equals("Link") == true) {
                    Map<String, String> noCacheHeaders = new HashMap<String, String>();
                    noCacheHeaders.put("Accept-Language", LanguageUtils.getAcceptLanguage(context));
                    webView.loadUrl(web.getData(), noCacheHeaders);
                } else {
                    webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }

                // A fresh load starts with no pending error reload.
                needsReload = false;
            }

            // Runs on every view creation, including restores, so each one counts as a module
            // view.
            context.analytics.trackModuleView(module.getGuid());
        } catch (Exception e) {
            // Any failure in setup is logged, which can leave the WebView partly configured or
            // without content.
            ErrorLogger.log(e);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (webView != null) {
            // Below Honeycomb the WebView's onPause is called by reflection; any failure there is
            // only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onPause();
            } else {
                Method onPause;
                try {
                    onPause = Class.forName("android.webkit.WebView").getMethod(
                            "onPause", (Class[]) null);

                    onPause.invoke(webView, (Object[]) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onResume() {

        // Clearing lastUrl lets a link that opened another screen be tapped again after returning.
        lastUrl = null;

        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onResume();
            } else {
                try {
                    Method onResume;

                    onResume = Class.forName("android.webkit.WebView")
                            .getMethod("onResume", (Class[]) null);

                    onResume.invoke(webView, (Object[]) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Requires the host activity to be MainActivity; up navigation is enabled on each resume.
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        super.onResume();
    }

    @Override
    public final void onDestroy() {
        // Releases the resource holder only when one has been set.
        if (resourceHolder != null) {
            resourceHolder.release();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_backward:
                // Back and forward are followed by an invalidate so onPrepareOptionsMenu
                // recomputes their visibility from the new history position.
                webView.goBack();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_forward:
                webView.goForward();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_refresh:
                /*
                 * If an error occurred while loading the page, the webview content has been replaced
                 * by an error html page. We need to reload the original content instead of simply calling reload.
                 */
                if (needsReload) {
                    if (web.getType().equals("Link") == true) {
                        Map<String, String> noCacheHeaders = new HashMap<String, String>();
                        noCacheHeaders.put("Accept-Language", LanguageUtils.getAcceptLanguage(context));
                        webView.loadUrl(web.getData(), noCacheHeaders);
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                    }

                    needsReload = false;
                }
                else if (web.getType().equals("Link")) {
                    webView.reload();
                }
                else {
                    webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_cancel:
                // Stops the current load; the flags stay as they are until the WebView reports the
                // page's end.
                webView.stopLoading();
                getActivity().supportInvalidateOptionsMenu();
                break;
            default:
                break;
        }

        // Returns the superclass result for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.web_fragment_option_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // Back and forward are shown only when history allows them; with no WebView both are
        // hidden.
        if (webView != null && webView.canGoBack()) {
            menu.findItem(R.id.menu_backward).setVisible(true);
        } else {
            menu.findItem(R.id.menu_backward).setVisible(false);
        }

        if (webView != null && webView.canGoForward()) {
            menu.findItem(R.id.menu_forward).setVisible(true);
        } else {
            menu.findItem(R.id.menu_forward).setVisible(false);
        }

        // Refresh shows once a load has finished with no redirect pending; during a load, e.g.
        // after onPageStarted sets isFirstLoad false, cancel shows instead.
        if (isFirstLoad == true && redirected == false) {
            menu.findItem(R.id.menu_cancel).setVisible(false);
            menu.findItem(R.id.menu_refresh).setVisible(true);
        } else {
            menu.findItem(R.id.menu_cancel).setVisible(true);
            menu.findItem(R.id.menu_refresh).setVisible(false);
        }

        MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        MenuItem cancelItem = menu.findItem(R.id.menu_cancel);
        MenuItem forwardItem = menu.findItem(R.id.menu_forward);
        MenuItem backItem = menu.findItem(R.id.menu_backward);

        // Icons switch to the dark set only for the DARK theme mode; any other mode uses the light
        // set.
        if (context.themeManager.getTheme() == ThemeSettings.ThemeMode.DARK) {
            refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
            cancelItem.setIcon(R.drawable.holo_dark_navigation_cancel);
            forwardItem.setIcon(R.drawable.holo_dark_navigation_forward);
            backItem.setIcon(R.drawable.holo_dark_navigation_back);
        }
        else {
            refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
            cancelItem.setIcon(R.drawable.holo_light_navigation_cancel);
            forwardItem.setIcon(R.drawable.holo_light_navigation_forward);
            backItem.setIcon(R.drawable.holo_light_navigation_back);
        }

        // Runs after the load-state check, so refresh is always visible for "Link" modules, even
        // alongside cancel, and always hidden for HTML modules.
        if (web.getType().equals("Link")) {
            refreshItem.setVisible(true);
        }
        else {
            refreshItem.setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The saved state is what onViewCreated restores when savedInstanceState is not null.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
                                       Intent intent) {

        // Request code 1 comes from the ChromeClient choosers; a cancelled pick or missing data
        // gives null, which ends the WebView's chooser without a file.
        if (requestCode == 1) {
            if (null != uploadMessage) {
                Uri result = intent == null || resultCode != getActivity().RESULT_OK ? null
                        : intent.getData();

                if (result != null) {
                    // The content Uri is turned into a file path by FileUtils and then into a file
                    // Uri for the page.
                    String path = FileUtils.getPath(getActivity(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    uploadMessage.onReceiveValue(uri);
                } else {
                    uploadMessage.onReceiveValue(null);
                }
            }

            if (null != uploadMessageArray) {
                Uri result = intent == null || resultCode != getActivity().RESULT_OK ? null
                        : intent.getData();

                if (result != null) {
                    String path = FileUtils.getPath(getActivity(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    uploadMessageArray.onReceiveValue(new Uri[] { uri });
                } else {
                    uploadMessageArray.onReceiveValue(null);
                }
            }

            // Both callbacks are cleared after answering so the next chooser starts with none
            // pending.
            uploadMessage = null;
            uploadMessageArray = null;
        }
    }
}
