/*
 * Gson-mapped pair of a confirmation key and an item id, read from the "confirmation" object of an
 * UpdateDto. Both fields are final and set by the constructor. equals and hashCode depend on both
 * fields.
 */
package se.telrivio.cronus.components.argus.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class ConfirmationDto {

    //"confirmation": {
    //   "confirmationKey": "{some_key}",
    //   "itemId":"{some item id}"
    //}

    @SerializedName("confirmationKey")
    public final String confirmationKey;

    @SerializedName("itemId")
    public final String itemId;

    public ConfirmationDto(final String confirmationKey,
                           final String itemId) {
        this.confirmationKey = confirmationKey;
        this.itemId = itemId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ConfirmationDto that = (ConfirmationDto) o;
        // Objects.equals lets either field be null on both sides and still match.
        return Objects.equals(confirmationKey, that.confirmationKey) && Objects.equals(itemId, that.itemId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(confirmationKey, itemId);
    }
}
