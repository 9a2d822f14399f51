/*
 * Finds the unconfirmed, not yet ended meeting whose id equals the confirmation's item id.
 */
package se.telrivio.core;

import java.util.List;

import se.telrivio.cronus.model.ConfirmationInfo;
import se.telrivio.cronus.model.Meeting;
import se.telrivio.utility.TextUtils;

public final class ConfirmationUtils
{
	private ConfirmationUtils()
	{
	}

	public static Meeting find(List<Meeting> meetings, int currentMinute, ConfirmationInfo confirmationInfo)
	{
		// An empty item id returns null without a scan. Null also comes back when nothing matches,
		// or when the match is confirmed or already ended.
		if (TextUtils.isEmpty(confirmationInfo.getItemId()))
		{
			return null;
		}
		for (Meeting meeting : meetings)
		{
			if (!meeting.isConfirmed() && !meeting.isEnded(currentMinute))
			{
				if (meeting.getId().equals(confirmationInfo.getItemId()))
				{
					return meeting;
				}
			}
		}
		return null;
	}
}
