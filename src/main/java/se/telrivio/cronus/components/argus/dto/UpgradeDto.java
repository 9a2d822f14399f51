/*
 * Immutable upgrade descriptor holding a URL, a version name and an int version code. equals and
 * hashCode both use all three fields and accept null strings. toString lists the three values for
 * logging.
 */
package se.telrivio.cronus.components.argus.dto;

import java.util.Objects;

public class UpgradeDto {

    public final String url;

    public final String versionName;

    public final int versionCode;

    public UpgradeDto(final String url,
                      final String versionName,
                      final int versionCode) {
        this.url = url;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        return "UpgradeDto{" +
                "url='" + url + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode='" + versionCode + '\'' +
                '}';
    }

    /**
     * versionCode is compared first as a cheap int check, then the two strings through
     * Objects.equals, which treats null on both sides as equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final UpgradeDto that = (UpgradeDto) o;

        if (versionCode != that.versionCode) return false;
        if (!Objects.equals(url, that.url)) return false;
        if (!Objects.equals(versionName, that.versionName)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses 0 for a null string and multiplier 31. For a null url, a null versionName and
        // versionCode 5, the steps give 0, then 0, then 31*0+5 = 5.
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (versionName != null ? versionName.hashCode() : 0);
        result = 31 * result + versionCode;
        return result;
    }
}
