package fr.cea.impact.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the outside software version helper: parses versions written "major.minor.patch bBuild",
 * such as "4.0.2 b5".
 */
public final class VersionTools
{
    private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+) b(\\d+)");

    private VersionTools()
    {
    }

    public static VersionId getSoftwareVersionId(final String version)
    {
        final Matcher matcher = VERSION_PATTERN.matcher(version.trim());
        if (!matcher.matches())
        {
            throw new IllegalArgumentException("Not a software version: " + version);
        }
        return new VersionId(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                Integer.parseInt(matcher.group(3)), Integer.parseInt(matcher.group(4)));
    }

    /**
     * Ordered by major, then minor, then patch, then build.
     */
    public static final class VersionId implements Comparable<VersionId>
    {
        private final int major;
        private final int minor;
        private final int patch;
        private final int build;

        private VersionId(final int major, final int minor, final int patch, final int build)
        {
            this.major = major;
            this.minor = minor;
            this.patch = patch;
            this.build = build;
        }

        @Override
        public int compareTo(final VersionId other)
        {
            int result = Integer.compare(this.major, other.major);
            if (result == 0)
            {
                result = Integer.compare(this.minor, other.minor);
            }
            if (result == 0)
            {
                result = Integer.compare(this.patch, other.patch);
            }
            if (result == 0)
            {
                result = Integer.compare(this.build, other.build);
            }
            return result;
        }

        @Override
        public boolean equals(final Object other)
        {
            return other instanceof VersionId && this.compareTo((VersionId) other) == 0;
        }

        @Override
        public int hashCode()
        {
            return ((this.major * 31 + this.minor) * 31 + this.patch) * 31 + this.build;
        }

        @Override
        public String toString()
        {
            return this.major + "." + this.minor + "." + this.patch + " b" + this.build;
        }
    }
}
