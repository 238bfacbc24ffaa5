package ru.dalnoto.littlegenius;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
