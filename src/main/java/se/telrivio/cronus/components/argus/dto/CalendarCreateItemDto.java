/*
 * Immutable pair of int start and end values, carrying no identifier, subject or creator.
 */
package se.telrivio.cronus.components.argus.dto;

public class CalendarCreateItemDto {

    public final int start;
    public final int end;

    public CalendarCreateItemDto(final int start,
                                 final int end) {
        this.start = start;
        this.end = end;
    }
}
