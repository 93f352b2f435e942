/*
 * Implements every Context method it overrides by calling the same method on one wrapped Context,
 * with the same arguments, and returning that call's result unchanged. The wrapped context is
 * given once to the constructor and kept in a private field, and no method reads or writes any
 * other state. The class is public and its methods are not final, so a subclass can override
 * single methods while every other call still reaches the wrapped context. Objects handed back,
 * such as resources, themes, files, databases and new contexts, come straight from the wrapped
 * context, so later calls on them do not pass through this class.
 */
package com.drararia.sy233.home.usercenter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Context 抽象
 */

public class ContextDelegate extends Context {

    /**
     * The context every call is forwarded to. It is assigned only in the constructor, so a
     * delegate speaks for the same context for its whole life; if it is null, the first method
     * called throws NullPointerException.
     */
    private Context baseContext;

    /**
     * Stores base without checking or copying it. The caller still owns base, and any later change
     * to its state, such as a new theme, is seen through this delegate at once.
     */
    public ContextDelegate(Context base) {
        this.baseContext = base;
    }

    @Override
    public AssetManager getAssets() {
        return baseContext.getAssets();
    }

    @Override
    public Resources getResources() {
        // Returns the wrapped context's own Resources object, so configuration and resource
        // lookups follow the wrapped context and nothing set on this delegate.
        return baseContext.getResources();
    }

    @Override
    public PackageManager getPackageManager() {
        return baseContext.getPackageManager();
    }

    @Override
    public ContentResolver getContentResolver() {
        return baseContext.getContentResolver();
    }

    @Override
    public Looper getMainLooper() {
        // The looper comes from the wrapped context; this class keeps no thread or looper of its
        // own.
        return baseContext.getMainLooper();
    }

    @Override
    public Context getApplicationContext() {
        // Hands back the wrapped context's application context rather than this delegate, so code
        // that stores the application context bypasses any override added in a subclass.
        return baseContext.getApplicationContext();
    }

    @Override
    public void setTheme(int resid) {
        // Changes the theme of the wrapped context itself. Because getTheme also reads from that
        // context, a theme set here is what getTheme returns, and every other holder of that
        // context sees it too.
        baseContext.setTheme(resid);
    }

    @Override
    public Resources.Theme getTheme() {
        return baseContext.getTheme();
    }

    @Override
    public ClassLoader getClassLoader() {
        return baseContext.getClassLoader();
    }

    @Override
    public String getPackageName() {
        return baseContext.getPackageName();
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        return baseContext.getApplicationInfo();
    }

    @Override
    public String getPackageResourcePath() {
        return baseContext.getPackageResourcePath();
    }

    @Override
    public String getPackageCodePath() {
        return baseContext.getPackageCodePath();
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Preference files are opened by the wrapped context, so the same name gives the same
        // stored data whether it is asked for through the delegate or through the base.
        return baseContext.getSharedPreferences(name, mode);
    }

    @Override
    public boolean moveSharedPreferencesFrom(Context sourceContext, String name) {
        // The preferences are moved into the wrapped context's storage, and the boolean result is
        // the one the wrapped context reports.
        return baseContext.moveSharedPreferencesFrom(sourceContext, name);
    }

    @Override
    public boolean deleteSharedPreferences(String name) {
        return baseContext.deleteSharedPreferences(name);
    }

    @Override
    public FileInputStream openFileInput(String name) throws FileNotFoundException {
        // Relative names resolve inside the wrapped context's private files directory.
        // FileNotFoundException from the base reaches the caller unchanged, and so does the same
        // exception from openFileOutput.
        return baseContext.openFileInput(name);
    }

    @Override
    public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
        return baseContext.openFileOutput(name, mode);
    }

    @Override
    public boolean deleteFile(String name) {
        return baseContext.deleteFile(name);
    }

    @Override
    public File getFileStreamPath(String name) {
        return baseContext.getFileStreamPath(name);
    }

    @Override
    public File getDataDir() {
        return baseContext.getDataDir();
    }

    @Override
    public File getFilesDir() {
        return baseContext.getFilesDir();
    }

    @Override
    public File getNoBackupFilesDir() {
        return baseContext.getNoBackupFilesDir();
    }

    @Nullable
    @Override
    public File getExternalFilesDir(@Nullable String type) {
        // Returns whatever the wrapped context returns, including null when it reports no external
        // storage for this type.
        return baseContext.getExternalFilesDir(type);
    }

    @Override
    public File[] getExternalFilesDirs(String type) {
        return baseContext.getExternalFilesDirs(type);
    }

    @Override
    public File getObbDir() {
        return baseContext.getObbDir();
    }

    @Override
    public File[] getObbDirs() {
        return baseContext.getObbDirs();
    }

    @Override
    public File getCacheDir() {
        return baseContext.getCacheDir();
    }

    @Override
    public File getCodeCacheDir() {
        return baseContext.getCodeCacheDir();
    }

    @Nullable
    @Override
    public File getExternalCacheDir() {
        return baseContext.getExternalCacheDir();
    }

    @Override
    public File[] getExternalCacheDirs() {
        return baseContext.getExternalCacheDirs();
    }

    @Override
    public File[] getExternalMediaDirs() {
        return baseContext.getExternalMediaDirs();
    }

    @Override
    public String[] fileList() {
        return baseContext.fileList();
    }

    @Override
    public File getDir(String name, int mode) {
        return baseContext.getDir(name, mode);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // Both database overloads pass the name, mode and cursor factory straight through. The
        // errorHandler variant also passes a null handler on exactly as given.
        return baseContext.openOrCreateDatabase(name, mode,factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, @Nullable DatabaseErrorHandler errorHandler) {
        return baseContext.openOrCreateDatabase(name, mode, factory, errorHandler);
    }

    @Override
    public boolean moveDatabaseFrom(Context sourceContext, String name) {
        return baseContext.moveDatabaseFrom(sourceContext, name);
    }

    @Override
    public boolean deleteDatabase(String name) {
        // Deletion and the later lookups by name act on the wrapped context's database directory,
        // so names are shared with that context.
        return baseContext.deleteDatabase(name);
    }

    @Override
    public File getDatabasePath(String name) {
        return baseContext.getDatabasePath(name);
    }

    @Override
    public String[] databaseList() {
        return baseContext.databaseList();
    }

    @Override
    public Drawable getWallpaper() {
        return baseContext.getWallpaper();
    }

    @Override
    public Drawable peekWallpaper() {
        return baseContext.peekWallpaper();
    }

    @Override
    public int getWallpaperDesiredMinimumWidth() {
        return baseContext.getWallpaperDesiredMinimumWidth();
    }

    @Override
    public int getWallpaperDesiredMinimumHeight() {
        return baseContext.getWallpaperDesiredMinimumHeight();
    }

    @Override
    public void setWallpaper(Bitmap bitmap) throws IOException {
        // IOException thrown by the wrapped context is not caught here. It reaches the caller as
        // is, for both setWallpaper overloads and for clearWallpaper.
        baseContext.setWallpaper(bitmap);
    }

    @Override
    public void setWallpaper(InputStream data) throws IOException {
        baseContext.setWallpaper(data);
    }

    @Override
    public void clearWallpaper() throws IOException {
        baseContext.clearWallpaper();
    }

    @Override
    public void startActivity(Intent intent) {
        // The activity is started from the wrapped context. Whether the intent needs
        // FLAG_ACTIVITY_NEW_TASK therefore depends on whether that context is an Activity, not on
        // this class.
        baseContext.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        baseContext.startActivity(intent, options);
    }

    @Override
    public void startActivities(Intent[] intents) {
        baseContext.startActivities(intents);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        baseContext.startActivities(intents, options);
    }

    @Override
    public void startIntentSender(IntentSender intent, @Nullable Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        // SendIntentException from the wrapped context reaches the caller unchanged.
        baseContext.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSender(IntentSender intent, @Nullable Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, @Nullable Bundle options) throws IntentSender.SendIntentException {
        baseContext.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public void sendBroadcast(Intent intent) {
        baseContext.sendBroadcast(intent);
    }

    @Override
    public void sendBroadcast(Intent intent, @Nullable String receiverPermission) {
        baseContext.sendBroadcast(intent, receiverPermission);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, @Nullable String receiverPermission) {
        baseContext.sendOrderedBroadcast(intent, receiverPermission);
    }

    @Override
    public void sendOrderedBroadcast(@NonNull Intent intent, @Nullable String receiverPermission, @Nullable BroadcastReceiver resultReceiver, @Nullable Handler scheduler, int initialCode, @Nullable String initialData, @Nullable Bundle initialExtras) {
        // All seven arguments keep their order. Under the platform's ordered-broadcast rules,
        // resultReceiver runs on scheduler, or on the main thread when scheduler is null.
        baseContext.sendOrderedBroadcast(intent,receiverPermission, resultReceiver,  scheduler,  initialCode,  initialData,  initialExtras);
    }

    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle user) {
        baseContext.sendBroadcastAsUser(intent, user);
    }

    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle user, @Nullable String receiverPermission) {
        baseContext.sendBroadcastAsUser(intent, user, receiverPermission);
    }

    @Override
    public void sendOrderedBroadcastAsUser(Intent intent, UserHandle user, @Nullable String receiverPermission, BroadcastReceiver resultReceiver, @Nullable Handler scheduler, int initialCode, @Nullable String initialData, @Nullable Bundle initialExtras) {
        baseContext.sendOrderedBroadcastAsUser(intent, user, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    @Override
    public void sendStickyBroadcast(Intent intent) {
        baseContext.sendStickyBroadcast(intent);
    }

    @Override
    public void sendStickyOrderedBroadcast(Intent intent, BroadcastReceiver resultReceiver, @Nullable Handler scheduler, int initialCode, @Nullable String initialData, @Nullable Bundle initialExtras) {
        baseContext.sendStickyOrderedBroadcast(intent, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    @Override
    public void removeStickyBroadcast(Intent intent) {
        baseContext.removeStickyBroadcast(intent);
    }

    @Override
    public void sendStickyBroadcastAsUser(Intent intent, UserHandle user) {
        baseContext.sendStickyBroadcastAsUser(intent, user);
    }

    @Override
    public void sendStickyOrderedBroadcastAsUser(Intent intent, UserHandle user, BroadcastReceiver resultReceiver, @Nullable Handler scheduler, int initialCode, @Nullable String initialData, @Nullable Bundle initialExtras) {
        baseContext.sendStickyOrderedBroadcastAsUser(intent, user, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    @Override
    public void removeStickyBroadcastAsUser(Intent intent, UserHandle user) {
        baseContext.removeStickyBroadcastAsUser(intent, user);
    }

    @Nullable
    @Override
    public Intent registerReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter) {
        // The receiver is registered with the wrapped context, which then holds the registration.
        // It must be removed through unregisterReceiver on this delegate or on that same context.
        // The returned Intent is the current sticky broadcast matching the filter, or null.
        return baseContext.registerReceiver(receiver, filter);
    }

    @Nullable
    @Override
    public Intent registerReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return baseContext.registerReceiver(receiver, filter, flags);
    }

    @Nullable
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, @Nullable String broadcastPermission, @Nullable Handler scheduler) {
        return baseContext.registerReceiver(receiver, filter,broadcastPermission, scheduler);
    }

    @Nullable
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, @Nullable String broadcastPermission, @Nullable Handler scheduler, int flags) {
        return baseContext.registerReceiver(receiver, filter, broadcastPermission,scheduler,flags);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Forwards to the same context that registered the receiver, so a receiver registered
        // through this delegate is found and removed.
        baseContext.unregisterReceiver(receiver);
    }

    @Nullable
    @Override
    public ComponentName startService(Intent service) {
        // The service is started from the wrapped context. A null result means no matching service
        // was found, as the platform defines.
        return baseContext.startService(service);
    }

    @Nullable
    @Override
    public ComponentName startForegroundService(Intent service) {
        return baseContext.startForegroundService(service);
    }

    @Override
    public boolean stopService(Intent name) {
        return baseContext.stopService(name);
    }

    @Override
    public boolean bindService(Intent service, @NonNull ServiceConnection conn, int flags) {
        // The connection is bound on the wrapped context. It is released by unbindService, called
        // either through this delegate or on that same context.
        return baseContext.bindService(service,conn , flags);
    }

    @Override
    public void unbindService(@NonNull ServiceConnection conn) {
        baseContext.unbindService(conn);
    }

    @Override
    public boolean startInstrumentation(@NonNull ComponentName className, @Nullable String profileFile, @Nullable Bundle arguments) {
        return baseContext.startInstrumentation(className, profileFile,arguments);
    }

    @Nullable
    @Override
    public Object getSystemService(@NonNull String name) {
        // The service object is the one the wrapped context returns for this name; nothing is
        // cached or wrapped here.
        return baseContext.getSystemService(name);
    }

    @Nullable
    @Override
    public String getSystemServiceName(@NonNull Class<?> serviceClass) {
        return baseContext.getSystemServiceName(serviceClass);
    }

    @Override
    public int checkPermission(@NonNull String permission, int pid, int uid) {
        // The result is PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED from the wrapped
        // context's check. No result is cached here, so each call asks again.
        return baseContext.checkPermission(permission, pid, uid);
    }

    @Override
    public int checkCallingPermission(@NonNull String permission) {
        return baseContext.checkCallingPermission(permission);
    }

    @Override
    public int checkCallingOrSelfPermission(@NonNull String permission) {
        return baseContext.checkCallingOrSelfPermission(permission);
    }

    @Override
    public int checkSelfPermission(@NonNull String permission) {
        return baseContext.checkSelfPermission(permission);
    }

    @Override
    public void enforcePermission(@NonNull String permission, int pid, int uid, @Nullable String message) {
        // The enforce methods return normally when the permission is held. Otherwise the
        // SecurityException thrown by the wrapped context reaches the caller.
        baseContext.enforcePermission(permission, pid, uid, message);
    }

    @Override
    public void enforceCallingPermission(@NonNull String permission, @Nullable String message) {
        baseContext.enforceCallingPermission(permission, message);
    }

    @Override
    public void enforceCallingOrSelfPermission(@NonNull String permission, @Nullable String message) {
        baseContext.enforceCallingOrSelfPermission(permission, message);
    }

    @Override
    public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
        // The grant is made by the wrapped context, and both revokeUriPermission overloads below
        // forward to that same context to withdraw it.
        baseContext.grantUriPermission(toPackage, uri, modeFlags);
    }

    @Override
    public void revokeUriPermission(Uri uri, int modeFlags) {
        baseContext.revokeUriPermission(uri, modeFlags);
    }

    @Override
    public void revokeUriPermission(String toPackage, Uri uri, int modeFlags) {
        baseContext.revokeUriPermission(toPackage, uri, modeFlags);
    }

    @Override
    public int checkUriPermission(Uri uri, int pid, int uid, int modeFlags) {
        return baseContext.checkUriPermission(uri,  pid, uid,  modeFlags);
    }

    @Override
    public int checkCallingUriPermission(Uri uri, int modeFlags) {
        return baseContext.checkCallingUriPermission(uri, modeFlags);
    }

    @Override
    public int checkCallingOrSelfUriPermission(Uri uri, int modeFlags) {
        return baseContext.checkCallingOrSelfUriPermission(uri, modeFlags);
    }

    @Override
    public int checkUriPermission(@Nullable Uri uri, @Nullable String readPermission, @Nullable String writePermission, int pid, int uid, int modeFlags) {
        return baseContext.checkUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags);
    }

    @Override
    public void enforceUriPermission(Uri uri, int pid, int uid, int modeFlags, String message) {
        baseContext.enforceUriPermission(uri, pid, uid, modeFlags, message);
    }

    @Override
    public void enforceCallingUriPermission(Uri uri, int modeFlags, String message) {
        baseContext.enforceCallingUriPermission(uri, modeFlags, message);
    }

    @Override
    public void enforceCallingOrSelfUriPermission(Uri uri, int modeFlags, String message) {
        baseContext.enforceCallingOrSelfUriPermission(uri, modeFlags, message);
    }

    @Override
    public void enforceUriPermission(@Nullable Uri uri, @Nullable String readPermission, @Nullable String writePermission, int pid, int uid, int modeFlags, @Nullable String message) {
        baseContext.enforceUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags,message);
    }

    @Override
    public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
        // The new context comes from the wrapped context and is not wrapped in a ContextDelegate,
        // so no override in this class or a subclass applies to it. NameNotFoundException passes
        // through.
        return baseContext.createPackageContext(packageName,  flags);
    }

    @Override
    public Context createContextForSplit(String splitName) throws PackageManager.NameNotFoundException {
        return baseContext.createContextForSplit(splitName);
    }

    @Override
    public Context createConfigurationContext(@NonNull Configuration overrideConfiguration) {
        // Returns a new context that the wrapped context builds with the given configuration. The
        // delegate and its base keep their current configuration.
        return baseContext.createConfigurationContext(overrideConfiguration);
    }

    @Override
    public Context createDisplayContext(@NonNull Display display) {
        return baseContext.createDisplayContext(display);
    }

    @Override
    public Context createDeviceProtectedStorageContext() {
        // As with the other create methods, the result is a plain context from the base, not a
        // delegate.
        return baseContext.createDeviceProtectedStorageContext();
    }

    @Override
    public boolean isDeviceProtectedStorage() {
        // Reports the storage kind of the wrapped context only, not of any context created from
        // it.
        return baseContext.isDeviceProtectedStorage();
    }

}
