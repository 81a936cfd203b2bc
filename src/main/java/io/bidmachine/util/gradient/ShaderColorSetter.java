package io.bidmachine.util.gradient;

public final class ShaderColorSetter {

    /**
     * Forwards to setColorUniform on the shader. A null shader throws NullPointerException.
     */
    public static void setColor(GradientShader shader, String
            name, int color) {
        shader.setColorUniform(name, color);
    }
}
