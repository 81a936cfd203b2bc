/*
 * Static helper that sets a named color uniform on a RuntimeShader, which exists from Android 13
 * (API 33).
 */
package io.bidmachine.util.gradient;

import android.graphics.RuntimeShader;

public final class ShaderColorSetter {

    public static void setColor(RuntimeShader shader, String
            name, int color) {
        shader.setColorUniform(name, color);
    }
}
