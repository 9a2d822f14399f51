/*
 * Gson-mapped space with id, name, capacity, a busy flag, issue ids and property strings. All
 * fields are final and set by the constructor. equals and hashCode compare the arrays by content
 * rather than by reference, so two instances built from separately decoded arrays with the same
 * elements are equal.
 */
package se.telrivio.cronus.components.argus.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Objects;

public class SpaceDto {

    @SerializedName("id")
    public final int id;

    @SerializedName("name")
    public final String name;

    @SerializedName("capacity")
    public final int capacity;

    @SerializedName("busy")
    public final boolean busy;

    /**
     * The arrays are stored as passed, without copying. A caller that later changes an element
     * changes this instance and its hash.
     */
    @SerializedName("issueIds")
    public final int[] issueIds;

    @SerializedName("properties")
    public final String[] properties;

    public SpaceDto(final int id,
                    final String name,
                    final int capacity,
                    final boolean busy,
                    final int[] issueIds,
                    final String[] properties) {

        this.id = id;
        this.name = name;
        this.capacity = capacity;
        this.busy = busy;
        this.issueIds = issueIds;
        this.properties = properties;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final SpaceDto spaceDto = (SpaceDto) o;
        // Arrays.equals compares element by element and treats two null arrays as equal.
        return id == spaceDto.id && capacity == spaceDto.capacity && busy == spaceDto.busy && Objects.equals(name, spaceDto.name) &&
                Arrays.equals(issueIds, spaceDto.issueIds) && Arrays.equals(properties, spaceDto.properties);
    }

    @Override
    public int hashCode() {
        // Starts from the hash of the four scalar fields, then mixes in each array's content hash
        // with multiplier 31. This matches equals, which compares arrays by content.
        int result = Objects.hash(id, name, capacity, busy);
        result = 31 * result + Arrays.hashCode(issueIds);
        result = 31 * result + Arrays.hashCode(properties);
        return result;
    }
}
