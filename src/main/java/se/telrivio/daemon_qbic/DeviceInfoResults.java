/*
 * Holds the device info fields that Gson fills by matching each field name to a JSON key, so
 * renaming a field stops it being filled. ExecutorQbic reads eth_mac from it; keys missing from
 * the JSON leave ints at 0 and strings null.
 */
package se.telrivio.daemon_qbic;

public class DeviceInfoResults {
    public int available_memory_size_mb;
    public int available_storage_size_mb;
    public String cpu_usage_percent;
    public String device_uuid;
    public String eth_mac;
    public String ethernet_ip;
    public String fw_version;
    public String ip_address;
    public String model_id;
    public String os_type;
    public String restful_api_version;
    public String screen_resolution;
    public String serial_number;
    public int total_memory_size_mb;
    public int total_storage_size_mb;
    public String up_time;
    public String wifi_ip;
    public String wifi_mac;
}
