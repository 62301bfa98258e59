/*
 * A class with no members; its instances carry no data beyond their identity.
 */
package globals

class GlobalState
