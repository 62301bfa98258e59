/*
 * A marker interface with no members, so any class may declare it without adding code.
 */
package api

interface ValueSource
