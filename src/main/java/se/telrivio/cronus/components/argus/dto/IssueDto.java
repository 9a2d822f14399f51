/*
 * Gson-mapped issue with timestamps, id, description, a nested Target, image paths and a state
 * string. The public constructor fills only description and target and leaves the numbers at 0 and
 * the list and state at null. equals and hashCode cover all seven fields, so two issues differing
 * only in images or state are unequal. Target has its own value equality, which the outer equals
 * relies on.
 */
package se.telrivio.cronus.components.argus.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class IssueDto {

    //"issue": {
    //  "id": 2,
    //  "description": "Aliquid consectetur ipsa laborum.",
    //  "target": {
    //    "id": 6,
    //    "type": "space"
    //  },
    //  "images": [
    //    "inplicabo/3.jpg"
    //  ],
    //  "created": 1628853004085,
    //  "updated": 1628853004085,
    //  "state": "open"
    //}

    @SerializedName("created")
    public final long created;

    @SerializedName("updated")
    public final long updated;

    @SerializedName("id")
    public final int id;

    @SerializedName("description")
    public final String description;

    @SerializedName("target")
    public final Target target;

    /**
     * Kept private and read through getImages. The list is returned as stored, without a copy.
     */
    @SerializedName("images")
    private final List<String> images;

    @SerializedName("state")
    private final String state;

    /**
     * Only the description and target come from the caller. Created, updated and id are 0, and
     * images and state are null, so such an instance equals another only if that one also has
     * these defaults.
     */
    public IssueDto(String description, Target target) {
        this.created = 0;
        this.updated = 0;
        this.id = 0;
        this.description = description;
        this.target = target;
        this.images = null;
        this.state = null;
    }

    public List<String> getImages() {
        return images;
    }

    public String getState() {
        return state;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final IssueDto issueDto = (IssueDto) o;
        // Compares the primitive fields first, then the objects through Objects.equals. target
        // uses Target.equals, so targets with the same id and type match.
        return created == issueDto.created && id == issueDto.id && updated == issueDto.updated && Objects.equals(description, issueDto.description) &&
                Objects.equals(images, issueDto.images) && Objects.equals(state, issueDto.state) && Objects.equals(target, issueDto.target);
    }

    @Override
    public int hashCode() {
        return Objects.hash(created, description, id, images, state, target, updated);
    }

    /**
     * Value holder for the id and type an issue points at. equals and hashCode use both fields,
     * which keeps them consistent inside HashMap or HashSet keys.
     */
    public static class Target {
        @SerializedName("id")
        public final int id;

        @SerializedName("type")
        public final String type;

        public Target(final int id, final String type) {
            this.id = id;
            this.type = type;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final Target target = (Target) o;
            return id == target.id && Objects.equals(type, target.type);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, type);
        }
    }
}
