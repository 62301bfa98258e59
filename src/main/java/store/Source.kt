/*
 * A marker interface with no members, used for store sources.
 */
package store

interface Source
