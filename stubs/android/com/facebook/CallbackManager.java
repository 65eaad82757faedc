/* Sign-in service stand-in: the type alone, as the app only declares a field of it. */
package com.facebook;

/**
 * Empty here, unlike the Facebook SDK interface, which declares onActivityResult and has a
 * Factory.
 */
public interface CallbackManager {
}
