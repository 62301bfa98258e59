/*
 * A class with no members, so it can be used only as a type or for its identity.
 */
package config

class ConfigHolder
