package com.briribex.kmpdfkit.rsa;

import java.util.Locale;

/**
 * Kit modules granted by the verified licence. Nothing is granted until init has accepted a
 * module list.
 */
public class PermissionConfig {

    public static boolean allowsAddFreeText = false;

    /**
     * modules is the licence's list of module names separated by commas, e.g. "freetext" or
     * "all". Unknown names are ignored; the list is refused (false, nothing granted) when it names
     * no known module.
     */
    public static boolean init(String modules) {
        allowsAddFreeText = false;
        if (modules == null) {
            return false;
        }
        boolean known = false;
        for (String module : modules.split("[,;\\s]+")) {
            String name = module.trim().toLowerCase(Locale.US);
            if ("all".equals(name)) {
                allowsAddFreeText = true;
                known = true;
            } else if ("freetext".equals(name)) {
                allowsAddFreeText = true;
                known = true;
            }
        }
        return known;
    }
}
