package torn.util;

/**
 * A piece of work that can be handed on and run later through invoke().
 */
public abstract class Function
{
    /**
     * The count is the number of arguments that the function is built with.
     */
    protected Function(int argumentCount)
    {
    }
    
    /**
     * Runs the work; the count given to the constructor is not stored, so subclasses keep their
     * own arguments.
     */
    public abstract Object invoke();
}
