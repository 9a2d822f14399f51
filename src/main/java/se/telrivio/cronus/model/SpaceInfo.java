/*
 * Describes a space by id, name, capacity and a list of property strings. The FLAG_ constants are
 * the property strings that callers pass to hasProperty.
 */
package se.telrivio.cronus.model;

public final class SpaceInfo {
    public static final String FLAG_VIDEO = "prop_video";
    public static final String FLAG_SCREEN = "prop_screen";
    public static final String FLAG_PROJECTOR = "prop_proj";
    public static final String FLAG_PHONE = "prop_phone";
    public static final String FLAG_SOFA = "prop_sofa";

    private int spaceID;
    private String name;
    private int capacity;
    private String[] properties;

    public SpaceInfo(int spaceID, String name, int capacity, String[] properties) {
        this.spaceID = spaceID;
        this.name = name;
        this.capacity = capacity;
        this.properties = properties;
    }

    public SpaceInfo() {
        this.spaceID = 0;
        this.name = "NA";
        this.capacity = 0;
        // The default is an empty array, so hasProperty returns false for any argument.
        this.properties = new String[]{};
    }

    /**
     * Scans linearly with a case-sensitive equals and stops at the first match; duplicate entries
     * don't matter.
     */
    public boolean hasProperty(String s) {
        for (String ss : properties) {
            if (ss.equals(s)) {
                return true;
            }
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getSpaceID() {
        return spaceID;
    }
}
