/*
 * Declares a success and failure pair for meeting actions; a success carries the resulting
 * calendar item and the MeetingAction that ran.
 */
package se.telrivio.cronus.activities.booking;

import se.telrivio.cronus.activities.booking.fragment.BookingButtonFragment;
import se.telrivio.cronus.components.argus.dto.CalendarItemDto;

public interface ExtendCallback {
    void onActionSuccess(final CalendarItemDto dto, BookingButtonFragment.MeetingAction action);

    void onActionFailure(final ErrorCode errorCode);
}
