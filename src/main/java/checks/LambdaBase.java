package checks;

import functions.Action;

/**
 * Base class of the app's action objects.
 */
public abstract class LambdaBase implements Action {
}
