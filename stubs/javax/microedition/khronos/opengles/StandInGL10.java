package javax.microedition.khronos.opengles;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * Stand-in for the GPU, which is a device and is not rebuilt: a GL10 that accepts every call.
 * glGen* calls hand out fresh names, so textures stay apart; getters answer 0 or null.
 * Robolectric never calls a GLSurfaceView's renderer, so the start and the tests hand this to
 * the real GameRenderer.
 */
public final class StandInGL10 {
    private StandInGL10() {
    }

    public static GL10 create() {
        final int[] lastName = { 0 };
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> {
                    if (method.getName().startsWith("glGen")) {
                        int count = (Integer) args[0];
                        for (int i = 0; i < count; i++) {
                            if (args[1] instanceof int[]) {
                                ((int[]) args[1])[(Integer) args[2] + i] = ++lastName[0];
                            } else {
                                ((IntBuffer) args[1]).put(++lastName[0]);
                            }
                        }
                        return null;
                    }
                    Class<?> type = method.getReturnType();
                    // glGetError lands here and answers 0, GL_NO_ERROR, so error checks always
                    // pass.
                    if (type == int.class) {
                        return 0;
                    }
                    if (type == boolean.class) {
                        return false;
                    }
                    // glGetString answers null here, where a real GL10 gives the driver's text.
                    return null;
                });
    }
}
