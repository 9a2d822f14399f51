/*
 * Immutable RGB value for the LED, serialized by Gson under red, green and blue. The int
 * constructor caps each channel at 0x3FF, while the copy constructor copies the fields as they
 * are.
 */
package se.telrivio.daemon.protocol.led;

import com.google.gson.annotations.SerializedName;

public final class Led {
    @SerializedName("red")
    public final int r;

    @SerializedName("green")
    public final int g;

    @SerializedName("blue")
    public final int b;

    public Led(Led led) {
        this.r = led.r;
        this.g = led.g;
        this.b = led.b;
    }

    // Each channel is capped at 10 bits
    public Led(int r, int g, int b) {
        // Only the upper bound is enforced: Led(2000, 5, -3) keeps r=1023, g=5, b=-3.
        this.r = Math.min(r, 0x3FF);
        this.g = Math.min(g, 0x3FF);
        this.b = Math.min(b, 0x3FF);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Led led = (Led) o;

        if (r != led.r) return false;
        if (g != led.g) return false;
        return b == led.b;
    }

    @Override
    public int hashCode() {
        int result = r;
        result = 31 * result + g;
        result = 31 * result + b;
        return result;
    }

    @Override
    public String toString() {
        // %03x prints three hex digits, so 1023 shows as 3ff and 5 as 005.
        return "Led{ " +
                String.format("R: %03x, G: %03x, B: %03x", r, g, b) +
                " }";
    }
}
