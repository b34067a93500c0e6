package unnamed;

public final class StringUtil {
    private StringUtil() {}

    /** Whether host is the entry's host or a subdomain of it. */
    public static boolean matches(String entry, String host) {
        return host.equals(entry) || host.endsWith("." + entry);
    }
}
