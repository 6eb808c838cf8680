package biz.pridevel.paddysystem.order;

/**
 * Build constants, which the Android build generates; this build has no such step, so they are
 * written here.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
