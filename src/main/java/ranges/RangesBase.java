/*
 * Package-private empty class with no fields, methods or constructors beyond the default.
 */
package ranges;

class RangesBase {
}
