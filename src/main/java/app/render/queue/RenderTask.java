/*
 * Abstract unit of render work; subclasses supply the job in execute.
 */
package app.render.queue;

public abstract class RenderTask {
    public abstract void execute();
}
