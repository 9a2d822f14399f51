/*
 * Gson-mapped asset record filled from the JSON keys "id" and "name". equals and hashCode both use
 * the two fields, so two assets with the same id but different names are unequal and hash apart.
 */
package se.telrivio.cronus.components.argus.dto.deviceregistration.list;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/** A site, building or floor that panels are registered in. */
public final class RegisteredPanelAsset {

  @SerializedName("id")
  private int id;

  @SerializedName("name")
  private String name;

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing classes rather than using instanceof keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RegisteredPanelAsset that = (RegisteredPanelAsset) o;
    return id == that.id && Objects.equals(name, that.name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, name);
  }

  @Override
  public String toString() {
    return "RegisteredPanelAsset{id=" + id + ", name='" + name + "'}";
  }
}
