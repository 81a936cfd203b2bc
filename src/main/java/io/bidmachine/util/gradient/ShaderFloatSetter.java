/*
 * Static helper that sets a named float uniform on a RuntimeShader, which exists from Android 13
 * (API 33).
 */
package io.bidmachine.util.gradient;

import android.graphics.RuntimeShader;

public final class ShaderFloatSetter {

    public static void setFloat(RuntimeShader shader, String
            name, float value) {
        shader.setFloatUniform(name, value);
    }
}
