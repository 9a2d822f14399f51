/*
 * Audio device entry in the lists getAudioDevices returns.
 */
package com.lanvilio.sdk.base.audio;

public class YLAudioDevice {
}
