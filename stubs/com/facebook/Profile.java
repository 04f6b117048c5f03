/**
 * Stand-in for the Facebook SDK's Profile; the project only names it in a tracker's handler.
 */
package com.facebook;

public class Profile {
}
