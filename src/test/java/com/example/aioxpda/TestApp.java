package com.example.aioxpda;

import org.robolectric.shadows.ShadowBuild;

/** The app on an allowed device model: Robolectric's own model would end the process in App. */
public class TestApp extends App {
    @Override
    public void onCreate() {
        ShadowBuild.setModel(model());
        super.onCreate();
    }

    protected String model() {
        return "P50";
    }

    /** The printing model: App adds the scanner broadcast and the label printer on it. */
    public static class Printing extends TestApp {
        @Override
        protected String model() {
            return "5501H";
        }
    }
}
