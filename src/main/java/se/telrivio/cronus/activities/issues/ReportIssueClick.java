/*
 * Callback that receives the finished issue text when a report is sent.
 */
package se.telrivio.cronus.activities.issues;

public interface ReportIssueClick {

	void onReport(String issue);
}
