package alnezo;

/**
 * A filter of a list query.
 */
class QueryFilter {
}
