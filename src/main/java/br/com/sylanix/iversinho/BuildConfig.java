package br.com.sylanix.iversinho;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
