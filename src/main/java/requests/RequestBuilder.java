package requests;

import params.ParamsHolder;

/**
 * A request being prepared: its parameters, and configured once they are filled in. kind 3 is
 * the address lookup.
 */
public final class RequestBuilder {
    public final int kind;
    public final ParamsHolder params = new ParamsHolder();
    public boolean configured;

    public RequestBuilder(int kind) {
        this.kind = kind;
    }
}
