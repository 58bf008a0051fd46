/*
 * Abstract accessors that a platform subclass fills in, each returning one service such as texts,
 * settings, preferences, files or stores, plus an init hook. The constructor does not keep its
 * context, so subclasses must hold it themselves.
 */
package app.base;

import android.content.Context;

import com.talrerel.osmose.core.model.application.FileApp;
import com.talrerel.osmose.core.model.application.ModelApp;

import app.settings.Settings;
import app.storage.PrimaryStore;
import prefs.Preferences;

/**
 * The services a platform gives the app: its texts, settings, files and stores.
 */
public abstract class ServicesBase {
    protected ServicesBase(Context context) {
    }

    public abstract StringsProvider getStringsProvider();

    public abstract Settings getSettings();

    public abstract Preferences getPreferences();

    public abstract ModelApp getModelApp();

    public abstract FileCache getFileCache();

    public abstract FileApp getFileApp();

    public abstract PrimaryStore getPrimaryStore();

    public abstract Store getStore();

    public abstract void init();
}
