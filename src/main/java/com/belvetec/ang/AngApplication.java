package com.belvetec.ang;

import android.app.Application;

import unnamed.SplashEndAction;

/**
 * The application: keeps itself in {@link #instance} and runs the start-up steps
 * (SplashEndAction kind 1) once the process starts.
 */
public class AngApplication extends Application {
    public static AngApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new SplashEndAction(1, this).run();
    }
}
