package torn.dynamic;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import torn.util.Function;

/**
 * Calls a public method of the target, found by its name and the number of arguments; inherited
 * methods count too.
 */
public class MethodInvocation extends Function
{
    private final Object target;
    private final Object[] arguments;
    private final Method method;
    
    public MethodInvocation(Object target, String name, Object[] arguments)
    {
        // Null arguments count as none, here and in the lookup.
        super(arguments == null ? 0 : arguments.length);
        this.target = target;
        this.arguments = arguments;
        this.method = findMethod(target.getClass(), name, arguments == null ? 0 : arguments.length);
    }
    
    private static Method findMethod(Class<?> type, String name, int argumentCount)
    {
        // The first public method, inherited ones included, with this name and count is taken;
        // overloads of equal count are not told apart by type.
        for(Method method : type.getMethods())
        {
            if(method.getName().equals(name) && method.getParameterTypes().length == argumentCount)
                return method;
        }
        // Thrown from the constructor, before anything can be invoked.
        throw new IllegalArgumentException("No public method " + name + " in " + type.getName());
    }
    
    /**
     * An unchecked exception thrown by the method reaches the caller as it is.
     */
    public Object invoke()
    {
        try
        {
            return method.invoke(target, arguments);
        }
        catch(InvocationTargetException e)
        {
            // Unwrapped, so the caller sees the method's own exception.
            if(e.getCause() instanceof RuntimeException)
                throw (RuntimeException)e.getCause();
            if(e.getCause() instanceof Error)
                throw (Error)e.getCause();
            // A checked exception is wrapped in a RuntimeException.
            throw new RuntimeException(e.getCause());
        }
        catch(IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
    }
}
