package params;

import java.util.HashMap;
import java.util.Map;

/**
 * The query parameters of a request.
 */
public final class ParamsHolder {
    public final Map values = new HashMap();
}
