/*
 * Holds the store module's build string as a package-private constant.
 */
package com.callalin.platform.store;

final class NexonStoreVersion {
    public static final String BUILD = "0.0.4";
}
