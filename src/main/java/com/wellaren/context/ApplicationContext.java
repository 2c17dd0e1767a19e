package com.wellaren.context;

import android.app.Application;
import android.os.Build;

import com.funny.quotes.jscompnyp.R;
import com.wellaren.analytics.Analytics;
import com.wellaren.data.AppSettings;
import com.wellaren.data.DataProvider;
import com.wellaren.manager.AccountStore;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.DownloadHelper;
import com.wellaren.manager.MediaPlayerManager;
import com.wellaren.manager.NetworkManager;
import com.wellaren.manager.ThemeManager;

/**
 * The application: loads the bundled app data and holds the services that the screens share.
 */
public class ApplicationContext extends Application {
    public AppSettings settings;
    public ThemeManager themeManager;
    public AccountStore accountStore;
    public CredentialStore credentialStore;
    public DataProvider dataProvider;
    public String userAgent;
    public DownloadHelper downloadHelper;
    public NetworkManager networkManager;
    public MediaPlayerManager mediaPlayer;
    public Analytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            settings = AppSettings.load(this);
        } catch (Exception ex) {
            throw new IllegalStateException("The app data in assets/app.json can't be read", ex);
        }
        themeManager = new ThemeManager(settings.theme);
        dataProvider = new DataProvider(settings.modules);
        accountStore = new AccountStore(dataProvider);
        credentialStore = new CredentialStore(this);
        userAgent = getString(R.string.app_name) + " (Android " + Build.VERSION.RELEASE + ")";
        downloadHelper = new DownloadHelper();
        networkManager = new NetworkManager(this);
        mediaPlayer = new MediaPlayerManager();
        analytics = new Analytics();
    }
}
