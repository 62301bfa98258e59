/*
 * A class with no members; its instances carry nothing but their identity.
 */
package store

class Backend
