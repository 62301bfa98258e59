/*
 * A class with no members or state; only its type and identity matter.
 */
package util

class Tracker
