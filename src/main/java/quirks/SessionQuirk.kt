/*
 * A class with no members, usable as a quirk type for get lookups.
 */
package quirks

class SessionQuirk
