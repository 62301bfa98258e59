/*
 * A class with no members; it carries only its type and identity.
 */
package plugin

class PluginBinding
