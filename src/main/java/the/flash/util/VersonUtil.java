/*
 * Compares version strings shaped like "a.b.c_suffix" by packing a, b and c into one number, three
 * digits each.
 */
package the.flash.util;

public class VersonUtil {
    /**
     * Also returns true for equal versions, because the comparison is >=; strings that fail to
     * parse both become 0 and compare equal.
     */
    public static boolean isGreaterThanCurrentVersion(String targetVersion, String currentVersion) {
        return parseToLong(targetVersion) >= parseToLong(currentVersion);
    }

    private static long parseToLong(String versionName) {
        final String[] spilt = versionName.split("_");
        if (spilt.length == 2) {
            // split takes a regex, so the dot must be escaped
            final String[] sp = spilt[0].split("\\.");
            if (sp.length == 3) {
                final String sp1 = fixRight(sp[0], 3, "0");
                final String sp2 = fixRight(sp[1], 3, "0");
                final String sp3 = fixRight(sp[2], 3, "0");
                // Example: "1.2.10_x" gives "001"+"002"+"010", parsed as 1002010; non-digit parts
                // make parseLong throw NumberFormatException.
                final String fix = sp1 + sp2 + sp3;
                return Long.parseLong(fix);
            } else {
                return 0L;
            }
        } else {
            return 0L;
        }
    }

    /**
     * Prepends toAdd until source has count characters; longer sources come back unchanged.
     */
    private static String fixRight(String source, int count, String toAdd) {
        if (source.length() >= count) {
            return source;
        } else {
            int add = count - source.length();
            StringBuilder sourceBuilder = new StringBuilder(source);
            for (int i = 0; i < add; i++) {
                sourceBuilder.insert(0, toAdd);
            }
            return sourceBuilder.toString();
        }
    }
}
