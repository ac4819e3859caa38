package ru.dalnoto.shapes;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
