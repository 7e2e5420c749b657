/*
 * Checks that DataProviderLogWrapper forwards every IDataProvider method to the wrapped provider
 * with the same arguments and returns its result unchanged. The wrapped provider is a dynamic
 * proxy that stores the last call in call and answers from an increasing count.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.junit.jupiter.api.Test;

class DataProviderLogWrapperTest
{
    private int count;
    private Object[] call;

    @Test
    void delegatesEveryCall() throws Exception
    {
        final IDataProvider wrapper = new DataProviderLogWrapper((IDataProvider) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { IDataProvider.class }, (proxy, method, args) ->
                {
                    final Class<?> type = method.getReturnType();
                    final int answer = ++this.count;
                    // int methods get the count, boolean ones whether it is even, and the rest an
                    // EDPCSessionError picked by the count modulo 4, so consecutive answers
                    // differ.
                    final Object result = type == int.class ? (Object) answer : type == boolean.class
                            ? (Object) (answer % 2 == 0) : IDataProvider.EDPCSessionError.values()[answer % 4];
                    this.call = new Object[] { method, args, result };
                    return result;
                }));
        for (final Method method : IDataProvider.class.getMethods())
        {
            // Two rounds with different arguments: ints are 10 * round + index, booleans are false
            // then true, and buffers hold one element with that same int.
            for (int round = 0; round < 2; round++)
            {
                final Class<?>[] types = method.getParameterTypes();
                final Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++)
                {
                    final int value = 10 * round + i;
                    args[i] = types[i] == int.class ? (Object) value : types[i] == boolean.class ? (Object) (round == 1)
                            : types[i] == ByteBuffer.class ? ByteBuffer.wrap(new byte[] { (byte) value })
                            : FloatBuffer.wrap(new float[] { value });
                }
                // Reset so that a call the wrapper did not forward leaves call[0] null and fails
                // the next check; Proxy passes null arguments for methods without parameters,
                // hence the null expectation.
                this.call = new Object[3];
                final Object result = method.invoke(wrapper, args);
                assertEquals(method, this.call[0]);
                assertArrayEquals(types.length == 0 ? null : args, (Object[]) this.call[1], method.getName());
                assertEquals(this.call[2], result, method.getName());
            }
        }
    }
}
