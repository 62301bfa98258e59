/*
 * Another name for ValueFlow; it adds nothing to that type.
 */
package flow

typealias SharedValueFlow = ValueFlow
