/*
 * Declares an interface with no methods in the guest-book fragment package.
 */
package app.guestbook.fragment;

public interface GuestBookCallbacks  {
}
