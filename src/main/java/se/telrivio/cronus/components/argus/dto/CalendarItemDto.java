/*
 * Immutable calendar entry with an identifier, subject, creator and int start and end values.
 * transform copies the five values into a Meeting. equals and hashCode compare all five fields and
 * treat null strings as a value of their own. UpdateDto.Calendar holds a list of these and turns
 * each one into a Meeting.
 */
package se.telrivio.cronus.components.argus.dto;

import se.telrivio.cronus.model.Meeting;

public class CalendarItemDto {

    public final String unique;
    public final String subject;
    public final String creator;
    public final int start;
    public final int end;

    public CalendarItemDto(final String unique,
                     final String subject,
                     final String creator,
                     final int start,
                     final int end) {
        this.unique = unique;
        this.subject = subject;
        this.creator = creator;
        this.start = start;
        this.end = end;
    }

    /**
     * Passes the fields to the Meeting constructor in declaration order, so that constructor must
     * take the same order of arguments.
     */
    public Meeting transform() {
        return new Meeting(
                unique,
                subject,
                creator,
                start,
                end
        );
    }

    @Override
    public String toString() {
        return "CalendarDto{" +
                "unique='" + unique + '\'' +
                ", subject='" + subject + '\'' +
                ", creator='" + creator + '\'' +
                ", start=" + start +
                ", end=" + end +
                '}';
    }

    /**
     * Two entries are equal only if all five fields match, and two null strings count as equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final CalendarItemDto dto = (CalendarItemDto) o;

        if (start != dto.start) return false;
        if (end != dto.end) return false;
        if (unique != null ? !unique.equals(dto.unique) : dto.unique != null) return false;
        if (subject != null ? !subject.equals(dto.subject) : dto.subject != null) return false;
        return creator != null ? creator.equals(dto.creator) : dto.creator == null;
    }

    /**
     * Folds each field into the hash with multiplier 31, using 0 for a null string; for three null
     * strings, start 1 and end 2 the result goes 0, 0, 0, 1, then 31*1+2 = 33.
     */
    @Override
    public int hashCode() {
        int result = unique != null ? unique.hashCode() : 0;
        result = 31 * result + (subject != null ? subject.hashCode() : 0);
        result = 31 * result + (creator != null ? creator.hashCode() : 0);
        result = 31 * result + start;
        result = 31 * result + end;
        return result;
    }
}
