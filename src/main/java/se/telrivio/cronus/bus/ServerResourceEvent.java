/*
 * Event that names a resource by tag and gives the file path that goes with it; receivers use
 * hasTag to pick out the resource they want.
 */
package se.telrivio.cronus.bus;

public class ServerResourceEvent {
    private final String resourceTag;
    private final String resourceFile;

    public ServerResourceEvent(String resourceTag, String resourceFile) {
        this.resourceTag = resourceTag;
        this.resourceFile = resourceFile;
    }

    /**
     * Exact, case-sensitive match against the stored tag; a null argument returns false.
     */
    public boolean hasTag(String resourceTag) {
        return this.resourceTag.equals(resourceTag);
    }

    public String getResourceFile() {
        return resourceFile;
    }
}
