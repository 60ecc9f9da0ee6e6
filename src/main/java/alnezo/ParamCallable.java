/*
 * Base for Callable tasks whose input is a params array that the caller sets.
 */
package alnezo;

import java.util.concurrent.Callable;

abstract class ParamCallable<Params, Result> implements Callable<Result> {
    Params params[];
}
