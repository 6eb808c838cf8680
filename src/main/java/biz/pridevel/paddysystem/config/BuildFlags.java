/*
 * Holds one build switch, DEBUG_ENABLED, as a boxed Boolean set to false.
 */
package biz.pridevel.paddysystem.config;

public final class BuildFlags {
    public static final Boolean DEBUG_ENABLED = false;
}
