/*
 * Gson data object for one device entry in a registration list: its identifier, display name, an
 * in-use flag, and the site, building and floor assets it belongs to. Gson fills the private
 * fields by their serialized keys, the getters expose them read-only, and equality compares all
 * six fields.
 */
package se.telrivio.cronus.components.argus.dto.deviceregistration.list;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/** This class describes one device and registration status. */
public final class RegisteredPanel {

  @SerializedName("unique")
  private String unique;

  @SerializedName("name")
  private String name;

  @SerializedName("used")
  private boolean used;

  @SerializedName("site")
  private RegisteredPanelAsset site;

  @SerializedName("building")
  private RegisteredPanelAsset building;

  @SerializedName("floor")
  private RegisteredPanelAsset floor;

  public String getUnique() {
    return unique;
  }

  public String getName() {
    return name;
  }

  public boolean isUsed() {
    return used;
  }

  public RegisteredPanelAsset getSite() {
    return site;
  }

  public RegisteredPanelAsset getBuilding() {
    return building;
  }

  public RegisteredPanelAsset getFloor() {
    return floor;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    RegisteredPanel that = (RegisteredPanel) o;
    // The primitive flag is compared directly, while the reference fields go through
    // Objects.equals, so two panels with null names still count as equal.
    return used == that.used
        && Objects.equals(unique, that.unique)
        && Objects.equals(name, that.name)
        && Objects.equals(site, that.site)
        && Objects.equals(building, that.building)
        && Objects.equals(floor, that.floor);
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, so equal panels give equal hash codes.
    return Objects.hash(unique, name, used, site, building, floor);
  }

  @Override
  public String toString() {
    return "PanelConfiguration{"
        + "unique='"
        + unique
        + '\''
        + ", name='"
        + name
        + '\''
        + ", used="
        + used
        + ", site="
        + site
        + ", building="
        + building
        + ", floor="
        + floor
        + '}';
  }
}
