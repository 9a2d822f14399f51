/*
 * Gson request body for registering a device, with six string fields serialized under their own
 * names.
 */
package se.telrivio.cronus.components.argus.dto.deviceregistration.register;

import com.google.gson.annotations.SerializedName;

public final class RegisterPanelPostData {

  @SerializedName("unique")
  public String unique;

  @SerializedName("hardwareId")
  public String hardwareId;

  @SerializedName("appName")
  public String appName;

  @SerializedName("modelName")
  public String modelName;

  @SerializedName("modelVersion")
  public String modelVersion;

  @SerializedName("appVersion")
  public String appVersion;

  private RegisterPanelPostData(
      String unique,
      String hardwareId,
      String appName,
      String modelName,
      String modelVersion,
      String appVersion) {
    this.unique = unique;
    this.hardwareId = hardwareId;
    this.appName = appName;
    this.modelName = modelName;
    this.modelVersion = modelVersion;
    this.appVersion = appVersion;
  }

  /**
   * Only way to build an instance, since the constructor is private. Arguments pass straight
   * through in the same order and are not checked, so null or empty values reach the body
   * unchanged.
   */
  public static RegisterPanelPostData create(
      String unique,
      String hardwareId,
      String appName,
      String modelName,
      String modelVersion,
      String appVersion) {
    return new RegisterPanelPostData(
        unique, hardwareId, appName, modelName, modelVersion, appVersion);
  }
}
