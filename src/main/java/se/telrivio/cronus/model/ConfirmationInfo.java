/*
 * Pairs a confirmation key with an item id. Only a non-empty item id counts as a confirmation, so
 * the no-argument instance, with two empty strings, reports none.
 */
package se.telrivio.cronus.model;

import se.telrivio.utility.TextUtils;

public class ConfirmationInfo {
    private String confirmationKey;
    private String itemId;

    public ConfirmationInfo() {
        this.confirmationKey = "";
        this.itemId = "";
    }

    public ConfirmationInfo(final String confirmationKey, final String itemId) {
        this.confirmationKey = confirmationKey;
        this.itemId = itemId;
    }

    public String getConfirmationKey() {
        return confirmationKey;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * Checks itemId alone; a key with an empty item id still gives false.
     */
    public boolean hasConfirmation() {
        return !TextUtils.isEmpty(itemId);
    }
}
