package se.telrivio.cronus.components.argus.dto.deviceregistration.register;

import com.google.gson.annotations.SerializedName;

/** Reply to a panel registration: the token that becomes the panel's secret. */
public final class RegisterPanelResponse {

  @SerializedName("token")
  private String token;

  public String getToken() {
    return token;
  }
}
