/*
 * Abstract base for responses, holding a single ok flag with final accessors.
 */
package app.api.request;

public abstract class BaseResponse {
    public boolean ok;
    public final boolean getOk() {
        return ok;
    }

    public final void setOk(boolean ok) {
        this.ok = ok;
    }

}
