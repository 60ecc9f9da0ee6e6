package alnezo;

import java.util.Vector;

/**
 * The outcome of HarassCallQuery.queryHarassment with the per-number states.
 */
class HarassResult extends QueryResponse {
    Vector<NumberState> states;
}
