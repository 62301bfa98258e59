/*
 * Pairs an integer tag with a target object of any type; neither can be changed after
 * construction.
 */
package callbacks

class TaggedCallback(val tag: Int, val target: Any?)
