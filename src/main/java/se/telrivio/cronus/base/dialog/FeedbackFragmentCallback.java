/*
 * Receives positive and negative dialog clicks per DialogConfig, plus a fullscreen query.
 */
package se.telrivio.cronus.base.dialog;

public interface FeedbackFragmentCallback
{
    void onPositiveClick(final DialogConfig dialogConfig);
    void onNegativeClick(final DialogConfig dialogConfig);
    boolean isFullscreen();
}
