/*
 * Immutable triple of an identifier string with int start and end values, all set only by the
 * constructor.
 */
package se.telrivio.cronus.components.argus.dto;

public class CalendarUpdateItemDto {

    public final String unique;
    public final int start;
    public final int end;

    public CalendarUpdateItemDto(final String unique,
                     final int start,
                     final int end) {

        this.unique = unique;
        this.start = start;
        this.end = end;
    }
}
