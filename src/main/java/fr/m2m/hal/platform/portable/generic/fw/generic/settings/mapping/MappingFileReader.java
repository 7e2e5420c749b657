/*
 * Parses a semicolon-separated settings table into entries grouped by their group column.
 * initialize must run before the getters return anything. It skips the first line, turns each
 * later line into a SettingEntry via createEntry, and appends it to its group's list, recording
 * groups both in a lookup map and in first-seen order. Both getters return the live collections.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import fr.m2m.hal.exceptions.HALInternalException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class MappingFileReader {
    private final String pathToCsvFile;

    /**
     * Maps each lowercased group name to its entries in file order; a group that reappears later
     * appends to its existing list.
     */
    private final Map<String, List<SettingEntry>> entries = new HashMap<>();
    /**
     * Each group name once, in first-seen order.
     */
    private final List<String> groupName = new ArrayList<>();


    public MappingFileReader(String pathToCsvFile) {
        this.pathToCsvFile = pathToCsvFile;
    }

    public void initialize() throws IOException {
        try (BufferedReader br = new BufferedReader(new FileReader(this.pathToCsvFile))) {
            // The first line is discarded whatever it holds; an empty file leaves both collections
            // empty.
            br.readLine(); //ignore headers

            String line;
            List<SettingEntry> entrySettingGroup = null;
            String groupName = null;
            // Built once for the whole file, so a name repeated anywhere, even across groups,
            // throws; entries read before the throw remain stored.
            Set<String> paramNameInGroup = new HashSet<>();
            while ((line = br.readLine()) != null) {
                SettingEntry entry = createEntry(line);

                // The lookup runs only when the group changes: groups a, b, a yield two lists and
                // a group order of [a, b].
                if (!entry.group.equals(groupName)) {
                    groupName = entry.group;
                    entrySettingGroup = this.entries.get(groupName);
                    if (entrySettingGroup == null) {
                        entrySettingGroup = new ArrayList<>();
                        this.entries.put(groupName, entrySettingGroup);
                        this.groupName.add(groupName);
                    }
                }
                if (paramNameInGroup.contains(entry.paramName)) {
                    throw new HALInternalException("Invalid settings.csv file ! <" + entry.paramName + "> is not unique is the group <" + entry.getGroup() + ">");
                }

                paramNameInGroup.add(entry.paramName);
                entrySettingGroup.add(entry);
            }
        }

    }

    public Map<String, List<SettingEntry>> getEntries() {
        return entries;
    }

    public List<String> getGroupName() {
        return groupName;
    }

    private SettingEntry createEntry(String line) {
        StringTokenizer st = new StringTokenizer(line, ";");

        int nbTokens = st.countTokens();
        // Columns are name, bit count, bit offset, group, then at least one value. StringTokenizer
        // merges adjacent semicolons, so empty fields vanish and later columns shift left.
        if (nbTokens < (4 + 1)) {
            throw new HALInternalException("nbTokens = " + nbTokens + " < " + (4 + 1));
        }

        String paramName = st.nextToken().toLowerCase();

        byte nbBits = Byte.valueOf(st.nextToken());
        byte offsetBits = Byte.valueOf(st.nextToken());
        String group = st.nextToken().toLowerCase();

        int[] values = new int[nbTokens - 4];
        for (int i = 0; i < values.length; i++) {
            // Parsing as long and keeping the low 32 bits accepts unsigned values, so 4294967295
            // becomes -1; non-numeric text throws NumberFormatException.
            values[i] = (int) (Long.valueOf(st.nextToken()) & 0xFFFFFFFFL);
        }

        return new SettingEntry(paramName, nbBits, offsetBits, group, values);
    }

    public static class SettingEntry {
        public final String paramName;
        public final byte nbBits;
        public final byte offsetBits;
        public final String group;
        public final int[] values;

        public SettingEntry(String paramName, byte nbBits, byte offsetBits, String group, int[] values) {
            this.paramName = paramName;
            this.nbBits = nbBits;
            this.offsetBits = offsetBits;
            this.group = group;
            this.values = values;
        }

        public String getParamName() {
            return paramName;
        }

        public byte getNbBits() {
            return nbBits;
        }

        public byte getOffsetBits() {
            return offsetBits;
        }

        public String getGroup() {
            return group;
        }

        /**
         * Returns the stored array itself, so callers can alter the entry's values.
         */
        public int[] getValues() {
            return values;
        }
    }
}
