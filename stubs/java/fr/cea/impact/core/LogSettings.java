package fr.cea.impact.core;

/**
 * Stand-in for the outside logging class: writes each line to System.out, prefixed with the class
 * and method that called it.
 */
public final class LogSettings
{
    private LogSettings()
    {
    }

    public static void printLn()
    {
        System.out.println(callerPrefix());
    }

    public static void printLn(final String message)
    {
        System.out.println(callerPrefix() + " " + message);
    }

    /**
     * Frame 0 is this method, frame 1 the printLn that called it, frame 2 the caller of printLn.
     */
    private static String callerPrefix()
    {
        final StackTraceElement caller = new Throwable().getStackTrace()[2];
        return "[" + caller.getClassName() + "." + caller.getMethodName() + "]";
    }
}
